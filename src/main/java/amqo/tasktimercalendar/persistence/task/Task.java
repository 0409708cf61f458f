/*
 * Task record stored by ORMLite in the "tasks" table, with planned and completed pomodoro counts,
 * priority, a day and a Google calendar link string. The fields hold the state. Date conversion,
 * display text, link parsing and equality are delegated to a TaskOp bound to this instance, which
 * every constructor creates.
 */
package amqo.tasktimercalendar.persistence.task;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "tasks")
public class Task {

	/**
	 * Assigned by the database on insert.
	 */
	@DatabaseField(generatedId = true)
	private int _id;
	@DatabaseField(index=true)
	private String description;
	/**
	 * Text form of the day; normal_date holds the same moment as a Date, and both setDate
	 * overloads set the two together.
	 */
	@DatabaseField
	private String date;
	@DatabaseField
	private boolean active;
	@DatabaseField
	private int time_total;
	@DatabaseField
	private int time_elapsed;
	@DatabaseField
	private int priority;
	@DatabaseField
	private Date normal_date;
	@DatabaseField
	private boolean deleted;
	/**
	 * Encoded calendar link string parsed by TaskOp; the full constructor sets it empty for a task
	 * with no link.
	 */
	@DatabaseField
	private String google_task;
	
	public static final int LOW = 0;
	public static final int NORMAL = 1;
	public static final int HIGH = 2;

	/**
	 * Not annotated, so ORMLite does not store it; each constructor recreates it.
	 */
	private TaskOp taskOp;

	/**
	 * No-argument constructor that ORMLite uses when loading rows.
	 */
	public Task() {
		taskOp = new TaskOp(this);
	}

	public Task(String description, String date, Date normal_date, int time, int priority) {
		taskOp = new TaskOp(this);
		setDescription(description);
		setDate(date,normal_date);
		setPriority(priority);
		setTimeElapsed(0);
		setTimeTotal(time);
		setDeleted(false);
		setGoogleTask("");
		setActive(false);
	}

	public int getId() {
		return _id;
	}

	public void setId(int id) {
		this._id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getNormalDate() {
		return normal_date;
	}

	public void setDate(String date, Date normal_date) {
		this.date = date;
		this.normal_date = normal_date;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getTimeTotal() {
		return time_total;
	}

	public void setTimeTotal(int time) {
		this.time_total = time;
		// Clamps elapsed so it never exceeds the new total: elapsed 5 with total set to 3 gives 3
		// of 3, which isDone reports as finished.
		if (this.time_elapsed > time) {
			time_elapsed = time;
		}
	}

	/**
	 * Sets the total one above the elapsed count, so isDone turns false: 4 done gives 4 of 5.
	 */
	public void recycleTask() {
		this.time_total = this.time_elapsed + 1;
	}

	public int getTimeElapsed() {
		return time_elapsed;
	}

	public void setTimeElapsed(int time) {
		this.time_elapsed = time;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * Counts one pomodoro and raises the total so the task stays open: 2 of 3 becomes 3 of 4. Only
	 * when the total was below the new count is it matched and the task left done: 0 of 0 becomes
	 * 1 of 1.
	 */
	public void completePomodoro() {
		this.time_elapsed++;
		if (this.time_total < this.time_elapsed) {
			this.time_total = this.time_elapsed;
		} else if (this.time_elapsed == this.time_total) {
			this.time_total++;
		}
	}

	/**
	 * A zero total never counts as done, even with nothing elapsed.
	 */
	public boolean isDone() {
		return (this.time_total > 0 && this.time_total == this.time_elapsed);
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public String getGoogleTask() {
		return google_task;
	}

	public void setGoogleTask(String google) {
		this.google_task = google;
	}


	/**
	 * Compares description, total, priority, sync calendars and day; see TaskOp.equals.
	 */
	@Override
	public boolean equals(Object o) {
		return this.taskOp.equals(o);
	}

	public boolean isGoogleTask() {
		return this.taskOp.isGoogleTask();
	}

	public String getGoogleTask(boolean sync) {
		return this.taskOp.getGoogleTask(sync);
	}

	public int getPriorityColor(Resources resources) {
		return this.taskOp.getPriorityColor(resources);
	}

	public CharSequence getTimeString(Activity activity) {
		return this.taskOp.getTimeString(activity);
	}

	public void setDate(Long start) {
		this.taskOp.setDate(start);
	}

	public CharSequence getTimeString(Context context) {
		return this.taskOp.getTimeString(context);
	}

	public void updateSyncCalendars() {
		this.taskOp.updateSyncCalendars();
	}
	
}
