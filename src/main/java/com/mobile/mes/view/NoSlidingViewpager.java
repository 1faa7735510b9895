/*
 * Page container that takes no touches itself, so pages change only when code calls
 * setCurrentItem, while touches still reach the widgets inside the current page.
 */
package com.mobile.mes.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不响应滑动的ViewPager，只能通过setCurrentItem切换页面(主界面的标签页)
 */
public class NoSlidingViewpager extends ViewPager {

	public NoSlidingViewpager(Context context) {
		super(context);
	}

	public NoSlidingViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 不拦截，触摸事件交给页面内的控件
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false here means a drag on the pager never scrolls it to another page.
		return false;
	}
}
