/*
 * Counts down in one-second steps and drives what happens on each tick and at the end. Each tick
 * plays a click when the displayed second changes, stores the remaining milliseconds through
 * PomoTimerUtils, recomputes a bar width for the screen size and hands the tick to the current
 * ApplicationState. onFinish plays the end sound, resets the service's bars and the start button,
 * and only then lets the state decide what follows. finishNotifications cancels the notification
 * task, removes the foreground notification and cancels the timer itself.
 */
package amqo.tasktimercalendar;

import amqo.tasktimercalendar.fragment.task.TaskUtilsVersion;
import amqo.tasktimercalendar.setup.SetupUtils;
import amqo.tasktimercalendar.setup.connectivity.ConnectivityUtils;
import amqo.tasktimercalendar.state.ApplicationState;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

@SuppressLint("NewApi")
public class PomoTimer extends CountDownTimer
{
	private final static int MAX_WIDTH_LARGE = 190;
	private final static int MAX_WIDTH_NORMAL = 140;
	private final static int MAX_WIDTH_SMALL = 90;
	/**
	 * Tick period in milliseconds passed to CountDownTimer.
	 */
	static private final long down_interval = 1000;
	public PomoDoActivity activity;
	private PomoNotificationTask notification_task;
	private int last_seconds = 0;
	/**
	 * Points to this instance until finishNotifications cancels it, then becomes null so a second
	 * call does not cancel again.
	 */
	private PomoTimer timer = null;
	public int availableWidth;
	
	public PomoTimer(long miliseconds, PomoDoActivity activity) 
	{
		super(miliseconds, down_interval);
		this.activity = activity;
		setNotificationTask(null);
		timer = this;
	}
	
	/**
	 * Records the second if it differs from the last one seen; last_seconds starts at 0, so a
	 * first tick whose second is 0 plays no click.
	 */
	private boolean change_second(int current_seconds)
	{
		boolean changed = false;
		
		if (last_seconds != current_seconds)
		{
			last_seconds = current_seconds;
			changed = true;
		}
		
		return changed;
	}
	
	private void checkSecondChange(long miliseconds)
	{
		int minutes = (int)(miliseconds / (60 * 1000));				
		// Seconds within the minute: for 125,400 ms, minutes = 2 and seconds = 125 - 120 = 5, so a
		// click plays only when this value changes.
		int seconds = (int)((miliseconds / 1000) - minutes * 60);
		
		if (change_second(seconds))
		{
			playTick();
		}
	}

	@Override
	public void onTick(long miliseconds) 
	{	
		checkSecondChange(miliseconds);
		
		// The remaining time is stored before the state's tick handler runs.
		PomoTimerUtils.setTicks(miliseconds);
		
		calculateAvailableWidth();
		
		getState().doOnTick(this, PomoDoActivity.timerService, miliseconds);
	}
	
	// Picks a fixed width for the current screen size.
	private void calculateAvailableWidth()
	{
		availableWidth = MAX_WIDTH_LARGE;
		
		if (!TaskUtilsVersion.isBigScreen())
		{
			// Not big and small gives 90, not big and not small gives 140; a big screen keeps 190.
			if (TaskUtilsVersion.isSmallScreen())
				availableWidth = MAX_WIDTH_SMALL;
			else
				availableWidth = MAX_WIDTH_NORMAL;
		}
	}
	
	public String getTimerMsg()
	{
		String timer_msg = "";
		
		if (!TaskUtilsVersion.isSmallScreen())
			timer_msg = activity.getResourceString(R.string.time) + " ";
		
		// Example on a screen that is not small while counting down: the time string, a space, the
		// remaining string and a trailing space.
		timer_msg += SetupUtils.isCountDown() ? activity.getResourceString(R.string.pomodoro_remaining)  :  
																	activity.getResourceString(R.string.pomodoro_consumed); 
		timer_msg += " ";
		
		return timer_msg;
	}
	
	public void finishNotifications()
	{
		if (getNotificationTask() != null)
			getNotificationTask().cancel(true);
		
		if (PomoDoActivity.timerService != null)
			PomoDoActivity.timerService.stopForeground(true);
		
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		
	}
	
	@SuppressWarnings("deprecation")
	public void showBreakFinishDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setMessage(activity.getResourceString(R.string.progress_break_completed))
		.setPositiveButton(activity.getResourceString(R.string.ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();		
		// The state becomes standby as soon as the dialog is shown, not when it is dismissed.
		SetupUtils.setState(ApplicationState.STDBY);
		
		PomoDoActivity.startNotification(activity.getResourceString(R.string.progress_break_completed), R.drawable.pomodoro_calendar, true);
	}
	
	private void playTick()
	{
		// A new thread for each click keeps sound playback off the timer's thread; with clicks off
		// it only sleeps one second.
		Thread th = new Thread()
		{
			
			public void run()
			{
				if (SetupUtils.isClickOn())
					MediaTicker.playTick(activity);	
				else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {}
				}
			}
			
		};
		
		th.setPriority(Thread.MAX_PRIORITY);
		th.start();
	}

	@Override
	public void onFinish() 
	{
		// Without an activity the finish does nothing, including the state's finish handler.
		if (activity != null)
		{
			MediaNotificator.playNotification(activity);
			
			if (SetupUtils.isPaidApp())
				ConnectivityUtils.switchConnections(activity, true);
			
			PomoTimerUtils.setProgressText(activity.getResourceString(R.string.standby_short_msg),false);
			MediaTicker.finishMediaTicker();
			finishTimerService();
					
			Button pomodoro = (Button)activity.findViewById(R.id.pomodoro_button);
			pomodoro.setText(activity.getResourceString(R.string.start_button_text));
			
			// The state's handler runs last, after the sound, service bars and button have been
			// reset.
			ApplicationState state = SetupUtils.getState();
			state.doFinishTimer(this, PomoDoActivity.timerService);		
		}
	}
	
	private void finishTimerService()
	{
		if (PomoDoActivity.timerService != null)
		{
			// Only the work bar's progress is zeroed; the break bar loses its text but keeps its
			// progress.
			PomoDoActivity.timerService.stopForeground(true);												
			PomoDoActivity.timerService.progress_work.setText("");
			PomoDoActivity.timerService.progress_work.setProgress(0);
			PomoDoActivity.timerService.progress_break.setText("");		
		}
	}
	
	public void hideProgressBars()
	{
		if (activity != null)
		{
			PomoAnimatedLayout animated_layout = (PomoAnimatedLayout)activity.findViewById(R.id.progress_layout);
		    animated_layout.setVisibility(View.INVISIBLE);
		}
	}
	
	void showProgressBars()
	{
		if (activity != null)
		{
			PomoAnimatedLayout animated_layout = (PomoAnimatedLayout)activity.findViewById(R.id.progress_layout);
		    animated_layout.show(true);
		}
	}
	
	private ApplicationState getState()
	{
		return SetupUtils.getState();
	}

	public PomoNotificationTask getNotificationTask() {
		return notification_task;
	}

	public void setNotificationTask(PomoNotificationTask notification_task) {
		this.notification_task = notification_task;
	}
}
