/*
 * A dialog that a static factory builds with a fixed theme and its own layout, sized relative to
 * the default display. The factory is synchronized, and the static field keeps the most recently
 * built dialog.
 */
package com.mobile.mes.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.mobile.imap.R;

public class NewfeaturesTipsDialogSecond extends Dialog {

	public NewfeaturesTipsDialogSecond(Context context) {
		super(context);
	}

	public NewfeaturesTipsDialogSecond(Context context, int theme) {
		super(context, theme);
	}
	
private static NewfeaturesTipsDialogSecond newfeaturesTipsDialogSecond = null;
	
	public static synchronized NewfeaturesTipsDialogSecond createDialog(Context context){		
		
		// Clearing the field first means each call builds a new dialog rather than returning an
		// earlier one.
		newfeaturesTipsDialogSecond = null;
		if(newfeaturesTipsDialogSecond == null){
			newfeaturesTipsDialogSecond = new NewfeaturesTipsDialogSecond(context,R.style.CustomProgressDialogNew);
			newfeaturesTipsDialogSecond.setContentView(R.layout.newfeaturestipsdialogsecond);
			//获取对话框当前的参数值
			Window dialogWindow = newfeaturesTipsDialogSecond.getWindow();
			WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display d = m.getDefaultDisplay(); 
			WindowManager.LayoutParams p = dialogWindow.getAttributes(); 
			// The window is set to half the display height and nine tenths of its width. For
			// example, a 1080 by 1920 display gives a 972 by 960 window.
			p.height = (int) (d.getHeight() * 0.5);
			p.width = (int) (d.getWidth() * 0.9);    
			dialogWindow.setAttributes(p);
		}
		return newfeaturesTipsDialogSecond;	
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		if(newfeaturesTipsDialogSecond == null){
			
			return;
		}
	}
	
	
	public void dismiss() {
		
		super.dismiss();
	}
}
