/*
 * Robolectric tests that launch the whole app: the pager and its buttons, a pomodoro running down
 * to a stored record, breaks and long breaks, interruptions, early stops, and the tick and end
 * signals chosen in setup. Time moves only through idle, which advances the main looper's clock.
 * Frames are paused so drawing cannot move the clock. Most steps let 20 ms pass so a pending
 * layout releases queued messages. Alerts are read as the latest dialog shown, so each step checks
 * the one it just caused.
 */
package amqo.tasktimercalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amqo.tasktimercalendar.fragment.calendar.CalendarUtils;
import amqo.tasktimercalendar.fragment.task.TaskUtils;
import amqo.tasktimercalendar.fragment.task.TaskUtilsPersistence;
import amqo.tasktimercalendar.fragment.task.dialog.TaskCreateDialogActivity;
import amqo.tasktimercalendar.persistence.calendar.Interruption;
import amqo.tasktimercalendar.persistence.calendar.Pomodoro;
import amqo.tasktimercalendar.persistence.setup.SetupPersistence;
import amqo.tasktimercalendar.persistence.task.Task;
import amqo.tasktimercalendar.setup.SetupActivity;
import amqo.tasktimercalendar.setup.SetupUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The main screen, the pomodoro timer and its sounds, run from the app's
 * start with a task added and chosen in the task list.
 */
@RunWith(RobolectricTestRunner.class)
public class PomodoroTimerTest extends AppTestBase {

	/**
	 * Without this reset, the notification loop would keep running into the next test.
	 */
	@After
	public void endNotificationLoop() {
		// PomoNotificationTask loops while its hash is the registered one
		PomoTimerUtils.setNotification(0);
	}

	/**
	 * Starts the app with frames drawn only as the test moves the clock: running on their own, the
	 * animations would move it, and the timer with it.
	 */
	protected void startApp() {
		// Must come before start so that even the first frames wait for the test's clock.
		ShadowChoreographer.setPaused(true);
		start();
		// Lets the startup messages, including the service's, run before the first assertion.
		idle(Duration.ofMillis(100));
	}

	/**
	 * Adds a task through the app (the phone's new task screen), presses its radio in the list and
	 * turns to the timer page.
	 */
	protected Task startWithTask() {
		startApp();
		click(R.id.add_task_button);
		// The add button starts the create screen by intent; the test builds that activity itself
		// from the intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Activity create = Robolectric.buildActivity(TaskCreateDialogActivity.class, intent).setup().get();
		((EditText) create.findViewById(R.id.task_description_edit)).setText("Write report");
		create.findViewById(R.id.task_dialog_button).performClick();
		// Gives the list time to show the new row before it is clicked.
		idle(Duration.ofMillis(100));
		ListView list = (ListView) activity.findViewById(R.id.list_view_id);
		list.getChildAt(0).findViewById(R.id.task_radio).performClick();
		((ViewPager) activity.findViewById(R.id.central_pager)).setCurrentItem(0);
		idle(Duration.ofMillis(100));
		return TaskUtils.getActiveTask();
	}

