// Stand-in for AChartEngine's org.achartengine.chart.PointStyle (no registry serves the library).
package org.achartengine.chart;

public enum PointStyle {
	/**
	 * AChartEngine's enum has more styles.
	 */
	CIRCLE
}
