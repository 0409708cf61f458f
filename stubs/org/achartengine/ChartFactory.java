// Stand-in for AChartEngine's org.achartengine.ChartFactory: builds the chart view. The date format
// of the X labels is not used, as the stand-in draws no axis labels.
package org.achartengine;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import android.content.Context;

public class ChartFactory {

	public static GraphicalView getTimeChartView(Context context,
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
		return new GraphicalView(context, dataset, renderer);
	}
}
