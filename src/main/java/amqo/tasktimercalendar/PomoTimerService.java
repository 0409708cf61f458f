/*
 * An Android service that owns the running timer and the three progress bars, and switches between
 * work, break-down and break phases. startWorkTimer and startBreakDownTimer reset the bars, set
 * the shared state through SetupUtils, replace any active timer and start a new one.
 * updateProgressText sends each tick's text to the bar for the current state and stops the service
 * on standby. A single static partial wake lock is created once an activity is known, acquired
 * only when the lock-screen setting is 1 and work or a break is running, and released and dropped
 * by wakeUnlock. Binding or rebinding cancels the active timer.
 */
package amqo.tasktimercalendar;

import amqo.tasktimercalendar.fragment.task.TaskUtils;
import amqo.tasktimercalendar.fragment.task.TaskUtilsVersion;
import amqo.tasktimercalendar.setup.SetupUtils;
import amqo.tasktimercalendar.state.ApplicationState;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

public class PomoTimerService extends Service 
{	
	public PomoProgress progress_work;
	public PomoProgress progress_break;
	public PomoProgress progress_break_gain;
	private PomoTimer active_timer;
	private PomoDoActivity activity;
	/**
	 * Static, so one lock is shared by every instance; wakeUnlock resets it to null so the next
	 * wakeLock creates a new one.
	 */
	private static PowerManager.WakeLock lock = null;
	
