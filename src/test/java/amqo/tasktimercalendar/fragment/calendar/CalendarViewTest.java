package amqo.tasktimercalendar.fragment.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import amqo.tasktimercalendar.AppTestBase;
import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.task.TaskUtilsPersistence;
import amqo.tasktimercalendar.persistence.calendar.Interruption;
import amqo.tasktimercalendar.persistence.calendar.Pomodoro;
import amqo.tasktimercalendar.persistence.setup.SetupPersistence;
import amqo.tasktimercalendar.persistence.task.Task;
import amqo.tasktimercalendar.widget.WidgetService;
import amqo.tasktimercalendar.widget.WidgetUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The calendar page (pager page 2): marked days with their counts, months, the day dialog and a
 * task's read-only view.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest extends AppTestBase {

	/** Day of this month, at 9:05 plus the given minutes. */
	private static Calendar day(int month_offset, int day, int minutes) {
		Calendar cal = Calendar.getInstance();
		// Starting from the 1st keeps the month step independent of today's day number.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.add(Calendar.MONTH, month_offset);
		// The day must fit the target month: the lenient calendar turns day 31 of a 30-day month
		// into the next month's 1st.
		cal.set(Calendar.DAY_OF_MONTH, day);
		cal.set(Calendar.HOUR_OF_DAY, 9);
		// Minutes past 59 carry into the hour, so day(0, 10, 60) is 10:05.
		cal.set(Calendar.MINUTE, 5 + minutes);
		return cal;
	}

	private static void storePomodoro(Task task, Calendar date, boolean interrupted, boolean completed, int duration) {
		CalendarUtils.createPomodoro(new Pomodoro(task.getId(), interrupted, completed, date.getTime(), duration));
	}

	/**
	 * Opens the calendar page, stores a task on day 10 with three pomodoros there (65 minutes, one
	 * with an internal interruption) and one on day 5 of last month, tasks on days 20 and 10 without
	 * pomodoros, then starts the app again so its task list holds them, on the calendar page.
	 */
	private GridView startWithData() {
		openCalendar();
		Task report = new Task("Write report", null, null, 4, Task.HIGH);
		report.setDate(day(0, 10, 0).getTimeInMillis());
		TaskUtilsPersistence.createTask(report);
		Task review = new Task("Review", null, null, 2, Task.LOW);
		review.setDate(day(0, 20, 0).getTimeInMillis());
		TaskUtilsPersistence.createTask(review);
		// Day 10 totals 25 + 25 + 15 = 65 minutes, shown as 1 hours, 5 minutes; the day-5 pomodoro
		// belongs to last month.
		storePomodoro(report, day(0, 10, 0), false, true, 25);
		// At 9:45 this falls inside the pomodoro stored next, which runs from 9:35 to 10:00.
		CalendarUtils.addInterruption(new Interruption(0, day(0, 10, 40).getTime(), "call"));
		storePomodoro(report, day(0, 10, 30), true, true, 25);
		storePomodoro(report, day(0, 10, 60), true, false, 15);
		storePomodoro(report, day(-1, 5, 0), false, true, 25);
		Task call = new Task("Call client", null, null, 1, Task.NORMAL);
		call.setDate(day(0, 10, 0).getTimeInMillis());
		TaskUtilsPersistence.createTask(call);
		stop();
		start();
		return grid();
	}

	private GridView openCalendar() {
		start();
		activity.findViewById(R.id.calendar_button).performClick();
		ShadowLooper.idleMainLooper();
		return grid();
	}

	private GridView grid() {
		return (GridView) activity.findViewById(R.id.gridview);
	}

	/** Grid position of the day number. */
	private static int position(GridView grid, String day) {
		// Gives -1 when the number is not in the grid.
		return java.util.Arrays.asList(((CalendarAdapter) grid.getAdapter()).days).indexOf(day);
	}

	/** The cell the grid draws for the day number (the grid scrolls on small screens). */
	private static View cell(GridView grid, String day) {
		return grid.getAdapter().getView(position(grid, day), null, grid);
	}

	private static String mark(GridView grid, String day) {
		TextView icon = (TextView) cell(grid, day).findViewById(R.id.date_icon);
		// A dash stands for a cell with no visible mark.
		return icon.getVisibility() == View.VISIBLE ? icon.getText().toString() : "-";
	}

	private String title() {
		return ((TextView) activity.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void marksDaysWithCountsAndMovesMonths() {
		GridView grid = startWithData();
		assertEquals(DateFormat.format("MMMM yyyy", day(0, 1, 0)).toString(), title());
		// Completed pomodoros count (the interrupted completed one too); the task-only day shows 0
		assertEquals("2", mark(grid, "10"));
		assertEquals("0", mark(grid, "20"));
		assertEquals("-", mark(grid, "5"));

		activity.findViewById(R.id.previous).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(DateFormat.format("MMMM yyyy", day(-1, 1, 0)).toString(), title());
		// Last month's day 5 holds the one pomodoro stored there, and this month's day 10 data
		// does not show.
		assertEquals("1", mark(grid, "5"));
		assertEquals("-", mark(grid, "10"));

		activity.findViewById(R.id.next).performClick();
		activity.findViewById(R.id.next).performClick();
		// One idle after both clicks; from last month they land on next month.
		ShadowLooper.idleMainLooper();
		assertEquals(DateFormat.format("MMMM yyyy", day(1, 1, 0)).toString(), title());
		assertEquals("-", mark(grid, "10"));
		// Next month has no tasks or pomodoros, so no day is marked.
		assertEquals("-", mark(grid, "20"));
	}

	@Test
	public void tappedDayListsTasksAndOpensTaskView() {
		GridView grid = startWithData();
		grid.performItemClick(cell(grid, "10"), position(grid, "10"), 0);
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CalendarTaskDialog);
		assertTrue(dialog.isShowing());
		assertEquals("Total time dedicated: 1 hours, 5 minutes",
				((TextView) dialog.findViewById(R.id.calendar_dedicated)).getText().toString());

		// The two tasks of day 10; the first one's drop-down holds the show row, its time, the
		// three pomodoros and the interruption
		ListView list = (ListView) dialog.findViewById(R.id.calendar_list_view);
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		Spinner combo = (Spinner) first.findViewById(R.id.task_calendar_combo);
		SpinnerAdapter rows = combo.getAdapter();
		// Rows are the task, its time, the 9:05, 9:35 and 10:05 pomodoros, and the interruption
		// row right after the 9:35 one.
		assertEquals(6, rows.getCount());
		assertEquals("Write report", rows.getItem(0));
		assertEquals("Time dedicated: 1 hours, 5 minutes", rows.getItem(1));
		assertEquals("Pomodoro  completed, interrupted at 9:35, duration 25 minutes", rows.getItem(3));
		assertEquals("     1 internal interruptions", rows.getItem(4));

		// The first drop-down row opens the task's read-only view
		TextView show = (TextView) rows.getDropDownView(0, null, combo).findViewById(R.id.spinner_text);
		assertEquals("Show task", show.getText().toString());
		show.performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog view = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(view.isShowing());
		TextView description = (TextView) view.findViewById(R.id.task_description_edit);
		assertEquals("Write report", description.getText().toString());
		assertTrue(!description.isEnabled());
		// The second task's row, drawn on the first one's recycled view, shows the second task
		Spinner second = (Spinner) list.getAdapter().getView(1, first, list).findViewById(R.id.task_calendar_combo);
		assertEquals("Call client", second.getAdapter().getItem(0));
		// Call client has no pomodoros, so its list is shorter.
		assertEquals(3, second.getAdapter().getCount());

		// A day without tasks opens no dialog, nor does a padding cell
		view.dismiss();
		dialog.dismiss();
		grid.performItemClick(cell(grid, "11"), position(grid, "11"), 0);
		// Child 0 is a padding cell, or day 1 when the month starts in the first column; neither
		// has tasks.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ShadowLooper.idleMainLooper();
		// Any dialog opened by the two clicks would be the latest one and showing.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void weekdayHeaderFollowsFirstDaySetting() {
		GridView grid = openCalendar();
		ViewGroup header = (ViewGroup) activity.findViewById(R.id.header);
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7.
		int first = day(0, 1, 0).get(Calendar.DAY_OF_WEEK);
		// Default 1: weeks start on Monday, and day 1 sits under its weekday
		assertEquals("Mon", ((TextView) header.getChildAt(0)).getText().toString());
		assertEquals("Sun", ((TextView) header.getChildAt(6)).getText().toString());
		// Monday-first column: Monday 2 gives (2 + 5) % 7 = 0, and Sunday 1 gives 6.
		assertEquals((first + 5) % 7, position(grid, "1"));

		// 0 (Sunday), as the setup screen stores it, applies when the app shows again
		SetupPersistence.setValue(R.string.last_first_day_week, 0);
		// Pausing and resuming makes the page read the setting again.
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("Sun", ((TextView) header.getChildAt(0)).getText().toString());
		assertEquals("Sat", ((TextView) header.getChildAt(6)).getText().toString());
		// Sunday-first column: Sunday 1 gives 0, and Saturday 7 gives 6.
		assertEquals(first - 1, position(grid, "1"));
	}

	@Test
	public void otherMonthShowsItsOwnCountsAfterTheWidgetCountedToday() {
		openCalendar();
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		int months = 1;
		// Find the first later month with at least today's day number, so that day(months, today,
		// 0) stays in it; on January 31, February is skipped and months becomes 2.
		while (day(months, 1, 0).getActualMaximum(Calendar.DAY_OF_MONTH) < today)
			months++;
		Task plan = new Task("Plan", null, null, 1, Task.LOW);
		plan.setDate(day(months, today, 0).getTimeInMillis());
		TaskUtilsPersistence.createTask(plan);
		// The task is dated in that later month, but its pomodoro is today.
		storePomodoro(plan, day(0, today, 0), false, true, 25);
		stop();
		start();
		for (int i = 0; i < months; i++)
			activity.findViewById(R.id.next).performClick();
		ShadowLooper.idleMainLooper();
		// The later month's day counts only pomodoros on that day, so it shows 0.
		assertEquals("0", mark(grid(), "" + today));

		// On the task page, the widget counts today and the app shows again
		((ViewPager) activity.findViewById(R.id.central_pager)).setCurrentItem(1);
		Robolectric.buildService(WidgetService.class).create().startCommand(0, 1);
		WidgetUtils.initWidgetUtils(null);
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		// Still 0: today's count from the widget must not carry into the month on display.
		assertEquals("0", mark(grid(), "" + today));
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void xlargeDayShowsItsThreeCounters() {
		GridView grid = startWithData();
		View ten = cell(grid, "10");
		assertEquals(View.VISIBLE, ten.findViewById(R.id.date_icon).getVisibility());
		// On xlarge the three counters split day 10's pomodoros into completed, interrupted and
		// completed, and interrupted and not completed, one each.
		assertEquals("1", ((TextView) ten.findViewById(R.id.date_pomodoros_completed)).getText().toString());
		assertEquals("1", ((TextView) ten.findViewById(R.id.date_pomodoros_interrupted_completed)).getText().toString());
		assertEquals("1", ((TextView) ten.findViewById(R.id.date_pomodoros_interrupted_uncompleted)).getText().toString());
		View twenty = cell(grid, "20");
		assertEquals(View.VISIBLE, twenty.findViewById(R.id.date_icon).getVisibility());
		// A day with a task but no pomodoros shows the icon with its counters hidden.
		assertEquals(View.INVISIBLE, twenty.findViewById(R.id.date_pomodoros_completed).getVisibility());
		// Day 11 has neither tasks nor pomodoros.
		assertEquals(View.INVISIBLE, cell(grid, "11").findViewById(R.id.date_icon).getVisibility());
	}
}
