/*
 * Draws a time chart of pomodoro statistics over a window of days that ends at a chosen day. Three
 * top buttons pick the view (pomodoro counts, minutes spent, or interruptions), and each pick runs
 * initRender. initRender calls setRenderer, which calls calculateData and then postCalculateData.
 * calculateData fills date_list and values with one array per series and sets the axis bounds on
 * the shared renderer, and postCalculateData turns those into a chart inside the chart layout. The
 * range dialog edits from_date and to_date, then sets now_calendar and days, which the next
 * calculateData reads.
 */
package amqo.tasktimercalendar.statics;

import amqo.tasktimercalendar.PomoTimerUtils;
import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.calendar.CalendarUtils;
import amqo.tasktimercalendar.fragment.task.TaskUtilsVersion;
import amqo.tasktimercalendar.persistence.calendar.Interruption;
import amqo.tasktimercalendar.persistence.calendar.Pomodoro;
import amqo.tasktimercalendar.setup.SetupUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class PomodoroStatsActivity extends Activity {

	// Constants
	public static final String TYPE = "type";
	/**
	 * Values of stats_type; each one selects a title array, a colour set and a parse branch in
	 * calculateData.
	 */
	private static final int POMODOROS = 0;
	private static final int TIME = 1;
	private static final int INTERRUPTIONS = 2;
	/**
	 * One day in milliseconds, declared long so that day offsets such as 13 * DAY are computed in
	 * long arithmetic.
	 */
	private static final long DAY = 1000 * 60 * 60 * 24;

	// Local Arrays
	String[] pomodoro_titles;
	/**
	 * Filled in onCreate; each array's length sets how many series its view draws.
	 */
	String[] interruption_titles;
	String[] time_titles;

	// Local Variables
	private GraphicalView mChartView;
	/**
	 * Starts on the pomodoro count view, so the first render in onCreate shows counts.
	 */
	private int stats_type = POMODOROS;
	/**
	 * Last day of the window; getNow zeroes its time of day, and the range dialog moves it to the
	 * chosen end date.
	 */
	private Calendar now_calendar = Calendar.getInstance();
	/**
	 * Working values of the range dialog only; calculateData declares its own local from_date.
	 */
	private Date from_date;
	private Date to_date;
	/**
	 * Window length in days with both ends included; the default 14 covers today and the 13 days
	 * before it.
	 */
	private int days = 14;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stats_layout);

		// Title order must match the order in which calculateData adds value arrays and initRender
		// lists colours, because buildDateDataset pairs them by index.
		pomodoro_titles = new String[] {
				"Pomodoros " + getResources().getString(R.string.completed_plural),
				"Pomodoros " + getResources().getString(R.string.interrupted_plural),
				"Pomodoros " + getResources().getString(R.string.uncompleted_plural) };
		interruption_titles = new String[] {
				getResources().getString(R.string.internal_interrupts),
				getResources().getString(R.string.external_interrupts) };
		// Uses the same labels as the count view because the time view splits minutes into the
		// same three groups.
		time_titles = new String[] {
				"Pomodoros " + getResources().getString(R.string.completed_plural),
				"Pomodoros " + getResources().getString(R.string.interrupted_plural),
				"Pomodoros " + getResources().getString(R.string.uncompleted_plural) };
		
		if (!TaskUtilsVersion.isXLargeScreen())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Top buttons
		Button pomodoros = ((Button) findViewById(R.id.pomodoro_stats_button));
		// Each handler rebuilds the chart only when the type actually changes, so repeated clicks
		// on the current view do nothing.
		pomodoros.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (stats_type != POMODOROS) {
					stats_type = POMODOROS;
					initRender();
				}
			}
		});
		Button time = ((Button) findViewById(R.id.time_stats_button));
		time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (stats_type != TIME) {
					stats_type = TIME;
					initRender();
				}
			}
		});
		Button interruptions = ((Button) findViewById(R.id.interruption_stats_button));
		interruptions.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (stats_type != INTERRUPTIONS) {
					stats_type = INTERRUPTIONS;
					initRender();
				}
			}
		});

		// Opens the dialog that chooses the date window.
		ImageView range = ((ImageView) findViewById(R.id.range_stats_button));
		range.setOnClickListener(getRangeListener(this));

		// First render, using the default type and a 14-day window.
		initRender();
	}

	// Initializes the renderer for the current stats type and calls data
	// calculation.
	private void initRender() {
		// A fresh renderer drops the series renderers of the previous view; reusing it would let
		// addSeriesRenderer append to the old list and leave more renderers than series.
		renderer = new XYMultipleSeriesRenderer();
		int[] colors;
		PointStyle[] styles;
		switch (stats_type) {
		case POMODOROS:
			colors = new int[] { getResources().getColor(R.color.low_color), Color.BLUE,
					Color.RED };
			styles = new PointStyle[] { PointStyle.CIRCLE, PointStyle.CIRCLE, PointStyle.CIRCLE };
			setRenderer(colors, styles);
			break;
		case TIME:
			colors = new int[] { getResources().getColor(R.color.low_color), Color.BLUE,
					Color.RED };
			styles = new PointStyle[] { PointStyle.CIRCLE, PointStyle.CIRCLE, PointStyle.CIRCLE };
			setRenderer(colors, styles);
			break;
		case INTERRUPTIONS:
			colors = new int[] { Color.RED, Color.BLUE };
			styles = new PointStyle[] { PointStyle.CIRCLE, PointStyle.CIRCLE };
			setRenderer(colors, styles);
			break;
		}

		// Runs after setRenderer has already built the chart, but the chart view holds this same
		// renderer object, so filled points are set on the renderers it draws with.
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
		}
	}

	/**
	 * Writes titles, axis bounds and colours onto the shared renderer; calculateData calls it
	 * after setRenderer, so these bounds replace the y minimum set there.
	 */
	private void setChartSettings(String title, String xTitle, String yTitle, double xMin,
			double xMax, double yMin, double yMax, int axesColor, int labelsColor) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}

	/*************************************************************************************************************
	 * 
	 * CHART RENDERER PROCESS
	 * 
	 *************************************************************************************************************/

	/********************************** VARIABLES *************************************************/
	private XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

	// Set the renderer that will be the same for all graphics
	private void setRenderer(int[] colors, PointStyle[] styles) {
		// One series renderer per colour; colors and styles must have the same length and match
		// the series count of the view.
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			renderer.addSeriesRenderer(r);
		}

		// Screens that are not big get smaller margins and text so the chart fits.
		if (!TaskUtilsVersion.isBigScreen()) {
			renderer.setMargins(new int[] { 20, 30, -10, 10 });
			renderer.setLabelsTextSize(10f);
			renderer.setLegendHeight(70);
			renderer.setAxisTitleTextSize(12f);
			renderer.setChartTitleTextSize(12f);
			renderer.setLegendTextSize(10f);
			renderer.setDisplayChartValues(true);
		} else {
			renderer.setMargins(new int[] { 30, 50, 30, 30 });
			renderer.setDisplayChartValues(true);
			renderer.setChartValuesTextSize(14f);
			renderer.setAxisTitleTextSize(16f);
			renderer.setChartTitleTextSize(20f);
			renderer.setLabelsTextSize(15f);
			renderer.setLegendTextSize(15f);
		}

		renderer.setPointSize(5f);

		renderer.setShowGrid(true);
		renderer.setYAxisMin(0);

		// Panning and zooming work only along the time axis; the y range stays fixed.
		renderer.setPanEnabled(true, false);
		renderer.setZoomEnabled(true, false);
		renderer.setXLabels(10);
		renderer.setYLabels(10);
		renderer.setShowGrid(true);
		renderer.setXLabelsAlign(Align.CENTER);
		renderer.setYLabelsAlign(Align.RIGHT);

		// The order matters: calculateData fills date_list, values and the axis bounds that
		// postCalculateData reads.
		calculateData();
		postCalculateData();
	}

	// Builds the chart view from the calculated data and adds it to the layout
	private void postCalculateData() {
		// Clears the previous chart so that each render replaces it instead of stacking a second
		// chart view.
		LinearLayout layout = (LinearLayout) findViewById(R.id.chart);
		layout.removeAllViews();
		String format = SetupUtils.getDateFormat();
		// Short day/month labels on screens that are not big, instead of the user's date format.
		if (!TaskUtilsVersion.isBigScreen())
			format = "dd/M";
		String[] titles = null;
		switch (stats_type) {
		case POMODOROS:
			titles = pomodoro_titles;
			break;
		case TIME:
			titles = time_titles;
			break;
		case INTERRUPTIONS:
			titles = interruption_titles;
			break;
		}
		if (this != null && renderer != null && format != null) {
			// The titles chosen here come from the same stats_type that calculateData used, so
			// their count matches date_list and values.
			mChartView = ChartFactory.getTimeChartView(this, buildDateDataset(titles, date_list,
					values), renderer, format);
			layout.addView(mChartView, new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			mChartView.repaint();
		}
	}

	/**
	 * Shared between calculateData and postCalculateData: one values array per series, each of
	 * length days, plus the y axis maximum.
	 */
	List<double[]> values = new ArrayList<double[]>();
	List<Date[]> date_list = new ArrayList<Date[]>();
	int max_get = 0;

	// Here you calculate everything needed to display data: titles, values,
	// min and max axis...
	private void calculateData() {
		// -------------------------------------------------------------
		// ------------------------AXIS RANGE---------------------------
		// -------------------------------------------------------------
		long now = getNow();
		// Number of series for the current view, taken from its title array.
		int length = 0;
		switch (stats_type) {
		case POMODOROS:
			length = pomodoro_titles.length;
			break;
		case TIME:
			length = time_titles.length;
			break;
		case INTERRUPTIONS:
			length = interruption_titles.length;
			break;
		}
		date_list = new ArrayList<Date[]>();
		// Each series gets its own array of the same dates. With days = 14, j = 0 gives now minus
		// 13 days and j = 13 gives now itself.
		for (int i = 0; i < length; i++) {
			Date[] dates = new Date[days];
			for (int j = 0; j < days; j++)
				dates[j] = new Date(now - (days - (j + 1)) * DAY);
			date_list.add(dates);
		}

		// -------------------------------------------------------------
		// ------------------DATA FROM SELECTED DAYS--------------------
		// -------------------------------------------------------------

		values = new ArrayList<double[]>();
		// The database query spans the first and last dates of the window.
		Date date_from = date_list.get(0)[0];
		Date date_to = date_list.get(0)[days - 1];
		List<Pomodoro> plist = CalendarUtils.getPomodoros(date_from, date_to);

		// -------------------------------------------------------------
		// -------------------------DATA PARSE--------------------------
		// -------------------------------------------------------------
		Calendar from_calendar = Calendar.getInstance();
		// Starts days - 1 days before the window's end day, which is the same day as the first
		// entry of date_list.
		from_calendar.setTimeInMillis(now_calendar.getTimeInMillis());
		from_calendar.add(Calendar.DATE, -(days - 1));
		Date from_date = from_calendar.getTime();
		if (stats_type == POMODOROS || stats_type == TIME) {
			boolean isPomodoro = stats_type == POMODOROS;
			/*
			 * Completed, interrupted and uncompleted?
			 */
			values = new ArrayList<double[]>();
			double[] completed = new double[days];
			double[] interrupted = new double[days];
			double[] uncompleted = new double[days];

			for (int i = 0; i < days; i++) {
				completed[i] = 0;
				interrupted[i] = 0;
				uncompleted[i] = 0;
			}

			max_get = 0;

			String date_format = SetupUtils.getDateFormat();
			SimpleDateFormat df = new SimpleDateFormat(date_format);
			int i;

			// Check every pomodoro
			if (plist != null && !plist.isEmpty() && date_list != null && !date_list.isEmpty())
				for (Pomodoro pomodoro : plist) {
					Date pomo_date = pomodoro.getDate();
					Date[] dates = date_list.get(0);
					// dayDifference counts both ends, so subtracting one gives a zero-based index:
					// a pomodoro on the first day gives 1 - 1 = 0, and one on the last day of a
					// 14-day window gives 13. Anything later is clamped to the last index.
					int diff = dayDifference(from_date, pomo_date) - 1;
					if (diff >= dates.length)
						diff = dates.length - 1;

					if (diff >= 0 && diff < dates.length) {
						// Checks by formatted date string that the index points at the pomodoro's
						// day. If it doesn't, every window date is searched for the same string,
						// and diff keeps its value when nothing matches.
						if (!df.format(dates[diff]).equals(df.format(pomo_date))) {
							// Strange behaviour! Repeat check ignoring time
							String pomo_date_s = df.format(pomo_date);
							for (i = 0; i < days; i++)
								if (pomo_date_s.equals(df.format(dates[i]))) {
									diff = i;
									break;
								}
						}

						// A completed, uninterrupted pomodoro counts as completed; a completed,
						// interrupted one counts as interrupted; any other counts as uncompleted.
						// Each adds 1 in the count view or its duration in the time view.
						if (diff >= 0 && diff < completed.length)
							if (pomodoro.isCompleted()) {
								if (!pomodoro.isInterrupted())
									completed[diff] += isPomodoro ? 1 : pomodoro.getDuration();
								else
									interrupted[diff] += isPomodoro ? 1 : pomodoro.getDuration();

							} else
								uncompleted[diff] += isPomodoro ? 1 : pomodoro.getDuration();
					}
				}

			// max_get becomes the highest single-day value across the three series, truncated to
			// int.
			for (i = 0; i < days; i++) {
				if ((int) completed[i] > max_get)
					max_get = (int) completed[i];
				if ((int) interrupted[i] > max_get)
					max_get = (int) interrupted[i];
				if ((int) uncompleted[i] > max_get)
					max_get = (int) uncompleted[i];
			}

			// Adds headroom above the highest value: if the busiest day has 5 pomodoros, the y
			// axis runs to 7; in the time view, 50 minutes gives 60.
			max_get += isPomodoro ? 2 : 10;

			values.add(completed);
			values.add(interrupted);
			values.add(uncompleted);

			// Set the chart titles
			String title;
			if (isPomodoro)
				title = getResources().getString(R.string.pomodoros_done);
			else
				title = getResources().getString(R.string.time_dedicated);
			// The x axis is padded by one day on each side so that the first and last points do
			// not sit on the chart edge.
			setChartSettings(title, "", isPomodoro ? "" : getResources().getString(
					R.string.minutes), date_list.get(0)[0].getTime() - DAY, date_list.get(0)[days - 1].getTime() + DAY, 0, max_get, Color.LTGRAY, Color.LTGRAY);

		}
		// /interruptions/
		else if (stats_type == INTERRUPTIONS) {
			/*
			 * Internal and external interruptions?
			 */
			double[] internal = new double[days];
			double[] external = new double[days];

			for (int i = 0; i < days; i++) {
				internal[i] = 0;
				external[i] = 0;
			}

			max_get = 0;

			// This branch matches days with a fixed day/month/year pattern rather than the user's
			// date format.
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
			for (Pomodoro pomodoro : plist) {
				Date pomo_date = pomodoro.getDate();
				Date[] dates = date_list.get(0);
				// Check every pomodoro
				int diff = dayDifference(from_date, pomo_date);
				if (diff >= dates.length)
					diff = dates.length - 1;

				if (!df.format(dates[diff]).equals(df.format(pomo_date))) {
					// Strange behaviour! Repeat check ignoring time
					String pomo_date_s = df.format(pomo_date);
					for (int i = 0; i < days; i++)
						if (pomo_date_s.equals(df.format(dates[i]))) {
							diff = i;
							break;
						}
				}

				// Each interruption of the pomodoro adds one to the internal or external count of
				// that pomodoro's day.
				for (Interruption interruption : CalendarUtils.getPomodoroInterruptions(pomodoro)) {
					// Type 0 is an internal interruption
					if (interruption.getType() == Interruption.INTERNAL)
						internal[diff]++;
					else
						external[diff]++;
				}
			}

			for (int i = 0; i < days; i++) {
				if ((int) internal[i] > max_get)
					max_get = (int) internal[i];
				if ((int) external[i] > max_get)
					max_get = (int) external[i];
			}

			// Leaves two units of headroom above the busiest day.
			max_get += 2;

			values.add(internal);
			values.add(external);

			// Set the chart titles
			setChartSettings(getResources().getString(R.string.pomodoros_interrupted), "", "",
					date_list.get(0)[0].getTime() - DAY, date_list.get(0)[days - 1].getTime() + DAY, 0, max_get, Color.LTGRAY, Color.LTGRAY);
		}
	}

	/**
	 * Builds one TimeSeries per title from the i-th date array and the i-th value array. Both
	 * lists need at least titles.length entries, and each value array must be at least as long as
	 * its date array.
	 */
	private XYMultipleSeriesDataset buildDateDataset(String[] titles, List<Date[]> xValues,
			List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		int length = titles.length;
		for (int i = 0; i < length; i++) {
			TimeSeries series = new TimeSeries(titles[i]);
			Date[] xV = xValues.get(i);
			double[] yV = yValues.get(i);
			int seriesLength = xV.length;
			for (int k = 0; k < seriesLength; k++) {
				series.add(xV[k], yV[k]);
			}
			dataset.addSeries(series);
		}
		return dataset;
	}

	/*************************************************************************************************************
	 * 
	 * EASY ACTIVITY METHODS
	 * 
	 *************************************************************************************************************/

	// The screen is kept on during pomodoros and breaks when the lock screen setting is enabled
	@Override
	protected void onResume() {
		super.onResume();
		// A chart is rebuilt only when no chart view exists; otherwise the existing one is redrawn
		// with its current data.
		if (mChartView == null) {
			calculateData();
			postCalculateData();
		} else {
			mChartView.repaint();
		}
		// The screen stays on only when the lock screen setting equals 1 and a pomodoro or a break
		// is running; in every other case the flag is cleared.
		boolean acquire = SetupUtils.getLockScreen() == 1;
		boolean running = PomoTimerUtils.isBreaking(true) || PomoTimerUtils.isPomodoring();
        flagScreen(acquire && running);
	}

    // Keeps the screen on while the flag is set
    private void flagScreen(boolean on) {
        if (on)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

	/*************************************************************************************************************
	 * 
	 * HELPER METHODS
	 * 
	 *************************************************************************************************************/

	private long getNow() {
		// Reset always the hour to 0
		now_calendar.set(Calendar.SECOND, 0);
		// Mutates now_calendar itself, so the range dialog later reads the same zeroed time of
		// day.
		now_calendar.set(Calendar.MINUTE, 0);
		now_calendar.set(Calendar.HOUR_OF_DAY, 0);
		long now = now_calendar.getTimeInMillis();
		return now;
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Screens that are not extra large are forced into landscape. The reported orientation is
        // cleared before passing it on. Extra large screens follow the device, as onCreate leaves them.
        if (!TaskUtilsVersion.isXLargeScreen()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            newConfig.orientation = Configuration.ORIENTATION_UNDEFINED;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        super.onConfigurationChanged(newConfig);
    }

	// Formats the picker date as " dd / MM / yyyy" with zero padding
	private String normalizeDate(DatePicker date_picker) {
		// Pads days below 10 with a zero, so 7 becomes "07".
		int picker_day = date_picker.getDayOfMonth();
		String day;
		if (picker_day < 10)
			day = "0" + ((Integer) picker_day).toString();
		else
			day = ((Integer) picker_day).toString();
		int month = date_picker.getMonth();
		String date;
		// The picker's month is zero-based, so one is added, and indexes below 9 (January to
		// September) are padded. For example, day 7 with month index 2 gives " 07 / 03 / "
		// followed by the year.
		date = " " + day + " / " + (month < 9 ? "0" + ((Integer) (month+1)).toString()
				: ((Integer) (month+1)).toString())  + " / " + date_picker.getYear();
		return date;
	}

	/**
	 * Builds an unpadded year-month-day string and parses it into a Date at the start of that day;
	 * returns null if parsing fails.
	 */
	protected Date getNormalDate(DatePicker date_picker) {
		int picker_day = date_picker.getDayOfMonth();
		int picker_month = date_picker.getMonth() + 1;
		int picker_year = date_picker.getYear();
		String date_format = "yyyy-MM-dd";
		SimpleDateFormat sdf = new SimpleDateFormat(date_format);
		Date normal_date = null;
		try {
			normal_date = sdf.parse(picker_year + "-" + picker_month + "-" + picker_day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return normal_date;
	}

	/*************************************************************************************************************
	 * 
	 * ALL RELATED TO SELECTING A NEW INTERVAL
	 * 
	 *************************************************************************************************************/

	private OnClickListener getRangeListener(final Activity activity) {
		// Each click builds and shows a new range dialog; its listeners share the dialog's views
		// and write the from_date and to_date fields.
		return new OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				// Create the range dialog view
				LayoutInflater inflater = activity.getLayoutInflater();
				final View range_view = inflater.inflate(R.layout.stats_dialog, null);
				builder.setView(range_view);

				// Date
				final SimpleDateFormat df = new SimpleDateFormat("dd / MM / yyyy");
				// Every opening resets both ends to the current window, so edits from a cancelled
				// dialog are dropped.
				to_date = now_calendar.getTime();
				final Calendar from_calendar = Calendar.getInstance();
				from_calendar.setTimeInMillis(now_calendar.getTimeInMillis());
				from_calendar.add(Calendar.DATE, -(days - 1));
				from_date = from_calendar.getTime();
				final RadioButton from_button = ((RadioButton) range_view
						.findViewById(R.id.stats_from_date_radio));
				final RadioButton to_button = ((RadioButton) range_view
						.findViewById(R.id.stats_to_date_radio));
				final TextView from_date_text = ((TextView) range_view
						.findViewById(R.id.stats_from_date));
				final TextView to_date_text = ((TextView) range_view.findViewById(R.id.stats_to_date));

				// The from text view decides whether both labels are filled.
				if (from_date_text != null) {
					from_date_text.setText(df.format(from_calendar.getTime()));
					to_date_text.setText(df.format(to_date));
				}

				final DatePicker picker = ((DatePicker) range_view.findViewById(R.id.stats_date_picker));
				// Picker changes update whichever end of the range has its radio button checked,
				// in both its label and its Date field.
				DatePicker.OnDateChangedListener change_listener = new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						if (from_button.isChecked()) {
							if (from_date_text != null)
								from_date_text.setText(normalizeDate(picker));
							from_date = getNormalDate(picker);
						} else {
							if (to_date_text != null)
								to_date_text.setText(normalizeDate(picker));
							to_date = getNormalDate(picker);
						}
					}
				};
				// The picker opens on the window's first day.
				picker.init(from_calendar.get(Calendar.YEAR), from_calendar.get(Calendar.MONTH),
						from_calendar.get(Calendar.DATE), change_listener);

				from_button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							// Unchecking the other button keeps a single end selected for editing.
							to_button.setChecked(false);
							// Formats the stored end as "dd / MM / yyyy", trims it and splits it
							// on "/" into day, month and year; the month goes back to zero-based
							// for the picker.
							String[] date_data = df.format(from_date).trim().split("/");
							picker.updateDate(Integer.parseInt(date_data[2].trim()),
									Integer.parseInt(date_data[1].trim()) - 1,
									Integer.parseInt(date_data[0].trim()));
						}
					}
				});
				to_button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							from_button.setChecked(false);
							String[] date_data = df.format(to_date).trim().split("/");
							picker.updateDate(Integer.parseInt(date_data[2].trim()),
									Integer.parseInt(date_data[1].trim()) - 1,
									Integer.parseInt(date_data[0].trim()));
						}
					}
				});

				// DECLARATION OF CANCEL AND ACCEPT BUTTONS

				builder.setNegativeButton(activity.getResources().getString(R.string.cancel), null);
				builder.setPositiveButton(activity.getResources().getString(R.string.accept),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// Calendar for today day
								Calendar today_calendar = Calendar.getInstance();
								Date today = today_calendar.getTime();

								// Different dates are put in order; equal dates
								// start three days before today
								if (!df.format(from_date).equals(df.format(to_date))) {
									if (from_date.after(to_date)) {
										Date aux = to_date;
										to_date = from_date;
										from_date = aux;
									}
								} else {
									// Identical from and to dates are widened so the chart never
									// shows a single day. The start is moved to three days before
									// the current date, and from_date is mutated in place; the end
									// is the current date, so a past day gives no negative range.
									Calendar from_calendar = Calendar.getInstance();
									from_calendar.add(Calendar.DATE, -3);
									from_date.setTime(from_calendar.getTimeInMillis());
									to_date = today;
								}

								// An end date after the present is pulled back to now.
								if (to_date.after(today)) {
									to_date = today;
								}

								// The window now ends on the chosen end date, which getNow reads
								// in calculateData.
								now_calendar.setTime(to_date);

								// Calculate day difference
								days = dayDifference(from_date, to_date);

								// Redraws with the new window before closing the dialog.
								initRender();
								dialog.cancel();
							}
						});
				Dialog dialog = builder.create();
				// Touches outside the dialog do not close it; only its buttons do.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		};
	}

	/**
	 * Removes the time of day by formatting and re-parsing each date, divides the difference by
	 * whole days and adds one so both ends count. The same day gives 1 and the next day gives 2.
	 * If parsing fails, the raw millisecond times are used instead.
	 */
	private int dayDifference(Date from_date, Date to_date) {
		// Calculate day difference
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		long from_long = from_date.getTime();
		long to_long = to_date.getTime();
		try {
			from_long = df.parse(df.format(from_date)).getTime();
			to_long = df.parse(df.format(to_date)).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long delta = (to_long - from_long) / DAY;
		delta += 1;
		return (int) delta;
	}

}
