package amqo.tasktimercalendar.google.calendar;

import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.task.TaskUtilsPersistence;
import amqo.tasktimercalendar.persistence.calendar.Pomodoro;
import amqo.tasktimercalendar.persistence.setup.SetupPersistence;
import amqo.tasktimercalendar.persistence.task.Task;
import amqo.tasktimercalendar.setup.SetupUtils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/*
 * GoogleCalendarUtils
 * Calendars and events of the device's calendar provider (CalendarContract)
 */
public abstract class GoogleCalendarUtils {

	/*
	 * Init Utils: nothing is kept, every call passes its activity
	 */
	public static void initGoogleCalendarUtils(Activity in_activity){
	}

	/*
	 * Calendar names, or null when no calendar provider answers
	 */
	public static String[] getCalendarNames(Context context){
		// Sorted by display name; several calendars can share a name.
		Cursor cursor = context.getContentResolver().query(Calendars.CONTENT_URI,
				new String[]{Calendars.CALENDAR_DISPLAY_NAME}, null, null, Calendars.CALENDAR_DISPLAY_NAME);
		if(cursor == null)
			return null;
		String[] names = new String[cursor.getCount()];
		// The array is sized from getCount, so each moveToNext fills the next slot.
		for(int i = 0; cursor.moveToNext(); i++){
			names[i] = cursor.getString(0);
		}
		cursor.close();
		return names;
	}

	/*
	 * Tasks from today on of the calendars chosen in setup
	 */
	public static ArrayList<Task> getGoogleCalendarTasks(Activity activity){
		ArrayList<String> calendars = SetupPersistence.getValue(R.string.last_google_calendar, "");
		// Midnight down to the millisecond, so an event starting at 00:00:00.000 today is still
		// read.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return getGoogleCalendarTasks(activity, today.getTime(), null, calendars);
	}

	/*
	 * Tasks of the events of the given calendars from the day of from to the day of to (no end when null);
	 * each task's google_task names its calendar
	 */
	public static ArrayList<Task> getGoogleCalendarTasks(Activity activity, Date from, Date to, List<String> calendars){
		ArrayList<Task> tasks = new ArrayList<Task>();
		ContentResolver resolver = activity.getContentResolver();
		// DTSTART holds epoch milliseconds; the bounds go in as decimal strings.
		String selection = Events.CALENDAR_ID + "=? AND " + Events.DTSTART + ">=?";
		String end = null;
		if(to != null){
			// The to day is included: events start before the next midnight
			Calendar next_day = Calendar.getInstance();
			next_day.setTime(to);
			// The bound is one day after to, at to's own time of day, so to must be a midnight for
			// its whole day to be covered. With to at 00:00 of the 10th, events starting before
			// 00:00 of the 11th are read.
			next_day.add(Calendar.DAY_OF_MONTH, 1);
			selection += " AND " + Events.DTSTART + "<?";
			end = String.valueOf(next_day.getTimeInMillis());
		}
		Cursor calendar_cursor = resolver.query(Calendars.CONTENT_URI,
				new String[]{Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME}, null, null, null);
		// Without a provider the list comes back empty.
		if(calendar_cursor == null)
			return tasks;
		while(calendar_cursor.moveToNext()){
			String name = calendar_cursor.getString(1);
			// Calendars are matched by display name, so every calendar with a chosen name is read.
			if(!calendars.contains(name))
				continue;
			// The argument count must follow the placeholders: two without to, three with it.
			String[] args = (end == null) ? new String[]{calendar_cursor.getString(0), String.valueOf(from.getTime())}
					: new String[]{calendar_cursor.getString(0), String.valueOf(from.getTime()), end};
			Cursor cursor = resolver.query(Events.CONTENT_URI, new String[]{Events.TITLE, Events.DTSTART},
					selection, args, Events.DTSTART);
			while(cursor.moveToNext()){
				// One pomodoro planned; the count can be changed in the edit dialog
				Task task = new Task(cursor.getString(0), null, null, 1, Task.NORMAL);
				// The task keeps the event's start, time of day included.
				task.setDate(cursor.getLong(1));
				task.setGoogleTask(name);
				tasks.add(task);
			}
			cursor.close();
		}
		calendar_cursor.close();
		return tasks;
	}

	/*
	 * Writes a completed pomodoro as an event into the task's sync calendars (those of the filter when
	 * one is set) and into its own calendar when import sync default is on
	 */
	public static void createGoogleEvent(Activity activity, Pomodoro pomo){
		Task task = TaskUtilsPersistence.getTaskById(pomo.getTaskId());
		task.updateSyncCalendars();
		List<String> calendars = new ArrayList<String>();
		// Sync calendars come joined by "##". Empty pieces are skipped, so an empty string gives
		// none.
		for(String calendar : task.getGoogleTask(true).split("##")){
			if(!calendar.equals(""))
				calendars.add(calendar);
		}
		// The task's own calendar is added at most once, and only for tasks read from a calendar.
		if(task.isGoogleTask() && SetupUtils.isImportSyncDefault() && !calendars.contains(task.getGoogleTask(false)))
			calendars.add(task.getGoogleTask(false));
		// The alias names the event; without one the task description does
		String title = SetupUtils.getGoogleCalendarAlias();
		// An alias of only spaces counts as none.
		if(title.trim().equals(""))
			title = task.getDescription();
		long end = pomo.getDate().getTime();
		// The pomodoro's date is taken as the end. Minutes become milliseconds in long arithmetic,
		// so 25 minutes start 1,500,000 ms earlier.
		long start = end - pomo.getDuration() * 60000L;
		ContentResolver resolver = activity.getContentResolver();
		Cursor cursor = resolver.query(Calendars.CONTENT_URI,
				new String[]{Calendars._ID, Calendars.CALENDAR_DISPLAY_NAME}, null, null, null);
		// Without a provider nothing is written.
		if(cursor == null)
			return;
		// One event goes to each provider calendar whose name is listed, so calendars sharing a
		// name each get one.
		while(cursor.moveToNext()){
			if(calendars.contains(cursor.getString(1))){
				ContentValues values = new ContentValues();
				values.put(Events.CALENDAR_ID, cursor.getLong(0));
				values.put(Events.TITLE, title);
				values.put(Events.DTSTART, start);
				values.put(Events.DTEND, end);
				// Times are stored with the device's default time zone.
				values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
				resolver.insert(Events.CONTENT_URI, values);
			}
		}
		cursor.close();
	}
}
