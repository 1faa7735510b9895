/*
 * A dialog that a static factory builds with a fixed theme and layout, sized to most of the screen
 * width. The factory is synchronized, so concurrent calls build their dialogs one at a time. The
 * static field keeps the most recently built dialog.
 */
package com.mobile.mes.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.mobile.imap.R;

public class NewfeaturesTipsDialog extends Dialog {

	public NewfeaturesTipsDialog(Context context) {
		super(context);
	}
	
	public NewfeaturesTipsDialog(Context context, int theme) {
		super(context, theme);
	}
		
	private static NewfeaturesTipsDialog newfeaturesTipsDialog = null;
	
	public static synchronized NewfeaturesTipsDialog createDialog(Context context){		
		
		// The field is cleared first, so the null check always passes and each call builds a fresh
		// dialog. For example, a 1080-pixel-wide display gives a 972-pixel-wide window.
		newfeaturesTipsDialog = null;
		if(newfeaturesTipsDialog == null){
			newfeaturesTipsDialog = new NewfeaturesTipsDialog(context,R.style.CustomProgressDialogNew);
			newfeaturesTipsDialog.setContentView(R.layout.newfeaturestipsdialog);
			//获取对话框当前的参数值
			Window dialogWindow = newfeaturesTipsDialog.getWindow();
			WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display d = m.getDefaultDisplay(); 
			WindowManager.LayoutParams p = dialogWindow.getAttributes(); 
			p.width = (int) (d.getWidth() * 0.9);    
			dialogWindow.setAttributes(p);
		}
		return newfeaturesTipsDialog;	
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		if(newfeaturesTipsDialog == null){
			
			return;
		}
	}
	
	
	public void dismiss() {
		
		super.dismiss();
	}
}
