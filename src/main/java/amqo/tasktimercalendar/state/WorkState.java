/*
 * Drives the work period of the pomodoro cycle. On resume it sizes the bars for work, shows the
 * end button and takes the wake lock. Each timer tick becomes a displayed time, a work progress
 * value and a break-gain progress value, and a notification task is started on the first tick on
 * pre-Honeycomb versions. On finish it records the work period, notifies and may ask about a
 * break. The widget gets its time and info text from the given minutes or from stored ticks.
 */
package amqo.tasktimercalendar.state;

import amqo.tasktimercalendar.PomoDoActivity;
import amqo.tasktimercalendar.PomoNotificationTask;
import amqo.tasktimercalendar.PomoTimer;
import amqo.tasktimercalendar.PomoTimerService;
import amqo.tasktimercalendar.PomoTimerUtils;
import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.task.TaskUtilsVersion;
import amqo.tasktimercalendar.setup.SetupUtils;
import amqo.tasktimercalendar.widget.WidgetService;
import amqo.tasktimercalendar.widget.WidgetUtils;

public class WorkState extends ApplicationStateCommon implements ApplicationState {

	@Override
	public void doResumeActivity(PomoDoActivity activity) {
		// Timer
		PomoTimerUtils.setBarsSize(activity, true); // true is work, false break
		activity.resetProcessInfo(true);
		activity.setPomodoroButtonText(R.string.end_button_text);
		// Lockscreen
		activity.wakeLock();
	}

	@Override
	public int getStateCode() {
		return ApplicationState.WORK;
	}

	@Override
	public void doOnTick(PomoTimer timer, PomoTimerService timerService, long millisUntilFinished) {

		int min = getMinutes(millisUntilFinished);
		int sec = getSeconds(millisUntilFinished, min);

		// Seconds are kept as a float so both bars advance smoothly within a second.
		float calculated_seconds = millisUntilFinished / 1000F;

		// Timer
		int minutes = SetupUtils.getPomodoroDuration();

		// Show elapsed minutes when counting up.
		if (!SetupUtils.isCountDown())
			min = (minutes - (min + 1));
		// Show elapsed seconds when counting up.
		if (!SetupUtils.isCountDown())
			sec = (59 - sec);

		// When counting up, the lines above turn remaining time into elapsed time: with 25
		// minutes, min 9 becomes 15 and sec 20 becomes 39.
		WidgetUtils.setMinutes(min + 1);
		
		boolean truncated = false;
		// Only one bar keeps its own text; a narrower work bar has its text cleared and the text
		// is flagged as truncated.
		if (timerService.progress_work.getWidth() < timer.availableWidth) {
			truncated = true;
			timerService.progress_work.setText("");
		} else
			timerService.progress_break.setText("");

		timerService.updateProgressText(timer.getTimerMsg() + min + ":"
				+ (sec < 10 ? "0" + sec : sec), truncated);
		// Progress runs on a 0 to 1000 scale: 25 minutes with 600 seconds left gives (1500 - 600)
		// * 1000 / 1500 = 600.
		timerService.progress_work
				.setProgress((int) ((minutes * 60 - calculated_seconds) * 1000 / (minutes * 60)));

		// Start notifications
		PomoNotificationTask notification_task = timer.getNotificationTask();
		// The task is stored on the timer, so later ticks skip this block.
		if ((notification_task == null) && !TaskUtilsVersion.isHoneyCombVersion()) {
			notification_task = new PomoNotificationTask(timer.activity,
					timerService);
			PomoTimerUtils.setNotification(notification_task.hashCode());
			notification_task.execute((Void) null);
			timer.setNotificationTask(notification_task);
		}

		int break_minutes = 0;
		if ( PomoTimerUtils.isLongBreak(false) ) 
			break_minutes = SetupUtils.getLongBreakDuration();
		else 
			break_minutes = SetupUtils.getBreakDuration();
		
		float break_seconds = break_minutes * 60;
		float work_seconds = minutes * 60;
		float ratio = calculated_seconds / work_seconds;
		float break_seconds_to_gain = break_seconds * ratio;
		// Break gain tracks the elapsed work fraction: with a 5-minute break and 600 of 1500
		// seconds left, 300 - 120 = 180 seconds gained, shown as 600.
		break_seconds_to_gain = break_minutes * 60 - break_seconds_to_gain;
		float total_break_seconds = break_minutes * 60;
		timerService.progress_break_gain.setProgress((int) (break_seconds_to_gain * 1000 / total_break_seconds));
	}

	@Override
	public void doFinishTimer(PomoTimer timer, PomoTimerService timerService) {
		PomoTimerUtils.finishTimer(ApplicationState.WORK, true);
		if ( timerService != null )
			timerService.progress_break_gain.setProgress(0);
			
		PomoDoActivity.startNotification(timer.activity.getResources()
				.getString(R.string.progress_work_completed),
				R.drawable.pomodoro_calendar, true);
		// The break dialog is only offered while the timer is visible.
		if (PomoTimerUtils.isVisible()) 
			PomoTimerUtils.showAskBreakDialog(timer.activity);
	}

	@Override
	public void doUpdateWidgetState(WidgetService widgetService, int minutes, boolean update) {
		widgetService.setWidgetImage(R.drawable.timer);
		long millisUntilFinished = PomoTimerUtils.getTicks();
		int minutes_value = -1;
		
		// A positive minutes argument wins; otherwise minutes come from the stored ticks.
		if ( minutes > 0 )
			minutes_value = minutes;
		else
			minutes_value = widgetService.getMinutes(millisUntilFinished, false, false);
		
		String msg_text = "Pomodoro " + widgetService.getResources().getString(R.string.in) + " " +
				widgetService.getResources().getString(R.string.progress_button_text);
		String msg_time = widgetService.getTimeMsgStart() + minutes_value + " " + widgetService.getResources().getString(R.string.minutes);
		
		widgetService.setTimeMsg(msg_time);
		widgetService.setInfoMsg(msg_text);
	}

}