	@Override
	public void onCreate() 
	{		
		super.onCreate();
		wakeLock();
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{		
		finishActiveTimer();
		return null;
	}
	
	// State codes: 0 = finished, 1 = work, 2 = break, 5 = break down.
	public void updateProgressText(String text, boolean too_short)
	{
		PomoProgress bar = null;	
				
		switch(SetupUtils.getStateCode())
		{
			case ApplicationState.WORK:
				// too_short swaps the target, writing work text to the break bar and break text to
				// the work bar.
				if (!too_short)
					bar = progress_work;
				else
					bar = progress_break;
				break;
			case ApplicationState.BREAK:
			case ApplicationState.BREAK_DOWN:	
				if (!too_short)
					bar = progress_break;
				else
					bar = progress_work;
				break;
				
			// Standby cancels the timer, drops the lock and stops the service, leaving bar null so
			// no bar text is set.
			case ApplicationState.STDBY:
				finishActiveTimer();
				wakeUnlock();
				stopSelf(); 
				break;
		}
		
		int fragment = SetupUtils.getFragment();
		if (bar != null)
		{			
			if (fragment == 0)
				bar.setText("");	
			else
				bar.setText(text);		
		}
			
		// Keeps from two characters before the last colon to the end: "Time remaining 24:59" gives
		// "24:59". The text needs a colon at index 2 or later, or substring throws.
		String time_text = text.substring(text.lastIndexOf(":") - 2);
	    PomoTimerUtils.setProgressText(time_text, true);
	    
	    if (fragment == 1)
	    	PomoTimerAnimation.animeActiveSpinner();
	    
	    progress_work.setContentDescription(text);
	    progress_break.setContentDescription(text);
	}	
	
	public void startBreakDownTimer()
	{
		initBarTimers();
		wakeLock();
		finishActiveTimer();
		SetupUtils.setState(ApplicationState.BREAK_DOWN);
		getBreakDownTimer().start();
		
		if (TaskUtilsVersion.isHoneyCombVersion())
			PomoDoActivity.startNotification(getResources().getString(R.string.break_down_started), R.drawable.pomodoro_break, false);
		
		// active_timer was set by getBreakDownTimer just above.
		active_timer.showProgressBars();
	}
	
	// Without a passed activity the current one is kept.
	protected void startWorkTimer(PomoDoActivity in_activity)
	{
		if (in_activity != null)
			activity = in_activity;
		
		initBarTimers();
		SetupUtils.setState(ApplicationState.WORK);
		wakeLock();		
		int minutes = SetupUtils.getPomodoroDuration();
		// Long multiply: 25 minutes gives 1,500,000 ms.
		long total_mili = minutes * 60 * 1000L;
		
		finishActiveTimer();
		
		PomoDoActivity.setPomoButtonText(getResources().getString(R.string.end_button_text));
		
		PomoTimerUtils.setTicks(total_mili);
		// Ticks are stored before the timer is created; CountDownTimer.start returns the timer
		// itself, which the cast keeps.
		active_timer =  (PomoTimer)PomoTimerUtils.getTimer(ApplicationState.WORK, activity).start();
		
		TaskUtils.checkPomodoroActivity();
		if (activity != null)
		{
			TaskUtils.setActiveTaskInfo(activity);
		    PomoAnimatedLayout animated_layout = (PomoAnimatedLayout)activity.findViewById(R.id.progress_layout);
		    animated_layout.show(true);
		    PomoTimerUtils.setBarsSize(activity, true);
		}
		
		if (TaskUtilsVersion.isHoneyCombVersion())
			PomoDoActivity.startNotification(getResources().getString(R.string.pomodoro_started), R.drawable.pomodoro_calendar, false);
	}
	
	private PomoTimer getBreakDownTimer() 
	{	
		finishActiveTimer();
		
		int minutes = 0;		
		
		if (PomoTimerUtils.isLongBreak(true))
			minutes = SetupUtils.getLongBreakDuration();
		else
			minutes = SetupUtils.getBreakDuration();
		
		// Example: a 5-minute break after 25-minute work gives proportion 0.2; with 600,000 ms
		// stored, break_down_ticks = 120,000, remainder = 300,000 - 120,000 = 180,000, and 181,000
		// is stored. The stored ticks must be read before they are overwritten.
		float proportion = minutes / (float)SetupUtils.getPomodoroDuration();
		int break_down_ticks = (int) (PomoTimerUtils.getTicks() * proportion);
		
		int remainder = (minutes * 60 * 1000) - break_down_ticks;
		PomoTimerUtils.setTicks(remainder + 1000);
		
		active_timer =  PomoTimerUtils.getTimer(ApplicationState.BREAK_DOWN, activity);	
		
		return active_timer;
	}

	// When resuming, the stored ticks are used instead of the full duration.
	protected PomoTimer getBreakTimer(boolean resume) 
	{
		// Unlike getBreakDownTimer, this neither cancels the active timer nor starts the new one.
		int minutes = 0;
		long total_mili = 0;
		
		if (PomoTimerUtils.isLongBreak(resume))
			minutes = SetupUtils.getLongBreakDuration();
		else
			minutes = SetupUtils.getBreakDuration();
		
		if (resume)
			total_mili = PomoTimerUtils.getTicks();
		else
			total_mili = minutes * 60 * 1000L;
		
		PomoTimerUtils.setTicks(total_mili);
		active_timer =  new PomoTimer(total_mili, activity);
		
		return active_timer;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		PomoDoActivity.setTimerService(this);
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	protected void initBarTimers()
	{
		boolean reset = false;
		
		// Cached bars are only reset; otherwise they are looked up from the activity, and with
		// neither nothing happens. The work bar's text is not cleared here.
		if (progress_work != null && progress_break != null && progress_break_gain != null)
			reset = true;
		else if (activity != null)
		{
			progress_work = (PomoProgress)activity.findViewById(R.id.progress_work);
			progress_break = (PomoProgress)activity.findViewById(R.id.progress_break);
			progress_break_gain = (PomoProgress)activity.findViewById(R.id.progress_break_gain);
			reset = true;
		}		
		
		if (reset)
		{
			progress_work.setProgress(0);
			progress_break.setProgress(0);
			progress_break_gain.setProgress(0);
			progress_break.setText("");
			progress_break_gain.setText("");
		}
	}
	
	void finishActiveTimer()
	{
		// finishNotifications already cancels this timer; nulling it makes later calls no-ops.
		if (active_timer != null)
		{
			active_timer.finishNotifications();
			active_timer.cancel();
			active_timer = null;
		}
	}
	
	@Override
	public void onDestroy()
	{
		finishActiveTimer();
		wakeUnlock();
		super.onDestroy();
	}
	
	@Override
	public void onRebind(Intent intent)
	{
		finishActiveTimer();
		super.onRebind(intent);
	}
	
	public void setActivity(PomoDoActivity in_activity)
	{
		activity = in_activity;
		wakeLock();
		
		if (activity != null)
		{
			// The bars are looked up again but, unlike in initBarTimers, not reset.
			progress_work = (PomoProgress)activity.findViewById(R.id.progress_work);
			progress_break = (PomoProgress)activity.findViewById(R.id.progress_break);
			progress_break_gain = (PomoProgress)activity.findViewById(R.id.progress_break_gain);
		}
	}
	
	public void wakeUnlock()
	{
		if (lock != null && lock.isHeld())
		{			
			lock.release();
			lock = null;
		}
	}
	
	public void wakeLock()
	{	
		int acquire = SetupUtils.getLockScreen();
				
		// The lock can be created only once an activity provides the PowerManager.
		if (lock == null && activity != null)
		{
			PowerManager pm = (PowerManager) activity.getSystemService( Context.POWER_SERVICE );
			lock = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, "Pomodoro Service");		
		}
	    
		// Acquired only when the lock-screen setting is 1, the lock is not already held and a
		// break or work is running.
		if (lock != null && acquire == 1 && !lock.isHeld()
				&& (PomoTimerUtils.isBreaking(true) || PomoTimerUtils.isPomodoring()) && lock != null)        	
	    {	    	
	    	lock.acquire();
	    }
	}

}
