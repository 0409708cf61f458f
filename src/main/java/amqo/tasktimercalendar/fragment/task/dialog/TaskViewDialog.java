/*
 * Shows a task read-only in an AlertDialog, built when setTask is called. onCreateDialog hands
 * back that prebuilt dialog, so setTask must run before the fragment asks for it. init_view
 * inflates the shared task layout, hides controls that only make sense for editing, then fills
 * each widget from the task and disables it.
 */
package amqo.tasktimercalendar.fragment.task.dialog;

import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.task.TaskUtilsVersion;
import amqo.tasktimercalendar.google.calendar.GoogleCalendarUtils;
import amqo.tasktimercalendar.persistence.task.Task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("NewApi")
public class TaskViewDialog extends TaskDialog
{
	
	private Task task;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Returns the dialog created in init_view; it is null if setTask was never called.
		return this.dialog;
	}
	
	public void setTask(Activity activity, Task task)
	{
		this.task = task;
		this.activity = activity;
		
		// init_view also calls dialog.show() itself.
		init_view();
	}
	
	private void init_view()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		dialog_view = activity.getLayoutInflater().inflate(R.layout.task_dialog, null);
		builder.setView(dialog_view);
		
		builder.setTitle(R.string.view_task_title)
		.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		dialog = builder.create();
    	
    	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    	dialog.setCanceledOnTouchOutside(true);
    	
    	// Called after dialog_view and dialog are assigned, and before the init methods below read
    	// the inherited widgets.
    	super.init();
    	
    	if (!TaskUtilsVersion.isMobileVersion() || TaskUtilsVersion.isHoneyCombVersion())
		{
    		// The calendar view is hidden when TaskUtilsVersion reports a non-mobile or HoneyComb
    		// version.
    		date_picker.setCalendarViewShown(false);
		}
    	
    	if(!TaskUtilsVersion.isBigScreen())
    	{
    		// On screens that are not big, the done-button container and the optional ad container
    		// are removed, leaving OK as the only way to close.
    		View done_button_container = dialog_view.findViewById(R.id.task_dialog_button_container);
			done_button_container.setVisibility(View.GONE);
			
			View adViewContainer = dialog_view.findViewById(R.id.adView_container);
			
			// The ad container may be absent from the inflated layout, hence the null check.
			if(adViewContainer != null)
				adViewContainer.setVisibility(View.GONE);
    	}
		
    	initDatePicker();
		initDescription();
		initPomodoroTime();
		initPriority();
		initGoogleCalendar();
		
		dialog.show();
	}
	
	private void initGoogleCalendar()
	{
		String[] calendars = GoogleCalendarUtils.getCalendarNames(activity);
		
		// The calendar section is shown only if at least one usable calendar name exists; null, an
		// empty array, or a single null or empty name hides the checkbox.
		if(!(calendars == null || calendars.length == 0 || (calendars.length == 1 &&
				 (calendars[0] == null || calendars[0].equals("")))))
		{
			selected = new ArrayList<String>();
			
			if(task.getGoogleTask(true).equals("##"))
			{
				// Here the "##" marker is cleared to an empty string, so the task shows no
				// calendars.
				task.setGoogleTask("");
				selected_s="";
			}
			
			if(!task.getGoogleTask(true).equals(""))
			{
				selected_s = task.getGoogleTask(true);
				
				String[] google_calendars = selected_s.split("##");
				
				for(String s : google_calendars) selected.add(s);
				
				google_calendar_check.setChecked(true);
			}
			else
			{
				google_calendar_check.setChecked(false);
				selected_s="";
			}
			
			// Checked state reflects the stored calendars but cannot be toggled in this view.
			google_calendar_check.setEnabled(false);
		}
		else google_calendar_check.setVisibility(View.GONE);
		
		View google_calendar_check_question = dialog_view.findViewById(R.id.google_calendar_check_question);
		// The explanatory question is hidden whether or not calendars exist.
		google_calendar_check_question.setVisibility(View.GONE);
	}
	
	private void initDatePicker()
	{   
		Date date = task.getNormalDate();
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
		date_picker.updateDate(cal.get(cal.YEAR),cal.get(cal.MONTH),cal.get(cal.DAY_OF_MONTH));
		
		date_picker.setEnabled(false);
	}   
		
	private void initDescription()
	{
		description.setText(task.getDescription());
		description.setEnabled(false);
	}
	
	@Override
	protected void minusPomodoro() {}
	@Override
	protected void plusPomodoro() {}
	
	private void initPomodoroTime()
	{
		pomodoro_minus.setVisibility(View.GONE);
		pomodoro_plus.setVisibility(View.GONE);
		pomodoro_label.setVisibility(View.GONE);
		
		// Shows the formatted time from getTimeString rather than the raw total used by the edit
		// screen.
		pomodoro_number.setText(task.getTimeString(activity));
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
		
		low_priority.setEnabled(false);
		normal_priority.setEnabled(false);
		high_priority.setEnabled(false);
	}
}
