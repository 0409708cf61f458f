/*
 * Shows a dialog where the user enters one or more comma-separated mail addresses and picks a
 * single day or a date range, then hands a plain-text Pomodoro report to a mail app through an
 * ACTION_SEND chooser. show(Activity) builds the AlertDialog, init() wires the views and restores
 * a remembered address, and the positive button is re-bound after display so bad input keeps the
 * dialog open. On accept the Pomodoros of the range are loaded into a field, the remembered
 * address is stored or cleared, and sendMail builds the subject and asks getExtraText for the
 * body. The DatePicker edits whichever of the start or end labels has its radio checked, and keeps
 * the matching Date field in step.
 */
package amqo.tasktimercalendar.setup;

import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.calendar.CalendarUtils;
import amqo.tasktimercalendar.fragment.task.TaskUtilsPersistence;
import amqo.tasktimercalendar.fragment.task.TaskUtilsVersion;
import amqo.tasktimercalendar.persistence.calendar.Interruption;
import amqo.tasktimercalendar.persistence.calendar.Pomodoro;
import amqo.tasktimercalendar.persistence.setup.SetupPersistence;
import amqo.tasktimercalendar.persistence.task.Task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A DialogFragment whose display runs through show(Activity) rather than the fragment manager; the
 * view fields below are filled by init() and its helpers, so they are usable only after
 * show(Activity) has run.
 */
@SuppressLint("NewApi") 
public class MailDialog extends DialogFragment {

	protected View dialog_view;
	protected AlertDialog dialog;
	protected Activity activity;
	protected EditText mail;
	protected CheckBox mail_check;
	protected CheckBox detail_check;
	protected DatePicker date_picker;
	protected RadioButton from_date_radio;
	protected RadioButton to_date_radio;
	protected TextView from_date;
	protected TextView to_date;
	/**
	 * Start and end of the chosen range as Dates at the start of the picked day; they are the
	 * bounds given to CalendarUtils.getPomodoros and change with the picker and the single-day
	 * checkbox.
	 */
	private Date from_date_normal;
	private Date to_date_normal;
	protected View to_date_container;
	/**
	 * Built in show from the configured date format and used only to compare and print the range
	 * in the mail subject.
	 */
	SimpleDateFormat format_date;

	/**
	 * Pomodoros of the chosen range, loaded on accept before sendMail, which reads them through
	 * getExtraText.
	 */
	private List<Pomodoro> pomodoros;
	
	@Override
	public Dialog onCreateDialog(Bundle bundle) {		
		// Returns the AlertDialog built by show(Activity), so that method must run first.
		return dialog;
	}
	
