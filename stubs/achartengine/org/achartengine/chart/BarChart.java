/*
 * Stand-in for achartengine's BarChart (achartengine is served by no registry here):
 * plain bars, one colour a series, side by side (DEFAULT) or stacked from zero (STACKED),
 * scaled so every value fits, with the zero line drawn across.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChart {

	public enum Type {
		DEFAULT, STACKED
	}

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Type type;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		this.dataset = dataset;
		this.renderer = renderer;
		this.type = type;
	}

	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		XYSeries[] series = dataset.getSeries();
		int categories = 0;
		for (XYSeries s : series) {
			categories = Math.max(categories, s.getItemCount());
		}
		// 每个类别的上下端：叠放时为正负值之和，并排时为单个值
		double top = 0;
		double bottom = 0;
		for (int k = 0; k < categories; k++) {
			double up = 0;
			double down = 0;
			for (XYSeries s : series) {
				double v = k < s.getItemCount() ? s.getY(k) : 0;
				if (type == Type.STACKED) {
					up += Math.max(v, 0);
					down += Math.min(v, 0);
				} else {
					up = Math.max(up, v);
					down = Math.min(down, v);
				}
			}
			top = Math.max(top, up);
			bottom = Math.min(bottom, down);
		}
		float scale = top == bottom ? 0 : (float) (height / (top - bottom));
		float zero = y + (float) (top * scale);

		paint.setStyle(Paint.Style.FILL);
		float slot = categories == 0 ? 0 : (float) width / categories;
		for (int k = 0; k < categories; k++) {
			float left = x + k * slot + slot * 0.1f;
			float barWidth = type == Type.STACKED ? slot * 0.8f : slot * 0.8f / series.length;
			float up = 0;
			float down = 0;
			for (int i = 0; i < series.length; i++) {
				XYSeries s = series[i];
				if (k >= s.getItemCount()) {
					continue;
				}
				float v = (float) s.getY(k) * scale;
				paint.setColor(renderer.getSeriesRendererCount() == 0 ? Color.GRAY
						: renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount()).getColor());
				float barLeft = type == Type.STACKED ? left : left + i * barWidth;
				float from = 0;
				if (type == Type.STACKED) {
					from = v >= 0 ? up : down;
					if (v >= 0) {
						up += v;
					} else {
						down += v;
					}
				}
				canvas.drawRect(barLeft, zero - Math.max(from, from + v), barLeft + barWidth,
						zero - Math.min(from, from + v), paint);
			}
		}
		paint.setColor(Color.GRAY);
		canvas.drawLine(x, zero, x + width, zero, paint);
	}
}
