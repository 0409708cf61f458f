/*
 * Exercises the task page and its dialogs through the running app: helpers start and stop it via
 * the base class, store tasks straight through TaskUtilsPersistence, then press buttons, list rows
 * and dialog buttons. After each action the main looper is idled so posted work has run before
 * anything is asserted. Results are read back by task id and by walking the live TaskAdapter, so
 * they show both what was persisted and what the current filter lists. On a phone the add and edit
 * buttons launch separate screens, opened here through next(), while the large-screen test finds
 * them as dialogs.
 */
package amqo.tasktimercalendar.fragment.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amqo.tasktimercalendar.AppTestBase;
import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.calendar.CalendarUtils;
import amqo.tasktimercalendar.fragment.task.dialog.TaskCreateDialogActivity;
import amqo.tasktimercalendar.fragment.task.dialog.TaskEditDialogActivity;
import amqo.tasktimercalendar.persistence.calendar.Pomodoro;
import amqo.tasktimercalendar.persistence.setup.SetupPersistence;
import amqo.tasktimercalendar.persistence.task.Task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract.Calendars;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The task list page (pager page 1) and the task dialogs, from the app's start; every result is
 * read back from the database.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListTest extends AppTestBase {

	/** Starts the app, stores the tasks, and starts it again so the list holds them. */
	private void startWith(Task... tasks) {
		start();
		for (Task task : tasks)
			TaskUtilsPersistence.createTask(task);
		stop();
		start();
	}

	/** A task dated today. */
	private static Task task(String description, int total, int elapsed, boolean active, String google) {
		Task task = new Task(description, null, null, total, Task.NORMAL);
		task.setDate(System.currentTimeMillis());
		// Elapsed against total decides the filters: Pending, with 1 of 3, is listed under filter
		// 0, while Done one (2 of 2) and Done two (1 of 1) appear only under filters 1 and 2.
		task.setTimeElapsed(elapsed);
		task.setActive(active);
		// A non-empty value such as "Work" makes the delete button refuse the task with the
		// calendar toast, while "" leaves it deletable.
		task.setGoogleTask(google);
		return task;
	}

	private static Task stored(Task task) {
		// Re-reads the row from the database, so assertions see persisted state rather than the
		// test's own object, and get null once the start-up clean-up has removed the row.
		return TaskUtilsPersistence.getTaskById(task.getId());
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
		// Idling runs whatever the click posted to the main thread, such as list refreshes and
		// dialogs, before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	private List<String> listed() {
		List<String> list = new ArrayList<String>();
		// The adapter is the one the page currently shows, so the descriptions follow the selected
		// filter and its order.
		TaskAdapter adapter = TaskUtils.getTaskAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			list.add(adapter.getItem(i).getDescription());
		return list;
	}

	private View row(int position) {
		// A fresh view is built for each call with no recycled view, so a click on it acts on
		// exactly that position's task.
		return TaskUtils.getTaskAdapter().getView(position, null, (ListView) view(R.id.list_view_id));
	}

	private boolean checked(int position) {
		// Because row() draws a new view, the checkbox state read here comes from the adapter's
		// selection and not from an earlier drawn row.
		return ((CheckBox) row(position).findViewById(R.id.task_check)).isChecked();
	}

	/**
	 * As the tests show, position 0 lists unfinished tasks only, 1 lists all tasks and 2 lists
	 * finished ones.
	 */
	private void filter(int position) {
		((Spinner) view(R.id.completed_task_filter)).setSelection(position);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Only AlertDialog exposes getButton; the argument is one of DialogInterface's BUTTON_
	 * constants.
	 */
	private static void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String message() {
		// The tests tell which confirmation or refusal appeared by comparing this message with the
		// app's string resources.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private String string(int id) {
		return activity.getResources().getString(id);
	}

	/** Opens the phone screen the app started. */
	private Activity next(Class<? extends Activity> type) {
		// The next started intent is taken and its target class checked, proving the button
		// launched that screen rather than showing a dialog.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building the screen from the same intent carries its extras, and setup() runs it up to
		// resumed so its views can be found and clicked.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Fills description, date 15/01/2030, 1 + 2 - 1 = 2 pomodoros and high priority. */
	private static void fill(View dialog, String description) {
		((EditText) dialog.findViewById(R.id.task_description_edit)).setText(description);
		((DatePicker) dialog.findViewById(R.id.task_date_picker)).updateDate(2030, 0, 15);
		dialog.findViewById(R.id.pomodoro_plus).performClick();
		dialog.findViewById(R.id.pomodoro_plus).performClick();
		dialog.findViewById(R.id.pomodoro_minus).performClick();
		dialog.findViewById(R.id.high_category).performClick();
	}

	private static void assertFilled(Task task) {
		// The date is compared as formatted text so the time of day does not matter; DatePicker
		// months count from 0, so updateDate(2030, 0, 15) reads back as 01.
		assertEquals("15 / 01 / 2030", DateFormat.format("dd / MM / yyyy", stored(task).getNormalDate()).toString());
		assertEquals(2, stored(task).getTimeTotal());
		assertEquals(Task.HIGH, stored(task).getPriority());
	}

	@Test
	public void addTaskOnPhoneRefusesEmptyDescription() {
		start();
		// Inserting one calendar named Work gives the calendar choice dialog a single item, picked
		// below at index 0.
		ContentValues calendar = new ContentValues();
		calendar.put(Calendars.CALENDAR_DISPLAY_NAME, "Work");
		activity.getContentResolver().insert(Calendars.CONTENT_URI, calendar);
		click(R.id.add_task_button);
		Activity create = next(TaskCreateDialogActivity.class);
		DatePicker picker = (DatePicker) create.findViewById(R.id.task_date_picker);
		Calendar today = Calendar.getInstance();
		// Both DatePicker.getMonth and Calendar.MONTH count from 0, so the two strings match when
		// the picker starts on today.
		assertEquals(today.get(Calendar.DAY_OF_MONTH) + "/" + today.get(Calendar.MONTH) + "/" + today.get(Calendar.YEAR),
				picker.getDayOfMonth() + "/" + picker.getMonth() + "/" + picker.getYear());

		// With the description still empty, saving shows the no-description alert and stores
		// nothing.
		create.findViewById(R.id.task_dialog_button).performClick();
		assertEquals(string(R.string.alert_no_description), message());
		assertEquals(0, TaskUtilsPersistence.getTaskList().size());

		fill(create.getWindow().getDecorView(), "Write report");
		// Checking the calendar box opens a choice list; picking item 0 and confirming ties the
		// task to Work, which the stored calendar value begins with.
		create.findViewById(R.id.google_calendar_check).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choice).clickOnItem(0);
		press(choice, DialogInterface.BUTTON_POSITIVE);
		create.findViewById(R.id.task_dialog_button).performClick();
		ShadowLooper.idleMainLooper();

		// After a successful save the create screen finishes itself, and the restarted list holds
		// the new task.
		assertTrue(create.isFinishing());
		List<Task> tasks = TaskUtilsPersistence.getTaskList();
		assertEquals(1, tasks.size());
		assertEquals("Write report", tasks.get(0).getDescription());
		assertFilled(tasks.get(0));
		assertEquals("Work##", tasks.get(0).getGoogleTask(true));
		assertEquals("[Write report]", listed().toString());
	}

	@Test
	@Config(qualifiers = "large")
	public void addAndEditTaskOnLargeScreen() {
		start();
		click(R.id.add_task_button);
		Dialog create = ShadowDialog.getLatestDialog();
		create.findViewById(R.id.task_dialog_button).performClick();
		assertEquals(string(R.string.alert_no_description), message());
		// The description field's root view is the dialog's own root, so fill() finds every field
		// of the large-screen dialog there.
		fill(create.findViewById(R.id.task_description_edit).getRootView(), "Plan");
		create.findViewById(R.id.task_dialog_button).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(create.isShowing());
		Task task = TaskUtilsPersistence.getTaskList().get(0);
		assertEquals("Plan", task.getDescription());
		assertFilled(task);

		// Clicking the row's radio makes that task the active one, which the edit button then acts
		// on.
		row(0).findViewById(R.id.task_radio).performClick();
		assertTrue(stored(task).isActive());
		click(R.id.edit_task_button);
		Dialog edit = ShadowDialog.getLatestDialog();
		// Saving with nothing changed closes the dialog without asking for confirmation.
		edit.findViewById(R.id.task_dialog_button).performClick();
		assertFalse(edit.isShowing());

		click(R.id.edit_task_button);
		edit = ShadowDialog.getLatestDialog();
		// One plus click takes the total from 2 to 3, so this save asks to confirm the change
		// first.
		edit.findViewById(R.id.pomodoro_plus).performClick();
		edit.findViewById(R.id.task_dialog_button).performClick();
		assertEquals(string(R.string.confirm_change), message());
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, stored(task).getTimeTotal());
		assertEquals("Plan", stored(task).getDescription());
	}

	@Test
	public void editActiveTaskOnPhone() {
		Task task = task("Read", 2, 0, true, "");
		startWith(task);
		click(R.id.edit_task_button);
		Activity edit = next(TaskEditDialogActivity.class);
		edit.findViewById(R.id.task_dialog_button).performClick();
		assertTrue(edit.isFinishing());
		// An unchanged save on the phone screen shows no alert at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		click(R.id.edit_task_button);
		edit = next(TaskEditDialogActivity.class);
		((EditText) edit.findViewById(R.id.task_description_edit)).setText("Read book");
		edit.findViewById(R.id.task_dialog_button).performClick();
		assertEquals(string(R.string.confirm_change), message());
		// Until the change is confirmed the database still holds the old description.
		assertEquals("Read", stored(task).getDescription());
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Read book", stored(task).getDescription());
		assertEquals("[Read book]", listed().toString());
	}

	@Test
	public void deleteTaskWithConfirmAndItsRefusals() {
		Task plain = task("Plain", 2, 0, true, "");
		Task imported = task("Meeting", 1, 0, false, "Work");
		startWith(plain, imported);

		// Calendar task
		row(1).findViewById(R.id.task_radio).performClick();
		click(R.id.delete_task_button);
		assertEquals(string(R.string.delete_toast_google), ShadowToast.getTextOfLatestToast());
		assertFalse(stored(imported).isDeleted());

		// Task of the running pomodoro
		row(0).findViewById(R.id.task_radio).performClick();
		// Starting a pomodoro for the active task blocks its deletion until the pomodoro button is
		// clicked again and its alert confirmed.
		click(R.id.pomodoro_button);
		click(R.id.delete_task_button);
		assertEquals(string(R.string.delete_toast), ShadowToast.getTextOfLatestToast());
		assertFalse(stored(plain).isDeleted());
		click(R.id.pomodoro_button);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

		click(R.id.delete_task_button);
		assertEquals(string(R.string.remove_selected), message());
		// Declining keeps the task; confirming only flags it deleted, so getTaskById still returns
		// the row and the list drops it.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(stored(plain).isDeleted());
		click(R.id.delete_task_button);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(stored(plain).isDeleted());
		assertEquals("[Meeting]", listed().toString());
	}

	@Test
	public void filtersSelectAllRecycleAndBulkDelete() {
		Task pending = task("Pending", 3, 1, true, "");
		Task done1 = task("Done one", 2, 2, false, "");
		Task done2 = task("Done two", 1, 1, false, "");
		startWith(pending, done1, done2);
		assertEquals("[Pending]", listed().toString());
		filter(1);
		assertEquals("[Pending, Done one, Done two]", listed().toString());
		filter(2);
		assertEquals("[Done one, Done two]", listed().toString());
		assertEquals(View.VISIBLE, view(R.id.select_all_check).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.recycle_task_button).getVisibility());
		assertEquals(View.GONE, view(R.id.edit_task_button).getVisibility());
		// The active task is not listed: it is no longer active
		assertFalse(stored(pending).isActive());

		// Recycling with no task checked only shows a toast.
		click(R.id.recycle_task_button);
		assertEquals(string(R.string.delete_toast_no_selection), ShadowToast.getTextOfLatestToast());
		// The first click checks both listed tasks and the second clears every selection.
		click(R.id.select_all_check);
		assertTrue(checked(1));
		assertEquals(2, TaskUtils.getTaskAdapter().getSelectedTasks().size());
		click(R.id.select_all_check);
		assertEquals(0, TaskUtils.getTaskAdapter().getSelectedTasks().size());

		// Recycle the first one
		row(0).findViewById(R.id.task_check).performClick();
		click(R.id.recycle_task_button);
		assertEquals(string(R.string.recycle_selected), message());
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Recycling raises the total from 2 to 3, one more than the 2 elapsed, so the task is no
		// longer finished and leaves filter 2.
		assertEquals(3, stored(done1).getTimeTotal());
		assertFalse(stored(done1).isDone());
		assertEquals("[Done two]", listed().toString());

		// Delete the rest at once: the empty filter 2 goes to filter 1
		click(R.id.select_all_check);
		click(R.id.delete_task_button);
		assertEquals(string(R.string.remove_selected_plural), message());
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(stored(done2).isDeleted());
		assertFalse(stored(done1).isDeleted());
		// With filter 2 now empty, the page switches itself to filter 1, which lists every task
		// that remains.
		assertEquals(1, ((Spinner) view(R.id.completed_task_filter)).getSelectedItemPosition());
		assertEquals("[Pending, Done one]", listed().toString());
		// Back from filter 2 the last active task is active again
		assertTrue(stored(pending).isActive());
	}

	/** Opens the row's drop-down and clicks its second line (complete or reactivate). */
	private void dropDownAction(int position) {
		View spinner = row(position).findViewById(R.id.task_combo);
		// A touch-down is sent to the row's spinner before its drop-down line is built and
		// clicked.
		spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		TextView line = (TextView) ((Spinner) spinner).getAdapter().getDropDownView(1, null, (ListView) view(R.id.list_view_id));
		line.performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void completeAndReactivateFromDropDown() {
		Task task = task("Draft", 3, 1, true, "");
		startWith(task);
		// The time line, drawn on the action line's recycled view, opens no dialog
		View combo = row(0).findViewById(R.id.task_combo);
		combo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		SpinnerAdapter lines = ((Spinner) combo).getAdapter();
		ListView list = (ListView) view(R.id.list_view_id);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		lines.getDropDownView(2, lines.getDropDownView(1, null, list), list).performClick();
		// The same dialog instance as before means the click showed no new alert.
		assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
		dropDownAction(0);
		// Completing sets the total to the 1 pomodoro elapsed, ends the task's active state and
		// hides it from filter 0, which then lists nothing.
		assertTrue(stored(task).isDone());
		assertEquals(1, stored(task).getTimeTotal());
		assertFalse(stored(task).isActive());
		assertEquals("[]", listed().toString());

		filter(1);
		dropDownAction(0);
		assertFalse(stored(task).isDone());
		// Reactivating under filter 1 raises the total from 1 to 2, so the task is unfinished
		// again and filter 0 lists it.
		assertEquals(2, stored(task).getTimeTotal());
		filter(0);
		assertEquals("[Draft]", listed().toString());
	}

	@Test
	public void historyCleanUpOnStart() {
		Task kept = task("Kept", 2, 0, false, "");
		Task gone = task("Gone", 2, 0, false, "");
		Task deleted_with_pomodoro = task("Old", 2, 0, false, "");
		gone.setDeleted(true);
		deleted_with_pomodoro.setDeleted(true);
		start();
		TaskUtilsPersistence.createTask(kept);
		TaskUtilsPersistence.createTask(gone);
		TaskUtilsPersistence.createTask(deleted_with_pomodoro);
		Calendar old = Calendar.getInstance();
		// This pomodoro is 8 days old, while the other two are dated now.
		old.add(Calendar.DAY_OF_MONTH, -8);
		CalendarUtils.createPomodoro(new Pomodoro(kept.getId(), false, true, old.getTime(), 25));
		CalendarUtils.createPomodoro(new Pomodoro(kept.getId(), false, true, new Date(), 25));
		CalendarUtils.createPomodoro(new Pomodoro(deleted_with_pomodoro.getId(), false, true, new Date(), 25));

		// No history limit: nothing is removed
		stop();
		// With no history setting stored, a restart keeps every pomodoro and the deleted task.
		start();
		assertEquals(2, CalendarUtils.getTaskPomodoros(kept).size());
		assertEquals("Gone", stored(gone).getDescription());

		// With the setting at 1, the restart drops the 8-day-old pomodoro but keeps today's. It
		// removes the deleted task that has no pomodoros, while the deleted task with today's
		// pomodoro stays.
		SetupPersistence.setValue(R.string.last_historic, 1);
		stop();
		start();
		assertEquals(1, CalendarUtils.getTaskPomodoros(kept).size());
		assertNull(stored(gone));
		assertEquals("Old", stored(deleted_with_pomodoro).getDescription());
		assertEquals("[Kept]", listed().toString());
	}
}
