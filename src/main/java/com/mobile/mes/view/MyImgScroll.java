/*
 * Endless image carousel on ViewPager. start stores the page views and settings, builds one
 * indicator dot per image, and installs a page listener that moves the focused dot. It then sets
 * an adapter reporting a huge page count, jumps to a page far from zero and starts the timer. The
 * timer is a Runnable reposted on a Handler that advances one page per interval; touches pause it,
 * and stopTimer or detaching cancels it. The same View objects serve every page that maps to them,
 * so the adapter tracks which page currently holds each one.
 */
package com.mobile.mes.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页轮播图：页面循环显示，按固定间隔自动翻页，下方小圆点标出当前页；手指按住时暂停翻页。
 */
public class MyImgScroll extends ViewPager {

	private List<View> mListViews;
	private LinearLayout mOvalLayout;
	private int mOvalItemId;
	private int mFocusedId;
	private int mNormalId;
	/** 小圆点个数；两张图片被复制成四页时只有两个点 */
	private int mDotCount;
	private int mOldDot = 0;
	private int mScrollTime = 0;
	private boolean isRunning = false;
	/**
	 * Bound to the looper of the thread that builds the view, so timed page changes run on that
	 * thread.
	 */
	private Handler mHandler = new Handler();

	private Runnable mNextPage = new Runnable() {
		@Override
		public void run() {
			setCurrentItem(getCurrentItem() + 1, true);
			// The runnable reposts itself, so once posted it keeps paging until its callbacks are
			// removed.
			mHandler.postDelayed(this, mScrollTime);
		}
	};

	public MyImgScroll(Context context) {
		super(context);
	}

	public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始轮播
	 * 
	 * @param mainActivity
	 *            所在的Activity
	 * @param imgList
	 *            各页的View
	 * @param scrollTime
	 *            自动翻页间隔(毫秒)，0不自动翻页
	 * @param ovalLayout
	 *            放小圆点的布局，可为null
	 * @param ovalLayoutId
	 *            一个小圆点的布局
	 * @param ovalLayoutItemId
	 *            小圆点布局中设置背景的View的id
	 * @param focusedId
	 *            当前页圆点的背景
	 * @param normalId
	 *            其他页圆点的背景
	 * @param isTwo
	 *            两张图片已被复制成四页
	 */
	public void start(Activity mainActivity, List<View> imgList, int scrollTime,
			LinearLayout ovalLayout, int ovalLayoutId, int ovalLayoutItemId,
			int focusedId, int normalId, boolean isTwo) {
		// Cancelling first lets start be called again without leaving a second timer running.
		stopTimer();
		mListViews = imgList;
		mScrollTime = scrollTime;
		mOvalLayout = ovalLayout;
		mOvalItemId = ovalLayoutItemId;
		mFocusedId = focusedId;
		mNormalId = normalId;
		mDotCount = isTwo ? imgList.size() / 2 : imgList.size();
		mOldDot = 0;
		if (mOvalLayout != null) {
			mOvalLayout.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(mainActivity);
			for (int i = 0; i < mDotCount; i++) {
				mOvalLayout.addView(inflater.inflate(ovalLayoutId, null));
				setDot(i, i == 0);
			}
		}
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mDotCount == 0) {
					return;
				}
				// E.g. four pages from two images at position 4003: 4003 % 4 = 3, and 3 % 2 = 1
				// lights the second dot.
				int dot = position % mListViews.size() % mDotCount;
				setDot(mOldDot, false);
				setDot(dot, true);
				mOldDot = dot;
			}
		});
		setAdapter(new ImgAdapter());
		if (mListViews.size() > 1) {
			// 从中间开始，向左向右都能循环
			setCurrentItem(mListViews.size() * 1000, false);
			startTimer();
		}
	}

	private void setDot(int index, boolean focused) {
		if (mOvalLayout == null || index >= mOvalLayout.getChildCount()) {
			return;
		}
		mOvalLayout.getChildAt(index).findViewById(mOvalItemId)
				.setBackgroundResource(focused ? mFocusedId : mNormalId);
	}

	private void startTimer() {
		if (mScrollTime > 0 && mListViews != null && mListViews.size() > 1) {
			isRunning = true;
			// Removing any pending post first keeps a resume from stacking a second timer.
			mHandler.removeCallbacks(mNextPage);
			mHandler.postDelayed(mNextPage, mScrollTime);
		}
	}

	/** 停止自动翻页 */
	public void stopTimer() {
		isRunning = false;
		mHandler.removeCallbacks(mNextPage);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// isRunning stays true during a touch pause, so lifting the finger restarts the timer;
		// after stopTimer, touches leave it stopped.
		if (isRunning) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mHandler.removeCallbacks(mNextPage);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startTimer();
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHandler.removeCallbacks(mNextPage);
	}

	private class ImgAdapter extends PagerAdapter {
		/** 每个View最近一次放在哪一页，同一View被后面的页取走后，旧页销毁时不再移除它 */
		private Map<View, Integer> mPositions = new HashMap<View, Integer>();

		@Override
		public int getCount() {
			// Integer.MAX_VALUE pages give practically endless swiping; a single view gets a real
			// count of one and no timer.
			return mListViews.size() > 1 ? Integer.MAX_VALUE : mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mListViews.get(position % mListViews.size());
			// A view can still sit in the pager under an older page with the same remainder, so it
			// is detached before being added again.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			container.addView(view);
			mPositions.put(view, position);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = (View) object;
			Integer current = mPositions.get(view);
			// The Integer is unboxed, so values are compared. A page whose view has since gone to
			// a newer position leaves it in place, e.g. page 4000 after page 4004 took the same
			// view.
			if (current != null && current == position) {
				container.removeView(view);
				mPositions.remove(view);
			}
		}
	}
}
