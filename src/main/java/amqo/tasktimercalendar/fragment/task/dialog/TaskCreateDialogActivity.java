/*
 * Phone screen for a new task, with the fields and helpers inherited from TaskDialogActivity. Done
 * checks for a description, builds a Task from the fields, stores it, adds its row to the task
 * list and returns to the main screen.
 */
package amqo.tasktimercalendar.fragment.task.dialog;

import amqo.tasktimercalendar.PomoDoActivity;
import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.task.TaskUtils;
import amqo.tasktimercalendar.fragment.task.TaskUtilsPersistence;
import amqo.tasktimercalendar.persistence.task.Task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * New task screen of phones: done creates the task from the fields, or tells that it needs a
 * description.
 */
public class TaskCreateDialogActivity extends TaskDialogActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// A new task starts with no calendars chosen, so the choice dialog opens with nothing
		// ticked.
		selected = new ArrayList<String>();
		this.setTitle(getResources().getString(R.string.new_task_title));
		
		google_calendar_check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(google_calendar_check.isChecked()) googleCalendarChoice(selected);
			}
		});
		done_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(hasDescription()) createTask();
				else showNoDescriptionDialog();
			}
		});
	}
	
	private void createTask()
	{
		int priority = Task.NORMAL;
		if(low_priority.isChecked()) priority = Task.LOW;
		else if(high_priority.isChecked()) priority = Task.HIGH;
		int time = Integer.parseInt(pomodoro_number.getText().toString());
		
		Task task = new Task(description.getText().toString(), normalizeDate(), getNormalDate(), time, priority);
		// The joined calendar names are stored only when sync is ticked; otherwise the task keeps
		// the constructor's value.
		if(google_calendar_check.isChecked()) task.setGoogleTask(selected_s);
		
		TaskUtilsPersistence.createTask(task);
		TaskUtils.addTaskView(task);
		
		Intent intent = new Intent(this, PomoDoActivity.class);
		// Clears the activities stacked above the main screen, this one included, so back does not
		// come here again.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
