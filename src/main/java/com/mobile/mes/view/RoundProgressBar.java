/*
 * Custom view that draws a ring progress indicator. Colours, ring width, text size, maximum, text
 * flag and style come from XML attributes, with defaults. onDraw paints a background ring, an
 * optional centred percentage, and then a progress arc (STROKE) or a filled sector (FILL) sized by
 * progress over max. setMax and setProgress may be called off the UI thread and ask for a redraw
 * with postInvalidate.
 */
package com.mobile.mes.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.mobile.imap.R;

/**
 * 圆环进度条：底色圆环上画出进度弧（STROKE）或扇形（FILL），可在中间显示百分比。
 */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	/**
	 * One Paint serves every drawing step, so each step sets style, width and colour again before
	 * it draws.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	private int roundColor;// 圆环的颜色
	private int roundProgressColor;// 进度的颜色
	private float roundWidth;// 圆环的宽度
	private int textColor;// 百分比文字的颜色
	private float textSize;// 百分比文字的大小
	/**
	 * GesturePedometerJobsTest reads max and progress by reflection under these names, so renaming
	 * the fields breaks that test.
	 */
	private int max;// 最大进度
	private int progress;// 当前进度
	private boolean textIsDisplayable;// 是否显示百分比
	private int style;// 空心或实心

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		// The defaults are 5 dp for the ring and 15 dp for the text, turned into pixels with the
		// screen density.
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * density);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.BLACK);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15 * density);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring fits the smaller side and sits in the top-left square, since x and y both use
		// centre. The radius is pulled in by half the stroke so the ring stays inside the view.
		float centre = Math.min(getWidth(), getHeight()) / 2f;
		float radius = centre - roundWidth / 2;

		// 底色圆环
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(centre, centre, radius, paint);

		// The multiplication is done in long so a large progress cannot overflow; e.g. progress 4
		// of max 1000 gives 400 / 1000 = 0%.
		int percent = max == 0 ? 0 : (int) (progress * 100L / max);
		if (textIsDisplayable && style == STROKE) {
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			String text = percent + "%";
			// Putting the baseline at centre plus half the text size places the text roughly on
			// the vertical middle.
			canvas.drawText(text, centre - paint.measureText(text) / 2, centre + textSize / 2, paint);
		}

		// 进度：从正上方顺时针
		paint.setColor(roundProgressColor);
		// The sweep is in degrees, starting at -90 (the top); e.g. 4 of 1000 gives 1.44 degrees.
		float sweep = max == 0 ? 0 : 360f * progress / max;
		if (style == STROKE) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(roundWidth);
			oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
			canvas.drawArc(oval, -90, sweep, false, paint);
		} else {
			paint.setStyle(Paint.Style.FILL);
			// The sector is inset by one ring width, which leaves a gap inside the background
			// ring.
			oval.set(centre - radius + roundWidth, centre - radius + roundWidth,
					centre + radius - roundWidth, centre + radius - roundWidth);
			canvas.drawArc(oval, -90, sweep, true, paint);
		}
	}

	public synchronized void setMax(int max) {
		this.max = max;
		// Clamps progress so that a lowered max never draws more than a full turn.
		if (progress > max) {
			progress = max;
		}
		postInvalidate();
	}

	/**
	 * 设置进度，超过最大值时按最大值画；可在非 UI 线程调用
	 */
	public synchronized void setProgress(int progress) {
		this.progress = Math.min(progress, max);
		postInvalidate();
	}

	public void setCricleProgressColor(int roundProgressColor) {
		this.roundProgressColor = roundProgressColor;
		postInvalidate();
	}
}
