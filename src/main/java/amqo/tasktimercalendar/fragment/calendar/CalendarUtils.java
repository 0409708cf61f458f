/*
 * Holds static state shared by the calendar screen and the pomodoro timer: a buffer of
 * interruptions logged during the running pomodoro, a one-month cache of pomodoros read through
 * ORMLite DAOs, and the shared database helper. An initCalendar overload must run first so that
 * getHelper has an Activity or Context to open the helper with; DAOs that are still null are
 * fetched when first needed. Interruptions build up through addInterruption and are written,
 * tagged with the pomodoro's id, when createPomodoro stores that pomodoro. The calendar queries
 * read pomodoros through the month cache, refetching when the month or year changes or update is
 * true, and add tasks from TaskUtils' adapter filtered by date.
 */
package amqo.tasktimercalendar.fragment.calendar;

import amqo.tasktimercalendar.fragment.task.TaskAdapter;
import amqo.tasktimercalendar.fragment.task.TaskUtils;
import amqo.tasktimercalendar.fragment.task.TaskUtilsPersistence;
import amqo.tasktimercalendar.persistence.DatabaseHelper;
import amqo.tasktimercalendar.persistence.calendar.Interruption;
import amqo.tasktimercalendar.persistence.calendar.Pomodoro;
import amqo.tasktimercalendar.persistence.task.Task;

