/*
 * Lays out one task row and connects its controls to the TaskAdapter. A radio button marks the
 * active task, a checkbox marks the task for multi-selection, and a TaskSpinner shows the
 * description and its details. The constructor picks views by screen size, so date exists only on
 * xlarge screens and times only on big ones. setTask must run before any listener fires, because
 * the listeners read task and task_adapter. Whether the radio or the checkbox is enabled decides
 * whether a click activates the task or toggles its selection.
 */
package amqo.tasktimercalendar.fragment.task.view;

import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.task.TaskAdapter;
import amqo.tasktimercalendar.fragment.task.TaskUtils;
import amqo.tasktimercalendar.fragment.task.TaskUtilsPersistence;
import amqo.tasktimercalendar.fragment.task.TaskUtilsVersion;
import amqo.tasktimercalendar.persistence.task.Task;
import amqo.tasktimercalendar.setup.SetupUtils;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Date;

public class TaskView extends LinearLayout {
	
	private Task task;
	private TaskAdapter task_adapter;
	private TaskSpinner description_spinner;
	/**
	 * Lets the anonymous listeners pass this view, since inside them this names the listener.
	 */
	private TaskView own;
	private RadioButton radio;
	private CheckBox check;
	private TextView times;
	private TextView date;

	public TaskView(Context context) {
		super(context);
		inflate(context, R.layout.task_view, this);
		own = this;
		if (!TaskUtilsVersion.isBigScreen()) {
			description_spinner = (TaskSpinner) findViewById(R.id.task_combo);
		}
		else {
			// xlarge = date + description combo + times
			// large = description combo + times
			if (TaskUtilsVersion.isXLargeScreen()) {
				date = (TextView) findViewById(R.id.date_column);
			}
			description_spinner = (TaskSpinner) findViewById(R.id.description_column);
			times = (TextView) findViewById(R.id.time_column);
		}		
		radio = (RadioButton) findViewById(R.id.task_radio);
		check = (CheckBox) findViewById(R.id.task_check);
	}
	
	public void setTask(Task task, TaskAdapter task_adapter) {
		this.task = task;
		this.task_adapter = task_adapter;
		if (!TaskUtilsVersion.isBigScreen()) {
			// The spinner is first built in partial mode, showing only the description. The first
			// touch builds the full list, and returning false lets the spinner still open.
			description_spinner.initSpinner(own, task_adapter, true);
			description_spinner.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		        	description_spinner.initSpinner(own, task_adapter, false);
		            return false;
		        }
		    });
		}
		else {
			if (TaskUtilsVersion.isXLargeScreen()) {
				// The date is formatted with the setup's pattern. Clicks on the date and times
				// columns go through the same activate listener as the radio.
				String date_format = SetupUtils.getDateFormat();
				Date date_d = task.getNormalDate();
				String date_s = DateFormat.format(date_format, date_d).toString();
				date.setText(date_s);
				date.setOnClickListener(getActivateListener());
				date.setTextColor(task.getPriorityColor(getContext().getResources()));
			}
			description_spinner.initSpinner(own, task_adapter, true);
			description_spinner.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		        	description_spinner.initSpinner(own, task_adapter, false);
		            return false;
		        }
		    });
			times.setText(task.getTimeString(getContext()));
			times.setOnClickListener(getActivateListener());
		}
		radio.setChecked(task.isActive());
		radio.setOnClickListener(getActivateListener());
		check.setOnCheckedChangeListener(getSelectionListener());
	}
	
	private OnClickListener getActivateListener() {
		return new OnClickListener() {
			@Override
			public void onClick(View view) {
				// When the radio is enabled, the task is activated; from the radio itself this
				// happens only if the click left it checked. Otherwise, in selection mode, the
				// click toggles the task in the adapter's selected list and in the checkbox.
				if (isEnabled()) {
					if (view instanceof RadioButton) {
						if (((RadioButton) view).isChecked())
							task_adapter.activateTask(own);
					} else {
						task_adapter.activateTask(own);
					}
				} else if (isEnabledSelection()) {
					if (!task_adapter.getSelectedTasks().contains(task)) {
						task_adapter.addSelected(task);
						setSelected(true);
					} else {
						task_adapter.removeSelected(task);
						setSelected(false);
					}
				}
				// Runs after either branch, so the adapter's radio states and the last active task
				// are refreshed.
				task_adapter.resetRadioList();
				TaskUtils.getLastActiveTask();
			}
		};
	}
	
	private CompoundButton.OnCheckedChangeListener getSelectionListener() {
		return new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				if (isEnabledSelection()) {
					if (checked) {
						task_adapter.addSelected(task);
					} else {
						task_adapter.removeSelected(task);
					}
				}
			}
		};
	}
	

	public void setChecked(boolean checked) {
		radio.setChecked(checked);
	}
	
	public boolean isChecked() {
		return radio.isChecked();
	}
	
	/**
	 * The enabled state lives in the radio alone. The layout is never disabled, which keeps
	 * isEnabled in step with the radio.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		radio.setEnabled(enabled);
	}
	
	public void setEnabled(boolean enabled, int visibility) {
		radio.setEnabled(enabled);
		radio.setVisibility(visibility);
	}
	
	@Override
	public boolean isEnabled() {
		return radio.isEnabled();
	}
	
	/**
	 * Entering selection mode disables the radio, which routes activate clicks to the selection
	 * branch, and registers this view with the adapter. Leaving it unregisters the view,
	 * deactivates the task and saves it.
	 */
	public void setEnabledSelection(boolean enabled) {
		check.setEnabled(enabled);
		if (enabled) {
			check.setVisibility(View.VISIBLE);
			radio.setEnabled(false);
			task_adapter.addTaskView(own);
		}
		else {
			check.setVisibility(View.GONE);
			task_adapter.removeTaskView(own);
			task.setActive(false);
			TaskUtilsPersistence.updateTask(task);
		}
	}
	
	public boolean isEnabledSelection() {
		return check.isEnabled();
	}
	
	@Override
	public void setSelected(boolean selected) {
		// Selection is stored in the checkbox, and the layout's own selected state is not used, so
		// isSelected() stays false: ListView's layout resets any row whose isSelected() differs.
		check.setChecked(selected);
	}
	
	public Task getTask() {
		return task;
	}
}
