package amqo.tasktimercalendar;

import amqo.tasktimercalendar.fragment.calendar.CalendarUtils;
import amqo.tasktimercalendar.fragment.task.TaskUtils;
import amqo.tasktimercalendar.fragment.task.TaskUtilsDialog;
import amqo.tasktimercalendar.fragment.task.TaskUtilsVersion;
import amqo.tasktimercalendar.persistence.setup.SetupPersistence;
import amqo.tasktimercalendar.setup.SetupActivity;
import amqo.tasktimercalendar.setup.SetupUtils;
import amqo.tasktimercalendar.setup.connectivity.ConnectivityUtils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

/**
 * Main screen: the pager with the timer, task list and calendar pages, the pomodoro button and the
 * progress bars. It starts PomoTimerService, which hands itself back through setTimerService.
 */
public class PomoDoActivity extends FragmentActivity 
{
	/**
	 * Set by the service through setTimerService; null until the service has started.
	 */
	public static PomoTimerService timerService = null;
	// The last created activity; the service and the static calls work on it.
	private static PomoDoActivity activity = null;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		activity = this;
		
		// The fragments read the setup, so it is loaded before the layout.
		SetupPersistence.setPreferences(this);
		SetupUtils.initSetup(this);
		// The free app, as the setup screen also says
		SetupUtils.setPaidApp(false);
		TaskUtilsVersion.initTaskUtilsVersion(this);
		
		setContentView(R.layout.activity_main);
		
		pager = (ViewPager) findViewById(R.id.central_pager);
		// The listener is added after setCurrentItem, so restoring the saved page neither writes
		// it back nor refreshes the calendar.
		pager.setAdapter(new PomoPagerAdapter(getSupportFragmentManager()));
		// The page shown last, as initSetup loaded it
		pager.setCurrentItem(SetupUtils.getFragment());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Kept in the setup, where getFragment reads it on the next create.
				SetupUtils.setFragment(position);
				// The calendar reloads its days when it is the shown page (fragment 2).
				if (position == 2)
					CalendarUtils.refreshCalendar();
			}
		});
		
		findViewById(R.id.pomodoro_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// During a pomodoro the button stops it; otherwise (standby or a break) it starts one.
				if (PomoTimerUtils.isPomodoring())
					TaskUtilsDialog.showConfirmFinishPomodoro(timerService);
				else
				{
					if (SetupUtils.isDisableConnectivity())
						ConnectivityUtils.switchConnections(PomoDoActivity.this, false);
					// A new pomodoro counts only its own interruptions
					CalendarUtils.resetInterruptions();
					timerService.startWorkTimer(PomoDoActivity.this);
				}
			}
		});
		
		findViewById(R.id.setup_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(PomoDoActivity.this, SetupActivity.class));
			}
		});
		
		findViewById(R.id.calendar_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Page 2 is the calendar; onPageSelected refreshes it.
				pager.setCurrentItem(2);
			}
		});
		
		// Once running, the service calls setTimerService; until then timerService is null.
		startService(new Intent(this, PomoTimerService.class));
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		PomoTimerUtils.setVisible(true);
		SetupUtils.getState().doResumeActivity(this);
	}
	
	@Override
	protected void onPause() 
	{
		// The end-of-timer dialogs wait for the next resume while the screen is not shown.
		PomoTimerUtils.setVisible(false);
		super.onPause();
	}
	
	/**
	 * The service hands itself over and is bound to the last created activity.
	 */
	public static void setTimerService(PomoTimerService service)
	{
		timerService = service;
		timerService.setActivity(activity);
	}
	
	/**
	 * Static, so it works on the last created activity, which must already exist.
	 */
	public static void setPomoButtonText(String text)
	{
		Button pomodoro = (Button) activity.findViewById(R.id.pomodoro_button);
		pomodoro.setText(text);
	}
	
	public void setPomodoroButtonText(int text_id)
	{
		setPomoButtonText(getResourceString(text_id));
	}
	
	public String getResourceString(int id)
	{
		return getResources().getString(id);
	}
	
	/**
	 * Posts the service notification (id 10, the one PomoNotificationTask updates). While a timer
	 * runs or waits it is the service's ongoing foreground notification; finished (a timer ended)
	 * leaves a plain notice the user can clear.
	 */
	public static void startNotification(String text, int icon, boolean finished)
	{
		// Before the service has started there is nothing to post on.
		if (timerService == null)
			return;
		
		// Same action and category the launcher uses, so a tap opens the app as the launcher
		// would.
		Intent intent = new Intent(timerService, PomoDoActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Request code 0 and no flags: every call gets back a matching PendingIntent for the same
		// intent.
		PendingIntent pending_intent = PendingIntent.getActivity(timerService, 0, intent, 0);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(timerService)
			.setSmallIcon(icon)
			.setContentTitle(timerService.getResources().getString(R.string.app_name))
			.setContentText(text)
			.setContentIntent(pending_intent);
		
		if (finished)
		{
			builder.setAutoCancel(true);
			// Leaving the foreground with true removes the ongoing notification; the finished one
			// is then posted under the same id 10.
			timerService.stopForeground(true);
			NotificationManager manager = (NotificationManager) timerService.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(10, builder.build());
		}
		else
		{
			builder.setOngoing(true);
			// Calling again with id 10 replaces the shown notification and keeps the service in
			// the foreground.
			timerService.startForeground(10, builder.build());
		}
	}
	
	/**
	 * Stops the running pomodoro's timer after the stop dialog and puts the screen in standby. The
	 * dialog has already stored the pomodoro and set the state.
	 */
	public void finishPomodoro()
	{
		// The timer stops before the ticker is released; a tick after the release would create a
		// new player.
		timerService.finishActiveTimer();
		MediaTicker.finishMediaTicker();
		// A stopped pomodoro restarts the count towards the long break, if so set up
		if (SetupUtils.isResetPomodoroNumber())
			SetupPersistence.setValue(R.string.last_num_pomodoros, 0);
		hideProgressBars();
		setPomodoroButtonText(R.string.start_button_text);
		PomoTimerUtils.setProgressText(getResourceString(R.string.standby_short_msg), false);
		// Not finished: standby keeps an ongoing notification and the service in the foreground.
		startNotification(getResourceString(R.string.standby_msg), R.drawable.pomodoro_calendar, false);
		wakeUnlock();
	}
	
	public void hideProgressBars()
	{
		PomoAnimatedLayout progress_layout = (PomoAnimatedLayout) findViewById(R.id.progress_layout);
		progress_layout.hide();
	}
	
	// With show, the bars and the task of the running timer are shown again (on resume).
	public void resetProcessInfo(boolean show)
	{
		if (show)
		{
			PomoAnimatedLayout progress_layout = (PomoAnimatedLayout) findViewById(R.id.progress_layout);
			// No fade: the bars are only restored as they were.
			progress_layout.show(false);
			TaskUtils.setActiveTaskInfo(this);
		}
		else
			hideProgressBars();
	}
	
	/**
	 * Both do nothing before the service has handed itself over.
	 */
	public void wakeLock()
	{
		if (timerService != null)
			timerService.wakeLock();
	}
	
	public void wakeUnlock()
	{
		if (timerService != null)
			timerService.wakeUnlock();
	}
}
