/*
 * ORMLite-mapped row of the pomodoro table: one pomodoro of a task, keyed by a generated id and
 * indexed by task_id, with interrupted and completed flags, a date and a duration in minutes. Both
 * constructors create the PomodoroOp that getPomodoroDescription forwards to. That helper carries
 * no DatabaseField, so it is not stored. The no-argument constructor is the one ORMLite needs to
 * build rows it reads.
 */
package amqo.tasktimercalendar.persistence.calendar;

import amqo.tasktimercalendar.fragment.task.view.TaskView;
import amqo.tasktimercalendar.persistence.task.Task;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Persisted pomodoro of a task; duration is in minutes and the description is delegated to
 * PomodoroOp.
 */
@DatabaseTable(tableName = "pomodoro")
public class Pomodoro {

	/**
	 * Zero until ORMLite creates the row and fills in the generated key.
	 */
	@DatabaseField(generatedId = true)
	private int _id;
	@DatabaseField(index = true)
	private int task_id;
	@DatabaseField
	private boolean interrupted;
	@DatabaseField
	private boolean completed;
	/**
	 * GoogleCalendarUtils treats this as the end time: a 25-minute pomodoro gets an event starting
	 * 1,500,000 ms earlier.
	 */
	@DatabaseField
	private Date date;
	@DatabaseField
	private int duration;

	/**
	 * Built in each constructor, so a row loaded by ORMLite also has one.
	 */
	private PomodoroOp pomodoroOp;

	public Pomodoro() {
		pomodoroOp = new PomodoroOp(this);
	}

	public Pomodoro(int task_id, boolean interrupted, boolean completed, Date date, int duration) {
		pomodoroOp = new PomodoroOp(this);
		this.task_id = task_id;
		this.interrupted = interrupted;
		this.completed = completed;
		this.date = date;
		this.duration = duration;
	}

	public int getId() {
		return _id;
	}

	public int getTaskId() {
		return task_id;
	}

	public boolean isInterrupted() {
		return interrupted;
	}

	public boolean isCompleted() {
		return completed;
	}

	public Date getDate() {
		return date;
	}

	public int getDuration() {
		return duration;
	}

	public String getPomodoroDescription(TaskView taskView, Task task) {
		return this.pomodoroOp.getPomodoroDescription(taskView, task);
	}

}
