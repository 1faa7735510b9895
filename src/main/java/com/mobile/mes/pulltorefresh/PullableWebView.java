/*
 * A WebView that can be pulled down only while its vertical scroll offset is exactly zero, so a
 * page scrolled by even one pixel blocks the pull; it is never pulled up.
 */
package com.mobile.mes.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可以下拉刷新的WebView；网页没有“加载更多”，所以不能上拉
 */
public class PullableWebView extends WebView implements Pullable {

	public PullableWebView(Context context) {
		super(context);
	}

	public PullableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		// 网页已滚动到顶部
		return getScrollY() == 0;
	}

	@Override
	public boolean canPullUp() {
		return false;
	}
}
