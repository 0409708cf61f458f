/*
 * Tests the setup screen, which opens from the main screen's setup button. Each row's choice is
 * stored in SetupPersistence, shown as text, and read back through SetupUtils after the app stops
 * and reopens. The rows that change the timer are locked while a pomodoro runs, and connectivity
 * is refused in the free app. The options menu opens the about dialog, a contact mail chooser and
 * a store page. Helpers idle the main looper after clicks so dialogs and posted work are in place
 * before checks, and restartAndOpenSetup tears down both activities so values must come from
 * storage.
 */
package amqo.tasktimercalendar.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amqo.tasktimercalendar.AppTestBase;
import amqo.tasktimercalendar.PomoTimerUtils;
import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.task.TaskUtilsPersistence;
import amqo.tasktimercalendar.persistence.setup.SetupPersistence;
import amqo.tasktimercalendar.persistence.task.Task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** Setup screen, opened from the main screen's setup button. */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest extends AppTestBase {

	/**
	 * Kept to drive setup's lifecycle: pause and resume, or a full teardown on restart.
	 */
	private ActivityController<SetupActivity> setup_controller;
	private SetupActivity setup;

	@After
	public void endNotificationLoop() {
		// PomoNotificationTask loops while its hash is the registered one
		PomoTimerUtils.setNotification(0);
	}

	// start the app, press setup and build the activity it started
	private SetupActivity openSetup() {
		// Tests that already started the app reuse its main activity.
		if (activity == null)
			start();
		activity.findViewById(R.id.setup_button).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The setup button must start SetupActivity itself.
		assertEquals(SetupActivity.class.getName(), intent.getComponent().getClassName());
		setup_controller = Robolectric.buildActivity(SetupActivity.class, intent).setup();
		setup = setup_controller.get();
		// Runs the work posted while setup was created, before any check.
		ShadowLooper.idleMainLooper();
		return setup;
	}

	// the app restarted: the main screen again, then setup
	private SetupActivity restartAndOpenSetup() {
		// Setup is torn down before the main screen so no activity outlives the restart.
		setup_controller.pause().stop().destroy();
		stop();
		// Clearing the field makes openSetup start a fresh main activity.
		activity = null;
		return openSetup();
	}

	private void click(int id) {
		setup.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String text(int id) {
		return ((TextView) setup.findViewById(id)).getText().toString();
	}

	private int stored(int id) {
		// A default of -1 tells an unset key apart from any stored choice, including 0.
		return SetupPersistence.getValue(id, -1);
	}

	private void pick(int row, int item) {
		click(row);
		// Selects the item in the list dialog that the row opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	private void slide(int row, int progress) {
		click(row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) dialog.findViewById(R.id.pomodoro_seekbar)).setProgress(progress);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	// the window builds the options menu and selects the item, as a tap does
	private void menu(int item) {
		// Builds the options menu and dispatches the item as a selection.
		setup.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void pomodoroRowsAreStoredAndReadBack() {
		openSetup();
		assertEquals("25 minutes", text(R.id.pomodoro_duration_value));
		// Rows store the list index, not minutes: duration index 5 shows 30 minutes, break index 1
		// shows 10, and long break index 3 shows 20.
		pick(R.id.pomodoro_duration_content, 5);
		pick(R.id.break_duration_content, 1);
		pick(R.id.long_break_duration, 3);
		// The long-break count is stored as the slider value itself, 6.
		slide(R.id.long_break_pomodoros, 6);
		// One click on the reset row sets its stored flag to 0.
		click(R.id.long_break_pomodoros_reset);
		// Direction index 1 shows Count up.
		pick(R.id.pomodoro_direction, 1);
		assertEquals("30 minutes", text(R.id.pomodoro_duration_value));
		assertEquals("10 minutes", text(R.id.pomodoro_break_value));
		assertEquals("20 minutes", text(R.id.pomodoro_long_break_value));
		assertEquals("6 Pomodoro", text(R.id.long_break_pomodoros_value));
		assertEquals("Count up", text(R.id.pomodoro_direction_value));
		assertEquals(5, stored(R.string.last_duration));
		assertEquals(1, stored(R.string.last_break));
		assertEquals(3, stored(R.string.last_long_break));
		assertEquals(6, stored(R.string.last_long_break_pomodoros));
		assertEquals(0, stored(R.string.last_reset_pomodoro_number));
		assertEquals(1, stored(R.string.last_direction));

		restartAndOpenSetup();
		// After the restart, SetupUtils turns the stored indices back into minutes.
		assertEquals(30, SetupUtils.getPomodoroDuration());
		assertEquals(10, SetupUtils.getBreakDuration());
		assertEquals(20, SetupUtils.getLongBreakDuration());
		assertEquals(6, SetupUtils.getLongBreakPomodoros());
		assertFalse(SetupUtils.isResetPomodoroNumber());
		assertFalse(SetupUtils.isCountDown());
		assertEquals("30 minutes", text(R.id.pomodoro_duration_value));
		assertEquals("6 Pomodoro", text(R.id.long_break_pomodoros_value));
		assertFalse(((CheckBox) setup.findViewById(R.id.long_break_pomodoros_reset_check)).isChecked());
		// a count of 0 turns long breaks off
		slide(R.id.long_break_pomodoros_value, 0);
		assertEquals("Never", text(R.id.long_break_pomodoros_value));
	}

	@Test
	public void soundAndOtherRowsAreStoredAndReadBack() {
		openSetup();
		// The tick volume row stays hidden until ticking is switched on.
		assertEquals(View.GONE, setup.findViewById(R.id.pomodoro_tick_volume_container).getVisibility());
		click(R.id.text_tick);
		assertEquals(View.VISIBLE, setup.findViewById(R.id.pomodoro_tick_volume_container).getVisibility());
		slide(R.id.pomodoro_tick_volume, 40);
		assertEquals("40 %", text(R.id.pomodoro_tick_volume_value));
		// Notification choice 2 hides the sound row, and choice 1 shows it again.
		pick(R.id.pomodoro_notification, 2);
		assertEquals(View.GONE, setup.findViewById(R.id.notification_sound_container).getVisibility());
		pick(R.id.pomodoro_notification, 1);
		assertEquals(View.VISIBLE, setup.findViewById(R.id.notification_sound_container).getVisibility());
		click(R.id.notification_sound);
		// The sound row starts the ringtone picker for a result.
		IntentForResult picker = shadowOf(setup).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		// The picker's answer is handed back as its result, and the chosen URI is stored and read
		// back after the restart.
		shadowOf(setup).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		// These three rows toggle their stored flags: status progress to 0, activity to 1 and lock
		// screen to 1.
		click(R.id.text_status_progress);
		click(R.id.pomodoro_activity);
		click(R.id.pomodoro_lock_screen);
		// Turning the lock screen option on sets the keep-screen-on flag on setup's window at
		// once.
		assertTrue((setup.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// First-day-of-week index 0 reads back as Sunday.
		pick(R.id.pomodoro_first_day_week, 0);
		slide(R.id.pomodoro_historic, 4);
		assertEquals("4 weeks", text(R.id.pomodoro_historic_value));
		// date format: switch to dashes, pick yyyy-MM-dd, accept
		click(R.id.pomodoro_date_format);
		AlertDialog formats = ShadowAlertDialog.getLatestAlertDialog();
		// The separator switch changes the listed formats to dashes, so row 2 becomes yyyy-MM-dd.
		formats.findViewById(R.id.date_separator_switch).performClick();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) formats.findViewById(R.id.date_format_list_view);
		list.performItemClick(list.getChildAt(2), 2, 2);
		formats.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("yyyy-MM-dd", text(R.id.pomodoro_date_format_value));
		// accepting with no choice keeps the row
		click(R.id.pomodoro_date_format);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting with no row chosen keeps the earlier format.
		assertEquals("yyyy-MM-dd", text(R.id.pomodoro_date_format_value));

		assertEquals(1, stored(R.string.last_click));
		assertEquals(40, stored(R.string.last_tick_volume));
		assertEquals(1, stored(R.string.last_notification));
		assertEquals(0, stored(R.string.last_status_progress));
		assertEquals(1, stored(R.string.last_activity));
		assertEquals(1, stored(R.string.last_lock_screen));
		assertEquals(0, stored(R.string.last_first_day_week));
		assertEquals(4, stored(R.string.last_historic));
		assertEquals("yyyy-MM-dd", SetupPersistence.getStringValue(R.string.last_date_format, ""));
		// not timing: the screen flag is cleared again on resume
		setup_controller.pause().resume();
		assertFalse((setup.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		restartAndOpenSetup();
		assertTrue(SetupUtils.isClickOn());
		assertEquals(40, SetupUtils.getTickVolume());
		assertEquals(1, SetupUtils.getNotification());
		assertEquals(tone, SetupUtils.getNotificationSoundUri());
		assertFalse(SetupUtils.isNotificationProgressOn());
		assertTrue(SetupUtils.isPomodoroActivity());
		assertEquals(1, SetupUtils.getLockScreen());
		assertEquals(0, SetupUtils.getFirstDayWeek());
		assertEquals(4, SetupUtils.getHistoric());
		assertEquals("yyyy-MM-dd", SetupUtils.getDateFormat());
		assertEquals("40 %", text(R.id.pomodoro_tick_volume_value));
		assertEquals("Sunday", text(R.id.pomodoro_first_day_week_value));
		assertEquals("4 weeks", text(R.id.pomodoro_historic_value));
		assertEquals("yyyy-MM-dd", text(R.id.pomodoro_date_format_value));
		// The lock screen box is restored as checked from storage.
		assertTrue(((CheckBox) setup.findViewById(R.id.checkbox_lock_screen)).isChecked());
	}

	@Test
	public void durationsAndLongBreakCountAreLockedWhileTiming() {
		start();
		// A task is stored so the main list has a row to select.
		TaskUtilsPersistence.createTask(new Task("Write report", "", new Date(), 4, Task.NORMAL));
		// every break long: the running pomodoro is followed by one
		openSetup();
		// This is set before timing starts, because the row is locked once a pomodoro runs.
		slide(R.id.long_break_pomodoros, 1);
		setup_controller.pause().stop().destroy();
		stop();
		// Restarting the main screen makes its list include the task stored after the first start.
		start();
		ListView list = (ListView) activity.findViewById(R.id.list_view_id);
		list.getChildAt(0).findViewById(R.id.task_radio).performClick();
		activity.findViewById(R.id.pomodoro_button).performClick();
		ShadowLooper.idleMainLooper();
		// State code 1 is what the app reports once the pomodoro button has started timing.
		assertEquals(1, SetupUtils.getStateCode());

		openSetup();
		// The latest dialog is kept so the check can show that no locked row opens a new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Resetting the toasts makes the count below start from zero.
		ShadowToast.reset();
		click(R.id.pomodoro_duration_content);
		assertEquals(setup.getString(R.string.duration_toast), ShadowToast.getTextOfLatestToast());
		// The break row is refused too; its toast is not checked by text but is counted.
		click(R.id.break_duration_content);
		click(R.id.long_break_pomodoros_value);
		assertEquals(setup.getString(R.string.long_break_pomodoros_toast), ShadowToast.getTextOfLatestToast());
		// three notices, no picker
		assertEquals(3, ShadowToast.shownToastCount());
		// Same object identity: no picker dialog opened after the three clicks.
		assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());
		// Nothing was stored, so the duration stays at its default of 25 minutes.
		assertEquals(-1, stored(R.string.last_duration));
		assertEquals(25, SetupUtils.getPomodoroDuration());
	}

	@Test
	public void connectivityIsRefusedInTheFreeApp() {
		start();
		// a test's own call: stored as paid with connections off
		SetupUtils.setPaidApp(true);
		// Stored directly after start, so opening setup must undo it.
		SetupUtils.setDisableConnectivity(true);
		assertTrue(SetupUtils.isDisableConnectivity());
		openSetup();
		// Opening setup in the free app clears both the paid flag and disabled connectivity.
		assertFalse(SetupUtils.isPaidApp());
		assertFalse(SetupUtils.isDisableConnectivity());
		CheckBox check = (CheckBox) setup.findViewById(R.id.checkbox_connectivity);
		assertFalse(check.isChecked());
		assertEquals(setup.getString(R.string.pomodoro_connectivity_no), text(R.id.pomodoro_connectivity));
		// Clicking the box is undone, nothing is stored and a notice is shown.
		check.performClick();
		assertFalse(check.isChecked());
		assertEquals(0, stored(R.string.last_disable_connectivity));
		assertEquals(setup.getString(R.string.connectivity_option_not_available), ShadowToast.getTextOfLatestToast());
		// Resetting the toasts means the next check sees only the row click's notice.
		ShadowToast.reset();
		// Tapping the row text is refused the same way as the box.
		click(R.id.pomodoro_connectivity);
		assertFalse(check.isChecked());
		assertEquals(setup.getString(R.string.connectivity_option_not_available), ShadowToast.getTextOfLatestToast());
		assertFalse(SetupUtils.isDisableConnectivity());
	}

	@Test
	public void menuShowsAboutMailsContactAndOpensStorePage() {
		openSetup();
		// about: its show-at-start box is stored
		menu(R.id.menu_settings);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(setup.getString(R.string.about_me_link), ((TextView) about.findViewById(R.id.about_me_link)).getText().toString());
		// Tapping the container toggles the show-at-start box, stored as 0.
		about.findViewById(R.id.about_check_container).performClick();
		assertEquals(0, stored(R.string.last_about_check));
		// contact: a mail chooser
		menu(R.id.menu_settings_contact);
		// Contact starts a mail chooser wrapping a send intent.
		Intent chooser = shadowOf(setup).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(setup.getString(R.string.menu_settings), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("contact@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// store page of the paid app
		menu(R.id.menu_settings_app_donate);
		Intent store = shadowOf(setup).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The first try targets the market scheme.
		assertEquals("market://details?id=amqo.tasktimercalendar.donate", store.getDataString());

		// no market app: the store's web page; no mail app: a notice
		shadowOf(setup.getApplication()).checkActivities(true);
		// The web page the app falls back to when no app handles the market intent.
		String page = "https://play.google.com/store/apps/details?id=amqo.tasktimercalendar.donate";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// With activity checks on, only the web page has a handler, so the market intent and the
		// mail intent find none.
		shadowOf(setup.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
		menu(R.id.menu_settings_app_donate);
		// The store item falls back to the web page.
		assertEquals(page, shadowOf(setup).getNextStartedActivity().getDataString());
		menu(R.id.menu_settings_contact);
		// With no mail client, contact shows a notice instead of starting a chooser.
		assertEquals(setup.getString(R.string.no_mail_client), ShadowToast.getTextOfLatestToast());
	}
}
