/*
 * Builds the gesture lock grid from nine ImageView points, numbered 1 to 9 row by row, plus a
 * GestureDrawline overlay. The overlay is added last, so it sits above the points and receives the
 * touches. onMeasure fixes the side of a square, and onLayout places each point centred in its
 * third of that square and records its bounds. The overlay shares the same GesturePoint list to
 * hit-test touches and draw lines, so a point's position in the list decides its number.
 */
package com.mobile.mes.gensture;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mobile.imap.R;
import com.mobile.mes.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码容器：九个点排成3x3的方阵，路径绘制视图盖在点的上面
 */
public class GestureContentView extends ViewGroup {

	private List<GesturePoint> list = new ArrayList<GesturePoint>();
	private GestureDrawline gestureDrawline;
	/** 方阵的边长 **/
	private int side;

	/**
	 * @param isVerify 是否为校验手势密码
	 * @param passWord 用户密码（校验时比较）
	 * @param callBack 手势绘制完成的回调
	 */
	public GestureContentView(Context context, boolean isVerify, String passWord,
			GestureDrawline.GestureCallBack callBack) {
		super(context);
		for (int i = 0; i < 9; i++) {
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(image);
			GesturePoint point = new GesturePoint(image, i + 1);
			point.setPointState(Constant.POINT_STATE_NORMAL);
			list.add(point);
		}
		// The overlay keeps this same list object, so the bounds set later in onLayout are the
		// ones it hit-tests against.
		gestureDrawline = new GestureDrawline(context, list, isVerify, passWord, callBack);
		addView(gestureDrawline);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// An UNSPECIFIED width reports a size of 0, so the screen width is used instead.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		side = width;
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			side = Math.min(side, MeasureSpec.getSize(heightMeasureSpec));
		}
		// Each point takes three fifths of its cell. For example, a side of 900 gives cells of 300
		// and points of 180 px.
		int nodeSpec = MeasureSpec.makeMeasureSpec(side / 3 * 3 / 5, MeasureSpec.EXACTLY);
		for (GesturePoint point : list) {
			point.image.measure(nodeSpec, nodeSpec);
		}
		// The overlay covers the full width, so the trailing line can follow the finger past the
		// square's sides.
		gestureDrawline.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, side);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int block = side / 3;
		int node = block * 3 / 5;
		// Centres the square when the view is wider than it is tall. For example, a width of 1080
		// and a side of 900 give an offset of 90.
		int offsetX = (r - l - side) / 2;
		for (int i = 0; i < list.size(); i++) {
			// For point 5 (i = 4) with block 300 and node 180: left is 90 + 300 + 60 = 450, and
			// top is 300 + 60 = 360.
			int left = offsetX + (i % 3) * block + (block - node) / 2;
			int top = (i / 3) * block + (block - node) / 2;
			list.get(i).setBounds(left, top, node);
		}
		gestureDrawline.layout(0, 0, r - l, b - t);
	}

	/**
	 * 把手势视图放进父容器
	 */
	public void setParentView(ViewGroup parent) {
		parent.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 延时清除绘制状态（错误的手势在这段时间里显示为红色）
	 */
	public void clearDrawlineState(long delayTime) {
		gestureDrawline.clearDrawlineState(delayTime);
	}

	/**
	 * 一个点：编号、位置和显示状态
	 */
	static class GesturePoint {
		final ImageView image;
		/** 编号1-9 **/
		final int num;
		int left;
		int top;
		int right;
		int bottom;
		int centerX;
		int centerY;

		GesturePoint(ImageView image, int num) {
			this.image = image;
			this.num = num;
		}

		/**
		 * These bounds also feed contains and the centres that the overlay draws lines between.
		 */
		void setBounds(int left, int top, int size) {
			this.left = left;
			this.top = top;
			this.right = left + size;
			this.bottom = top + size;
			this.centerX = left + size / 2;
			this.centerY = top + size / 2;
			image.layout(left, top, right, bottom);
		}

		boolean contains(int x, int y) {
			// The right and bottom edges are excluded, so a point covers exactly size pixels in
			// each direction.
			return x >= left && x < right && y >= top && y < bottom;
		}

		/**
		 * Any state other than selected or wrong shows the normal image.
		 */
		void setPointState(int state) {
			if (state == Constant.POINT_STATE_SELECTED) {
				image.setImageResource(R.drawable.gesture_node_pressed);
			} else if (state == Constant.POINT_STATE_WRONG) {
				image.setImageResource(R.drawable.gesture_node_wrong);
			} else {
				image.setImageResource(R.drawable.gesture_node_normal);
			}
		}
	}
}
