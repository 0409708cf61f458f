/*
 * Phone task screen built on the task_dialog layout. onCreate binds the views, wires the minus and
 * plus buttons to the pomodoro counter, and hides the sync checkbox when the device lists no
 * calendars. The helpers read the form back: the picked day at midnight, that day as text, and
 * whether the description has text. googleCalendarChoice keeps the chosen calendars in two forms,
 * the list selected and the joined string selected_s, and unchecks the sync box when the choice
 * ends empty.
 */
package amqo.tasktimercalendar.fragment.task.dialog;

import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.google.calendar.GoogleCalendarUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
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
 * Task screen of phones (layout task_dialog): the fields of a task, the pomodoro count with its
 * minus and plus buttons, and the calendars the task is synced with.
 */
public class TaskDialogActivity extends Activity
{
	/**
	 * Set to this in onCreate; the alert dialogs are built on it, so they need onCreate to have
	 * run.
	 */
	protected Activity activity;
	
	/**
	 * Looked up in onCreate and null before it, so every helper below depends on onCreate having
	 * run first.
	 */
	protected View done_button;
	protected DatePicker date_picker;
	protected EditText description;
	protected View pomodoro_minus;
	protected View pomodoro_plus;
	protected TextView pomodoro_number;
	protected RadioButton low_priority;
	protected RadioButton normal_priority;
	protected RadioButton high_priority;
	protected CheckBox google_calendar_check;
	
	// Calendarios elegidos, y los mismos unidos por "##"
	protected ArrayList<String> selected;
	/**
	 * Starts empty, and the cancel handler of the calendar choice reads an empty string as
	 * "nothing chosen yet".
	 */
	protected String selected_s = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, which would otherwise return null.
		setContentView(R.layout.task_dialog);
		activity = this;
		
		done_button = findViewById(R.id.task_dialog_button);
		date_picker = (DatePicker) findViewById(R.id.task_date_picker);
		description = (EditText) findViewById(R.id.task_description_edit);
		pomodoro_minus = findViewById(R.id.pomodoro_minus);
		pomodoro_plus = findViewById(R.id.pomodoro_plus);
		pomodoro_number = (TextView) findViewById(R.id.task_time_value);
		low_priority = (RadioButton) findViewById(R.id.low_category);
		normal_priority = (RadioButton) findViewById(R.id.normal_category);
		high_priority = (RadioButton) findViewById(R.id.high_category);
		google_calendar_check = (CheckBox) findViewById(R.id.google_calendar_check);
		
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
		
		// Sin calendarios no hay sincronización
		String[] calendars = GoogleCalendarUtils.getCalendarNames(this);
		// getCalendarNames returns null when the provider query gives no cursor; both that and an
		// empty array hide the whole sync row.
		if(calendars == null || calendars.length == 0)
			findViewById(R.id.google_calendar_check_container).setVisibility(View.GONE);
	}
	
	/*
	 * Al menos un pomodoro
	 */
	protected void minusPomodoro()
	{
		// The count is kept only as the counter's text, so it is parsed back on each press; text
		// that is not a number would throw NumberFormatException.
		int number = Integer.parseInt(pomodoro_number.getText().toString());
		// A count of 2 becomes 1; at 1 nothing changes, so the count never drops below one.
		if(number > 1)
			pomodoro_number.setText(Integer.valueOf(number - 1).toString());
	}
	
	protected void plusPomodoro()
	{
		int number = Integer.parseInt(pomodoro_number.getText().toString());
		// No upper bound: each press adds one.
		pomodoro_number.setText(Integer.valueOf(number + 1).toString());
	}
	
	/*
	 * Fecha del selector en el formato guardado en la columna date
	 */
	protected String normalizeDate()
	{
		// A picker set to the 5th of March gives "05 / 03 / " followed by the four-digit year.
		return DateFormat.format("dd / MM / yyyy", getNormalDate()).toString();
	}
	
	/*
	 * Fecha del selector a las 00:00:00
	 */
	protected Date getNormalDate()
	{
		Calendar cal = Calendar.getInstance();
		// DatePicker months are zero-based like Calendar's, so they pass through unchanged; set
		// leaves MILLISECOND at the current instant's value.
		cal.set(date_picker.getYear(), date_picker.getMonth(), date_picker.getDayOfMonth(), 0, 0, 0);
		return cal.getTime();
	}
	
	protected boolean hasDescription()
	{
		// Because of trim, a description of only spaces counts as missing.
		return description.getText().toString().trim().length() > 0;
	}
	
	protected void showNoDescriptionDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(getResources().getString(R.string.alert_no_description))
			.setPositiveButton(getResources().getString(R.string.ok), null);
		builder.create().show();
	}
	
	/*
	 * Elección de los calendarios a sincronizar; sin ninguno elegido se desmarca la sincronización
	 */
	protected void googleCalendarChoice(final ArrayList<String> selected)
	{
		final String[] calendars = GoogleCalendarUtils.getCalendarNames(activity);
		// Ticks are pre-set from the current choice, so reopening the dialog shows the previous
		// selection.
		final boolean[] checked = new boolean[calendars.length];
		for(int i = 0; i < calendars.length; i++) checked[i] = selected.contains(calendars[i]);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(getResources().getString(R.string.alert_google_calendar_sync))
			.setMultiChoiceItems(calendars, checked, new DialogInterface.OnMultiChoiceClickListener() {
				public void onClick(DialogInterface dialog, int which, boolean is_checked) {
					// Ticks go only into this array until OK; Cancel leaves the stored choice
					// untouched.
					checked[which] = is_checked;
				}
			})
			.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// OK rebuilds both forms from scratch. Ticking "Home" and "Work" gives the
					// list [Home, Work] and the string "Home##Work##", with a trailing separator,
					// in the name order of getCalendarNames.
					selected.clear();
					selected_s = "";
					for(int i = 0; i < calendars.length; i++) {
						if(checked[i]) {
							selected.add(calendars[i]);
							selected_s += calendars[i] + "##";
						}
					}
					// An empty choice shows a toast and turns sync off, so the box is never left
					// checked with no calendar.
					if(selected.isEmpty()) {
						Toast.makeText(activity, getResources().getString(R.string.alert_no_calendar), Toast.LENGTH_SHORT).show();
						google_calendar_check.setChecked(false);
					}
				}
			})
			.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Cancel unchecks the box only if no calendar had been chosen before, so an
					// earlier choice survives.
					if(selected_s.equals("")) google_calendar_check.setChecked(false);
				}
			});
		builder.create().show();
	}
}