	/**
	 * Builds the dialog against the given activity and keeps the activity in a field, because init
	 * and the report builders read its resources.
	 */
	public void show(Activity activity_in) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(activity_in);
		LayoutInflater inflater = activity_in.getLayoutInflater();	
		this.activity = activity_in;
		String date_format = SetupUtils.getDateFormat();		
		format_date = new SimpleDateFormat(date_format);
        dialog_view = inflater.inflate(R.layout.mail_dialog, null);
        builder.setView(dialog_view);
		builder.setTitle(R.string.new_mail_title)	    
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       dialog.cancel();
                   }
               })
		       .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {					
						public void onClick(DialogInterface arg0, int arg1) {
							// Do nothing here because we override this button later to change the close behaviour.
						}
		           });
		// The dialog cannot be dismissed by touching outside or by the back key, so it closes only
		// through its two buttons.
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // init runs after activity and dialog_view are set, because it reads both, and before show
        // so the views are filled when first drawn.
        init();
        dialog.show();
		/*
		 * Override the positive button's click listener so the dialog stays open
		 * when the input is not valid.
		 */        
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
	    // getButton only returns the button once the dialog has been shown, hence this comes after
	    // dialog.show(); this listener replaces the default one that would dismiss the dialog.
	    button.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View view) {
				// Addresses are checked first, then whether the range has any Pomodoros; each
				// failure shows a notice and leaves this dialog open.
				if (hasValidMail()) {
					pomodoros = CalendarUtils.getPomodoros(from_date_normal, to_date_normal);
					if (pomodoros.size() > 0) {
						// The remember checkbox is read again here so the stored address matches
						// the text actually sent, not the text present when the box was ticked.
						if (mail_check.isChecked()) {
							SetupPersistence.setStringValue(R.string.last_mail, mail.getText().toString());
						} else {
							SetupPersistence.setStringValue(R.string.last_mail, "");
						}
						sendMail();
						// Closes only after sendMail has launched the chooser or shown its toast.
						dialog.cancel();
					} else {
						showNoPomodoroDialog();	
					}										
				} else {
					showNoMailDialog();
				}		            		            						
			}
		});
	}
	
	/**
	 * Builds an indented report entry for one Pomodoro: state, start time, a duration line for
	 * completed ones, and one line per kind of interruption. Hours are not padded (9 stays 9, 0
	 * becomes 00) while minutes under 10 get a leading zero (5 becomes 05), giving a time such as
	 * 9:05.
	 */
	private String getPomodoroDescription(Pomodoro pomodoro) {
		String description = "";
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis (pomodoro.getDate().getTime()); 
		boolean completed = pomodoro.isCompleted();
		boolean interrupted = pomodoro.isInterrupted();		
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		String hour_s = "";
		if (hour == 0) {
			hour_s = "00";
		} else {
			hour_s = Integer.valueOf(hour).toString();
		}		
		int minutes = cal.get(Calendar.MINUTE);
		String minutes_s = "";
		if (minutes < 10) {
			minutes_s = "0" + minutes;
		} else {
			minutes_s = Integer.valueOf(minutes).toString();
		}
		description += "     Pomodoro ";
		if (completed) {
			description += dialog_view.getContext().getResources().getString(R.string.completed);
			// The interrupted label is added only to completed Pomodoros; an uncompleted one shows
			// just the uncompleted label.
			if (interrupted) {
				description += ", " + dialog_view.getContext().getResources().getString(R.string.interrupted);
			}
		} else {
			description += dialog_view.getContext().getResources().getString(R.string.uncompleted);
		}
		description += " " + dialog_view.getContext().getResources().getString(R.string.at_time) +
				" " + hour_s + ":" + minutes_s;
		if (completed) {
			description += "\n        " + dialog_view.getContext().getResources().getString(R.string.duration) +
					" " + pomodoro.getDuration() + " " + 
					dialog_view.getContext().getResources().getString(R.string.minutes);
		}
		// Interruptions are fetched per Pomodoro and counted by kind; a kind with zero occurrences
		// adds no line.
		List<Interruption> interruptions = CalendarUtils.getPomodoroInterruptions(pomodoro);
		int internal = 0;
		int external = 0;
		for (Interruption interruption : interruptions) {
			// Type 0 is an internal interruption, anything else is external
			if (interruption.getType() == Interruption.INTERNAL) {
				internal++;
			} else {
				external++;
			}
		}
		String internal_s = 
				dialog_view.getContext().getResources().getString(R.string.internal_interrupts);
		String external_s = 
				dialog_view.getContext().getResources().getString(R.string.external_interrupts);						
		if (internal > 0) {
			description += "\n        · " + internal + " " + internal_s;
		}
		if (external > 0) {
			description += "\n        · " + external + " " + external_s;
		}
		return description;
	}	
	
	/**
	 * Addresses go to EXTRA_EMAIL as the comma-split pieces of the field.
	 */
	private void sendMail() {
		String[] mails = mail.getText().toString().split(",");		
		Intent i = new Intent(Intent.ACTION_SEND);
		// Compares the two bounds as formatted text, so the subject carries one date when they
		// print alike and a start - end pair otherwise.
		boolean same_day = format_date.format(from_date_normal).equals(format_date.format(to_date_normal));
		// The NEW_TASK flag lets the chooser start as its own task.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setType("plain/text");
		i.putExtra(Intent.EXTRA_EMAIL, mails);
		i.putExtra(Intent.EXTRA_SUBJECT, "Task Timer Calendar, " + (same_day 
				? format_date.format(from_date_normal) 
				: format_date.format(from_date_normal) + " - " + format_date.format(to_date_normal)));
		String extra_text = getExtraText();
		i.putExtra(Intent.EXTRA_TEXT, extra_text);
		// When no app can handle the intent, the ActivityNotFoundException becomes a short toast.
		try {
			activity.startActivity(Intent.createChooser(i, activity.getResources().getString(R.string.choose_email_client)));
		} catch (android.content.ActivityNotFoundException ex) {
			String msg = activity.getResources().getString(R.string.no_mail_client);
			Toast.makeText(dialog_view.getContext(), msg, Toast.LENGTH_SHORT).show();
		}		
	}
	
	/**
	 * Builds the mail body in three stages: totals over all Pomodoros, one summary per distinct
	 * task, then an optional per-Pomodoro detail section.
	 */
	private String getExtraText() {
		String extra_text = "";
		String extra_pomodoros = "";
		String extra_task = "";
		String extra_iteration = "";
		ArrayList<Task> tasks = new ArrayList<Task>();
		ArrayList<Integer> task_ids = new ArrayList<Integer>();
		int completed_duration = 0;
		int interrupted_duration = 0;
		int uncompleted_duration = 0;
		int total_task_duration = 0;
		int high_tasks_number = 0;
		int normal_tasks_number = 0;
		int low_tasks_number = 0;
		int completed_number = 0;
		int interrupted_number = 0;
		int uncompleted_number = 0;
		int internal_number = 0;
		int external_number = 0;
		int tasks_number = 0;
		int google_tasks_number = 0;
		// Each Pomodoro falls into exactly one bucket: completed and not interrupted, completed
		// and interrupted, or else uncompleted whatever its interrupted flag. Its task is added
		// once per Pomodoro, so tasks may hold repeats that the later loop skips.
		for (Pomodoro pomodoro : pomodoros) {
			List<Interruption> interruptions = CalendarUtils.getPomodoroInterruptions(pomodoro);
			for (Interruption interruption : interruptions) {
				if (interruption.getType() == Interruption.INTERNAL) {
					internal_number++;
				} else {
					external_number++;
				}
			}
			int duration = pomodoro.getDuration();
			if (pomodoro.isCompleted() && !pomodoro.isInterrupted()) {
				completed_duration += duration;
				completed_number++;
			} else if (pomodoro.isCompleted() && pomodoro.isInterrupted()) {
				interrupted_duration += duration;
				interrupted_number++;
			} else {
				uncompleted_duration += duration;
				uncompleted_number++;
			}
			int task_id = pomodoro.getTaskId();
			Task task = TaskUtilsPersistence.getTaskById(task_id);
			tasks.add(task);			
		}
		// Labels come from resources, while the interruption lines below use fixed text.
		String minutes_string = activity.getResources().getString(R.string.minutes);
		String task_string = activity.getResources().getString(R.string.task);
		String tasks_string = activity.getResources().getString(R.string.tasks);
		String date_string = activity.getResources().getString(R.string.date);
		String hour_string = activity.getResources().getString(R.string.hours);
		String total_dedicated_string = activity.getResources().getString(R.string.time_total_dedicated);
		String dedicated_string = activity.getResources().getString(R.string.time_dedicated);
		String in_string = activity.getResources().getString(R.string.in);
		String completed_plural_string = activity.getResources().getString(R.string.completed_plural);
		String interrupted_plural_string = activity.getResources().getString(R.string.interrupted_plural);
		String uncompleted_plural_string = activity.getResources().getString(R.string.uncompleted_plural);
		String stats_title = activity.getResources().getString(R.string.mail_stats_title);
		String total_number_string = activity.getResources().getString(R.string.total_number);
		String of_string = activity.getResources().getString(R.string.of);
		String from_string = activity.getResources().getString(R.string.from);
		String high_string	= activity.getResources().getString(R.string.high_priority);
		String normal_string = activity.getResources().getString(R.string.normal_priority);
		String low_string = activity.getResources().getString(R.string.low_priority);
		// Minutes are split into hours only above 60: 135 gives 2 hours and 15 minutes, while
		// exactly 60 is printed as 60 minutes with no hours part.
		int total_duration = completed_duration + interrupted_duration + uncompleted_duration;
		int total_hours = 0;
		if (total_duration > 60) {
			total_hours = total_duration / 60;
			total_duration = total_duration % 60;
		}
		extra_text += stats_title + "\n\n";
		if (total_hours > 0) {
			extra_text +=  total_dedicated_string + " " + total_hours + " " + hour_string + 
					", " + total_duration + " " + minutes_string + " " + in_string + ":\n\n";
		} else {
			extra_text += total_dedicated_string + 
					" " + total_duration + " " + minutes_string + " " + in_string + ":\n\n";
		}		
		extra_text += "     " + completed_number + " Pomodoros " + completed_plural_string + "\n";
		extra_text += "     " + dedicated_string + " " + completed_duration + 
				" " + minutes_string + "\n\n";		
		extra_text += "     " + interrupted_number + " Pomodoros " + completed_plural_string + 
				", " + interrupted_plural_string + "\n";
		extra_text += "     " + dedicated_string + " " + interrupted_duration + " " + minutes_string + "\n\n";
		extra_text += "     " + uncompleted_number + " Pomodoros " + uncompleted_plural_string + "\n";
		extra_text += "     " + dedicated_string + " " + uncompleted_duration + " " + minutes_string + "\n\n";
		extra_text += "     " + internal_number + " Interrupciones internas\n";
		extra_text += "     " + external_number + " Interrupciones externas\n\n";		
		// task_ids holds the ids already written, so each task appears once even when it owns
		// several Pomodoros; tasks come in the order of their first Pomodoro.
		for (Task task : tasks) {
			if (!task_ids.contains(task.getId())) {
				tasks_number++;				
				task_ids.add(task.getId());
				extra_task += task_string.toUpperCase() + " " + task.getDescription() + "\n";
				if (task.isGoogleTask()) {
					google_tasks_number++;
				}
				String date_format = SetupUtils.getDateFormat();	
				Date date_d = task.getNormalDate();
				String date = DateFormat.format(date_format, date_d).toString();
				extra_task += date_string + " " + date + ", ";
				// The priority value indexes the priorities array directly, so it must lie within
				// that array's bounds.
				extra_task += activity.getResources().
						getStringArray(R.array.priorities)[task.getPriority()] + "\n";
				extra_task += "Google Calendar: " + task.getGoogleTask(false) + "\n";
				// A priority other than LOW, NORMAL or HIGH is still listed but counted in none of
				// the three totals.
				switch (task.getPriority()) {					
					case Task.LOW:
						low_tasks_number++;
						break;
					case Task.NORMAL:
						normal_tasks_number++;
						break;
					case Task.HIGH:
						high_tasks_number++;
						break;
					default:						
						break;
				}
				// Scans the full Pomodoro list for this task's id, summing durations and appending
				// one description per match.
				StringBuffer buf = new StringBuffer(extra_pomodoros);
				for (Pomodoro pomodoro : pomodoros) {
					if (pomodoro.getTaskId() == task.getId()) {
						total_task_duration += pomodoro.getDuration();
						buf.append(getPomodoroDescription(pomodoro));
						buf.append("\n");
					}
				}
				buf.append("\n");
				extra_pomodoros = buf.toString();
				int total_task_hours = 0;
				// Same hour split as the overall total, applied to this task's minutes only.
				if (total_task_duration > 60) {
					total_task_hours = total_task_duration / 60;
					total_task_duration = total_task_duration % 60;
				}
				if (total_task_hours > 0) {
					extra_task +=  total_dedicated_string + " " + total_task_hours + " " + 
							hour_string + ", " + total_task_duration + " " + minutes_string + "\n\n";
				} else {
					extra_task +=  total_dedicated_string + " " + total_task_duration + " " + 
							minutes_string + "\n\n";
				}
				// The task header and its Pomodoro lines join the detail text, then the per-task
				// strings and duration are cleared so nothing carries into the next task.
				extra_iteration += extra_task + extra_pomodoros;
				extra_task = "";
				extra_pomodoros = "";
				total_task_duration = 0;
			}			
		}	
		extra_text += total_number_string + " " + of_string + " " + tasks_string + ", " + tasks_number + 
				"\n\n";
		extra_text += "     " + google_tasks_number + " " + tasks_string + 
				" " + from_string + " Google Calendar\n";
		extra_text += "     " + high_tasks_number + " " + high_string + "\n";
		extra_text += "     " + normal_tasks_number + " " + normal_string + "\n";
		extra_text += "     " + low_tasks_number + " " + low_string + "\n\n";
		// The detail section is added only for a single day with the detail box ticked;
		// isOneDaySelected may also rewrite the end bound here.
		if (isOneDaySelected() && detail_check.isChecked()) {
			extra_text += extra_iteration;
		}
		return extra_text;
	}
	
	/**
	 * Finds the views, restores the remembered address, sets both labels and both Date bounds from
	 * the picker, and wires the radios last; initDatePicker must come before the date reads
	 * because they come from the picker.
	 */
	protected void init() {
		mail = (EditText) dialog_view.findViewById(R.id.mail_edit);	
		mail_check = (CheckBox) dialog_view.findViewById(R.id.mail_edit_check);
		// Ticking stores the address only if it is already valid; unticking always clears the
		// stored one.
		mail_check.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
					CompoundButton button_view, boolean is_checked) {			
				if (is_checked && hasValidMail()) {
					SetupPersistence.setStringValue(R.string.last_mail, mail.getText().toString());
				} else if (!is_checked) {
					SetupPersistence.setStringValue(R.string.last_mail, "");
				}				
			}						
		});
		mail.setHint(activity.getResources().getString(R.string.mail_description));		
		detail_check = (CheckBox) dialog_view.findViewById(R.id.mail_detail_check);
		// This listener uses from_date_radio and to_date_container, which initDateRadio assigns
		// later in init; nothing in init toggles this box, so it only fires on user taps.
		detail_check.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(
					CompoundButton button_view, boolean is_checked) {			
				// Single-day mode puts the picker on the start, hides the end date, relabels the
				// start as "day" and copies the start date into the end.
				if (is_checked) {
					from_date_radio.setChecked(true);
					to_date_container.setVisibility(View.GONE);
					from_date_radio.setText(activity.getResources().getString(R.string.day));
					to_date.setText(from_date.getText());
					to_date_normal =  getNormalDate();
				} else {
					to_date_container.setVisibility(View.VISIBLE);
					from_date_radio.setText(activity.getResources().getString(R.string.from));
				}				
			}						
		});				
		// setChecked runs while the field is still empty, so the listener above sees no valid
		// address and leaves the stored value alone; the text is filled right after.
		String last_mail = SetupPersistence.getStringValue(R.string.last_mail, "");
		if (! last_mail.equals("")) {
			mail_check.setChecked(true);
			mail.setText(last_mail);
		}	
		initDatePicker();		 	
	    from_date = (TextView) dialog_view.findViewById(R.id.mail_from_date);
	    to_date = (TextView) dialog_view.findViewById(R.id.mail_to_date);
	    // Both bounds start on the picker's day, today, so an untouched dialog reports a single
	    // day.
	    to_date_normal = getNormalDate();	    
	    from_date_normal = getNormalDate();
	    String today_normalize = normalizeDate();
	    from_date.setText(today_normalize);
	    to_date.setText(today_normalize);
	    initDateRadio();	    
	}		

	/**
	 * Keeps the two radios exclusive by hand and moves the picker to the date in whichever label
	 * is selected.
	 */
	private void initDateRadio() {
	    from_date_radio = (RadioButton) dialog_view.findViewById(R.id.mail_from_date_radio);
	    from_date_radio.setChecked(true);
	    to_date_radio = (RadioButton) dialog_view.findViewById(R.id.mail_to_date_radio);
	    to_date_radio.setChecked(false);
	    to_date_container = dialog_view.findViewById(R.id.mail_to_container);	    
	    from_date_radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean is_checked) {
				if (is_checked) {
					to_date_radio.setChecked(false);					
					// Labels have the shape " dd / MM / yyyy" from normalizeDate; splitting on "/"
					// and trimming gives day, month and year at indices 0, 1 and 2, and the month
					// drops by one because DatePicker months start at zero.
					String[] date_data = from_date.getText().toString().trim().split("/");
					date_picker.updateDate(Integer.parseInt(date_data[2].trim()),
										   Integer.parseInt(date_data[1].trim())-1, 
										   Integer.parseInt(date_data[0].trim()));					
				}
			}
		});
	    to_date_radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton button, boolean is_checked) {
				if (is_checked) {
					from_date_radio.setChecked(false);
					String[] date_data = to_date.getText().toString().trim().split("/");
					date_picker.updateDate(Integer.parseInt(date_data[2].trim()),
										   Integer.parseInt(date_data[1].trim())-1, 
										   Integer.parseInt(date_data[0].trim()));					
				}
			}
		});
	}

	private void initDatePicker() {
		 date_picker = (DatePicker) dialog_view.findViewById(R.id.mail_date_picker);	
		 // Hides the calendar view, leaving the spinners, when TaskUtilsVersion reports a
		 // non-mobile build or the HoneyComb case.
		 if (!TaskUtilsVersion.isMobileVersion() || TaskUtilsVersion.isHoneyCombVersion()) {
				date_picker.setCalendarViewShown(false);
		 }			
		DatePicker.OnDateChangedListener change_listener = 	new DatePicker.OnDateChangedListener() {			
			@Override
			public void onDateChanged(DatePicker picker, int year, int month, int day) {
				// A picker change updates the label and Date of whichever bound's radio is
				// checked; the end container is shown again once the bounds differ, and in
				// single-day detail mode isOneDaySelected resets the end instead.
				if (from_date_radio.isChecked()) {
					from_date.setText(normalizeDate());
					from_date_normal = getNormalDate();
				} else {
					to_date.setText(normalizeDate());
					to_date_normal = getNormalDate();
				}
				if (! isOneDaySelected()) {
					to_date_container.setVisibility(View.VISIBLE);
				}
			}
		};
		Calendar today = Calendar.getInstance();
		date_picker.init(today.get(Calendar.YEAR), 
				today.get(Calendar.MONTH), 
				today.get(Calendar.DAY_OF_MONTH), 
				change_listener);		
	}
		
	/**
	 * Notice shown over the still-open mail dialog when any address is missing or invalid.
	 */
	private void showNoMailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getResources().getString(R.string.notice));
		String message = activity.getResources().getString(R.string.alert_no_mail);
		builder.setMessage(message);
		builder.setPositiveButton(activity.getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	               dialog.cancel();
	           }
	       }
		);						
       builder.create().show();		
	}
	
	/**
	 * Notice shown when the range holds no Pomodoros; nothing is stored or sent.
	 */
	private void showNoPomodoroDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getResources().getString(R.string.notice));
		String message = activity.getResources().getString(R.string.alert_no_pomodoro);
		builder.setMessage(message);
		builder.setPositiveButton(activity.getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	               dialog.cancel();
	           }
	       }
		);						
      builder.create().show();		
	}
	
	/**
	 * Splits on commas and trims each piece; a blank field or any failing piece makes the whole
	 * input invalid. A trailing comma passes because split drops trailing empty pieces, but a
	 * leading comma leaves an empty first piece that fails.
	 */
	protected boolean hasValidMail() {
		boolean has_mail = true;
		String mail_text = mail.getText().toString();
		if (mail_text == null || mail_text.trim().equals("")) {
			has_mail = false;
		} else {				
			String[] mails = mail_text.split(",");
			for (String mail : mails) {
				if (! isValidEmail(mail.trim())) {
					has_mail = false;
				}
			}
		}				
		return has_mail;
	}

	/**
	 * Uses the platform's EMAIL_ADDRESS pattern, which must match the whole string.
	 */
	private boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		}
		return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();		
	}	
	
	/**
	 * Formats the picker's date with a leading space and " / " separators; the radio listeners
	 * depend on this exact shape when they parse a label back.
	 */
	protected String normalizeDate() {
		int day = date_picker.getDayOfMonth();
		int month = date_picker.getMonth();
		int year =  date_picker.getYear();
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day, 0, 0, 0);
		return " " + DateFormat.format("dd / MM / yyyy", cal.getTime());
	}
	
	/**
	 * The picker's day at 00:00:00 in the default time zone, used as a range bound.
	 */
	protected Date getNormalDate() {
		int day = date_picker.getDayOfMonth();
		int month = date_picker.getMonth();
		int year =  date_picker.getYear();
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day, 0, 0, 0);
		return cal.getTime();
	}
		
	/**
	 * True when both bounds share year, month and day. When they differ but the detail box is
	 * visible and ticked, it copies the start label into the end, reloads the end Date from the
	 * picker and still returns true, so a caller may see the end bound change.
	 */
	protected boolean isOneDaySelected() {
		boolean on_same_day = true;
		Calendar cal_to = Calendar.getInstance();
		cal_to.setTime(to_date_normal);
		Calendar cal_from = Calendar.getInstance();
		cal_from.setTime(from_date_normal);
		if (cal_to.get(Calendar.YEAR) 			!= cal_from.get(Calendar.YEAR) ||
			cal_to.get(Calendar.MONTH) 			!= cal_from.get(Calendar.MONTH) ||
			cal_to.get(Calendar.DAY_OF_MONTH) 	!= cal_from.get(Calendar.DAY_OF_MONTH)) {
			if (detail_check.getVisibility() == View.VISIBLE && detail_check.isChecked()) {
				to_date.setText(from_date.getText().toString());
				to_date_normal =  getNormalDate();
			} else {
				on_same_day = false;
			}
		}
		return on_same_day;
	}
	
}
