/*
 * Stacks the header, the content and the footer in a column, shifted together by pullDownY +
 * pullUpY. dispatchTouchEvent turns finger movement, halved by RATIO, into these offsets when the
 * content reports that it is at an edge. It moves the state from INIT to RELEASE_TO_* while
 * pulling, and to REFRESHING or LOADING when released, calling the listener at that point. The
 * caller ends the work with refreshFinish or loadmoreFinish, which show the result for a second;
 * then refreshDoneRunnable sets DONE and backRunnable eases the offsets home. Child views are
 * found by position on each entry point, so they may be added after construction.
 */
package com.mobile.mes.pulltorefresh;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobile.imap.R;

/**
 * 下拉刷新、上拉加载的布局。第0个子View是头部(refresh_head)，第1个是实现Pullable的内容，
 * 第2个是尾部(load_more)；子View可以在布局文件里写好，也可以在代码里依次addView。
 */
public class PullToRefreshLayout extends RelativeLayout {
	// 状态
	private static final int INIT = 0; // 初始
	private static final int RELEASE_TO_REFRESH = 1; // 释放刷新
	private static final int REFRESHING = 2; // 正在刷新
	private static final int RELEASE_TO_LOAD = 3; // 释放加载
	private static final int LOADING = 4; // 正在加载
	/**
	 * DONE lasts until backRunnable has brought both offsets to zero and switched back to INIT.
	 */
	private static final int DONE = 5; // 结果已显示，正在收回
	// 刷新、加载的结果
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	/** 手指移动距离与内容移动距离之比，拉动时有阻力感 */
	private static final float RATIO = 2;
	/** 结果文字显示的时长 */
	private static final int RESULT_SHOW_TIME = 1000;
	/** 回弹时每一步的间隔 */
	private static final int STEP_TIME = 10;

	/**
	 * Only one direction is active at a time, because each move branch requires the opposite
	 * offset to be zero.
	 */
	private int state = INIT;
	private OnRefreshListener mListener;
	/** 头部露出的距离(>=0) */
	private float pullDownY = 0;
	/** 尾部露出的距离(<=0) */
	private float pullUpY = 0;
	private float lastY;
	private boolean isTouching = false;
	/** 本次手势中内容已被拉动，子View收到了取消事件 */
	private boolean childCancelled = false;

	private View refreshView, pullableView, loadmoreView;
	private ImageView pullView, refreshingView, refreshStateImageView;
	private TextView refreshStateTextView;
	private ImageView pullUpView, loadingView, loadStateImageView;
	private TextView loadStateTextView;

	private Handler handler = new Handler();

	/** 把头部、尾部逐步移回当前状态的停靠位置 */
	private Runnable backRunnable = new Runnable() {
		@Override
		public void run() {
			// The loop stops while a finger is down. ACTION_DOWN also removes it, and hide on
			// release starts it again.
			if (isTouching) {
				return;
			}
			// While REFRESHING, the header rests fully exposed at its own height; in every other
			// state it returns to 0. The footer works the same way for LOADING.
			float downTarget = state == REFRESHING ? refreshView.getMeasuredHeight() : 0;
			float upTarget = state == LOADING && loadmoreView != null ? -loadmoreView.getMeasuredHeight() : 0;
			pullDownY = step(pullDownY, downTarget);
			pullUpY = step(pullUpY, upTarget);
			requestLayout();
			// Exact comparison is safe here because step clamps its result to the target.
			if (pullDownY != downTarget || pullUpY != upTarget) {
				handler.postDelayed(this, STEP_TIME);
			} else if (state == DONE || state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
				changeState(INIT);
			}
		}
	};

