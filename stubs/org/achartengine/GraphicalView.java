// Stand-in for AChartEngine's org.achartengine.GraphicalView: a plain view that draws the dataset's
// series as points joined by lines, in the renderer's colours, inside the renderer's axis ranges.
// It holds the dataset and renderer it was given.
package org.achartengine;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class GraphicalView extends View {

	private XYMultipleSeriesDataset dataset;
	private XYMultipleSeriesRenderer renderer;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		super(context);
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public XYMultipleSeriesDataset getDataset() {
		return dataset;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return renderer;
	}

	public void repaint() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float pad = renderer.getChartTitleTextSize() * 2;
		float left = pad, top = pad, right = getWidth() - pad, bottom = getHeight() - pad;

		// Title and axes
		paint.setColor(renderer.getLabelsColor());
		paint.setTextSize(renderer.getChartTitleTextSize());
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(renderer.getChartTitle(), getWidth() / 2f, pad / 2 + paint.getTextSize() / 2, paint);
		paint.setColor(renderer.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);

		double x_span = renderer.getXAxisMax() - renderer.getXAxisMin();
		double y_span = renderer.getYAxisMax() - renderer.getYAxisMin();
		// Axis bounds default to 0 in this stub, so the series are drawn only if the renderer's
		// ranges were set. AChartEngine fits unset ranges to the data instead. It also draws
		// labels, legend and grid, which this stub leaves out.
		if (x_span <= 0 || y_span <= 0)
			return;
		int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
		for (int i = 0; i < count; i++) {
			TimeSeries series = dataset.getSeriesAt(i);
			XYSeriesRenderer series_renderer = renderer.getSeriesRendererAt(i);
			paint.setColor(series_renderer.getColor());
			paint.setStyle(series_renderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			float last_x = 0, last_y = 0;
			for (int k = 0; k < series.getItemCount(); k++) {
				float x = left + (float) ((series.getX(k) - renderer.getXAxisMin()) / x_span) * (right - left);
				float y = bottom - (float) ((series.getY(k) - renderer.getYAxisMin()) / y_span) * (bottom - top);
				canvas.drawCircle(x, y, renderer.getPointSize(), paint);
				if (k > 0)
					canvas.drawLine(last_x, last_y, x, y, paint);
				last_x = x;
				last_y = y;
			}
		}
	}
}
