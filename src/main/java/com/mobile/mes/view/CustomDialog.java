/*
 * Builds a centered confirmation dialog from the custom_dialog layout and fills in its message and
 * two button labels. createDialog stores the new dialog in a static field. setText writes to the
 * dialog held in that field and returns it, so it changes the most recently created dialog,
 * whichever instance it is called on.
 */
package com.mobile.mes.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.mobile.imap.R;

public class CustomDialog extends Dialog {

	private static CustomDialog customDialog = null;
	
	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static synchronized CustomDialog createDialog(Context context) {
		// Clearing the field first means each call builds a new dialog rather than handing back
		// the last one.
		customDialog = null;
		if (customDialog == null) {
			customDialog = new CustomDialog(context, R.style.CustomProgressDialog);
			customDialog.setContentView(R.layout.custom_dialog);
			customDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		}
		return customDialog;
	}

	public CustomDialog setText(String titleString, String messageString,String makesureText,String cancelText) {
	
		// Each view is looked up in the stored dialog and skipped if the layout lacks it.
		TextView message = (TextView)customDialog.findViewById(R.id.dialog_message);
		Button makesure_btn = (Button)customDialog.findViewById(R.id.makesure_btn);
		Button cancel_btn = (Button)customDialog.findViewById(R.id.cancel_btn);
		if(message != null){
			message.setText(messageString);
		}
		
		if(makesure_btn != null){
			makesure_btn.setText(makesureText);
		}
		if(cancel_btn != null){
			cancel_btn.setText(cancelText);
		}
		return customDialog;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (customDialog == null) {
			return;
		}
	}
	
}
