/*
 * A GridView that draws divider lines between its visible cells after the children are drawn, so
 * the lines sit on top of them. Touches that land outside every cell go to an optional listener
 * instead of the grid's normal handling.
 */
package com.mobile.mes.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.mobile.imap.R;

/**
 * 格子之间画分隔线的GridView；触到没有格子的空白处时回调OnTouchInvalidPositionListener
 */
public class LineGridView extends GridView {

	/** 触到空白处的回调 */
	public interface OnTouchInvalidPositionListener {
		/**
		 * @param action
		 *            触摸事件的动作
		 * @return 是否消费该事件
		 */
		boolean onTouchInvalidPosition(int action);
	}

	private OnTouchInvalidPositionListener mTouchInvalidPosListener;
	private Paint mLinePaint = new Paint();

	public LineGridView(Context context) {
		this(context, null);
	}

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setColor(getResources().getColor(R.color.gray_line_color));
	}

	public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener) {
		mTouchInvalidPosListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mTouchInvalidPosListener != null && isEnabled()
				&& pointToPosition((int) ev.getX(), (int) ev.getY()) == INVALID_POSITION) {
			// Each event is tested on its own, so any event of a gesture at a blank point, moves
			// included, goes to the listener; its return value becomes the result, and the grid's
			// own handling is skipped.
			return mTouchInvalidPosListener.onTouchInvalidPosition(ev.getActionMasked());
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int columns = getNumColumns();
		int count = getChildCount();
		if (columns <= 0 || count == 0) {
			return;
		}
		// Rows are rounded up: 7 visible cells in 3 columns give 3 rows. Cells 2 and 5 get no
		// right line, cell 6 in the last row gets no bottom line, and cell 6 still gets a right
		// line.
		int rows = (count + columns - 1) / columns;
		for (int i = 0; i < count; i++) {
			View cell = getChildAt(i);
			// 不是最后一列画右边线，不是最后一行画下边线
			if ((i + 1) % columns != 0) {
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), mLinePaint);
			}
			if (i / columns < rows - 1) {
				canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), mLinePaint);
			}
		}
	}
}
