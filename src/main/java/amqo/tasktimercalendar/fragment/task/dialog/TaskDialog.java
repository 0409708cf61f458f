/*
 * Base dialog for a task on big screens. A subclass inflates task_dialog into dialog_view, builds
 * the dialog and sets the activity, then calls init, which finds the fields and wires the pomodoro
 * count, the done button and the calendar sync box. The helpers check the description, read the
 * picked date at midnight and copy every field into a Task; googleCalendarChoice keeps the chosen
 * calendars both as a list and as one joined string.
 */
package amqo.tasktimercalendar.fragment.task.dialog;

import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.google.calendar.GoogleCalendarUtils;
import amqo.tasktimercalendar.persistence.task.Task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Task dialog of big screens (layout task_dialog in dialog_view): the subclass inflates the view
 * and builds the dialog, then init() looks up the same fields as TaskDialogActivity.
 */
public class TaskDialog extends DialogFragment
{
	/**
	 * init and the helpers read these three, so the subclass sets them before calling init;
	 * TaskCreateDialog does so in show.
	 */
	protected Activity activity;
	protected Dialog dialog;
	protected View dialog_view;
	
	protected View done_button;
	protected DatePicker date_picker;
	protected EditText description;
	protected View pomodoro_minus;
	protected View pomodoro_plus;
	protected View pomodoro_label;
	protected TextView pomodoro_number;
	protected RadioButton low_priority;
	protected RadioButton normal_priority;
	protected RadioButton high_priority;
	protected CheckBox google_calendar_check;
	
	// Calendarios elegidos, y los mismos unidos por "##"
	protected ArrayList<String> selected = new ArrayList<String>();
	/**
	 * Each chosen name followed by "##", as in "Work##Home##"; empty when none is chosen.
	 */
	protected String selected_s = "";
	
	protected void init()
	{
		done_button = dialog_view.findViewById(R.id.task_dialog_button);
		date_picker = (DatePicker) dialog_view.findViewById(R.id.task_date_picker);
		description = (EditText) dialog_view.findViewById(R.id.task_description_edit);
		pomodoro_minus = dialog_view.findViewById(R.id.pomodoro_minus);
		pomodoro_plus = dialog_view.findViewById(R.id.pomodoro_plus);
		pomodoro_label = dialog_view.findViewById(R.id.pomodoro_label);
		pomodoro_number = (TextView) dialog_view.findViewById(R.id.task_time_value);
		low_priority = (RadioButton) dialog_view.findViewById(R.id.low_category);
		normal_priority = (RadioButton) dialog_view.findViewById(R.id.normal_category);
		high_priority = (RadioButton) dialog_view.findViewById(R.id.high_category);
		google_calendar_check = (CheckBox) dialog_view.findViewById(R.id.google_calendar_check);
		
		pomodoro_minus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				minusPomodoro();
			}
		});
		pomodoro_plus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				plusPomodoro();
			}
		});
		// Crear y editar lo cambian; en la vista solo cierra
		done_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		google_calendar_check.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(google_calendar_check.isChecked()) googleCalendarChoice(selected);
			}
		});
	}
	
	/*
	 * Al menos un pomodoro
	 */
	protected void minusPomodoro()
	{
		// 2 becomes 1, while 1 stays 1.
		int number = Integer.parseInt(pomodoro_number.getText().toString());
		if(number > 1)
			pomodoro_number.setText(Integer.valueOf(number - 1).toString());
	}
	
	protected void plusPomodoro()
	{
		int number = Integer.parseInt(pomodoro_number.getText().toString());
		// No upper limit on the count.
		pomodoro_number.setText(Integer.valueOf(number + 1).toString());
	}
	
	/*
	 * Fecha del selector a las 00:00:00
	 */
	protected Date getNormalDate()
	{
		Calendar cal = Calendar.getInstance();
		// DatePicker's month is zero-based like Calendar's, so it passes straight through.
		cal.set(date_picker.getYear(), date_picker.getMonth(), date_picker.getDayOfMonth(), 0, 0, 0);
		return cal.getTime();
	}
	
	protected boolean hasDescription()
	{
		// Trimmed, so a description of only spaces counts as missing.
		return description.getText().toString().trim().length() > 0;
	}
	
	protected void showNoDescriptionDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// A null listener: OK just closes the alert.
		builder.setMessage(activity.getResources().getString(R.string.alert_no_description))
			.setPositiveButton(activity.getResources().getString(R.string.ok), null);
		builder.create().show();
	}
	
	/*
	 * Copia los campos del diálogo en la tarea; la de un calendario importado guarda su calendario
	 * delante de "@@@" y los sincronizados detrás, como en TaskEditDialogActivity
	 */
	protected Task setTaskFromDialog(Task task)
	{
		int priority = Task.NORMAL;
		if(low_priority.isChecked()) priority = Task.LOW;
		else if(high_priority.isChecked()) priority = Task.HIGH;
		task.setDescription(description.getText().toString());
		// Stores the date both as text, day / month / year, and as the Date itself.
		task.setDate(DateFormat.format("dd / MM / yyyy", getNormalDate()).toString(), getNormalDate());
		task.setTimeTotal(Integer.parseInt(pomodoro_number.getText().toString()));
		task.setPriority(priority);
		String google = google_calendar_check.isChecked() ? selected_s : "";
		// A task that is already a Google task keeps what getGoogleTask(false) gives in front;
		// chosen sync calendars follow after "@@@". With "A" kept and "B##" chosen the result is
		// "A@@@B##"; with none chosen, just "A".
		if(task.isGoogleTask())
			google = task.getGoogleTask(false) + (google.equals("") ? "" : "@@@" + google);
		task.setGoogleTask(google);
		return task;
	}
	
	/*
	 * Elección de los calendarios a sincronizar; sin ninguno elegido se desmarca la sincronización
	 */
	protected void googleCalendarChoice(final ArrayList<String> selected)
	{
		final String[] calendars = GoogleCalendarUtils.getCalendarNames(activity);
		final boolean[] checked = new boolean[calendars.length];
		// Boxes start from the earlier choice, so reopening the dialog shows it.
		for(int i = 0; i < calendars.length; i++) checked[i] = selected.contains(calendars[i]);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getResources().getString(R.string.alert_google_calendar_sync))
			.setMultiChoiceItems(calendars, checked, new DialogInterface.OnMultiChoiceClickListener() {
				public void onClick(DialogInterface dialog, int which, boolean is_checked) {
					// Only the local array changes while ticking; selected is untouched until OK,
					// so cancel keeps the earlier choice.
					checked[which] = is_checked;
				}
			})
			.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// OK rebuilds the list and the joined string from scratch out of the ticked
					// boxes.
					selected.clear();
					selected_s = "";
					for(int i = 0; i < calendars.length; i++) {
						if(checked[i]) {
							selected.add(calendars[i]);
							selected_s += calendars[i] + "##";
						}
					}
					// With nothing ticked, sync is switched off again and a short message says
					// why.
					if(selected.isEmpty()) {
						Toast.makeText(activity, activity.getResources().getString(R.string.alert_no_calendar), Toast.LENGTH_SHORT).show();
						google_calendar_check.setChecked(false);
					}
				}
			})
			.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Cancel before any choice was made unchecks the box that was ticked to open
					// this dialog.
					if(selected_s.equals("")) google_calendar_check.setChecked(false);
				}
			});
		builder.create().show();
	}
}