import android.app.Activity;
import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class CalendarUtils {

	/**
	 * Opened once and shared by every query; releaseHelper hands it back and nulls it, so the next
	 * getHelper call opens it again.
	 */
	private static DatabaseHelper databaseHelper = null;

	private static RuntimeExceptionDao<Interruption, Integer> interruptionDao;
	private static RuntimeExceptionDao<Pomodoro, Integer> pomodoreDao;
	private static RuntimeExceptionDao<Task, Integer> taskDao;

	private static Activity activity;
	private static CalendarView calendar;
	private static Context context;

	/**
	 * Only its MONTH and YEAR fields are compared against the caller's Calendar, so its day and
	 * time do not matter.
	 */
	private static Calendar current_calendar = null;
	/**
	 * Pomodoros of one day, keyed by day of month, all from the month held in current_calendar.
	 */
	private static HashMap<Integer, List<Pomodoro>> month_pomodoros;
	/**
	 * Every pomodoro of the cached month, read by getPomodoroDays; null means the list must be
	 * loaded again.
	 */
	private static List<Pomodoro> month_pomodoros_all;

	/**
	 * Interruptions logged since the last pomodoro was stored or the buffer was reset; they are
	 * not in the database yet.
	 */
	private static List<Interruption> pomodoro_interruptions;

	public CalendarUtils() {
		super();
	}

	public static void initCalendar(Activity in_activity,
			CalendarView calendarView) {
		activity = in_activity;
		interruptionDao = getHelper().getInterruptionRuntimeDao();
		pomodoreDao = getHelper().getPomodoreRuntimeDao();
		taskDao = getHelper().getTaskRuntimeDao();

		calendar = calendarView;

		// Nulling the month list makes the next getPomodoroDays call reload it from the database,
		// whatever month is asked for.
		current_calendar = Calendar.getInstance();
		if (month_pomodoros == null)
			month_pomodoros = new HashMap<Integer, List<Pomodoro>>();
		month_pomodoros_all = null;

		if (pomodoro_interruptions == null)
			pomodoro_interruptions = new ArrayList<Interruption>();
	}

	/**
	 * Called when either cache field is null; it starts an empty day map anchored at the current
	 * month.
	 */
	private static void initPerformanceData() {
		current_calendar = Calendar.getInstance();
		month_pomodoros = new HashMap<Integer, List<Pomodoro>>();
	}
	
	// Per-day lists hold one month only, so asking for another month drops them.
	private static void clearOtherMonth(Calendar month) {
		if (current_calendar.get(Calendar.MONTH) != month.get(Calendar.MONTH)
				|| current_calendar.get(Calendar.YEAR) != month.get(Calendar.YEAR))
			month_pomodoros.clear();
	}

	/**
	 * Sets only the context; getHelper uses it only when no Activity was given through the other
	 * overload.
	 */
	public static void initCalendar(Context in_context) {
		context = in_context;
		if (pomodoro_interruptions == null)
			pomodoro_interruptions = new ArrayList<Interruption>();
	}	
	
	/**
	 * Returns how many buffered interruptions share the new one's type, counting the new one; with
	 * 2 internal and 1 external buffered, adding an internal one returns 3.
	 */
	public static int addInterruption(Interruption interruption) {
		// type 0 is an internal interruption, type 1 an external one
		boolean is_internal = interruption.getType() == Interruption.INTERNAL ? true : false;

		pomodoro_interruptions.add(interruption);
		return getInterruptionNumber(is_internal);
	}
	
	/**
	 * Counts only the requested type, so an interruption whose type is neither INTERNAL nor
	 * EXTERNAL is never counted; a null buffer is replaced by an empty one first.
	 */
	public static int getInterruptionNumber(boolean is_internal) {
		int internal = 0, external = 0;
		if (pomodoro_interruptions == null)
			pomodoro_interruptions = new ArrayList<Interruption>();
		
		for (Interruption i : pomodoro_interruptions) {
			if (is_internal) {
				if (i.getType() == Interruption.INTERNAL)
					internal++;
			} else {
				if (i.getType() == Interruption.EXTERNAL)
					external++;
			}
		}
		
		return is_internal ? internal : external;
	}
	
	public static void resetInterruptions() {
		pomodoro_interruptions = new ArrayList<Interruption>();
	}

	/**
	 * The pomodoro is stored before its interruptions so that each of them can take its id from
	 * getId.
	 */
	public static void createPomodoro(Pomodoro pomodoro) {
		if (pomodoreDao == null)
			pomodoreDao = getHelper().getPomodoreRuntimeDao();

		pomodoreDao.create(pomodoro);
		for (Interruption interruption : pomodoro_interruptions) {
			interruption.setPomodoroId(pomodoro.getId());
			createInterruption(interruption);
		}
		// Emptying the buffer after the writes means the next pomodoro's interruption counts start
		// at zero.
		pomodoro_interruptions = new ArrayList<Interruption>();
	}

	private static void createInterruption(Interruption interruption) {
		if (interruptionDao == null)
			interruptionDao = getHelper().getInterruptionRuntimeDao();
		interruptionDao.create(interruption);
	}

	public static void refreshCalendar() {
		if (calendar != null) {
			calendar.refreshCalendar();
		}
	}

	/**
	 * The Activity takes precedence; the Context is used only when no Activity has been set.
	 */
	private static DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			if (activity != null) {
				databaseHelper = OpenHelperManager.getHelper(activity,
						DatabaseHelper.class);
			} else {
				databaseHelper = OpenHelperManager.getHelper(context,
						DatabaseHelper.class);
			}
		}
		return databaseHelper;
	}

	public static void releaseHelper() {
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	/**
	 * Moves the calendar to 00:00:00 or to 23:59:59 on its current day and returns that moment;
	 * the Calendar passed in is changed.
	 */
	private static Date normalizeCalendar(Calendar cal, boolean is_end) {
		cal.set(Calendar.HOUR_OF_DAY, is_end ? 23 : 0);
		cal.set(Calendar.MINUTE, is_end ? 59 : 0);
		cal.set(Calendar.SECOND, is_end ? 59 : 0);
		return cal.getTime();
	}

	/**
	 * Returns each day of the month that has a pomodoro or a task, as distinct strings in the
	 * order they are first found, pomodoros first; pomodoros on the 3rd twice and a task on the
	 * 7th give "3" and "7".
	 */
	public static ArrayList<String> getPomodoroDays(Calendar month,
			boolean update) {
		ArrayList<String> items = new ArrayList<String>();

		if (current_calendar == null || month_pomodoros == null)
			initPerformanceData();

		// The month list is reused until the month or year changes, update is set, or no list is
		// cached; current_calendar then holds a copy of the caller's Calendar.
		if (update || current_calendar.get(Calendar.MONTH) != month.get(Calendar.MONTH)
				|| current_calendar.get(Calendar.YEAR) != month.get(Calendar.YEAR)
				|| month_pomodoros_all == null) {
			clearOtherMonth(month);
			month_pomodoros_all = getPomodoros(month, null);
			current_calendar = (Calendar) month.clone();
		}

		for (Pomodoro pomodoro : month_pomodoros_all) {
			Date pomodoro_date = pomodoro.getDate();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(pomodoro_date.getTime());
			// The day is read in the device's default time zone, as Calendar.getInstance uses it.
			String day = ((Integer) cal.get(Calendar.DAY_OF_MONTH)).toString();
			if (!items.contains(day))
				items.add(day);
		}

		//GET TASKS
		List<Task> tasks = CalendarUtils.getTasks(month, null, TaskUtils
				.getTaskAdapter());

		for (Task task : tasks) {
			Date task_date = task.getNormalDate();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(task_date.getTime());
			String day = ((Integer) cal.get(Calendar.DAY_OF_MONTH)).toString();
			if (!items.contains(day))
				items.add(day);
		}

		return items;
	}

	/**
	 * Counts the day's pomodoros whose completed and interrupted flags both equal the arguments;
	 * completed true and interrupted false counts only uninterrupted completed ones. The day must
	 * be numeric, or parseInt throws NumberFormatException.
	 */
	public static String getDayPomodoroNumber(String day, Calendar month,
			boolean completed, boolean interrupted, boolean update) {
		Integer day_number = Integer.parseInt(day);
		int number = 0;

		if (current_calendar == null || month_pomodoros == null) {
			initPerformanceData();
		}

		// Per-day lists are cached by day number for one month; a day of another month clears
		// them first.
		if (update || current_calendar.get(Calendar.MONTH) != month.get(Calendar.MONTH)
				|| current_calendar.get(Calendar.YEAR) != month.get(Calendar.YEAR)
				|| !month_pomodoros.containsKey(day_number)) {
			clearOtherMonth(month);
			List<Pomodoro> list = getPomodoros(month, day);
			month_pomodoros.put(day_number, list);
			current_calendar = (Calendar) month.clone();
		}

		for (Pomodoro pomodoro : month_pomodoros.get(day_number)) {
			if (pomodoro.isInterrupted() == interrupted && pomodoro.isCompleted() == completed) {
				number++;
			}
		}
		return ((Integer) number).toString();
	}

	/**
	 * The argument order is month then day, unlike getDayPomodoroNumber; when include_uncompleted
	 * is false, only pomodoros with isCompleted are counted.
	 */
	public static String getDayAllPomodoroNumber(Calendar month, String day, boolean include_uncompleted, boolean update) {
		Integer day_number = Integer.parseInt(day);

		if (current_calendar == null || month_pomodoros == null) {
			initPerformanceData();
		}

		if (update || current_calendar.get(Calendar.MONTH) != month.get(Calendar.MONTH)
				|| current_calendar.get(Calendar.YEAR) != month.get(Calendar.YEAR)
				|| !month_pomodoros.containsKey(day_number)) {
			clearOtherMonth(month);
			List<Pomodoro> list = getPomodoros(month, day);
			month_pomodoros.put(day_number, list);
			current_calendar = (Calendar) month.clone();
		}

		if (! include_uncompleted) {
			List<Pomodoro> pomodoros = new ArrayList<Pomodoro>();
			for (Pomodoro pomodoro : month_pomodoros.get(day_number)) {
				if (pomodoro.isCompleted()) pomodoros.add(pomodoro);
			}
			return ((Integer) pomodoros.size()).toString();
		} else {
			return ((Integer) month_pomodoros.get(day_number).size()).toString();
		}
	}

	/**
	 * Collects the tasks that have a pomodoro on that day, then the tasks dated that day, each id
	 * once, with pomodoro tasks first; a pomodoro whose task cannot be found is skipped.
	 */
	public static ArrayList<Task> getDayTasks(Calendar month, String day,
			boolean update) {
		Integer day_number = Integer.parseInt(day);
		ArrayList<Task> task_list = new ArrayList<Task>();
		ArrayList<Integer> task_id_list = new ArrayList<Integer>();

		if (current_calendar == null || month_pomodoros == null) {
			initPerformanceData();
		}

		if (update || current_calendar.get(Calendar.MONTH) != month.get(Calendar.MONTH)
				|| current_calendar.get(Calendar.YEAR) != month.get(Calendar.YEAR)
				|| !month_pomodoros.containsKey(day_number)) {
			clearOtherMonth(month);
			List<Pomodoro> list = getPomodoros(month, day);
			month_pomodoros.put(day_number, list);
			current_calendar = (Calendar) month.clone();
		}

		for (Pomodoro pomodoro : month_pomodoros.get(day_number)) {
			int task_id = pomodoro.getTaskId();
			if (!task_id_list.contains(task_id)){
				Task task = TaskUtilsPersistence.getTaskById(pomodoro.getTaskId());
				if (task != null){
					task_list.add(task);
					task_id_list.add(task_id);
				}
			}
		}

		List<Task> sub_task_list = CalendarUtils.getTasks(month, day,
				TaskUtils.getTaskAdapter());
		for (Task task : sub_task_list) {
			int task_id = task.getId();
			// Ids gathered from the pomodoro pass are checked here so that a task with a pomodoro
			// on the same day is not added twice.
			if (!task_id_list.contains(task_id)){
				task_list.add(task);
				task_id_list.add(task_id);
			}
		}

		return task_list;
	}

	/**
	 * A null or empty day returns false before parseInt can fail.
	 */
	public static boolean hasGoogleTasks(Calendar month, String day, boolean update){
		if (day == null || day.equals("")) return false;
		Integer day_number = Integer.parseInt(day);
		if (current_calendar == null || month_pomodoros == null) {
			initPerformanceData();
		}

		if (update || current_calendar.get(Calendar.MONTH) != month.get(Calendar.MONTH)
				|| current_calendar.get(Calendar.YEAR) != month.get(Calendar.YEAR)
				|| !month_pomodoros.containsKey(day_number)) {
			clearOtherMonth(month);
			List<Pomodoro> list = getPomodoros(month, day);
			month_pomodoros.put(day_number, list);
			current_calendar = (Calendar) month.clone();
		}

		List<Task> sub_task_list = CalendarUtils.getTasks(month, day,
				TaskUtils.getTaskAdapter());
		// The adapter's tasks for the day are checked first, and the method returns at the first
		// Google task found.
		for (Task task : sub_task_list) {
			if (task.isGoogleTask()) return true;
		}
		
		// One database lookup runs per pomodoro, so a day with many pomodoros issues as many
		// queries.
		for (Pomodoro pomodoro : month_pomodoros.get(day_number)) {
			Task task = CalendarUtils.getTaskById(pomodoro.getTaskId());
			if (task != null) { 
				if (task.isGoogleTask()) return true;
			}
		}
		return false;
	}
	
	/**
	 * The argument order does not matter: the range runs from midnight of the earlier day to
	 * midnight after the later day, end excluded. From 5th 15:00 to 3rd 09:00 the dates swap, and
	 * the query covers 3rd 00:00:00 up to 6th 00:00:00. Both dates must be non-null; a
	 * SQLException yields an empty list.
	 */
	public static List<Pomodoro> getPomodoros(Date date_from, Date date_to) {
		if (pomodoreDao == null)
			pomodoreDao = getHelper().getPomodoreRuntimeDao();
		List<Pomodoro> list = new ArrayList<Pomodoro>();

		Calendar cal_from = Calendar.getInstance();
		Calendar cal_to = Calendar.getInstance();

		if (date_from.after(date_to)) {
			Date aux = date_from;
			date_from = date_to;
			date_to = aux;
		}

		cal_from.setTimeInMillis(date_from.getTime());
		cal_to.setTimeInMillis(date_to.getTime());
		// Stepping a day ahead before normalizing turns the exclusive end into the start of the
		// next day, so the whole last day is covered; add carries over month ends.
		cal_to.add(Calendar.DAY_OF_MONTH, 1);

		Date date_init = CalendarUtils.normalizeCalendar(cal_from, false);
		Date date_end = CalendarUtils.normalizeCalendar(cal_to, false);
		
		try {
			PreparedQuery<Pomodoro> query = pomodoreDao.queryBuilder()
					.where().ge("date", date_init)
					.and().lt("date", date_end)
					.prepare();
			if (query != null)
				list = pomodoreDao.query(query);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}


	/**
	 * With a day, covers midnight of that day up to the next midnight; with a null day, covers
	 * from midnight of the day that month is set to through 23:59:59 of the month's last day, so a
	 * whole month needs month set to day 1.
	 */
	private static List<Pomodoro> getPomodoros(Calendar month,
			String day) {
		List<Pomodoro> list = new ArrayList<Pomodoro>();
		if (pomodoreDao == null)
			pomodoreDao = getHelper().getPomodoreRuntimeDao();

		Calendar cal = Calendar.getInstance();

		try {
			PreparedQuery<Pomodoro> query;
			if (day != null) {
				int day_i = Integer.parseInt(day);
				Date date = month.getTime();
				cal.setTimeInMillis(date.getTime());
				cal.set(Calendar.DAY_OF_MONTH, day_i);

				Date date_init = CalendarUtils.normalizeCalendar(cal, false);

				// On the last day of a month this rolls into the next month in a lenient Calendar,
				// for example 31 January becomes 1 February.
				cal.set(Calendar.DAY_OF_MONTH, day_i + 1);
				Date date_end = CalendarUtils.normalizeCalendar(cal, false);

				query = pomodoreDao.queryBuilder().where()
						.ge("date", date_init).and().lt("date", date_end)
						.prepare();
			} else {
				Date date_init = month.getTime();
				cal.setTimeInMillis(date_init.getTime());

				date_init = CalendarUtils.normalizeCalendar(cal, false);

				// The month's end is inclusive here through le, unlike the exclusive end of the
				// per-day query.
				cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
				Date date_end = CalendarUtils.normalizeCalendar(cal, true);

				query = pomodoreDao.queryBuilder().where()
						.ge("date", date_init).and().le("date", date_end)
						.prepare();
			}
			if (query != null)
				list = pomodoreDao.query(query);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}	

	/**
	 * Uses the same range rules as the pomodoro query, but filters the adapter's task list in
	 * memory rather than querying the database.
	 */
	private static List<Task> getTasks(Calendar month,
			String day, TaskAdapter adapter) {
		Calendar cal = Calendar.getInstance();

		Date date_init, date_end;

		if (day != null) {
			int day_i = Integer.parseInt(day);

			Date date = month.getTime();
			cal.setTime(date);
			cal.set(Calendar.DAY_OF_MONTH, day_i);

			date_init = CalendarUtils.normalizeCalendar(cal, false);

			cal.set(Calendar.DAY_OF_MONTH, day_i + 1);
			date_end = CalendarUtils.normalizeCalendar(cal, false);
		} else {
			date_init = month.getTime();
			cal.setTime(date_init);
			date_init = CalendarUtils.normalizeCalendar(cal, false);

			cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
			date_end = CalendarUtils.normalizeCalendar(cal, true);
		}

		List<Task> list = adapter.getTasks();
		List<Task> filtered = new ArrayList<Task>();
		for (Task task : list) {
			// contains relies on Task.equals, so equal tasks in the adapter list are kept once.
			if (!filtered.contains(task)) {
				Calendar task_date = Calendar.getInstance();
				task_date.setTime(task.getNormalDate());
				
				// shift a few seconds so a task at the exact start of the range counts as after it
				task_date.add(Calendar.SECOND, 5);
				
				Date task_date_norm = task_date.getTime();

				// Both bounds are exclusive; a task at 00:00:00 of the following day is tested as
				// 00:00:05 and fails before(date_end).
				if (task_date_norm.after(date_init) && task_date_norm.before(date_end)) {
					filtered.add(task);
				}
			}
		}
		return filtered;
	}	
	
	/**
	 * A null task gives an empty list; otherwise returns every pomodoro stored with that task's
	 * id, on any date.
	 */
	public static List<Pomodoro> getTaskPomodoros(Task task) {
		if (pomodoreDao == null)
			pomodoreDao = getHelper().getPomodoreRuntimeDao();
		List<Pomodoro> list = new ArrayList<Pomodoro>();
		if (task != null) {
			int task_id = task.getId();
			try {
				PreparedQuery<Pomodoro> query = pomodoreDao.queryBuilder()
						.where().eq("task_id", task_id).prepare();
				list = pomodoreDao.query(query);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * The pomodoro must be non-null because getId is called on it; a SQLException yields an empty
	 * list.
	 */
	public static List<Interruption> getPomodoroInterruptions(Pomodoro pomodoro) {
		if (interruptionDao == null)
			interruptionDao = getHelper().getInterruptionRuntimeDao();
		
		List<Interruption> list = new ArrayList<Interruption>();
		int pomodoro_id = pomodoro.getId();
		
		try {
			PreparedQuery<Interruption> query = interruptionDao.queryBuilder()
					.where().eq("pomodoro_id", pomodoro_id).prepare();
			list = interruptionDao.query(query);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Returns null when no row matches, when more than one does, or when the query throws.
	 */
	private static Task getTaskById(int task_id) {
		if (taskDao == null)
			taskDao = getHelper().getTaskRuntimeDao();
		List<Task> list = new ArrayList<Task>();

		try {
			PreparedQuery<Task> query = taskDao.queryBuilder().where()
					.eq("_id", task_id).prepare();
			list = taskDao.query(query);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list.size() == 1 ? list.get(0) : null;
	}
}
