/*
 * A plain Dialog subclass; its constructors pass the context, and optionally a theme, to Dialog.
 */
package com.mobile.mes.view;

import android.app.Dialog;
import android.content.Context;

public class MobileMenuListDialog extends Dialog {

	public MobileMenuListDialog(Context context) {
		super(context);
	}

	public MobileMenuListDialog(Context context, int theme) {
		super(context, theme);
	}

}
