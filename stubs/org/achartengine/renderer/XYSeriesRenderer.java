// Stand-in for AChartEngine's org.achartengine.renderer.XYSeriesRenderer: how one series is drawn.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {

	private int color;
	private PointStyle point_style;
	private boolean fill_points;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	/**
	 * The style is stored but never read, and points are always drawn as circles.
	 */
	public void setPointStyle(PointStyle style) {
		point_style = style;
	}

	public void setFillPoints(boolean fill) {
		fill_points = fill;
	}

	public boolean isFillPoints() {
		return fill_points;
	}
}
