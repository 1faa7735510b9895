/*
 * Extends the top-only pullable list so it can also be pulled up once the last adapter row is on
 * screen and fully shown; the pull-down check is inherited unchanged.
 */
package com.mobile.mes.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可以下拉刷新、上拉加载更多的ListView
 */
public class PullableListViewNew extends PullableListView {

	public PullableListViewNew(Context context) {
		super(context);
	}

	public PullableListViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListViewNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullUp() {
		// 有数据且最后一项完整显示时可以上拉
		if (getCount() == 0) {
			return false;
		}
		// getChildAt indexes only on-screen children, so the last visible row is found by its
		// offset from the first visible one, e.g. rows 5 to 9 give child 4.
		View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
		return getLastVisiblePosition() == getCount() - 1 && last != null
				&& last.getBottom() <= getMeasuredHeight();
	}
}
