/*
 * Tests the Google Calendar features end to end under Robolectric. Before each test it inserts two
 * calendars and four hour-long events into the calendar content provider. The tests then drive the
 * setup screen, its dialogs, the task creation screen and the main task list by clicks. Helpers
 * read back the provider's events and the stored tasks as plain strings, so each check is a list
 * comparison. Pomodoros are finished by advancing the main looper, and every test reaches setup
 * through the main screen, so AppTestBase's start() runs first.
 */
package amqo.tasktimercalendar.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amqo.tasktimercalendar.AppTestBase;
import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.task.TaskUtils;
import amqo.tasktimercalendar.fragment.task.dialog.TaskCreateDialogActivity;
import amqo.tasktimercalendar.persistence.setup.SetupPersistence;
import amqo.tasktimercalendar.persistence.task.Task;
import amqo.tasktimercalendar.setup.SetupActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Google Calendar: two calendars and their events in the calendar provider stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoogleCalendarTest extends AppTestBase {

	private ContentResolver resolver;
	/**
	 * Provider row ids of the two seeded calendars, passed to event() and events().
	 */
	private long work;
	private long home;

	@Before
	public void putCalendars() {
		// The application's own resolver, so rows inserted here are the ones the app's calendar
		// queries see.
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Work is inserted before Home, yet the tests expect the chooser to list Home first, so
		// the dialog does not follow insertion order.
		work = calendar("Work");
		home = calendar("Home");
		// Day offsets relative to today: Old meeting lies three days back, Write report is today
		// and Plan sprint is five days ahead, all in Work; Buy bread is tomorrow in Home.
		event(work, "Old meeting", -3);
		event(work, "Write report", 0);
		event(work, "Plan sprint", 5);
		event(home, "Buy bread", 1);
	}

	private long calendar(String name) {
		ContentValues values = new ContentValues();
		values.put(Calendars.CALENDAR_DISPLAY_NAME, name);
		// insert returns the new row's URI, and parseId takes the numeric id at its end.
		return ContentUris.parseId(resolver.insert(Calendars.CONTENT_URI, values));
	}

	// an hour-long event at 10:00, days from today
	private void event(long calendar, String title, int days) {
		// 10 * 3600000 ms is ten hours after that day's midnight, so days = 5 gives 10:00 five
		// days ahead in the default time zone.
		long start = day(days).getTimeInMillis() + 10 * 3600000L;
		ContentValues values = new ContentValues();
		values.put(Events.CALENDAR_ID, calendar);
		values.put(Events.TITLE, title);
		values.put(Events.DTSTART, start);
		// The end is one hour after the start, which is why every seeded event reads back as
		// "title 60".
		values.put(Events.DTEND, start + 3600000L);
		resolver.insert(Events.CONTENT_URI, values);
	}

	/**
	 * Clears the time fields before adding days, so the result is a midnight; add rolls over month
	 * and year ends.
	 */
	private Calendar day(int days) {
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		day.add(Calendar.DAY_OF_MONTH, days);
		return day;
	}

	// "title minutes" of the events in a calendar
	private List<String> events(long calendar) {
		List<String> events = new ArrayList<String>();
		// Ordered by _ID, so the list follows insertion order and an event written later comes
		// last.
		Cursor cursor = resolver.query(Events.CONTENT_URI, new String[]{Events.TITLE, Events.DTSTART, Events.DTEND},
				Events.CALENDAR_ID + "=?", new String[]{String.valueOf(calendar)}, Events._ID);
		while (cursor.moveToNext())
			events.add(cursor.getString(0) + " " + (cursor.getLong(2) - cursor.getLong(1)) / 60000);
		cursor.close();
		return events;
	}

	// "description/google_task" of the stored tasks of the list, sorted
	private List<String> tasks() {
		List<String> tasks = new ArrayList<String>();
		// Reads the adapter behind the task list; a positive id shows each task was stored, not
		// only shown.
		for (Task task : TaskUtils.getTaskAdapter().getTasks()) {
			assertTrue(task.getId() > 0);
			tasks.add(task.getDescription() + "/" + task.getGoogleTask());
		}
		// Sorting makes the comparison independent of the adapter's order.
		Collections.sort(tasks);
		return tasks;
	}

	/**
	 * Needs the main activity, so the app is started, and setup is built from the exact intent its
	 * button fired.
	 */
	private SetupActivity openSetup() {
		start();
		activity.findViewById(R.id.setup_button).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(SetupActivity.class, intent).setup().get();
	}

	private AlertDialog click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Idling runs the posted work of the click, so the dialog it opens exists before it is
		// read.
		ShadowLooper.idleMainLooper();
		// Returns the most recent dialog of the process, which is an older one if this click
		// opened none.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the button's handler and anything it posts, such as a follow-up notice dialog.
		ShadowLooper.idleMainLooper();
	}

	// pomodoros of 5 minutes, the shortest
	private void shortPomodoros(SetupActivity setup) {
		// The pomodoro tests rely on this first list item so that a pomodoro ends within the six
		// minutes runPomodoro advances.
		shadowOf(click(setup, R.id.pomodoro_duration_content)).clickOnItem(0);
	}

	// the task's row on the list, its radio pressed, then a whole pomodoro
	private void runPomodoro(String description) {
		ListView list = (ListView) activity.findViewById(R.id.list_view_id);
		// Walks only the rows laid out as children; getItemAtPosition(i) matches child i while the
		// list sits at its top.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((Task) list.getItemAtPosition(i)).getDescription().equals(description))
				list.getChildAt(i).findViewById(R.id.task_radio).performClick();
		}
		activity.findViewById(R.id.pomodoro_button).performClick();
		// Six minutes of looper time cover a five-minute pomodoro with a margin, so it completes
		// and its event is written.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofMinutes(6));
	}

	@Test
	public void setupListsCalendarsAndSyncBringsTheirEventsFromToday() {
		SetupActivity setup = openSetup();
		// The import row is shown on this setup screen.
		assertEquals(View.VISIBLE, setup.findViewById(R.id.import_google_calendar).getVisibility());
		AlertDialog choice = click(setup, R.id.pomodoro_google_calendar);
		ListView items = choice.getListView();
		// Both seeded calendars are offered.
		assertEquals(2, items.getCount());
		assertEquals("Home", items.getItemAtPosition(0));
		assertEquals("Work", items.getItemAtPosition(1));
		// Picking Work at position 1 stores it and syncs at once, since the tasks are checked
		// without pressing any button.
		shadowOf(choice).clickOnItem(1);
		// The stored setting reads back as a list with an empty first entry, then the chosen name.
		assertEquals(Arrays.asList("", "Work"), SetupPersistence.getValue(R.string.last_google_calendar, ""));
		// Only Work events from today on are imported: Write report (today) and Plan sprint (+5);
		// Old meeting (-3) is past and Buy bread is in Home. Each task's google-task field holds
		// the calendar name.
		assertEquals(Arrays.asList("Plan sprint/Work", "Write report/Work"), tasks());
		// The toast's count matches the two imported tasks.
		assertEquals("2 tasks imported", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void importDialogImportsChosenCalendarsInTheRangeAndRefusesWithoutOne() {
		SetupActivity setup = openSetup();
		AlertDialog dialog = click(setup, R.id.import_google_calendar);
		// Accepting with no calendar ticked must be refused.
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Choose at least one calendar", shadowOf(notice).getMessage().toString());
		// Dismissing the notice leaves the import dialog open and nothing is imported.
		press(notice, DialogInterface.BUTTON_POSITIVE);
		assertTrue(dialog.isShowing());
		assertEquals(Collections.emptyList(), tasks());

		// from five days on to two days ago: the dialog swaps the bounds
		DatePicker picker = (DatePicker) dialog.findViewById(R.id.import_date_picker);
		// The picker first edits the start bound, then, after the to-date radio, the end bound, so
		// the start gets day +5 and the end day -2.
		Calendar from = day(-2), to = day(5);
		picker.updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DAY_OF_MONTH));
		dialog.findViewById(R.id.import_to_date_radio).performClick();
		picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
		dialog.findViewById(R.id.import_switch).performClick();
		// Idling after the switch lets the calendar list fill in before one of its rows is
		// clicked.
		ShadowLooper.idleMainLooper();
		ListView calendars = (ListView) dialog.findViewById(R.id.import_list_view);
		// Row 1 is Work, given the name order checked in the first test.
		calendars.performItemClick(calendars.getChildAt(1), 1, 1);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// A valid import closes the dialog.
		assertFalse(dialog.isShowing());
		// The swapped range runs from day -2 to day +5, taking Write report and Plan sprint (at
		// 10:00 on the end day) and leaving out Old meeting at day -3.
		assertEquals(Arrays.asList("Plan sprint/Work", "Write report/Work"), tasks());
	}

	@Test
	public void completedPomodoroOfImportedTaskBecomesAnEventUnlessImportSyncIsOff() {
		SetupActivity setup = openSetup();
		// Five-minute pomodoros are set before the calendar is chosen so runPomodoro can finish
		// one.
		shortPomodoros(setup);
		AlertDialog choice = click(setup, R.id.pomodoro_google_calendar);
		shadowOf(choice).clickOnItem(1);
		// The list dialog stays up after the pick and is closed with its negative button.
		press(choice, DialogInterface.BUTTON_NEGATIVE);
		runPomodoro("Write report");
		// Events come back in insertion order: the three seeded Work events, then the five-minute
		// event from the pomodoro on Write report.
		List<String> written = Arrays.asList("Old meeting 60", "Write report 60", "Plan sprint 60", "Write report 5");
		assertEquals(written, events(work));
		// Home is left unchanged.
		assertEquals(Arrays.asList("Buy bread 60"), events(home));

		// without import sync an imported task, synced with no calendar, writes nothing
		click(setup, R.id.import_sync_default);
		assertEquals(0, SetupPersistence.getValue(R.string.last_import_sync_default, 1));
		runPomodoro("Write report");
		// The second pomodoro still counts on the task, bringing its elapsed figure to 2.
		assertEquals(2, TaskUtils.getTaskAdapter().getActiveTask().getTimeElapsed());
		// No fifth event is written to Work.
		assertEquals(written, events(work));
	}

	@Test
	public void aliasNamesTheEventsAndFilterKeepsItsCalendars() {
		SetupActivity setup = openSetup();
		shortPomodoros(setup);
		AlertDialog alias = click(setup, R.id.google_calendar_alias);
		((EditText) alias.findViewById(R.id.google_calendar_alias_text)).setText(" Focus ");
		// Accepting stores the alias trimmed, so " Focus " shows as "Focus".
		press(alias, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Focus", ((TextView) setup.findViewById(R.id.google_calendar_alias_value)).getText().toString());
		AlertDialog filter = click(setup, R.id.google_calendar_filter);
		// Item 0 is Home, given the name order.
		shadowOf(filter).clickOnItem(0);
		press(filter, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("", "Home"), SetupPersistence.getValue(R.string.last_google_calendar_filter, ""));
		// The filter row's label reads Active once a calendar is kept.
		assertEquals("Active", ((TextView) setup.findViewById(R.id.google_calendar_filter_value)).getText().toString());

		// a task synced with both calendars: the event goes to Home only, named by the alias
		activity.findViewById(R.id.add_task_button).performClick();
		// The add button starts the task creation activity, which is built from that intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		TaskCreateDialogActivity create = Robolectric.buildActivity(TaskCreateDialogActivity.class, intent).setup().get();
		((EditText) create.findViewById(R.id.task_description_edit)).setText("Read");
		AlertDialog choice = click(create, R.id.google_calendar_check);
		// Both Home and Work are ticked for the new task.
		shadowOf(choice).clickOnItem(0);
		shadowOf(choice).clickOnItem(1);
		press(choice, DialogInterface.BUTTON_POSITIVE);
		create.findViewById(R.id.task_dialog_button).performClick();
		ShadowLooper.idleMainLooper();
		// The task's google-task field holds each chosen calendar name followed by "##".
		assertEquals(Arrays.asList("Read/Home##Work##"), tasks());
		runPomodoro("Read");
		// The pomodoro writes one five-minute event into Home only, titled with the alias instead
		// of the task description.
		assertEquals(Arrays.asList("Buy bread 60", "Focus 5"), events(home));
		// Work keeps only its three seeded events, because the filter kept Home alone.
		assertEquals(3, events(work).size());
	}
}
