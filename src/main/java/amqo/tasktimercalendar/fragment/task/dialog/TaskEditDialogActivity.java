/*
 * Lets the user edit the task that TaskUtils reports as active, then returns to PomoDoActivity
 * with FLAG_ACTIVITY_CLEAR_TOP. onCreate fetches the task before init() fills the inherited
 * widgets from it. The done button and the back key both build a throwaway Task from the widgets
 * and compare it with the loaded one, asking for confirmation only when they differ. Saving writes
 * the widget values into the loaded task, persists it, updates its table row and refreshes the
 * active-task display when the running pomodoro belongs to it.
 */
package amqo.tasktimercalendar.fragment.task.dialog;

import amqo.tasktimercalendar.PomoDoActivity;
import amqo.tasktimercalendar.PomoTimerUtils;
import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.task.TaskUtils;
import amqo.tasktimercalendar.fragment.task.TaskUtilsPersistence;
import amqo.tasktimercalendar.persistence.task.Task;
import amqo.tasktimercalendar.setup.SetupUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TaskEditDialogActivity extends TaskDialogActivity
{
	
	/**
	 * Loaded in onCreate before init(), and read by every init method, so init() must not run
	 * earlier.
	 */
	private Task task;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		task = TaskUtils.getActiveTask();
		
		init();
		
		getWindow().setSoftInputMode(
				  WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	private void initGoogleCalendar()
	{
		selected = new ArrayList<String>();
		// A stored value of exactly "##" is replaced by getGoogleTask(false) and treated as having
		// no calendars selected.
		if(task.getGoogleTask(true).equals("##"))
		{
			task.setGoogleTask(task.getGoogleTask(false));
			selected_s="";
		}
		
		if(!task.getGoogleTask(true).equals(""))
		{
			selected_s = task.getGoogleTask(true);
			
			// For example "Work##Home" yields selected = [Work, Home] and a checked box.
			String[] google_calendars = selected_s.split("##");
			
			for(String s : google_calendars) selected.add(s);
			
			google_calendar_check.setChecked(true);
		}
		else
		{
			google_calendar_check.setChecked(false);
			selected_s="";
		}
		
		
		
		google_calendar_check.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	// The chooser opens only when the click leaves the box checked; unchecking keeps
		    	// the old selection until setTaskFromDialog clears selected_s.
		    	if(google_calendar_check.isChecked()) googleCalendarChoice(selected);
		    }
		});
	}
	
	private void editTask()
	{
		// Unlike the comparison in initDoneButton, this mutates the loaded task itself, so the
		// persisted and displayed row get the dialog values.
		this.setTaskFromDialog(task);
		
		TaskUtilsPersistence.updateTask(task);
		TaskUtils.editTaskRow(task);
		
		if(PomoTimerUtils.isPomodoring())
		{
			Task pomoTask = TaskUtils.getLastPomoTask(false);
			
			if(pomoTask != null)
			{
				// Only when the running pomodoro's task matches the edited one does the active
				// task info need redrawing.
				if(pomoTask.equals(task)) TaskUtils.setActiveTaskInfo(activity);
			}
		}
		
		Intent intent = new Intent(this, PomoDoActivity.class);
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		activity.startActivity(intent);
		this.finish();
	}
	
	private void init()
	{
		initDatePicker();
		initDescription();
		initPomodoroTime();
		initPriority();
		initDoneButton();
		initGoogleCalendar();
		
		this.setTitle(getResources().getString(R.string.edit_task_title));
	}
	
	private void initDoneButton()
	{
		done_button.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	Task modified = new Task();
					modified = setTaskFromDialog(modified);
	            	
	            	if(!task.equals(modified))
	            		showConfirmDialog();
	            	else
	            	{
						Intent intent = new Intent(TaskEditDialogActivity.this, PomoDoActivity.class);
						
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						activity.startActivity(intent);
	            		
	            		finish();
	            	}
			}
		});
	}
	
	private void initDatePicker()
	{   
		Date date = task.getNormalDate();
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		// Calendar.MONTH is zero-based, which is the same convention updateDate expects.
		date_picker.updateDate(cal.get(cal.YEAR),cal.get(cal.MONTH),cal.get(cal.DAY_OF_MONTH));
		
		// Google-backed tasks keep their date; only other tasks may change it here.
		if(task.isGoogleTask())
		{  
			date_picker.setEnabled(false);
		}   
	}   
		
	private void initDescription()
	{
		description.setText(task.getDescription());
		if(task.isGoogleTask())
		{
			description.setEnabled(false);
		}
	}
	
	private void initPomodoroTime()
	{
		pomodoro_number.setText(
				   Integer.valueOf(task.getTimeTotal()).toString());
	}
	
	private void initPriority()
	{
		switch(task.getPriority())
		{
			case Task.LOW:
				low_priority.setChecked(true);
				break;
			case Task.NORMAL:
				normal_priority.setChecked(true);
				break;
			case Task.HIGH:
				high_priority.setChecked(true);
				break;
		}
	}
	
	/**
	 * Returns the same instance it was given after overwriting its fields. It also reassigns the
	 * shared selected_s field.
	 */
	private Task setTaskFromDialog(Task task)
	{
		String date = normalizeDate();
		Date normal_date = getNormalDate();
		String description_text = description.getText().toString();
		// Defaults to NORMAL unless the low or high radio button is checked.
		int priority = Task.NORMAL;
		if(low_priority.isChecked()) priority = Task.LOW;
		else if(high_priority.isChecked()) priority = Task.HIGH;
		TextView pomodoro = (TextView) findViewById(R.id.task_time_value);
		// Integer.parseInt throws NumberFormatException if the counter text is not an integer.
		int time = Integer.parseInt(pomodoro.getText().toString());
		
		task.setDescription(description_text);
		task.setDate(date,normal_date);
		task.setTimeTotal(time);
		task.setPriority(priority);
		
		if(task.isGoogleTask())
		{
			// For a Google task, the stored value starts with getGoogleTask(false), followed by
			// "@@@" and the selected calendars when the box is checked.
			String google_calendar = task.getGoogleTask(false);
			
			if(google_calendar_check.isChecked())
				selected_s = google_calendar + "@@@" + selected_s;
			else
				selected_s = google_calendar;
		}
		else if(!google_calendar_check.isChecked()) selected_s="";
		
		task.setGoogleTask(selected_s);
		
		return task;
	}
	
	private void showConfirmDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getResources().getString(R.string.confirm_change))
			    .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			            	   // A modified task is saved only if it has a description; otherwise
			            	   // the user is told and the dialog stays open.
			            	   if(hasDescription()) editTask();
			      				else showNoDescriptionDialog();
			               }
			           })
			    .setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int which) {
			                  dialog.cancel();
			                  // Declining discards the edits and closes the activity without
			                  // restarting PomoDoActivity.
			                  finish();
			               }
			           });
			    
			    AlertDialog alert = builder.create();
			    alert.show();
	}
	
	@Override
	public void onBackPressed() {
        
            Task modified = new Task();
			modified = setTaskFromDialog(modified);
        	
        	if(!task.equals(modified))
        		showConfirmDialog();
        	else
        	{
				Intent intent = new Intent(this, PomoDoActivity.class);
				
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				activity.startActivity(intent);
        		
        		finish();
        	}
    }
	
	private void flagScreen(boolean on)
	{
		if(on)
		{
			getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
		{
			getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// The screen is kept on only when the lock-screen setting is 1 and a pomodoro or break is
		// running; otherwise the flag is cleared on every resume.
		boolean acquire = SetupUtils.getLockScreen() == 1;
		boolean running = PomoTimerUtils.isBreaking(true) || PomoTimerUtils.isPomodoring();
		
		flagScreen(acquire && running);
    }
}
