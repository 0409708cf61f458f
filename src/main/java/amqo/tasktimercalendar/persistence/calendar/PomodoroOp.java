/*
 * Builds a one-line, partly localized text for a pomodoro: its state, its day, its start time and
 * its duration in minutes. getPomodoroDescription stores the view and the pomodoro's date in
 * fields, then passes the growing string through four append steps in a fixed order. The date and
 * hour steps read the calendar field, and every localized word comes from the view's resources, so
 * the helpers work only after those fields are set.
 */
package amqo.tasktimercalendar.persistence.calendar;

import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.task.view.TaskView;
import amqo.tasktimercalendar.persistence.task.Task;
import amqo.tasktimercalendar.setup.SetupUtils;

import android.text.format.DateFormat;

import java.util.Calendar;

public class PomodoroOp {
	
	Pomodoro pomodoro;
	TaskView taskView;
	Task task;
	Calendar calendar;
	
	public PomodoroOp(Pomodoro pomodoro){
		this.pomodoro = pomodoro;
	}
	
	public String getPomodoroDescription(TaskView taskView, Task task) {

		this.taskView = taskView;
		this.task = task;

		String description = "";

		boolean completed = pomodoro.isCompleted();
		boolean interrupted = pomodoro.isInterrupted();

		description = addPomodoroStateToDescription(description, completed,
				interrupted);

		// This must be set before the date and hour steps, which read the field instead of taking
		// the date as a parameter.
		calendar = Calendar.getInstance();
		calendar.setTime(pomodoro.getDate());

		description = addPomodoroDateToDescription(description);
		description = addPomodoroHourToDescription(description);
		description = addPomodoroDurationToDescription(description);

		return description;
	}

	private String addPomodoroDurationToDescription(String description) {
		return description + ", " + getResourceString(R.string.duration) + " "
				+ pomodoro.getDuration() + " "
				+ getResourceString(R.string.minutes);
	}

	private String addPomodoroHourToDescription(String description) {
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		String hour_s;
		// Only midnight gets two digits and other hours stay unpadded, while minutes below 10
		// always get a leading zero: 9:05 gives 9:05 and 0:07 gives 00:07.
		if (hour == 0) {
			hour_s = "00";
		} else {
			hour_s = Integer.valueOf(hour).toString();
		}
		int minutes = calendar.get(Calendar.MINUTE);
		String minutes_s;
		if (minutes < 10) {
			minutes_s = "0" + minutes;
		} else {
			minutes_s = Integer.valueOf(minutes).toString();
		}
		return description + " " + getResourceString(R.string.at_time) + " "
				+ hour_s + ":" + minutes_s;
	}

	private String addPomodoroDateToDescription(String description) {

		String date_format = SetupUtils.getDateFormat();

		Calendar today_cal = Calendar.getInstance();
		// The dates are compared as formatted text, so a pomodoro whose date formats the same as
		// now prints the today word instead of a date.
		if (!DateFormat.format(date_format, today_cal.getTime()).equals(
				DateFormat.format(date_format, pomodoro.getDate()))) {
			description += " "
					+ DateFormat.format(date_format, calendar.getTime());
		} else {// its today
			description += " " + getResourceString(R.string.today);
		}
		return description;
	}

	private String addPomodoroStateToDescription(String description,
			boolean completed, boolean interrupted) {
		// Pomodoro
		description += "Pomodoro ";
		// The interrupted note follows only a completed state; an uncompleted pomodoro never
		// mentions interruption, so completed plus interrupted gives Pomodoro, the completed word,
		// a comma, then the interrupted word.
		if (completed) {
			description += getResourceString(R.string.completed);
			if (interrupted) {
				description = description + ", "
						+ getResourceString(R.string.interrupted);
			}
		} else {
			description += getResourceString(R.string.uncompleted);
		}
		return description;
	}

	private String getResourceString(int string_id) {
		return taskView.getResources().getString(string_id);
	}

}
