/*
 * Stand-in for achartengine's CategorySeries (achartengine is served by no registry here):
 * a titled list of values, one a category.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

	private final String title;
	private final List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
		this.title = title;
	}

	public synchronized void add(double value) {
		values.add(value);
	}

	/** 第 i 个值成为点 (i + 1, 值) */
	public synchronized XYSeries toXYSeries() {
		XYSeries series = new XYSeries(title);
		for (int i = 0; i < values.size(); i++) {
			series.add(i + 1, values.get(i));
		}
		return series;
	}
}
