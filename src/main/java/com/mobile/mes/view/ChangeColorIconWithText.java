/*
 * Draws a tab item: a square icon centered above a line of text, both faded from their normal look
 * to a tint in mColor by a selection level from 0 to 1. The constructor reads color, text, size
 * and icon from XML attributes and measures the text once. onMeasure fits the icon into the space
 * left above the text, and onDraw paints icon and text twice each with complementary alpha.
 * setIconAlpha clamps the level and requests a redraw.
 */
package com.mobile.mes.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.mobile.imap.R;

/**
 * 底部标签：上方图标、下方文字。setIconAlpha(0~1)在原色与选中颜色之间渐变，1为选中。
 */
public class ChangeColorIconWithText extends View {

	private static final int NORMAL_TEXT_COLOR = 0xFF757575;

	private int mColor = 0xFF1E88E5;
	private Bitmap mIconBitmap;
	private String mText = "";
	private int mTextSize;
	private float mAlpha = 0f;

	private Rect mIconRect = new Rect();
	private Rect mTextBound = new Rect();
	private Paint mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ChangeColorIconWithText(Context context) {
		this(context, null);
	}

	public ChangeColorIconWithText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChangeColorIconWithText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 12sp converted to pixels is the fallback when the text_size attribute is absent.
		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChangeColorIconWithText);
		mColor = a.getColor(R.styleable.ChangeColorIconWithText_color, mColor);
		String text = a.getString(R.styleable.ChangeColorIconWithText_text);
		if (text != null) {
			mText = text;
		}
		mTextSize = a.getDimensionPixelSize(R.styleable.ChangeColorIconWithText_text_size, mTextSize);
		Drawable icon = a.getDrawable(R.styleable.ChangeColorIconWithText_icon);
		// Only bitmap drawables are kept; any other drawable leaves the bitmap null, and onDraw
		// then draws the text alone.
		if (icon instanceof BitmapDrawable) {
			mIconBitmap = ((BitmapDrawable) icon).getBitmap();
		}
		a.recycle();
		mTextPaint.setTextSize(mTextSize);
		// The bounds are computed once, and both measuring and drawing use them, since the text
		// and size are not set anywhere else.
		mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 图标为正方形，宽取可用宽度，高去掉文字后的可用高度，两者取小
		int iconWidth = Math.min(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(),
				getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - mTextBound.height());
		iconWidth = Math.max(iconWidth, 0);
		int left = getMeasuredWidth() / 2 - iconWidth / 2;
		// E.g. a 120×150 view with 10 px padding and 20 px text gives side min(100, 110) = 100,
		// left 60 − 50 = 10 and top 65 − 50 = 15.
		int top = (getMeasuredHeight() - mTextBound.height()) / 2 - iconWidth / 2;
		mIconRect.set(left, top, left + iconWidth, top + iconWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Ceil makes any nonzero level visible: 0.5 gives 128 for the tinted layer and 127 for the
		// normal one.
		int alpha = (int) Math.ceil(255 * mAlpha);
		// The paint is reused, so the tint filter from the previous frame's second pass is cleared
		// before the normal pass.
		if (mIconBitmap != null) {
			// 先画原色图标，再叠加选中颜色的图标
			mIconPaint.setColorFilter(null);
			mIconPaint.setAlpha(255 - alpha);
			canvas.drawBitmap(mIconBitmap, null, mIconRect, mIconPaint);
			// SRC_IN keeps the bitmap's shape and alpha but replaces its colors with mColor.
			mIconPaint.setColorFilter(new PorterDuffColorFilter(mColor, PorterDuff.Mode.SRC_IN));
			mIconPaint.setAlpha(alpha);
			canvas.drawBitmap(mIconBitmap, null, mIconRect, mIconPaint);
		}
		float x = getMeasuredWidth() / 2 - mTextBound.width() / 2;
		// The baseline sits one text-height below the icon.
		float y = mIconRect.bottom + mTextBound.height();
		// setColor also sets alpha from the color, so setAlpha must follow it for the fade to
		// apply.
		mTextPaint.setColor(NORMAL_TEXT_COLOR);
		mTextPaint.setAlpha(255 - alpha);
		canvas.drawText(mText, x, y, mTextPaint);
		mTextPaint.setColor(mColor);
		mTextPaint.setAlpha(alpha);
		canvas.drawText(mText, x, y, mTextPaint);
	}

	/**
	 * 设置选中程度
	 * 
	 * @param alpha
	 *            0为未选中，1为选中
	 */
	public void setIconAlpha(float alpha) {
		mAlpha = Math.max(0f, Math.min(1f, alpha));
		invalidate();
	}
}
