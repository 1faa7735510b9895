/*
 * Builds a centered dialog with a title, a name row, a content row and two buttons; each row holds
 * both an editable field and a read-only text. createDialog keeps the new dialog in a static
 * field. setText looks up the views in that dialog, caches them in this object's fields, chooses
 * the editable or read-only form by type, and writes the same value to both forms. The getters and
 * setInputcontentHidden use those cached views, so setText has to run before them.
 */
package com.mobile.mes.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.imap.R;

public class CustomInputDialog extends Dialog {

	private static CustomInputDialog customDialog = null;
	private TextView tv_title;
	private TextView tv_name;
	private EditText edit_name;
	private ImageView img_name;
	private TextView tv_content;
	private EditText edit_content;
	private TextView txt_name;
	private TextView txt_content;
	private RelativeLayout rlv_inputcontent;
	public CustomInputDialog(Context context) {
		super(context);
	}

	public CustomInputDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static synchronized CustomInputDialog createDialog(Context context) {
		customDialog = null;
		// Because the field was just cleared, each call replaces the stored dialog with a new one.
		if (customDialog == null) {
			customDialog = new CustomInputDialog(context, R.style.CustomProgressDialog);
			customDialog.setContentView(R.layout.custom_inputdialog);
			customDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		}
		return customDialog;
	}

	public CustomInputDialog setText(String title,String name,String nameValue ,String content,String contentValue,String makesureText,String cancelText,String type) {
		rlv_inputcontent = (RelativeLayout)customDialog.findViewById(R.id.rlv_inputcontent);
		tv_title = (TextView)customDialog.findViewById(R.id.tv_title);
		tv_name = (TextView)customDialog.findViewById(R.id.tv_name);
		tv_content = (TextView)customDialog.findViewById(R.id.tv_content);
		txt_name = (TextView)customDialog.findViewById(R.id.txt_name);
		edit_name = (EditText)customDialog.findViewById(R.id.edit_name);
		edit_content = (EditText)customDialog.findViewById(R.id.edit_content);
		txt_content = (TextView)customDialog.findViewById(R.id.txt_content);
		
		// "changepwd" and "changip" make the content editable and leave the name views as the
		// layout sets them; any other type, null included, shows name and content as plain text
		// and hides both edit fields.
		if("changepwd".equals(type) || "changip".equals(type)){
			txt_content.setVisibility(View.GONE);
			edit_content.setVisibility(View.VISIBLE);
		}else{
			tv_content.setVisibility(View.VISIBLE);
			edit_content.setVisibility(View.GONE);
			
			txt_content.setVisibility(View.VISIBLE);
			edit_name.setVisibility(View.GONE);
			txt_name.setVisibility(View.VISIBLE);
		}
		Button makesure_btn = (Button)customDialog.findViewById(R.id.makesure_btn);
		Button cancel_btn = (Button)customDialog.findViewById(R.id.cancel_btn);
		
		if(tv_title != null){
			tv_title.setText(title);
		}
		if(tv_name != null){
			tv_name.setText(name);
		}
		if(edit_name != null){
			edit_name.setText(nameValue);
		}
		if(tv_content != null){
			tv_content.setText(content);			
		}
		// The edit and read-only views receive the same value, so whichever form is visible shows
		// it.
		if(edit_content != null){
			edit_content.setText(contentValue);			
		}
		if(txt_content != null){
			txt_content.setText(contentValue);			
		}
		if(txt_name != null){
			txt_name.setText(nameValue);			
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
	
	public String getEditContentText(){
		
		// Before setText has cached the views, each getter returns an empty string instead of
		// reading a view.
		return (edit_content == null)?"":edit_content.getText().toString();
	}
	
	public String getTxtContentText(){
		
		return (txt_content == null)?"":txt_content.getText().toString();
	}
	
	public String getNameText(){
		
		return (edit_name == null)?"":edit_name.getText().toString();
	}
	
	public String getTxtNameText(){
		
		return (txt_name == null)?"":txt_name.getText().toString();
	}
	
	public void setInputcontentHidden(){
		// Hides the whole content row; it does nothing until setText has found the row.
		if(null != rlv_inputcontent){
			rlv_inputcontent.setVisibility(View.GONE);
		}
	}
}