	protected void idle(Duration time) {
		// Runs every main-looper message that falls due within the span, moving the clock by
		// exactly that much.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	// A frame is let through: a pending layout holds the main looper's messages back until it runs
	protected void click(int id) {
		activity.findViewById(id).performClick();
		idle(Duration.ofMillis(20));
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static AlertDialog latestAlert() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	protected void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle(Duration.ofMillis(20));
	}

	protected Notification notification() {
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the notification posted under id 10, the id these checks rely on.
		return shadowOf(manager).getNotification(10);
	}

	protected static String notificationText(Notification notification) {
		CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
		// A notification without text reads as "" rather than null, so contains can be called on
		// it.
		return text == null ? "" : text.toString();
	}

	protected int progress(int id) {
		return ((PomoProgress) activity.findViewById(id)).getProgress();
	}

	@Test
	public void startShowsPagesButtonsAndBarsAndHandsThemToTheService() {
		startApp();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.central_pager);
		// Three pages, opening on the middle one.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Start", text(R.id.pomodoro_button));
		assertEquals("Ready", text(R.id.task_progress_text));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_layout).getVisibility());
		// The service got the activity's bars
		assertTrue(PomoDoActivity.timerService.progress_work == activity.findViewById(R.id.progress_work));
		assertTrue(PomoDoActivity.timerService.progress_break_gain == activity.findViewById(R.id.progress_break_gain));

		click(R.id.calendar_button);
		assertEquals(2, pager.getCurrentItem());
		// The shown page is saved, which the restart at the end of this test relies on.
		assertEquals(2, SetupPersistence.getValue(R.string.last_fragment, -1));
		assertNotNull(activity.findViewById(R.id.gridview));

		click(R.id.setup_button);
		Intent setup = shadowOf(activity).getNextStartedActivity();
		assertEquals(SetupActivity.class.getName(), setup.getComponent().getClassName());

		// The app opens again on the page shown last
		stop();
		// stop destroyed the activity and released the helpers, so this is a fresh launch reading
		// the saved page.
		startApp();
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.central_pager)).getCurrentItem());
	}

	@Test
	public void pomodoroRunsDownIsStoredAndItsBreakEndsWithDialog() throws Exception {
		Task task = startWithTask();
		assertEquals("Write report", task.getDescription());

		click(R.id.pomodoro_button);
		// State codes seen in these tests: 0 idle, 1 pomodoro running, 2 break, 5 accumulated
		// break.
		assertEquals(1, SetupUtils.getStateCode());
		assertEquals("Stop", text(R.id.pomodoro_button));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_layout).getVisibility());
		assertEquals("Write report", text(R.id.text_info));

		// Ticks come each second from the first frame (a few ms after the press)
		idle(Duration.ofMillis(59500));
		assertEquals("24:00", text(R.id.task_progress_text));
		// 59 of 1500 seconds; the break gained fills alike
		assertEquals(39, progress(R.id.progress_work));
		assertEquals(39, progress(R.id.progress_break_gain));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.interruption_container).getVisibility());
		// The notification task posts the work bar's progress once a second of real time; the
		// clock moves 5 ms a step (the next tick is 500 ms away), so that frames let it through
		Notification posted = null;
		// Waits at most 100 rounds of 100 ms of real time, about 10 seconds, for the posted text
		// to catch up.
		for (int i = 0; i < 100 && (posted == null || !notificationText(posted).contains("24:00")); i++) {
			Thread.sleep(100);
			idle(Duration.ofMillis(5));
			posted = notification();
		}
		assertEquals("Pomodoro: Time remaining 24:00", notificationText(posted));
		assertEquals(39, posted.extras.getInt(Notification.EXTRA_PROGRESS));
		assertEquals(1000, posted.extras.getInt(Notification.EXTRA_PROGRESS_MAX));

		// Added to the 59.5 s already passed, this runs well past the 25-minute pomodoro.
		idle(Duration.ofMinutes(25));
		List<Pomodoro> stored = CalendarUtils.getTaskPomodoros(task);
		assertEquals(1, stored.size());
		assertTrue(stored.get(0).isCompleted());
		assertFalse(stored.get(0).isInterrupted());
		assertEquals(25, stored.get(0).getDuration());
		// Only a completed pomodoro raises the task's elapsed count.
		assertEquals(1, TaskUtilsPersistence.getTaskById(task.getId()).getTimeElapsed());
		assertEquals("Pomodoro completed", notificationText(notification()));
		assertEquals("Start", text(R.id.pomodoro_button));

		AlertDialog ask = latestAlert();
		assertEquals("Pomodoro done. Start the break?", message(ask));
		// Accepting starts the short break.
		press(ask, AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, SetupUtils.getStateCode());
		idle(Duration.ofMinutes(2));
		// About 120 of 300 seconds
		assertEquals(400, progress(R.id.progress_break), 5);

		// 2 + 3 = 5 minutes, the whole break.
		idle(Duration.ofMinutes(3));
		AlertDialog over = latestAlert();
		assertEquals("Break over", message(over));
		assertEquals("Break over", notificationText(notification()));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_layout).getVisibility());
		press(over, AlertDialog.BUTTON_POSITIVE);
		assertFalse(over.isShowing());
		assertEquals(0, SetupUtils.getStateCode());
		// coming back to the screen shows no second "Break over"
		controller.pause().resume();
		idle(Duration.ofMillis(20));
		assertEquals(over, latestAlert());
	}

	@Test
	public void interruptionsAreCountedAndStoredWithThePomodoro() {
		Task task = startWithTask();
		click(R.id.pomodoro_button);
		// Interruptions can only be pressed while the pomodoro runs.
		idle(Duration.ofSeconds(5));
		click(R.id.button_interruption_internal);
		click(R.id.button_interruption_internal);
		click(R.id.button_interruption_external);
		assertEquals("2", text(R.id.interruption_internal_label));
		assertEquals("1", text(R.id.interruption_external_label));

		idle(Duration.ofMinutes(25));
		List<Pomodoro> stored = CalendarUtils.getTaskPomodoros(task);
		assertEquals(1, stored.size());
		List<Interruption> interruptions = CalendarUtils.getPomodoroInterruptions(stored.get(0));
		// Two internal and one external, each stored as its own row.
		assertEquals(3, interruptions.size());
		int internal = 0;
		for (Interruption interruption : interruptions)
			if (interruption.getType() == Interruption.INTERNAL)
				internal++;
		assertEquals(2, internal);
		// The counters are cleared for the next pomodoro
		assertEquals("0", text(R.id.interruption_internal_label));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.interruption_container).getVisibility());
	}

	/** Presses stop during the pomodoro and accepts the dialog with the given choices. */
	protected void stopPomodoro(boolean count, boolean break_down) {
		// Pressing the main button during a pomodoro asks before stopping.
		click(R.id.pomodoro_button);
		AlertDialog confirm = latestAlert();
		assertEquals("Stop the running pomodoro?", message(confirm));
		((RadioButton) confirm.findViewById(count ? R.id.add_pomodoro : R.id.no_add_pomodoro)).setChecked(true);
		((CheckBox) confirm.findViewById(R.id.check_break_down)).setChecked(break_down);
		press(confirm, AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void stoppingEarlyAsksCountsOrNotAndTakesTheAccumulatedBreak() {
		Task task = startWithTask();

		// Cancel keeps the pomodoro running
		click(R.id.pomodoro_button);
		// About five minutes in, which the stored duration of 5 below reflects.
		idle(Duration.ofMillis(299500));
		click(R.id.pomodoro_button);
		press(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, SetupUtils.getStateCode());

		// Not counted: stored as interrupted and uncompleted, the task's count stays, and the count
		// towards the long break restarts
		SetupPersistence.setValue(R.string.last_num_pomodoros, 2);
		stopPomodoro(false, false);
		assertEquals(0, SetupUtils.getStateCode());
		assertEquals(0, SetupPersistence.getValue(R.string.last_num_pomodoros, -1));
		assertEquals("Start", text(R.id.pomodoro_button));
		assertEquals("Ready", text(R.id.task_progress_text));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_layout).getVisibility());
		assertEquals("Ready for a pomodoro", notificationText(notification()));
		List<Pomodoro> stored = CalendarUtils.getTaskPomodoros(task);
		assertEquals(1, stored.size());
		assertTrue(stored.get(0).isInterrupted());
		assertFalse(stored.get(0).isCompleted());
		assertEquals(5, stored.get(0).getDuration());
		assertEquals(0, TaskUtilsPersistence.getTaskById(task.getId()).getTimeElapsed());
		// The stopped timer no longer runs
		idle(Duration.ofMinutes(30));
		assertEquals(1, CalendarUtils.getTaskPomodoros(task).size());

		// Counted after 10 minutes, with the accumulated break: 5 * 10/25 = 2 minutes
		click(R.id.pomodoro_button);
		// About ten minutes in, which gives the 2-minute accumulated break.
		idle(Duration.ofMillis(599500));
		stopPomodoro(true, true);
		stored = CalendarUtils.getTaskPomodoros(task);
		assertEquals(2, stored.size());
		assertTrue(stored.get(1).isCompleted());
		assertEquals(1, TaskUtilsPersistence.getTaskById(task.getId()).getTimeElapsed());
		assertEquals(5, SetupUtils.getStateCode());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_layout).getVisibility());
		// At 100 s the 120-second break is still running; by 130 s it has ended.
		idle(Duration.ofSeconds(100));
		assertEquals(5, SetupUtils.getStateCode());
		idle(Duration.ofSeconds(30));
		assertEquals("Accumulated break over", message(latestAlert()));
		assertEquals(0, SetupUtils.getStateCode());
	}

	/** Opens setup from the main screen, as its button does. */
	protected SetupActivity openSetup() {
		click(R.id.setup_button);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(SetupActivity.class, intent).setup().get();
	}

	protected void pickEndSignal(SetupActivity setup, int item) {
		setup.findViewById(R.id.pomodoro_notification).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle(Duration.ofMillis(20));
	}

	// Media players made since the last pomodoro began
	protected final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();

	/** Runs a pomodoro to its end and declines the break. */
	protected void runPomodoro() {
		// Counts then cover only this pomodoro.
		players.clear();
		click(R.id.pomodoro_button);
		idle(Duration.ofMinutes(25));
		// Declining the break returns the timer to idle for the next run.
		press(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
	}

	protected int playersOf(DataSource source) {
		int count = 0;
		for (ShadowMediaPlayer player : players)
			if (source.equals(player.getDataSource()))
				count++;
		return count;
	}

	@Test
	public void ticksAtTheChosenVolumeAndSignalsTheEndAsSet() throws Exception {
		// Records the shadow of every player the app creates from here on.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		DataSource tick = DataSource.toDataSource("android.resource://amqo.tasktimercalendar/" + R.raw.tick);
		// Gives the tick sound a 10-second length and no preparation delay, so it can play at
		// once.
		ShadowMediaPlayer.addMediaInfo(tick, new ShadowMediaPlayer.MediaInfo(10000, 0));
		startWithTask();
		// Registered after start because building this source needs the activity and the sound
		// chosen in setup.
		DataSource end_sound = DataSource.toDataSource(activity, SetupUtils.getNotificationSoundUri(), null);
		ShadowMediaPlayer.addMediaInfo(end_sound, new ShadowMediaPlayer.MediaInfo(10000, 0));
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

		// Ticks on at 40 %, nothing at the end
		SetupActivity setup = openSetup();
		setup.findViewById(R.id.text_tick).performClick();
		setup.findViewById(R.id.pomodoro_tick_volume).performClick();
		AlertDialog volume = latestAlert();
		((SeekBar) volume.findViewById(R.id.pomodoro_seekbar)).setProgress(40);
		press(volume, AlertDialog.BUTTON_POSITIVE);
		// Item 0 is the "nothing" end signal.
		pickEndSignal(setup, 0);

		players.clear();
		click(R.id.pomodoro_button);
		idle(Duration.ofSeconds(2));
		// Each tick plays on its own thread: wait until its player plays
		ShadowMediaPlayer ticker = null;
		// Waits up to about 10 seconds of real time for the tick's thread to start its player.
		for (int i = 0; i < 100 && (ticker == null || !ticker.isReallyPlaying()); i++) {
			Thread.sleep(100);
			for (ShadowMediaPlayer player : players)
				if (tick.equals(player.getDataSource()))
					ticker = player;
		}
		// Exactly one tick player over 2 seconds of pomodoro.
		assertEquals(1, playersOf(tick));
		assertEquals(0.4f, ticker.getLeftVolume(), 0.001f);
		assertTrue(ticker.isReallyPlaying());
		idle(Duration.ofMinutes(25));
		press(latestAlert(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, playersOf(end_sound));
		assertFalse(shadowOf(vibrator).isVibrating());

		// Item 2 vibrates instead of playing a sound.
		pickEndSignal(setup, 2);
		runPomodoro();
		assertEquals(0, playersOf(end_sound));
		assertTrue(shadowOf(vibrator).isVibrating());
		// One vibration of 1000 ms.
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());

		// Item 1 plays the end sound.
		pickEndSignal(setup, 1);
		runPomodoro();
		assertEquals(1, playersOf(end_sound));
		for (ShadowMediaPlayer player : players)
			if (end_sound.equals(player.getDataSource())) {
				assertTrue(player.isReallyPlaying());
				// The end sound uses the notification stream.
				assertEquals(AudioManager.STREAM_NOTIFICATION, player.getTheAudioStreamType());
			}
	}

	@Test
	public void stopWithoutTaskAsksNothingAndStoresNothing() {
		// No task is created, so the timer runs with nothing to record against.
		startApp();
		click(R.id.pomodoro_button);
		idle(Duration.ofMinutes(1));
		assertEquals(1, SetupUtils.getStateCode());
		// No task: no interruptions to press
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.interruption_container).getVisibility());
		click(R.id.pomodoro_button);
		// Stopping without a task stops at once: no alert has been shown in this whole test.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, SetupUtils.getStateCode());
		assertEquals("Start", text(R.id.pomodoro_button));
		// No pomodoro row exists for today.
		assertEquals(0, CalendarUtils.getPomodoros(new Date(), new Date()).size());
	}

	@Test
	public void longBreakComesEveryNPomodorosAndCountUpShowsElapsedTime() {
		Task task = startWithTask();
		SetupActivity setup = openSetup();
		setup.findViewById(R.id.long_break_pomodoros).performClick();
		AlertDialog pomodoros = latestAlert();
		((SeekBar) pomodoros.findViewById(R.id.pomodoro_seekbar)).setProgress(2);
		press(pomodoros, AlertDialog.BUTTON_POSITIVE);
		setup.findViewById(R.id.pomodoro_direction).performClick();
		// Item 1 makes the timer count up, which shows as " 0:59" below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		click(R.id.pomodoro_button);
		idle(Duration.ofMillis(59500));
		assertEquals(" 0:59", text(R.id.task_progress_text));
		idle(Duration.ofMinutes(25));
		assertEquals("Pomodoro done. Start the break?", message(latestAlert()));
		press(latestAlert(), AlertDialog.BUTTON_NEGATIVE);

		click(R.id.pomodoro_button);
		// 26 minutes leaves room for the 25-minute pomodoro to finish.
		idle(Duration.ofMinutes(26));
		assertEquals("Pomodoro done. Start the long break?", message(latestAlert()));
		press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
		// 15 minutes, not 5
		idle(Duration.ofMinutes(14));
		assertEquals(2, SetupUtils.getStateCode());
		idle(Duration.ofMinutes(2));
		assertEquals("Break over", message(latestAlert()));
		// Both pomodoros are stored, one before each break.
		assertEquals(2, CalendarUtils.getTaskPomodoros(task).size());
	}
}
