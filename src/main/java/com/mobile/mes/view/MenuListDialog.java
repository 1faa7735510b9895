/*
 * Builds a full-screen dialog with the menulistdialog layout and myDialogTheme. createDialog
 * clears the static field first, so each call makes a new dialog, sizes its window to the default
 * display's width and height, and keeps it in menulistDialog.
 */
package com.mobile.mes.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.mobile.imap.R;

public class MenuListDialog extends Dialog {

	    

	    public MenuListDialog(Context context)  
	        {  
	            super(context);  
	        }  
	    public MenuListDialog(Context context, int theme)  
	        {  
	        super(context, theme);  
	    }  
	    private static MenuListDialog menulistDialog = null;
	    public static synchronized MenuListDialog createDialog(Context context)  
	        {  
	        // Clearing first makes the null check always pass, so no earlier dialog is ever
	        // reused.
	        menulistDialog = null;	  
		        if(menulistDialog == null){  
		        	menulistDialog = new MenuListDialog(context, R.style.myDialogTheme);    
		        	menulistDialog.setContentView(R.layout.menulistdialog);   
		        //得到加载view的布局参数  
		        Window dialogWindow = menulistDialog.getWindow();  
			 	WindowManager m = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			 	Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
			 	WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值  
			 	// The display's getHeight and getWidth give its pixel size, so the window covers
			 	// the whole screen.
			 	p.height = d.getHeight(); //高度设置为屏幕的高度  
			 	p.width = d.getWidth(); //宽度设置为屏幕的宽度  
			 	dialogWindow.setAttributes(p);

		         
		}  
	        return menulistDialog;  
	    
	}  

	    
	    @Override  
	    public void onWindowFocusChanged(boolean hasFocus)  
	        {  
	                
	        if (menulistDialog == null)  
	            {  
	                  
	                return;  
	            }  
	              
	    } 
	    

	    
	    public void dismiss(){
	        super.dismiss();
	    }
	}
