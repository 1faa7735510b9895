/*
 * Builds a stacked bar chart view over a dataset that the object keeps and hands out through
 * getDataSet. One renderer is created per entry in colors, so the series the caller adds are drawn
 * red, green and blue in the order of titles.
 */
package com.mobile.mes.activity;

import android.content.Context;
import android.graphics.Color;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * 传感器读数的叠放柱状图：x、y、z 三个序列，每种传感器一根柱子；
 * StepCountActivity 每次读数变化时重建数据集的序列并刷新视图。
 */
public class SalesStackedBarChart {

	private String[] titles = new String[] { "x", "y", "z" };
	private int[] colors = new int[] { Color.RED, Color.GREEN, Color.BLUE };
	/**
	 * Created once and shared with the view; callers change its series and then repaint the view.
	 */
	private XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();

	public GraphicalView getView(Context context) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		for (int color : colors) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		// Must be called once per view, because each call builds a new renderer bound to the same
		// dataset.
		return ChartFactory.getBarChartView(context, dataSet, renderer, BarChart.Type.STACKED);
	}

	public String[] gettitles() {
		return titles;
	}

	public XYMultipleSeriesDataset getDataSet() {
		return dataSet;
	}
}
