// Stand-in for AChartEngine's org.achartengine.model.TimeSeries: a titled list of (date, value) points.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Not an XYSeries here, unlike AChartEngine's.
 */
public class TimeSeries {

	private String title;
	private List<Double> x = new ArrayList<Double>();
	private List<Double> y = new ArrayList<Double>();

	public TimeSeries(String title) {
		this.title = title;
	}

	public void add(Date date, double value) {
		x.add((double) date.getTime());
		y.add(value);
	}

	public String getTitle() {
		return title;
	}

	public int getItemCount() {
		return x.size();
	}

	public double getX(int index) {
		return x.get(index);
	}

	public double getY(int index) {
		return y.get(index);
	}
}
