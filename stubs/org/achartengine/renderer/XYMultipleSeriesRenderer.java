// Stand-in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer: chart settings and
// series renderers. Setters only store; GraphicalView reads the title, axis ranges, point size and colours.
package org.achartengine.renderer;

import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {

	private List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private String chart_title = "";
	private String x_title;
	private String y_title;
	/**
	 * These bounds start at 0 here, while AChartEngine starts them unset and fits them to the
	 * series.
	 */
	private double x_min, x_max, y_min, y_max;
	private int axes_color, labels_color;
	private int[] margins;
	private float labels_text_size, axis_title_text_size, chart_title_text_size = 15f;
	private float legend_text_size, chart_values_text_size, point_size = 3f;
	private int legend_height, x_labels, y_labels;
	/**
	 * Grid, pan, zoom and label settings are stored and never read, so unlike AChartEngine they
	 * have no effect.
	 */
	private boolean display_chart_values, show_grid, pan_x, pan_y, zoom_x, zoom_y;
	private Align x_labels_align, y_labels_align;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public void setChartTitle(String title) {
		chart_title = title;
	}

	public String getChartTitle() {
		return chart_title;
	}

	public void setXTitle(String title) {
		x_title = title;
	}

	public void setYTitle(String title) {
		y_title = title;
	}

	public void setXAxisMin(double min) {
		x_min = min;
	}

	public double getXAxisMin() {
		return x_min;
	}

	public void setXAxisMax(double max) {
		x_max = max;
	}

	public double getXAxisMax() {
		return x_max;
	}

	public void setYAxisMin(double min) {
		y_min = min;
	}

	public double getYAxisMin() {
		return y_min;
	}

	public void setYAxisMax(double max) {
		y_max = max;
	}

	public double getYAxisMax() {
		return y_max;
	}

	public void setAxesColor(int color) {
		axes_color = color;
	}

	public int getAxesColor() {
		return axes_color;
	}

	public void setLabelsColor(int color) {
		labels_color = color;
	}

	public int getLabelsColor() {
		return labels_color;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setLabelsTextSize(float size) {
		labels_text_size = size;
	}

	public void setLegendHeight(int height) {
		legend_height = height;
	}

	public void setAxisTitleTextSize(float size) {
		axis_title_text_size = size;
	}

	public void setChartTitleTextSize(float size) {
		chart_title_text_size = size;
	}

	public float getChartTitleTextSize() {
		return chart_title_text_size;
	}

	public void setLegendTextSize(float size) {
		legend_text_size = size;
	}

	public void setDisplayChartValues(boolean display) {
		display_chart_values = display;
	}

	public void setChartValuesTextSize(float size) {
		chart_values_text_size = size;
	}

	public void setPointSize(float size) {
		point_size = size;
	}

	public float getPointSize() {
		return point_size;
	}

	public void setShowGrid(boolean show) {
		show_grid = show;
	}

	public void setPanEnabled(boolean x, boolean y) {
		pan_x = x;
		pan_y = y;
	}

	public void setZoomEnabled(boolean x, boolean y) {
		zoom_x = x;
		zoom_y = y;
	}

	public void setXLabels(int labels) {
		x_labels = labels;
	}

	public void setYLabels(int labels) {
		y_labels = labels;
	}

	public void setXLabelsAlign(Align align) {
		x_labels_align = align;
	}

	public void setYLabelsAlign(Align align) {
		y_labels_align = align;
	}
}
