/*
 * Stand-in for achartengine's XYMultipleSeriesDataset (achartengine is served by no registry
 * here): the series a chart draws, in order.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public synchronized void addSeries(XYSeries s) {
		series.add(s);
	}

	public synchronized void removeSeries(XYSeries s) {
		series.remove(s);
	}

	/** 当前各序列的副本，遍历时可增删 */
	public synchronized XYSeries[] getSeries() {
		return series.toArray(new XYSeries[series.size()]);
	}
}
