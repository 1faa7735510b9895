/*
 * Shows a progress dialog and tracks it through one static field shared by every caller, so only
 * the most recently shown dialog is reachable; cancelling or dismissing clears the field.
 */
package com.mobile.mes.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {
	
	public static DialogUtil mInstance = null;
	
	public static ProgressDialog progDialog;
	
	public static synchronized DialogUtil getInstance() {
		if(mInstance == null)
			mInstance = new DialogUtil();

		return mInstance;
	}
	
	public void showDialog(Context mContext, String msg) {
		if(mContext != null){
			// Indeterminate and cancelable; on cancel the field is nulled, so DialogisShowing
			// turns false.
			progDialog = ProgressDialog.show(mContext, null, msg, true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							progDialog = null;
						}
					});
	
		}
		
	}
	
	public boolean DialogisShowing() {
		return progDialog != null;

	}

	public void dismissDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
			progDialog = null;
		}
	}
}
