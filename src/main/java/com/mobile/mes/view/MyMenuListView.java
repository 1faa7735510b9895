/*
 * The same full-height list as MyListView under another class name; only constructors are added,
 * so measuring is inherited.
 */
package com.mobile.mes.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 放在可滚动的父布局中时显示全部行的ListView(菜单界面每个分组下的菜单项)
 */
public class MyMenuListView extends MyListView {

	public MyMenuListView(Context context) {
		super(context);
	}

	public MyMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
