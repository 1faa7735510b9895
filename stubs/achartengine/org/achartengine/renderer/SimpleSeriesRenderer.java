/*
 * Stand-in for achartengine's SimpleSeriesRenderer (achartengine is served by no registry
 * here): the colour of one series.
 */
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {

	private int color = Color.BLUE;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
