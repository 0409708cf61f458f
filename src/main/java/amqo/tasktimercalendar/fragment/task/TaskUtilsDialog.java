/*
 * Builds and shows the app's dialogs: delete confirmation, donation choice, about box,
 * end-of-pomodoro confirmation, and the task create, edit and view dialogs. Most methods use one
 * Activity kept in a static field by initTaskDialogUtils, while showDonateDialog and
 * showAboutDialog take their own. A delete runs from the confirm dialog to removeSelectedTask and
 * then to deleteTask. That path takes the task out of the shared TaskUtils adapter, flags it
 * deleted through TaskUtilsPersistence, and hides controls once the list is empty.
 * showConfirmFinishPomodoro sets the app state to STDBY and records the pomodoro as chosen, then
 * either starts the service's break timer or brings PomoDoActivity back.
 */
package amqo.tasktimercalendar.fragment.task;

import amqo.tasktimercalendar.PomoDoActivity;
import amqo.tasktimercalendar.PomoTimerService;
import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.task.dialog.TaskCreateDialog;
import amqo.tasktimercalendar.fragment.task.dialog.TaskEditDialog;
import amqo.tasktimercalendar.fragment.task.dialog.TaskViewDialog;
import amqo.tasktimercalendar.persistence.setup.SetupPersistence;
import amqo.tasktimercalendar.persistence.task.Task;
import amqo.tasktimercalendar.setup.SetupUtils;
import amqo.tasktimercalendar.setup.connectivity.ConnectivityUtils;
import amqo.tasktimercalendar.state.ApplicationState;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

/*
 * TaskUtilsDialog Class
 * Management for the dialogs and remove of objects
 */
public abstract class TaskUtilsDialog {

	// Selected donate option
	private static int selected_currency = 0;

	// Activity
	private static Activity activity = null;

	/*
	 * Init Utils
	 */
	protected static void initTaskDialogUtils(Activity in_activity){
		// Every dialog method except the donate and about dialogs reads this field, so this must
		// run first; until it does, their activity.getResources() calls throw
		// NullPointerException.
		activity = in_activity;
	}

