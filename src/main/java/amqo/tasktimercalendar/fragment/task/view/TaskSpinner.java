/*
 * Shows a task's description as a spinner whose drop-down is a read-only detail sheet. The sheet
 * holds an action row to complete or reactivate the task, the task's time, its calendar names, the
 * total dedicated minutes and one row per pomodoro with its interruption counts. TaskView first
 * calls initSpinner in partial mode, which builds only the prompt row, then calls it again in full
 * mode on the first touch. The drop-down rows are all disabled; instead, a click listener on the
 * action row opens a confirmation dialog whose accept button updates, persists and refreshes the
 * task.
 */
package amqo.tasktimercalendar.fragment.task.view;

import amqo.tasktimercalendar.PomoTimerUtils;
import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.calendar.CalendarUtils;
import amqo.tasktimercalendar.fragment.task.TaskAdapter;
import amqo.tasktimercalendar.fragment.task.TaskUtils;
import amqo.tasktimercalendar.fragment.task.TaskUtilsPersistence;
import amqo.tasktimercalendar.fragment.task.TaskUtilsVersion;
import amqo.tasktimercalendar.persistence.calendar.Interruption;
import amqo.tasktimercalendar.persistence.calendar.Pomodoro;
import amqo.tasktimercalendar.persistence.task.Task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class TaskSpinner extends Spinner {
	
	/**
	 * Set only by a full (non-partial) init. Once it is true, later initSpinner calls just refresh
	 * the fields, so the list built by the first full init is kept.
	 */
	private boolean spinner_loaded = false;
	private Task task;
	private TaskView task_view;
	private TaskAdapter task_adapter;
	private View spinner_container;
	private View spinner_google;

	public TaskSpinner(Context context) {
		super(context);
	}

	public TaskSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public TaskSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Re-reads the task, the adapter and the two optional views from the TaskView on every call.
	 * In partial mode the list holds only the prompt and spinner_loaded stays false, so the next
	 * full call rebuilds the list.
	 */
	void initSpinner(TaskView _task_view, TaskAdapter _task_adapter, boolean partial) {
		task_view = _task_view;
		task = _task_view.getTask();
		task_adapter = _task_adapter;
		spinner_google = task_view.findViewById(R.id.task_combo_google);
		spinner_container = task_view.findViewById(R.id.task_combo_container);
		
		if (!spinner_loaded) {
			final String prompt = task.getDescription();
			setPrompt(prompt);
			
			// Either layout may lack the calendar badge, hence the null checks. When present, it
			// is shown only for calendar tasks and toasts the calendar's name when clicked.
			if (!task.isGoogleTask() && spinner_google != null){
				spinner_google.setVisibility(View.GONE);
				spinner_google.setOnClickListener(null);
			}
			else {
				if (spinner_google != null){
					spinner_google.setVisibility(View.VISIBLE);
					spinner_google.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast toast = Toast.makeText(getContext(), getContext().getResources().getString(R.string.google_calendar_toast) + " " +
									task.getGoogleTask(false), Toast.LENGTH_SHORT);
							toast.show();
						}
					});
				}
			}
			
			final ArrayList<String> datos = new ArrayList<String>();
			datos.add(prompt);
			
			// Row 1 is the complete/reactivate action unless the adapter's filter equals 2. In
			// that case no action row is added, and the next detail row moves up to position 1.
			if (!partial) {
				if (task.isDone() && task_adapter.getTasksFilter() != 2) {
					String reactivate = getResources().getString(R.string.reactivate);
					String task_word = getResources().getString(R.string.task);
					datos.add(reactivate + " " + task_word);
				} 
				else if (task_adapter.getTasksFilter() != 2) {
					String complete = getResources().getString(R.string.do_complete);
					String task_word = getResources().getString(R.string.task);
					datos.add(complete + " " + task_word);
				}
				
				// Detail rows are indented by five spaces only on big screens. The time row is
				// added only on small screens, where TaskView has no separate times column.
				String spaces = "";
				if (TaskUtilsVersion.isBigScreen()) {
					spaces = "     ";
				}
								
				if (!TaskUtilsVersion.isBigScreen()) {
					datos.add(spaces + task.getTimeString(getContext()));
				}
				
				if (task.isGoogleTask()) {
					datos.add(spaces + getContext().getResources().getString(R.string.google_calendar_toast));
					datos.add(spaces + "   ·" + task.getGoogleTask(false));
				}
				
				// Sync calendars arrive as one string joined by "##". It is refreshed through
				// updateSyncCalendars and re-read before use, and empty pieces are skipped, so
				// "A##B" yields a heading row, then "   ·A" and "   ·B".
				String sync_string = task.getGoogleTask(true);
				if (!(sync_string == null || sync_string.equals(""))) {
					task.updateSyncCalendars();
					sync_string = task.getGoogleTask(true);
					if (!(sync_string == null || sync_string.equals("")) ) {
						datos.add(spaces + getContext().getResources().getString(R.string.google_calendar_sync_spinner) + ":");
						String [] sync_calendars = sync_string.split("##");
						for (String sync : sync_calendars) {
							if (sync != null && !sync.equals("")) {
								datos.add(spaces + "   ·" + sync);
							}
						}
					}				
				}
				
				// Sums the durations of all of the task's pomodoros, so two of 25 give 50 in the
				// total row. A sum of 0 adds no per-pomodoro rows.
				int total_time = 0;
				List<Pomodoro> pomodoros = CalendarUtils.getTaskPomodoros(task);
				for (Pomodoro pomodoro : pomodoros) {
					total_time += pomodoro.getDuration();
				}
				datos.add(spaces + getResources().getString(R.string.time_total_dedicated) + " " + total_time + " " +getResources().getString(R.string.minutes));
				
				if (total_time > 0) {
					datos.add("");
					for (Pomodoro pomodoro : pomodoros) {
						datos.add(pomodoro.getPomodoroDescription(task_view, task));
						List<Interruption> interruptions = CalendarUtils.getPomodoroInterruptions(pomodoro);
						// Each pomodoro row is followed by at most two count rows. Other
						// interruption types are ignored and a zero count adds no row, so 2
						// internal and 0 external give a single internal line.
						int internal = 0, external = 0;
						for (Interruption interruption : interruptions) {
							if (interruption.getType() == Interruption.INTERNAL)
								internal++;
							else if (interruption.getType() == Interruption.EXTERNAL)
								external++;
						}
						String internal_s = getResources().getString(R.string.internal_interrupts);
						String external_s = getResources().getString(R.string.external_interrupts);
						if (internal > 0)
							datos.add("     " + internal + " " + internal_s);
						if (external > 0)
							datos.add("     " + external + " " + external_s);
					}
				}
			}
			
			// Both backgrounds are cast to GradientDrawable, so the layouts must supply that
			// drawable type. Small screens tint them with the priority colour; big screens paint
			// the container white.
			if (!TaskUtilsVersion.isBigScreen()) {
				GradientDrawable background = (GradientDrawable) getBackground();
				background.setColor(task.getPriorityColor(getResources()));
				
				if (spinner_container != null) {
					GradientDrawable background_container = (GradientDrawable) spinner_container.getBackground();
					background_container.setColor(task.getPriorityColor(getResources()));
				}
			} 
			else {
				if (spinner_container != null) {
					GradientDrawable background_container = (GradientDrawable) spinner_container.getBackground();
					background_container.setColor(getResources().getColor(R.color.color_white));
				}
			}

			// Every row reports disabled, so nothing can be selected and the closed spinner keeps
			// showing the prompt. The only interaction is the listener set on the action row's
			// TextView.
			ArrayAdapter<String> adaptador = new ArrayAdapter<String>(getContext(), R.layout.task_spinner_view, datos) {
				@Override
				public boolean isEnabled(int position) {
					return false;
				}
				@Override
				public boolean areAllItemsEnabled() {
					return false;
				}
				
				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
				    View v = convertView;
				    if (v == null) {
				        LayoutInflater vi;
				        vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				        v = vi.inflate(R.layout.task_spinner_view, null);
				    }

				    TextView tv = (TextView) v.findViewById(R.id.spinner_text);
				    // Only the action row at position 1 reacts, so a recycled row drops its listener
				    tv.setOnClickListener(null);
				    String text = datos.get(position);
				    final String completed = getResources().getString(R.string.completed);
				    final String uncompleted = getResources().getString(R.string.uncompleted);
				    String interrupted = getResources().getString(R.string.interrupted);	
				    
				    // In partial mode only row 0 gets its text, because the list holds nothing
				    // else then.
				    if (!partial){
				    	tv.setText(text);
				    }
				    
				    if (position == 0){
				    	if (partial){
				    		tv.setText(text);
				    	}
				    	tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.info, 0, 0, 0);
				    	if (!TaskUtilsVersion.isBigScreen()) {
				    		tv.setBackgroundColor(task.getPriorityColor(getResources()));
				    	}
				    	tv.setTextColor(Color.BLACK);
				    	tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				    }
				    else if (position == 1 && !partial){
				    	if (task.isDone() && task_adapter.getTasksFilter() != 2) {
				    		tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.recycle, 0, 0, 0);
				    		tv.setBackgroundColor(task.getPriorityColor(getResources()));
				    		tv.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									showConfirmRecycleDialog(view.getRootView());
								}
							});
				    		tv.setTextColor(Color.BLACK);
				    		tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				    	}
						else if (task_adapter.getTasksFilter() != 2) {				    		
				    		tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.done, 0, 0, 0);
				    		tv.setBackgroundColor(task.getPriorityColor(getResources()));
				    		tv.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View view) {
									// Completion is refused with a toast while a pomodoro is
									// running for this same task. Otherwise a dialog asks for
									// confirmation first.
									if (PomoTimerUtils.isPomodoring() && task.equals(TaskUtils.getLastPomoTask(false))) {
										Toast toast = Toast.makeText(getContext(), getContext().getResources().getString(R.string.complete_task_toast), Toast.LENGTH_SHORT);
										toast.show();
									}
									else {
										showCompleteConfirmDialog(view.getRootView(), task_view.getContext());
									}
								}
							});
				    		tv.setTextColor(Color.BLACK);
				    		tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
						}	
				    	else if (!partial) {
				    		// The status colour comes from the row text. The combined
				    		// completed-and-interrupted wording is tested before plain completed,
				    		// because it contains that word.
				    		if (text.contains(completed + ", " + interrupted)) {
				    			tv.setTextColor(Color.BLUE);
				    		}
				    		else if (text.contains(completed)) {
				    			tv.setTextColor(getResources().getColor(R.color.low_color));
				    		}
				    		else if (text.contains(uncompleted)) {
				    			tv.setTextColor(Color.RED);
				    		}
				    		else {
				    			tv.setTextColor(Color.BLACK);
				    		}
				    		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				    		tv.setBackgroundColor(Color.WHITE);
				    		tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				    	}
				    } 
				    else {
				    	if (!partial) {			    	
				    		if (text.contains(completed + ", " + interrupted)) {
				    			tv.setTextColor(Color.BLUE);
				    		}
				    		else if (text.contains(completed)) {
				    			tv.setTextColor(getResources().getColor(R.color.low_color));
				    		}
				    		else if (text.contains(uncompleted)) {
				    			tv.setTextColor(Color.RED);
				    		}
				    		else {
				    			tv.setTextColor(Color.BLACK);
				    		}
				    		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				    		tv.setBackgroundColor(Color.WHITE);
				    		tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				    	}
				    }			    
				    return v;
				}
			};
			setAdapter(adaptador);
			adaptador.notifyDataSetChanged();
			setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
		} /* if (!spinner_loaded) */
		// Only a full build is remembered, so partial calls never block the later full one.
		if (!partial) {
			spinner_loaded = true;
		}
	}
	
	/**
	 * parent is the root of the clicked row and is hidden once the task is completed. activity
	 * supplies the dialog's context and strings.
	 */
	private void showCompleteConfirmDialog(final View parent, final Context activity) {

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.info);
		builder.setTitle(activity.getResources().getString(R.string.pomodoro_complete_ask_title));
		builder.setMessage(activity.getResources().getString(R.string.pomodoro_complete_ask));
		builder.setNegativeButton(activity.getResources().getString(R.string.cancel), null);
		builder.setPositiveButton(activity.getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog_in, int which) {
				// The total is set equal to the elapsed time, and an elapsed time of 0 is first
				// raised to 1 so the total is not zero. An active task is deactivated before
				// saving.
				if (task.getTimeElapsed() == 0) {
					task.setTimeElapsed(1);
				}
				task.setTimeTotal(task.getTimeElapsed());
				if (task.isActive())
					task.setActive(false);
				TaskUtilsPersistence.updateTask(task);
				TaskUtils.editTaskRow(task);
				if (task_adapter != null)
					task_adapter.notifyChanged();
				parent.setVisibility(View.INVISIBLE);
				//close open pomos of this task
				TaskUtils.checkPomodoroActivity();
				dialog_in.cancel();
			}
		});
		final AlertDialog confirm_dialog = builder.create();
		confirm_dialog.show();
	}
	
	/**
	 * Only the Yes button reactivates the task and hides the given root view.
	 */
	private void showConfirmRecycleDialog(final View root) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		String message = getContext().getResources().getString(R.string.reactivate_selected);
		builder.setMessage(message)
		.setPositiveButton(getContext().getResources().getString(R.string.yes_reactivate), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				recoverSelectedTask(task);
				root.setVisibility(View.INVISIBLE);
				dialog.cancel();
			}
		})
		.setNegativeButton(getContext().getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		final AlertDialog confirm_dialog = builder.create();
		confirm_dialog.show();
	}
	
	/**
	 * Relies on task_adapter having been set by initSpinner, since it is used without a null
	 * check.
	 */
	private void recoverSelectedTask(Task task){
		task.recycleTask();
		TaskUtilsPersistence.updateTask(task);
		task_adapter.notifyChanged();
	}
}
