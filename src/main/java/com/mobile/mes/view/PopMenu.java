/*
 * Builds a drop-down popup from the popmenu layout with a refresh and a close button. The caller
 * sets one click listener for both buttons, shows the popup below an anchor view and dismisses it
 * itself.
 */
package com.mobile.mes.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.mobile.imap.R;

/**
 * 标题栏“更多”按钮弹出的菜单：刷新(btn_refresh)、关闭(btn_close)
 */
public class PopMenu {

	private PopupWindow popupWindow;
	private Button btn_refresh;
	private Button btn_close;

	public PopMenu(Context context) {
		// Inflated without a parent, so the width comes from the popmenu_width dimension passed to
		// the PopupWindow and the height wraps the content.
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		btn_refresh = (Button) view.findViewById(R.id.btn_refresh);
		btn_close = (Button) view.findViewById(R.id.btn_close);
		popupWindow = new PopupWindow(view, context.getResources()
				.getDimensionPixelSize(R.dimen.popmenu_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 有背景时点击菜单外部或按返回键才能关闭菜单
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		// Focusable lets the popup take key events such as back while it shows.
		popupWindow.setFocusable(true);
	}

	/** 两个按钮的点击都交给同一个监听，按id区分 */
	public void setOnClickListener(View.OnClickListener listener) {
		btn_refresh.setOnClickListener(listener);
		btn_close.setOnClickListener(listener);
	}

	/** 在parent下方弹出 */
	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent);
		// update() applies the window settings to the popup that is now showing.
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
