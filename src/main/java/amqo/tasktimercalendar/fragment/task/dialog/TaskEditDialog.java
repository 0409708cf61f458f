/*
 * Edit dialog for an existing task on big screens. setTask builds the AlertDialog around the
 * task_dialog layout, calls super.init(), fills the views from the task and shows the dialog;
 * onCreateDialog only returns that dialog, so setTask has to come first. Done fills a fresh Task
 * from the form and compares it with the original; only a difference opens the confirmation. Its
 * OK writes the form into the same task, persists it, redraws its row and, if the running pomodoro
 * belongs to it, refreshes the active task info.
 */
package amqo.tasktimercalendar.fragment.task.dialog;

import amqo.tasktimercalendar.PomoTimerUtils;
import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.task.TaskUtils;
import amqo.tasktimercalendar.fragment.task.TaskUtilsPersistence;
import amqo.tasktimercalendar.persistence.task.Task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import java.util.Calendar;

/**
 * Edit dialog of big screens for the active task: unchanged fields close it, changed ones ask to
 * save them.
 */
public class TaskEditDialog extends TaskDialog
{
	/**
	 * The task being edited; confirming overwrites this same object.
	 */
	private Task task;
	
	/**
	 * Returns null if setTask has not run yet.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// El diálogo se crea en setTask
		return this.dialog;
	}
	
	public void setTask(Activity activity, Task task)
	{
		this.activity = activity;
		this.task = task;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		dialog_view = activity.getLayoutInflater().inflate(R.layout.task_dialog, null);
		builder.setView(dialog_view);
		builder.setTitle(R.string.edit_task_title);
		dialog = builder.create();
		
		// The view fields used below are read only after this call.
		super.init();
		
		Calendar cal = Calendar.getInstance();
		// Goes through a Calendar to split the stored date into the year, month and day that
		// updateDate takes.
		cal.setTime(task.getNormalDate());
		date_picker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		description.setText(task.getDescription());
		// Fecha y descripción de las tareas de calendario no se editan
		if(task.isGoogleTask()) {
			date_picker.setEnabled(false);
			description.setEnabled(false);
		}
		pomodoro_number.setText(Integer.valueOf(task.getTimeTotal()).toString());
		// Priority is used as an index: 0 is low, 1 normal, 2 high; any other value throws
		// ArrayIndexOutOfBoundsException.
		new RadioButton[] {low_priority, normal_priority, high_priority}[task.getPriority()].setChecked(true);
		selected_s = task.getGoogleTask(true);
		// "Home##Work##" yields "Home" and "Work"; the empty pieces left by the separators are
		// skipped.
		for(String s : selected_s.split("##")) if(!s.equals("")) selected.add(s);
		google_calendar_check.setChecked(!selected_s.equals(""));
		
		done_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Se compara una copia rellenada con el diálogo
				Task modified = new Task();
				// The copy takes the original's google_task, so the comparison only sees fields
				// the form can change.
				modified.setGoogleTask(TaskEditDialog.this.task.getGoogleTask());
				// An equal copy means nothing was edited, and the dialog closes without asking.
				if(TaskEditDialog.this.task.equals(setTaskFromDialog(modified))) dialog.cancel();
				else showConfirmDialog();
			}
		});
		
		dialog.show();
	}
	
	private void showConfirmDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getResources().getString(R.string.confirm_change))
			.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface confirm, int id) {
					// The description is checked only on confirmation; without one, the edit
					// dialog stays open behind the alert.
					if(hasDescription()) {
						// Writes into the original instance, so the row and the persisted task
						// show the same object.
						setTaskFromDialog(task);
						TaskUtilsPersistence.updateTask(task);
						TaskUtils.editTaskRow(task);
						// El texto del pomodoro en marcha se refresca si es esta tarea
						if(PomoTimerUtils.isPomodoring() && task.equals(TaskUtils.getLastPomoTask(false)))
							TaskUtils.setActiveTaskInfo(activity);
						// Only the edit dialog needs closing here; the confirmation alert closes
						// itself on any button.
						dialog.cancel();
					}
					else showNoDescriptionDialog();
				}
			})
			.setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface confirm, int id) {
					// Se cierra sin los cambios
					dialog.cancel();
				}
			});
		builder.create().show();
	}
}
