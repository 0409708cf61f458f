/*
 * Drives the statistics screen from the main activity. It stores pomodoros on chosen days through
 * CalendarUtils, clicks the statics button, and builds PomodoroStatsActivity from the intent that
 * click started. It then reads the chart back from the single GraphicalView in the chart layout.
 * The helpers turn a series into its title and whole-number Y values, and the shown days into
 * first and last X date plus point count, so each assert compares a plain string. Each test calls
 * start() before any click.
 */
package amqo.tasktimercalendar.statics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import amqo.tasktimercalendar.AppTestBase;
import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.calendar.CalendarUtils;
import amqo.tasktimercalendar.persistence.calendar.Pomodoro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Statistics screen opened from the task page's statics button: charts per day from the stored
 * pomodoros, the three chart buttons and the range dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PomodoroStatsActivityTest extends AppTestBase {

	private PomodoroStatsActivity stats;

	/**
	 * Today at the current time of day, moved back by whole days; a negative count moves forward,
	 * as the clamp test's -5 gives five days ahead.
	 */
	private static Calendar daysAgo(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -days);
		return day;
	}

	/**
	 * Stores one pomodoro dated days_ago back, with the given interrupted and completed flags and
	 * its length in minutes.
	 */
	private static void storePomodoro(int days_ago, boolean interrupted, boolean completed, int minutes) {
		CalendarUtils.createPomodoro(new Pomodoro(1, interrupted, completed, daysAgo(days_ago).getTime(), minutes));
	}

	private void openStats() {
		activity.findViewById(R.id.statics_button).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// setup() takes the screen through create, start and resume, so the chart exists before
		// any assertion reads it.
		assertEquals(PomodoroStatsActivity.class.getName(), intent.getComponent().getClassName());
		stats = Robolectric.buildActivity(PomodoroStatsActivity.class, intent).setup().get();
	}

	private GraphicalView chart() {
		LinearLayout layout = (LinearLayout) stats.findViewById(R.id.chart);
		// The layout must hold exactly one view, so a button that adds a new chart without
		// removing the old one fails here.
		assertEquals(1, layout.getChildCount());
		return (GraphicalView) layout.getChildAt(0);
	}

	// Series i as "title: v1 v2 ..." over the shown days
	private String series(int i) {
		TimeSeries series = chart().getDataset().getSeriesAt(i);
		StringBuilder text = new StringBuilder(series.getTitle() + ":");
		for (int k = 0; k < series.getItemCount(); k++)
			text.append(" ").append((int) series.getY(k));
		return text.toString();
	}

	private String shownDays() {
		TimeSeries series = chart().getDataset().getSeriesAt(0);
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
		// X values are milliseconds; "day(13) - day(0) (14)" means fourteen points, from thirteen
		// days back to today.
		return df.format(new Date((long) series.getX(0))) + " - "
				+ df.format(new Date((long) series.getX(series.getItemCount() - 1))) + " ("
				+ series.getItemCount() + ")";
	}

	private static String day(int days_ago) {
		return new SimpleDateFormat("dd/MM/yyyy").format(daysAgo(days_ago).getTime());
	}

	// Opens the range dialog, picks the two days on its picker and accepts
	private void pickRange(Calendar from, Calendar to) {
		stats.findViewById(R.id.range_stats_button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		DatePicker picker = (DatePicker) dialog.findViewById(R.id.stats_date_picker);
		// One picker serves both days: the first updateDate sets the start, then checking the to
		// radio makes the second updateDate set the end, so this order matters.
		picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DATE));
		((RadioButton) dialog.findViewById(R.id.stats_to_date_radio)).setChecked(true);
		picker.updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DATE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the OK click, so the new chart is in place before the caller
		// reads it.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void chartsFromStoredPomodorosAndNewRange() {
		start();
		// Today gets three pomodoros: 25 minutes completed, 15 minutes interrupted but completed,
		// and 10 minutes interrupted and not completed.
		storePomodoro(0, false, true, 25);
		storePomodoro(0, true, true, 15);
		storePomodoro(0, true, false, 10);
		// One interruption of each kind, pressed on the progress page, is stored with the next pomodoro
		CalendarUtils.resetInterruptions();
		activity.findViewById(R.id.button_interruption_internal).performClick();
		activity.findViewById(R.id.button_interruption_external).performClick();
		// Stored after the two interruption clicks, so it carries both of them.
		storePomodoro(2, false, true, 25);
		openStats();

		assertEquals(stats.getString(R.string.pomodoros_done), chart().getRenderer().getChartTitle());
		assertEquals(day(13) + " - " + day(0) + " (14)", shownDays());
		// Index 13 is today and index 11 is two days back (13 - 2). Today's three pomodoros fall
		// one each into Completed, Interrupted (flagged both interrupted and completed) and
		// Pending (not completed).
		assertEquals("Pomodoros Completed: 0 0 0 0 0 0 0 0 0 0 0 1 0 1", series(0));
		assertEquals("Pomodoros Interrupted: 0 0 0 0 0 0 0 0 0 0 0 0 0 1", series(1));
		assertEquals("Pomodoros Pending: 0 0 0 0 0 0 0 0 0 0 0 0 0 1", series(2));

		stats.findViewById(R.id.time_stats_button).performClick();
		assertEquals(stats.getString(R.string.time_dedicated), chart().getRenderer().getChartTitle());
		// The same split by minutes: 25, 15 and 10 today, and 25 two days back.
		assertEquals("Pomodoros Completed: 0 0 0 0 0 0 0 0 0 0 0 25 0 25", series(0));
		assertEquals("Pomodoros Interrupted: 0 0 0 0 0 0 0 0 0 0 0 0 0 15", series(1));
		assertEquals("Pomodoros Pending: 0 0 0 0 0 0 0 0 0 0 0 0 0 10", series(2));

		stats.findViewById(R.id.interruption_stats_button).performClick();
		assertEquals(2, chart().getDataset().getSeriesCount());
		// Both interruptions sit at index 11, on the pomodoro two days back; today shows 0 because
		// today's pomodoros were stored before the clicks.
		assertEquals("internal interruptions: 0 0 0 0 0 0 0 0 0 0 0 1 0 0", series(0));
		assertEquals("external interruptions: 0 0 0 0 0 0 0 0 0 0 0 1 0 0", series(1));

		stats.findViewById(R.id.pomodoro_stats_button).performClick();
		pickRange(daysAgo(3), daysAgo(1));
		// Three days back to one day back inclusive is three points; the middle point is two days
		// back, with its one completed pomodoro.
		assertEquals(day(3) + " - " + day(1) + " (3)", shownDays());
		assertEquals("Pomodoros Completed: 0 1 0", series(0));
	}

	@Test
	public void rangeDialogOrdersClampsAndWidensDays() {
		start();
		openStats();
		// Reversed days are put in order
		pickRange(daysAgo(2), daysAgo(6));
		// Six to two days back inclusive is five days.
		assertEquals(day(6) + " - " + day(2) + " (5)", shownDays());
		// An end after today stops at today
		pickRange(daysAgo(4), daysAgo(-5));
		// Four days back through today is five days.
		assertEquals(day(4) + " - " + day(0) + " (5)", shownDays());
		// The same day twice shows today and the three days before, also for a past day
		pickRange(daysAgo(0), daysAgo(0));
		assertEquals(day(3) + " - " + day(0) + " (4)", shownDays());
		pickRange(daysAgo(8), daysAgo(8));
		// Eight days back picked twice still gives the four days ending today.
		assertEquals(day(3) + " - " + day(0) + " (4)", shownDays());
	}
}
