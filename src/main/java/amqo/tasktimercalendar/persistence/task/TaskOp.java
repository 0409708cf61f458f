/*
 * Helper bound to one Task. It turns timestamps into the task's text and Date fields, builds its
 * progress text and priority color, and parses and rewrites its Google link string. isGoogleTask,
 * getGoogleTask and updateSyncCalendars all read that string as an import part before "@@@"
 * followed by a "##"-terminated sync list. A value with neither separator counts as the import
 * part alone. It also supplies Task.equals.
 */
package amqo.tasktimercalendar.persistence.task;

import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.task.TaskUtilsVersion;
import amqo.tasktimercalendar.setup.SetupUtils;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TaskOp {

	Task task;

	public TaskOp(Task task) {
		this.task = task;
	}

	public void setDate(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// Zero-padded day, month and four-digit year separated by spaced slashes, in the device's
		// default time zone.
		String date = DateFormat.format(
				"dd / MM / yyyy",
				calendar.getTime()).toString();
		Date normal_date = calendar.getTime();
		task.setDate(date, normal_date);
	}

	public String getTimeString(Context context) {

		// Elapsed 2 with total 4 gives " 2 <of text> 4", then a suffix.
		String time_string = " " + task.getTimeElapsed() + " "
				+ context.getResources().getString(R.string.of) + " "
				+ task.getTimeTotal();

		// Screens that are not big, and extra-large ones, get the word Pomodoro; other big screens
		// get the localized done text.
		if (!TaskUtilsVersion.isBigScreen() || TaskUtilsVersion.isXLargeScreen()) {
			time_string += " Pomodoro";
		}else{
			time_string += " " + context.getResources().getString(R.string.done);
		}

		return time_string;
	}

	public int getPriorityColor(Resources resources) {
		// NORMAL, and any value outside the three constants, keep the normal color.
		int color = resources
				.getColor(R.color.normal_color);
		switch (task.getPriority()) {
		case Task.HIGH: {
			color = resources
					.getColor(R.color.high_color);
			break;
		}
		case Task.LOW: {
			color = resources
					.getColor(R.color.low_color);
			break;
		}
		}
		return color;
	}

	public boolean isGoogleTask() {
		boolean result = false;
		String google_task = task.getGoogleTask();
		if (google_task == null) {
			google_task = "";
		}
		// Any non-empty value counts except a "##" sync list with no "@@@" import part: "A@@@",
		// "A@@@B##" and "A" give true, "B##" gives false.
		if (!google_task.equals("")) {
			// imported or imported and synced
			if (google_task.contains("@@@")) {
				result = true;
			} else {
				// synced:
				if (!google_task.contains("##") || google_task.contains("@@@")) {
					result = true;
				}
			}
		}
		return result;
	}

	public String getGoogleTask(boolean synchronize) {
		String google_task = task.getGoogleTask();
		boolean isImported = google_task.contains("@@@");

		if (synchronize) {
			if (isImported) {
				String[] calendars = google_task.split("@@@");
				if (calendars.length == 1) {
					google_task = "";
				} else {
					google_task = calendars[1];
				}
			} else {
				if (!google_task.contains("##")) {
					google_task = "";
				}
			}

		} else {
			if (isImported) {
				// imported or imported and synced
				google_task = google_task.split("@@@")[0];
			} else {
				if (google_task.contains("##")) {
					google_task = "";
				}
			}
		}
		return google_task;
	}

	public void updateSyncCalendars() {
		String[] filter_calendars = SetupUtils.getGoogleFilterArray();
		if (filter_calendars != null && filter_calendars.length > 0) {
			boolean isGoogleTask = isGoogleTask();
			String import_calendar = "";
			String sync_calendars = getGoogleTask(true);
			if (isGoogleTask) {
				import_calendar = getGoogleTask(false) + "@@@";
			}
			List<String> filter_list = new ArrayList<String>();
			for (int i = 0; i < filter_calendars.length; i++) {
				filter_list.add(filter_calendars[i]);
			}
			StringBuffer buf = new StringBuffer(import_calendar);
			// Empty pieces, such as the single "" from an empty sync list, are skipped.
			for (String s : sync_calendars.split("##")) {
				if (s != null && !s.equals("") && filter_list.contains(s)) {
					buf.append(s);
					buf.append("##");
				}
			}
			import_calendar = buf.toString();
			task.setGoogleTask(import_calendar);
		}
	}

	/**
	 * Active, deleted, elapsed time and id play no part. When the other task's link is null, the
	 * calendar check is skipped.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof Task) {
			Task task_compare = (Task)o;
			if (task_compare.getDescription().equals(task.getDescription())) {
				if (task_compare.getTimeTotal() == task.getTimeTotal()) {
					if (task_compare.getPriority() == task.getPriority()) {
						if (task_compare.getGoogleTask() == null
								|| getGoogleTask(true).equals(task_compare.getGoogleTask(true))) {
							result = isTaskDateEquals(task_compare);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Compares year, month and day in the default time zone, so two times on the same day match
	 * whatever the hour.
	 */
	private boolean isTaskDateEquals(Task task_compare) {
		boolean result = true;
		Date task_date = task_compare.getNormalDate();
		Calendar task_calendar = Calendar.getInstance();
		task_calendar.setTime(task_date);
		Calendar local_calendar = Calendar.getInstance();
		local_calendar.setTime(task.getNormalDate());
		if (task_calendar.get(Calendar.YEAR) != local_calendar.get(Calendar.YEAR)) {
			result = false;
		}else{
			if (task_calendar.get(Calendar.MONTH) != local_calendar.get(Calendar.MONTH)) {
				result = false;
			}else{
				if (task_calendar.get(Calendar.DAY_OF_MONTH) != local_calendar.get(Calendar.DAY_OF_MONTH)) {
					result = false;
				}
			}
		}
		return result;
	}


}
