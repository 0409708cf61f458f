package amqo.tasktimercalendar.fragment.calendar;

import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.task.TaskUtilsDialog;
import amqo.tasktimercalendar.persistence.calendar.Interruption;
import amqo.tasktimercalendar.persistence.calendar.Pomodoro;
import amqo.tasktimercalendar.persistence.task.Task;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarTaskView extends LinearLayout {
	
	private Spinner spinner;
	private ImageView google;
	private View container;
	private CalendarTaskAdapter task_adapter;
	private Task task;
	private boolean initialized = false;
		
	public CalendarTaskView(Context in_context) {
		super(in_context);
		// The layout is inflated directly into this view, so the lookups below find its children.
		inflate(in_context, R.layout.calendar_task_view, this);
		spinner = (Spinner) findViewById(R.id.task_calendar_combo);
		google = (ImageView) findViewById(R.id.google_icon);
		container = findViewById(R.id.task_combo_container);
	}
	
	/**
	 * The spinner content is built on the first call and again whenever a recycled row gets
	 * another task; the click listeners read the current task field.
	 */
	public void setTask(Task in_task, CalendarTaskAdapter in_task_adapter) {
		boolean other_task = in_task != this.task;
		this.task = in_task;
		this.task_adapter = in_task_adapter;
		if (!initialized || other_task) {
			initSpinner();
			initialized = true;
		}
	}
	
	private void initSpinner() {
		// The task description is used as the spinner prompt
		String prompt = task.getDescription();
		spinner.setPrompt(prompt);
		
		// If the task is synchronized with Google Calendar, a clickable Google icon is shown
		if (task.isGoogleTask()) {
			google.setVisibility(View.VISIBLE);
			google.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Google calendar toast
					Toast toast = Toast.makeText(getContext(), getContext().getResources().getString(R.string.google_calendar_toast) + " " + task.getGoogleTask(false), Toast.LENGTH_SHORT);
					toast.show();
				}
			});
		}
		else {
			google.setVisibility(View.INVISIBLE);
			google.setOnClickListener(null);
		}
	
		// On the spinner dropdown, all the pomodoros (and the interruptions) scheduled to this day are shown
		
		// The text strings are stored in an array of strings
		ArrayList<String> datos = new ArrayList<String>();
		
		// First element is the task description
		datos.add(prompt);
	
		int adapter_month = task_adapter.getDate().get(Calendar.MONTH);
		int adapter_day = task_adapter.getDate().get(Calendar.DATE);
		
		List<Pomodoro> pomodoro_list = CalendarUtils.getTaskPomodoros(task);
	
		Calendar cal = Calendar.getInstance();
		
		// Second element is the dedicated time
		int total_minutes = 0;
		for (Pomodoro pomodoro : pomodoro_list) {
			cal.setTimeInMillis(pomodoro.getDate().getTime());
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int month = cal.get(Calendar.MONTH);
			// Only day of month and month are compared, not the year, so a pomodoro on the same
			// date in another year is also counted.
			if (day == adapter_day && month == adapter_month) {
				total_minutes = total_minutes + pomodoro.getDuration();
			}
		}
		String dedicated_s =  getContext().getResources().getString(R.string.time_dedicated);
		// Totals up to 60 are shown in minutes alone, so 60 gives "60 minutes"; 135 gives "2
		// hours, 15 minutes".
		if (total_minutes <= 60) {
			datos.add(dedicated_s + ": " + total_minutes + " " + getContext().getResources().getString(R.string.minutes));
		}
		else {
			int total_hours = total_minutes/60;
			total_minutes = total_minutes%60;
			datos.add(dedicated_s + ": " + total_hours + " " + getContext().getResources().getString(R.string.hours) +
							", " + total_minutes + " " + getContext().getResources().getString(R.string.minutes));
		}
		
		// For each scheduled pomodoro, a new element displays their date and if it is completed/interrupted
		for (Pomodoro pomodoro : pomodoro_list) {
			String s = "";
			cal.setTimeInMillis(pomodoro.getDate().getTime());
			int day = cal.get(Calendar.DAY_OF_MONTH);
			int month = cal.get(Calendar.MONTH);
			// Only the pomodoros scheduled at this day
			if (day == adapter_day && month == adapter_month) {
				boolean completed = pomodoro.isCompleted();
				boolean interrupted = pomodoro.isInterrupted();
				// For the time string completion
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				String hour_s;
				// Only hour 0 is padded to two digits; other hours keep one digit, so 9:05 shows
				// as "9:05".
				if (hour == 0) {
					hour_s = "00";
				}
				else {
					hour_s = ((Integer) hour).toString();
				}
				int minutes = cal.get(Calendar.MINUTE);
				String minutes_s;
				// Minutes are always two digits, so 5 becomes "05".
				if (minutes < 10) {
					minutes_s = "0" + minutes;
				}
				else {
					minutes_s = ((Integer) minutes).toString();
				}
				
				String completed_s = getContext().getResources().getString(R.string.completed),
				interrupted_s = getContext().getResources().getString(R.string.interrupted),
				uncompleted_s = getContext().getResources().getString(R.string.uncompleted);
				
				// The drop-down colouring later matches on the "completed, interrupted" text built
				// here, so this wording and order must stay in step with getDropDownView.
				s += "Pomodoro " + (completed ? (interrupted ? " " + completed_s + ", " + interrupted_s : " " + completed_s) : (" " + uncompleted_s)) + " " + getContext().getResources().getString(R.string.at_time) + " " + hour_s + ":" + minutes_s;
				
				s += ", " + getContext().getResources().getString(R.string.duration) + " " + pomodoro.getDuration() + " " + getContext().getResources().getString(R.string.minutes);
				datos.add(s);
				
				// Interruption elements are only added if there are interruptions
				List<Interruption> interruptions = CalendarUtils.getPomodoroInterruptions(pomodoro);
				int internal = 0;
				int external = 0;
				for (Interruption interruption : interruptions) {
					// Type 0 counts as internal and type 1 as external; any other type is counted
					// in neither.
					if (interruption.getType() == Interruption.INTERNAL) {
						internal++;
					}
					else if (interruption.getType() == Interruption.EXTERNAL) {
						external++;
					}
				}
					
				String internal_s = getResources().getString(R.string.internal_interrupts),
				external_s = getResources().getString(R.string.external_interrupts);

				// An element is available for the number of internal interruptions
				if (internal > 0) {
					datos.add("     " + internal + " " + internal_s);
				}
				// and for the number of external interruptions
				if (external > 0) {
					datos.add("     " + external + " " + external_s);
				}
				// Both can be shown for the same pomodoro
			}
		}
		// The scheduled-pomodoro message is added only when the task has no pomodoros at all; if
		// it has some but none on this day, the list holds just the prompt and dedicated time.
		if (datos.size() == 1 || pomodoro_list.size() == 0) {
			datos.add(getContext().getResources().getString(R.string.pomodoro_scheduled));
		}
		
		// And the color of the spinner goes following the task priority
		spinner.setBackgroundColor(task.getPriorityColor(getResources()));
		container.setBackgroundColor(task.getPriorityColor(getResources()));
		
		// An adapter goes in charge of showing the elements
		ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this.getContext(), android.R.layout.simple_spinner_item, datos) {

			// No element can be selected
			public boolean isEnabled(int position) {
				// Every row is disabled, so rows cannot be selected; the first row reacts only
				// through its own click listener.
				return false;
			}
			
			@Override
		    public boolean areAllItemsEnabled() {
		        return false;
		    }
			
			// Elements are coloured according to their position and state
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled across positions, so every branch below sets gravity, text
				// colour, drawable and background again to clear what an earlier position left.
				View v = convertView;
				String completed_s = getContext().getResources().getString(R.string.completed),
				interrupted_s = getContext().getResources().getString(R.string.interrupted),
				uncompleted_s = getContext().getResources().getString(R.string.uncompleted);
				
				if (v == null) {
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
							(Context.LAYOUT_INFLATER_SERVICE);
						v = inflater.inflate(R.layout.task_spinner_view, null);
				}

				TextView tv= (TextView) v.findViewById(R.id.spinner_text);
				// Only the first element opens the task view, so a recycled row drops its listener
				tv.setOnClickListener(null);

				// The first element shows an info icon and opens the task view when clicked
				if (position == 0) {
					tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					tv.setTextColor(Color.BLACK);
					tv.setText(getResources().getString(R.string.task_show));
					tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.info, 0, 0, 0);
					tv.setBackgroundColor(task.getPriorityColor(getResources()));
					// The textbox is clickable
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Open the task view
							TaskUtilsDialog.createViewTaskDialog(task);
						}
					});
				}
				// Second element shows the dedicated time with the priority color
				else if (position == 1) {
					tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					tv.setTextColor(Color.BLACK);
					tv.setText(datos.get(position));
					tv.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
					tv.setBackgroundColor(task.getPriorityColor(getResources()));
				}
				else {
					tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					// Blue for interrupted completed pomodoros
					// Low priority color for completed pomodoros
					// Red for uncompleted pomodoros
					// Black for interruptions
					// So, color depending on text
					String text = datos.get(position);
					// The combined "completed, interrupted" check has to come before the plain
					// completed check, since that text also contains the completed string.
					if (text.contains(completed_s + ", " + interrupted_s)) {
						tv.setTextColor(Color.BLUE);
					}
					else if (text.contains(completed_s)) {
						tv.setTextColor(getResources().getColor(R.color.low_color));
					}
					else if (text.contains(uncompleted_s)) {
						tv.setTextColor(Color.RED);
					}
					else {
						// Interruption count rows match none of the state strings and fall through
						// to black.
						tv.setTextColor(Color.BLACK);
					}
					tv.setText(text);
					tv.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
					tv.setBackgroundColor(Color.WHITE);
				}

				return v;

			}
		};
		
		spinner.setAdapter(adaptador);
		// Both callbacks are left empty because no row can be selected.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Nothing
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Nothing
			}
		});
	}	
}