	/*
	 * Dialog for confirm the delete
	 */
	protected static void showConfirmDeleteDialog(final boolean plural){

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// plural picks both the message and the target: true acts on every selected task, false
		// only on the adapter's active task.
		builder.setMessage(plural ? activity.getResources().getString(R.string.remove_selected_plural) : activity.getResources().getString(R.string.remove_selected))
			   .setPositiveButton(activity.getResources().getString(R.string.yes_remove), new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {

					   // Remove the selected task(s)
					   if(plural){
						   // Plural
						   for(Task task : TaskUtils.task_adapter.getSelectedTasks()){
							   // Each task goes through removeSelectedTask on its own, so any
							   // Google tasks in the selection are kept and each shows its own
							   // toast.
							   removeSelectedTask(task);
						   }
						   // Check for change filter
						   if(TaskUtils.task_adapter.getTasksFilter() == 2 && TaskUtils.task_adapter.getCount() == 0){
							   // When filter 2 is showing and the removals left the adapter empty,
							   // the spinner moves to position 1 and the pomodoro activity state
							   // is checked again.
							   TaskUtils.filter_spinner.setSelection(1);
							   TaskUtils.checkPomodoroActivity();
						   }
					   }
					   else{
						   // Single
						   Task active = TaskUtils.task_adapter.getActiveTask();
						   // With no active task, confirming only closes the dialog.
						   if(active != null)
							   removeSelectedTask(active);
					   }

					   dialog.cancel();
				   }
			   })
			   .setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   dialog.cancel();
				   }
			   });
		AlertDialog alert_dialog = builder.create();
		alert_dialog.show();
	}

	/*
	 * Delete a task
	 */
	static private void removeSelectedTask(Task task){
		// Remove task
		if(!task.isGoogleTask()){
			// Remove task
			TaskUtils.task_adapter.remove(task);
			// The task leaves both adapter lists and the view is refreshed before the database row
			// is flagged in deleteTask.
			TaskUtils.task_adapter.remove_all(task);
			TaskUtils.task_adapter.notifyChanged();
			deleteTask(task);
		}
		else{
			// Google task
			Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.delete_toast_google), Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/*
	 * Mark as deleted in database
	 */
	static private void deleteTask(Task task){
		// Mark as deleted in database
		task.setDeleted(true);
		// This is a soft delete: the row stays with deleted set, getTaskList skips it, and
		// updateHistoric later removes it only once no pomodoro refers to its id.
		TaskUtilsPersistence.updateTask(task);
		// Check for empty
		if(TaskUtils.task_adapter.getCount() == 0){
			// Visibility
			if(TaskUtils.task_adapter.getTasksFilter() != 2)
				TaskUtils.button_delete.setVisibility(View.GONE);
			// On an empty list the edit button is always hidden, while the delete button and
			// pomodoro_wanted change only when the filter is not 2; the head row is hidden only on
			// xlarge screens.
			TaskUtils.button_edit.setVisibility(View.GONE);
			if(TaskUtils.task_adapter.getTasksFilter() != 2)
				TaskUtils.pomodoro_wanted.setVisibility(View.VISIBLE);
			// Head
			if(TaskUtilsVersion.isXLargeScreen())
				TaskUtils.head_row.setVisibility(View.GONE);
		}
	}

	/*
	 * Donate dialog 
	 */
	public static void showDonateDialog(final Activity activity){

		// Title and options
		final int array_id = R.array.donate_currency;
		String tittle = activity.getResources().getString(R.string.donate_tittle);
		String[] list = activity.getResources().getStringArray(array_id);

		// Set dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(tittle);
		builder.setIcon(R.drawable.paypal);
		// This is reset to match the preselected item 0, so accepting without tapping an option
		// uses 0 and not a choice left over from an earlier dialog.
		selected_currency = 0;
		builder.setSingleChoiceItems(list, 0, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// whichButton is the index of the tapped entry in the donate_currency array.
				selected_currency = whichButton;
			}
		});
		builder.setPositiveButton(activity.getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The static is read when Accept is pressed, so it holds the last option tapped.
				donate(activity, selected_currency);
			}
		});
		// The listener does nothing, because AlertDialog already dismisses itself when one of its
		// buttons is pressed.
		builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		// Show
		builder.create().show();

	}

	/*
	 * Go to donate
	 */
	private static void donate(Activity activity, int currency){

		// Link
		String url = "http://donate.example/option1";
		// Index 1 picks the second link; 0 and any other index keep the first, so a third array
		// entry at index 2 would open the first link.
		switch (currency) {
			case 0:
				url = "http://donate.example/option1";
				break;
			case 1:
				url = "http://donate.example/option2";
				break;
		}

		// Start
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(browserIntent);
	}

	/*
	 * About dialog
	 */
	public static void showAboutDialog(final Activity activity){

		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.about_dialog, null);

		// Check box layout
		final CheckBox about_check = (CheckBox) v.findViewById(R.id.about_check);
		View about_check_container = v.findViewById(R.id.about_check_container);
		// Tapping anywhere in the container row flips the box, and each flip fires the listener
		// below, so the new value is saved.
		about_check_container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(about_check.isChecked()) about_check.setChecked(false);
				else about_check.setChecked(true);
			}
		});
		// The stored flag defaults to 1, so the box starts checked on first use; it is set before
		// the listener is attached, so this initial setChecked does not write back.
		about_check.setChecked(SetupPersistence.getValue(R.string.last_about_check, 1) == 1);
		about_check.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SetupPersistence.setValue(R.string.last_about_check, isChecked ? 1 : 0);
			}
		});

		// Me
		TextView about_me = (TextView) v.findViewById(R.id.about_me_link);
		SpannableString s_me = new SpannableString(activity.getResources().getString(R.string.about_me_link));
		// Linkify turns URL text in the string into link spans; the LinkMovementMethod set after
		// it is what makes those spans respond to taps.
		Linkify.addLinks(s_me, Linkify.WEB_URLS);
		about_me.setText(s_me);
		about_me.setMovementMethod(LinkMovementMethod.getInstance());

		// Set dialog builder
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(v)
			   .setTitle(activity.getResources().getString(R.string.menu_settings))
			   .setCancelable(true)
			   .setNegativeButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   dialog.cancel();
				   }
			   });
		builder.create().show();
	}

	/*
	 * Show confirm finish pomodoro
	 */
	public static void showConfirmFinishPomodoro(final PomoTimerService service){

		// If this finds no task, the else branch ends the pomodoro at once without asking.
		final Task last_task = TaskUtils.getLastPomoTask(true);

		if(last_task != null){

			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			final View dialog_view = activity.getLayoutInflater().inflate(R.layout.confirm_finish_dialog, null);
			builder.setView(dialog_view);

			// Auto Break Down
			final CheckBox break_down_check = (CheckBox) dialog_view.findViewById(R.id.check_break_down);

			// Set dialog
			builder.setTitle(R.string.pomodoro_finish_ask_title);
			builder.setMessage(activity.getResources().getString(R.string.pomodoro_finish_ask))
				   .setPositiveButton(activity.getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {

						   // State (from Pomodoro to Finish)
						   SetupUtils.setState(ApplicationState.STDBY);
						   TaskUtils.checkPomodoroActivity();

						   // Check Pomodoro status
						   RadioButton add = (RadioButton) dialog_view.findViewById(R.id.add_pomodoro);
						   RadioButton no_add = (RadioButton) dialog_view.findViewById(R.id.no_add_pomodoro);
						   // If neither radio button is checked, completePomodoro is not called
						   // and only the state change and finishPomodoro happen.
						   if(add.isChecked())
							   TaskUtils.completePomodoro(true, true);
						   else if(no_add.isChecked())
							   TaskUtils.completePomodoro(true, false);

						   // Finish last task pomodoro
						   ((PomoDoActivity) activity).finishPomodoro();

						   // Start the Counters
						   boolean resume = false;
						   // The break timer starts only when the box is checked and a service was
						   // passed; otherwise resume stays true and PomoDoActivity is relaunched
						   // after the dialog closes.
						   if(break_down_check.isChecked() && service != null){
							   service.startBreakDownTimer();
						   }
						   else{
							   // Resume the PomoDo activity
							   resume = true;
						   }

						   // Check Forbid Connections Setup Option
						   if(SetupUtils.isDisableConnectivity()){
							   ConnectivityUtils.switchConnections(activity, true);
						   }

						   // Close the dialog
						   dialog.cancel();

						   // Resume Activity
						   if(resume){
							   Intent intent = new Intent(activity, PomoDoActivity.class);
							   // CLEAR_TOP closes any activities stacked above an existing
							   // PomoDoActivity instead of adding another copy above them.
							   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							   activity.startActivity(intent);
						   }

					   }
				   })
				   .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						   // Cancelling leaves the state and the pomodoro untouched.
						   dialog.cancel();
					   }
				   });
			AlertDialog alert_dialog = builder.create();

			alert_dialog.show();

		}
		else{
			// State (from Pomodoro to Finished)
			((PomoDoActivity) activity).finishPomodoro();
			// In this path finishPomodoro runs before the state change, the reverse of the order
			// on the accept path.
			SetupUtils.setState(ApplicationState.STDBY);
			TaskUtils.checkPomodoroActivity();
			if(SetupUtils.isDisableConnectivity()){
				ConnectivityUtils.switchConnections(activity, true);
			}
		}
	}

	/*
	 * Create add task dialog
	 */
	protected final static void createAddTaskDialog(){
		TaskCreateDialog dialog = new TaskCreateDialog();
		dialog.show(activity);
	}

	/*
	 * Create edit task dialog with active task (only one)
	 */
	protected final static void createEditTaskDialog(){

		Task task = TaskUtils.task_adapter.getActiveTask();

		// With no active task a toast explains why; when every task is done, the spinner also
		// moves to position 2 instead of opening an editor.
		if(task == null){

			// No task selected
			String text = TaskUtils.task_adapter.allTasksDone() ?
					activity.getResources().getString(R.string.toast_complete_filter) :
					activity.getResources().getString(R.string.delete_toast_no_selection);
			Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
			toast.show();
			if(TaskUtils.task_adapter.allTasksDone())
				TaskUtils.filter_spinner.setSelection(2);

		}
		else{
			TaskEditDialog dialog = new TaskEditDialog();
			dialog.setTask(activity, task);
		}
	}

	/*
	 * View task dialog
	 */
	public final static void createViewTaskDialog(Task task){
		TaskViewDialog dialog = new TaskViewDialog();
		dialog.setTask(activity, task);
	}

}
