/*
 * Wraps text by characters rather than by words. setText records the caller's text, and onMeasure
 * builds a copy with a line break wherever the next character would overflow the content width,
 * then shows that copy. The mSplitting flag stops this internal setText from replacing the
 * recorded text, so every measure pass starts again from the caller's text.
 */
package com.mobile.mes.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 按控件宽度逐字换行的TextView，中英文、数字混排时不会因整词换行而在行尾留下大片空白
 */
public class AutoSplitTextView extends TextView {

	/** 调用者设置的原文 */
	private CharSequence mRawText;
	/** 正在写入换行后的文字，不覆盖原文 */
	private boolean mSplitting;

	public AutoSplitTextView(Context context) {
		super(context);
	}

	public AutoSplitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoSplitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!mSplitting) {
			mRawText = text;
		}
		super.setText(text, type);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && mRawText != null) {
			int available = MeasureSpec.getSize(widthMeasureSpec)
					- getCompoundPaddingLeft() - getCompoundPaddingRight();
			String split = autoSplit(mRawText.toString(), available);
			// Setting text only when the result differs avoids a new layout request on every
			// measure pass.
			if (!split.equals(getText().toString())) {
				mSplitting = true;
				setText(split);
				mSplitting = false;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** 在每行放不下下一个字符处插入换行 */
	private String autoSplit(String rawText, int available) {
		// With no usable width the text is left unwrapped.
		if (available <= 0) {
			return rawText;
		}
		Paint paint = getPaint();
		StringBuilder sb = new StringBuilder();
		// Carriage returns are dropped, and the -1 limit keeps trailing empty lines, so existing
		// line breaks survive.
		String[] lines = rawText.replaceAll("\r", "").split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			float width = 0;
			for (int j = 0; j < line.length(); j++) {
				char ch = line.charAt(j);
				float chWidth = paint.measureText(String.valueOf(ch));
				// The width > 0 test puts at least one character on each line even if that
				// character alone is too wide; e.g. with 100 px available and 30 px characters, a
				// break comes before the fourth.
				if (width + chWidth > available && width > 0) {
					sb.append('\n');
					width = 0;
				}
				width += chWidth;
				sb.append(ch);
			}
			if (i < lines.length - 1) {
				sb.append('\n');
			}
		}
		return sb.toString();
	}
}
