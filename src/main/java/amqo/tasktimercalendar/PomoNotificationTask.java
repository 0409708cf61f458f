/*
 * Keeps a foreground notification in step with the running timer. onPreExecute builds a
 * notification that opens PomoDoActivity and puts the service in the foreground under id 10. The
 * background loop then wakes once a second, reads the progress of the bar for the current state
 * and publishes it. On the UI thread, updateProgress rewrites that same notification with the
 * progress, the bar's maximum and a state label followed by the bar's content description, or
 * releases the wake lock when the state is none of work, break or break down. The loop runs only
 * while PomoTimerUtils.getNotification() equals this task's hash code, so storing any other value
 * there ends it.
 */
package amqo.tasktimercalendar;

import amqo.tasktimercalendar.setup.SetupUtils;
import amqo.tasktimercalendar.state.ApplicationState;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.ProgressBar;

public class PomoNotificationTask extends AsyncTask<Void, Integer, Void>
{
	 NotificationManager mNotifyManager = null;
	 /**
	  * Built in onPreExecute, which AsyncTask runs before doInBackground, so it exists before any
	  * progress update reuses it.
	  */
	 NotificationCompat.Builder mBuilder = null;
	 Activity activity;
	 PomoTimerService timerService;
	 
	public PomoNotificationTask(Activity in_activity, PomoTimerService service) 
	{
		super();
		activity = in_activity;
		mNotifyManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		timerService = service;
	}
	
	// State codes: 1 = work, 2 = break, 5 = break down.
	private ProgressBar getUpdatedProgressBar()
	{
		ProgressBar update_progress = null;
		
		int state_code = SetupUtils.getStateCode();
		
		if (state_code == ApplicationState.WORK)
			update_progress = timerService.progress_work;
		else if (state_code == ApplicationState.BREAK_DOWN || state_code == ApplicationState.BREAK)
			update_progress = timerService.progress_break;
		
		return update_progress;
	}
	
	@Override
	protected Void doInBackground(Void... params) 
	{
		// It ends when the value held by PomoTimerUtils no longer matches this task's hash code;
		// an interrupted sleep is ignored, so only that check decides.
		while(hashCode() == PomoTimerUtils.getNotification())
		{
			try {
				// Sleeping first means the first progress value is published one second after
				// start.
				Thread.sleep(1000);
				ProgressBar update_progress = null;
				int state_code = SetupUtils.getStateCode();
				
				// In break down the published value comes from the gain bar, while
				// notifyUpdateProgress still takes the maximum and description from
				// progress_break.
				if (state_code == ApplicationState.BREAK_DOWN)
				{
					update_progress = timerService.progress_break_gain; 
				}					
				else		
					update_progress = getUpdatedProgressBar();
			
				// The bar is null for any state other than 1, 2 or 5, and then 0 is published, so
				// that updateProgress releases the wake lock.
				publishProgress(update_progress != null ? update_progress.getProgress() : 0);
				
				// Called every second; wakeLock acquires only when the lock is not already held
				// and its other conditions hold.
				timerService.wakeLock();
			} catch (InterruptedException e) {}
		}
		return null;
	}

	@Override
	protected void onPreExecute() 
	{
		Intent intent = getIntent();
		initStackBuilder(intent);
		
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);
		
		initMsgBuilder(pendingIntent);
		
		// Id 10 is also the id used in notifyUpdateProgress, so each update replaces this
		// foreground notification instead of adding a new one.
		timerService.startForeground(10, mBuilder.build());		
		
	}

	private Intent getIntent()
	{
		Intent intent = new Intent(activity, PomoDoActivity.class); 
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		return intent;
	}
	
	private void initStackBuilder(Intent notification_intent)
	{
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(activity);
		stackBuilder.addParentStack(PomoDoActivity.class);
		stackBuilder.addNextIntent(notification_intent);
	}
	
	private void initMsgBuilder(PendingIntent pending_intent)
	{
		mBuilder = new NotificationCompat.Builder(activity)
			    .setSmallIcon(R.drawable.pomodoro_calendar)
			    .setContentTitle("Task Timer Calendar");
		
			mBuilder.setContentIntent(pending_intent);
	}


	@Override
	protected void onProgressUpdate(Integer... values) 
	{
		updateProgress(values[0]);
	}

	private void updateProgress(int progress) 
	{
		// With progress notifications switched off, nothing is posted and the wake lock is left as
		// it is.
		if (SetupUtils.isNotificationProgressOn())
		{		
			String text = getText();
			int state_code = SetupUtils.getStateCode();
			
			if (state_code == ApplicationState.WORK || state_code == ApplicationState.BREAK
					|| state_code == ApplicationState.BREAK_DOWN)
			{
				notifyUpdateProgress(progress, text);
				timerService.wakeLock();
			}
			else {
				timerService.wakeUnlock();
			}
		}
	}

	private void notifyUpdateProgress(int progress, String text) {
		mBuilder.setProgress(getUpdatedProgressBar().getMax(), progress, false);
		CharSequence description = getUpdatedProgressBar().getContentDescription();	
		
		// Until the bar has a description, the builder takes the new progress but nothing is
		// posted. Example: in work, the content text is the notice_pomodoro string, then ": ",
		// then the description.
		if (description != null)
		{	
			String content_text = text + description;		
			mBuilder.setContentText(content_text);		
			mNotifyManager.notify(10, mBuilder.build());
		}
	}

	private String getText() 
	{
		String text_create = "";
		
		switch(SetupUtils.getStateCode())
		{
			case ApplicationState.WORK:
				text_create = activity.getResources().getString(R.string.notice_pomodoro) + ":";
				break;
			case ApplicationState.BREAK:
				
				if (PomoTimerUtils.isLongBreak(false))
					text_create = activity.getResources().getString(R.string.notice_long_break) + ":";
				else
					text_create = activity.getResources().getString(R.string.notice_break) + ":";
				break;
				
			case ApplicationState.BREAK_DOWN:
				text_create = activity.getResources().getString(R.string.notice_accumulate) + ":";
				break;
		}
		
		// Any state outside work, break and break down gives a single space.
		return text_create + " ";
	}

	@Override
	protected void onCancelled() 
	{
		super.onCancelled();
	}


	
}
