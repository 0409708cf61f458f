package amqo.tasktimercalendar.fragment.task.dialog;

import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.task.TaskUtils;
import amqo.tasktimercalendar.fragment.task.TaskUtilsPersistence;
import amqo.tasktimercalendar.persistence.task.Task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

/**
 * New task dialog of big screens: done creates the task from the fields, or tells that it needs a
 * description.
 */
public class TaskCreateDialog extends TaskDialog
{
	/**
	 * null if show(activity) has not run yet.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// El diálogo se crea en show(activity)
		return this.dialog;
	}
	
	public void show(Activity activity)
	{
		this.activity = activity;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		dialog_view = activity.getLayoutInflater().inflate(R.layout.task_dialog, null);
		builder.setView(dialog_view);
		builder.setTitle(R.string.new_task_title);
		dialog = builder.create();
		
		// init looks the fields up in dialog_view, so the view is inflated first; it also sets its
		// own done listener, which is replaced right after.
		super.init();
		
		done_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(hasDescription()) createTask();
				else showNoDescriptionDialog();
			}
		});
		
		dialog.show();
	}
	
	private void createTask()
	{
		// A new Task takes every field from the dialog, and is stored before it is added to the
		// list.
		Task task = setTaskFromDialog(new Task());
		TaskUtilsPersistence.createTask(task);
		TaskUtils.addTaskView(task);
		dialog.cancel();
	}
}
