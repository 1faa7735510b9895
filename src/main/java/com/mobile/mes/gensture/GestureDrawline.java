/*
 * Tracks one touch across the grid. ACTION_DOWN resets the state, and each down or move event
 * connects the point under the finger if it is not yet connected, appending that point's number to
 * the code. On ACTION_UP the code goes to the callback: as raw input in set mode, or as success or
 * failure of an exact match in verify mode. onDraw joins the connected points in order and, while
 * the finger is down, draws a line from the last point to the finger. clearDrawlineState can
 * freeze input and show the path in red for a delay before clearState resets everything.
 */
package com.mobile.mes.gensture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.mobile.imap.R;
import com.mobile.mes.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码路径绘制：手指移动时连接经过的点，抬起时交出密码（经过的点的编号1-9）或校验密码
 */
public class GestureDrawline extends View {

	/** 手指当前位置 **/
	private int mov_x;
	private int mov_y;
	private Paint paint;
	/** 九个点 **/
	private List<GestureContentView.GesturePoint> list;
	/** 已连接的点（按连接顺序） **/
	private List<GestureContentView.GesturePoint> lineList = new ArrayList<GestureContentView.GesturePoint>();
	/** 已输入的密码 **/
	private StringBuilder passWordSb = new StringBuilder();
	/** 是否为校验 **/
	private boolean isVerify;
	/** 用户密码 **/
	private String passWord;
	private GestureCallBack callBack;
	/** 是否允许绘制（错误显示期间不允许） **/
	private boolean isDrawEnable = true;
	/** 手指是否按下 **/
	private boolean isTouching;
	/** 是否显示为错误状态 **/
	private boolean isWrong;
	/**
	 * The handler is bound to the main looper, so the delayed reset runs on the UI thread that
	 * owns the views.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			clearState();
		}
	};

	public GestureDrawline(Context context, List<GestureContentView.GesturePoint> list,
			boolean isVerify, String passWord, GestureCallBack callBack) {
		super(context);
		this.list = list;
		this.isVerify = isVerify;
		this.passWord = passWord;
		this.callBack = callBack;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// The stroke is 6 dp wide; at a density of 3 that is 18 px.
		paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The colour is resolved on every draw, so setting isWrong and invalidating is enough to
		// turn the path red.
		paint.setColor(getResources().getColor(isWrong ? R.color.red : R.color.blue));
		// The loop starts at 1 so that each segment joins a point to the one before it. With a
		// single point, no segment is drawn.
		for (int i = 1; i < lineList.size(); i++) {
			GestureContentView.GesturePoint from = lineList.get(i - 1);
			GestureContentView.GesturePoint to = lineList.get(i);
			canvas.drawLine(from.centerX, from.centerY, to.centerX, to.centerY, paint);
		}
		if (isTouching && lineList.size() > 0) {
			GestureContentView.GesturePoint last = lineList.get(lineList.size() - 1);
			canvas.drawLine(last.centerX, last.centerY, mov_x, mov_y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While the red path is shown, touches are consumed and ignored, so it cannot be changed
		// until clearState runs.
		if (!isDrawEnable) {
			return true;
		}
		mov_x = (int) event.getX();
		mov_y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Starting a new gesture discards whatever path was left from the last one.
			clearState();
			isTouching = true;
			addPointAt(mov_x, mov_y);
			break;
		case MotionEvent.ACTION_MOVE:
			addPointAt(mov_x, mov_y);
			break;
		case MotionEvent.ACTION_UP:
			isTouching = false;
			// Lifting the finger without having touched any point sends no callback at all.
			if (lineList.size() > 0) {
				String inputCode = passWordSb.toString();
				if (!isVerify) {
					callBack.onGestureCodeInput(inputCode);
				} else if (inputCode.equals(passWord)) {
					callBack.checkedSuccess();
				} else {
					callBack.checkedFail();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearState();
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * 手指所在的点还未连接时连接它
	 */
	private void addPointAt(int x, int y) {
		for (GestureContentView.GesturePoint point : list) {
			// Only the first unconnected point hit by each event is added. A point the finger
			// passes over between two move events is not connected, and an already connected point
			// is never added twice, so the code has at most nine digits.
			if (point.contains(x, y) && !lineList.contains(point)) {
				point.setPointState(Constant.POINT_STATE_SELECTED);
				lineList.add(point);
				// num is 1 to 9, so each connected point adds exactly one digit.
				passWordSb.append(point.num);
				break;
			}
		}
	}

	/**
	 * 清除绘制状态；delayTime大于0时先把已连接的点和线显示为错误状态，到时间后再清除
	 */
	public void clearDrawlineState(long delayTime) {
		// Removing any pending reset first makes a new call restart the delay, so an earlier post
		// cannot clear the new state early.
		handler.removeCallbacks(clearRunnable);
		if (delayTime > 0) {
			isDrawEnable = false;
			isWrong = true;
			for (GestureContentView.GesturePoint point : lineList) {
				point.setPointState(Constant.POINT_STATE_WRONG);
			}
			handler.postDelayed(clearRunnable, delayTime);
		} else {
			clearState();
		}
		invalidate();
	}

	private void clearState() {
		for (GestureContentView.GesturePoint point : lineList) {
			point.setPointState(Constant.POINT_STATE_NORMAL);
		}
		lineList.clear();
		// A fresh builder is used rather than emptying the old one in place.
		passWordSb = new StringBuilder();
		isWrong = false;
		isTouching = false;
		isDrawEnable = true;
		invalidate();
	}

	public interface GestureCallBack {

		/**
		 * 用户设置/输入了手势密码
		 */
		public abstract void onGestureCodeInput(String inputCode);

		/**
		 * 代表用户绘制的密码与传入的密码相同
		 */
		public abstract void checkedSuccess();

		/**
		 * 代表用户绘制的密码与传入的密码不相同
		 */
		public abstract void checkedFail();
	}
}
