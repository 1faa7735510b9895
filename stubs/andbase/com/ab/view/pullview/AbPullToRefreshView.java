/*
 * Stand-in for the pull-to-refresh view of the andbase library (com.ab.view.pullview), which no
 * package registry serves. It holds only what this project uses: the two listener interfaces that
 * ContentActivity implements and the two calls that end a refresh or a load. It draws no header
 * or footer of its own; the pages pull to refresh through com.mobile.mes.pulltorefresh.
 */
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AbPullToRefreshView extends LinearLayout {

	/** 下拉刷新的监听 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	/** 上拉加载的监听 */
	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** 刷新结束: the stand-in shows no header, so there is nothing to fold away. */
	public void onHeaderRefreshFinish() {
	}

	/** 加载结束: the stand-in shows no footer, so there is nothing to fold away. */
	public void onFooterLoadFinish() {
	}
}
