package com.mobile.mes.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在可滚动的父布局中时显示全部行的ListView(菜单界面每个分组下的菜单项)
 */
public class MyMenuListView extends ListView {

	public MyMenuListView(Context context) {
		super(context);
	}

	public MyMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不受限，测量出所有行的总高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
