/*
 * Lets a ListView take part in pull-to-refresh only from its top. A pull down is allowed when the
 * list is empty or scrolled right to the top, and a pull up is never allowed.
 */
package com.mobile.mes.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 只能下拉刷新的ListView(菜单列表没有“加载更多”)
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		// 没有数据或已滑到顶部时可以下拉
		if (getCount() == 0) {
			return true;
		}
		// Only the first adapter row counts, and its top must be at or below the list's top edge;
		// the null check covers a list with no laid-out children yet.
		return getFirstVisiblePosition() == 0 && getChildAt(0) != null
				&& getChildAt(0).getTop() >= 0;
	}

	@Override
	public boolean canPullUp() {
		return false;
	}
}