	private Runnable refreshDoneRunnable = new Runnable() {
		@Override
		public void run() {
			// Both finish methods share this runnable. DONE is neither REFRESHING nor LOADING, so
			// both targets become 0 and the views retract.
			changeState(DONE);
			hide();
		}
	};

	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉加载 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 刷新结束：显示结果，稍后收回头部
	 * 
	 * @param refreshResult
	 *            SUCCEED或FAIL
	 */
	public void refreshFinish(int refreshResult) {
		// Nothing happens unless a refresh is running. State is set to REFRESHING before onRefresh
		// is called, so a listener may finish synchronously.
		if (state != REFRESHING || !findViews()) {
			return;
		}
		refreshingView.clearAnimation();
		refreshingView.setVisibility(View.GONE);
		refreshStateImageView.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			refreshStateTextView.setText(R.string.refresh_succeed);
			refreshStateImageView.setImageResource(R.drawable.refresh_succeed);
		} else {
			refreshStateTextView.setText(R.string.refresh_fail);
			refreshStateImageView.setImageResource(R.drawable.refresh_failed);
		}
		handler.postDelayed(refreshDoneRunnable, RESULT_SHOW_TIME);
	}

	/**
	 * 加载结束：显示结果，稍后收回尾部
	 * 
	 * @param loadResult
	 *            SUCCEED或FAIL
	 */
	public void loadmoreFinish(int loadResult) {
		// Without a footer, or outside LOADING, the call does nothing.
		if (state != LOADING || !findViews() || loadmoreView == null) {
			return;
		}
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		loadStateImageView.setVisibility(View.VISIBLE);
		if (loadResult == SUCCEED) {
			loadStateTextView.setText(R.string.load_succeed);
			loadStateImageView.setImageResource(R.drawable.refresh_succeed);
		} else {
			loadStateTextView.setText(R.string.load_fail);
			loadStateImageView.setImageResource(R.drawable.refresh_failed);
		}
		handler.postDelayed(refreshDoneRunnable, RESULT_SHOW_TIME);
	}

	private void changeState(int to) {
		// The state is stored even when the child views are missing, so the touch logic stays
		// consistent.
		state = to;
		if (!findViews()) {
			return;
		}
		switch (state) {
		case INIT:
			refreshStateImageView.setVisibility(View.GONE);
			refreshStateTextView.setText(R.string.pull_to_refresh);
			// The arrow points back to 0 degrees at rest and turns to 180 once releasing would
			// trigger.
			pullView.setRotation(0);
			pullView.setVisibility(View.VISIBLE);
			if (loadmoreView != null) {
				loadStateImageView.setVisibility(View.GONE);
				loadStateTextView.setText(R.string.pullup_to_load);
				pullUpView.setRotation(0);
				pullUpView.setVisibility(View.VISIBLE);
			}
			break;
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText(R.string.release_to_refresh);
			pullView.setRotation(180);
			break;
		case REFRESHING:
			pullView.setVisibility(View.GONE);
			refreshingView.setVisibility(View.VISIBLE);
			refreshingView.startAnimation(rotating());
			refreshStateTextView.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateTextView.setText(R.string.release_to_load);
			pullUpView.setRotation(180);
			break;
		case LOADING:
			pullUpView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startAnimation(rotating());
			loadStateTextView.setText(R.string.loading);
			break;
		default:
			break;
		}
	}

	private Animation rotating() {
		RotateAnimation anim = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		// One turn per second, repeating without end at a constant speed.
		anim.setDuration(1000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setInterpolator(new LinearInterpolator());
		return anim;
	}

	private void hide() {
		handler.removeCallbacks(backRunnable);
		handler.post(backRunnable);
	}

	/** 向目标移动剩余距离的三分之一，至少2像素 */
	private static float step(float from, float to) {
		// Example moving from 90 to 0: 60, 40, 26.7, 17.8, 11.9, 7.9, then 5.3; after that the
		// step is the 2 px minimum and the result is clamped to 0. One step runs every 10 ms.
		float move = Math.max(Math.abs(to - from) / 3, 2);
		if (from < to) {
			return Math.min(from + move, to);
		}
		return Math.max(from - move, to);
	}

	/** 取得头部、内容、尾部及其中的控件；子View不足两个时返回false */
	private boolean findViews() {
		if (getChildCount() < 2) {
			return false;
		}
		View head = getChildAt(0);
		// The header's widgets are looked up again only when child 0 has changed, so repeated
		// calls are cheap.
		if (head != refreshView) {
			refreshView = head;
			pullView = (ImageView) head.findViewById(R.id.pull_icon);
			refreshingView = (ImageView) head.findViewById(R.id.refreshing_icon);
			refreshStateTextView = (TextView) head.findViewById(R.id.state_tv);
			refreshStateImageView = (ImageView) head.findViewById(R.id.state_iv);
		}
		pullableView = getChildAt(1);
		// The footer is optional. Without it, canPullUp is false and loadmoreFinish does nothing.
		View foot = getChildCount() > 2 ? getChildAt(2) : null;
		if (foot != loadmoreView) {
			loadmoreView = foot;
			if (foot != null) {
				pullUpView = (ImageView) foot.findViewById(R.id.pullup_icon);
				loadingView = (ImageView) foot.findViewById(R.id.loading_icon);
				loadStateTextView = (TextView) foot.findViewById(R.id.loadstate_tv);
				loadStateImageView = (ImageView) foot.findViewById(R.id.loadstate_iv);
			}
		}
		return true;
	}

	private boolean canPullDown() {
		// Content that does not implement Pullable can never be pulled.
		return pullableView instanceof Pullable && ((Pullable) pullableView).canPullDown();
	}

	private boolean canPullUp() {
		return loadmoreView != null && pullableView instanceof Pullable
				&& ((Pullable) pullableView).canPullUp();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!findViews()) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			isTouching = true;
			childCancelled = false;
			// Stopping the return animation lets the finger take over from the current offset.
			handler.removeCallbacks(backRunnable);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// Resetting the reference y when fingers are added or lifted keeps getY of pointer 0
			// from causing a jump.
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// With RATIO 2, a finger moving 100 px moves the column 50 px.
			float dy = (ev.getY() - lastY) / RATIO;
			lastY = ev.getY();
			boolean pulled = false;
			// Pull-down continues once the header is out, even when moving up, so the user can
			// push it back; starting it requires a downward move while the content is at its top.
			if (state != LOADING && pullUpY == 0
					&& (pullDownY > 0 || (dy > 0 && canPullDown()))) {
				// pullDownY is clamped between 0 and this layout's own height.
				pullDownY = Math.min(Math.max(pullDownY + dy, 0), getMeasuredHeight());
				pulled = true;
				// The threshold is the header's height: with a 150 px header, reaching 150 px
				// shows the release prompt, and dropping below it goes back to INIT.
				if (state == INIT && pullDownY >= refreshView.getMeasuredHeight()) {
					changeState(RELEASE_TO_REFRESH);
				} else if (state == RELEASE_TO_REFRESH && pullDownY < refreshView.getMeasuredHeight()) {
					changeState(INIT);
				}
			} else if (state != REFRESHING && pullDownY == 0
					&& (pullUpY < 0 || (dy < 0 && canPullUp()))) {
				// pullUpY is clamped between minus this layout's height and 0.
				pullUpY = Math.max(Math.min(pullUpY + dy, 0), -getMeasuredHeight());
				pulled = true;
				if (state == INIT && -pullUpY >= loadmoreView.getMeasuredHeight()) {
					changeState(RELEASE_TO_LOAD);
				} else if (state == RELEASE_TO_LOAD && -pullUpY < loadmoreView.getMeasuredHeight()) {
					changeState(INIT);
				}
			}
			if (pulled) {
				requestLayout();
				if (!childCancelled) {
					// 内容被拉动后不再把这次手势交给内容，避免误触点击或长按
					childCancelled = true;
					// The content receives a single CANCEL so that its pressed state and any
					// pending click or long press end. Later moves return before reaching it.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				// While a header or footer is still exposed, the event is consumed here. Pushing
				// back exactly to zero falls through.
				if (pullDownY != 0 || pullUpY != 0) {
					return true;
				}
			}
			if (childCancelled) {
				// 拉回原位后继续滑动：内容重新从按下开始接收事件
				childCancelled = false;
				// A synthetic DOWN restarts the content's own gesture at the current position, so
				// it can scroll from here.
				MotionEvent down = MotionEvent.obtain(ev);
				down.setAction(MotionEvent.ACTION_DOWN);
				super.dispatchTouchEvent(down);
				down.recycle();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTouching = false;
			// The state changes before the listener runs, so a finish call made inside the
			// listener already sees REFRESHING or LOADING.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			}
			// hide always runs. With REFRESHING or LOADING it settles the view on the header or
			// footer height; otherwise it returns to 0.
			hide();
			// Content that was cancelled gets no UP, so a pull never turns into a click.
			if (childCancelled) {
				return true;
			}
			break;
		default:
			break;
		}
		// Other events go to the children unchanged. Returning true claims the whole gesture for
		// this layout.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// 给出了高度上限时占满它，内容(如WebView)本身没有固定高度
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			// Any given height limit, AT_MOST included, is taken in full.
			height = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(width, height);
		}
		if (!findViews()) {
			return;
		}
		int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// The header and footer are measured at their natural heights, and those heights serve as
		// the pull thresholds.
		refreshView.measure(exactWidth, free);
		// The content is measured to exactly this layout's size.
		pullableView.measure(exactWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		if (loadmoreView != null) {
			loadmoreView.measure(exactWidth, free);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!findViews()) {
			super.onLayout(changed, l, t, r, b);
			return;
		}
		int width = getMeasuredWidth();
		// For example, with pullDownY 120 and a 150 px header, the header spans -30 to 120 and the
		// content starts at 120.
		int offset = (int) (pullDownY + pullUpY);
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), width, offset);
		// 内容与本布局一样大
		int contentBottom = offset + getMeasuredHeight();
		pullableView.layout(0, offset, width, contentBottom);
		if (loadmoreView != null) {
			// The footer hangs just below the content and becomes visible as pullUpY moves the
			// column up.
			loadmoreView.layout(0, contentBottom, width, contentBottom + loadmoreView.getMeasuredHeight());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pending steps and finish callbacks are dropped, so none of them runs after the view has
		// left the window.
		handler.removeCallbacks(backRunnable);
		handler.removeCallbacks(refreshDoneRunnable);
	}
}
