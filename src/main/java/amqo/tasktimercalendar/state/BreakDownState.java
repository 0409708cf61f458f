/*
 * Drives the running countdown of the BREAK_DOWN phase. Each tick splits the remaining time,
 * pushes rounded-up minutes to the widget, redraws the time text, shrinks progress_break_gain from
 * 1000 towards 0, and starts a notification task if none is set. When the timer ends it posts the
 * completion notification and either shows the break-finish dialog at once or, when the UI is
 * hidden, stores BREAK_DOWN_WAIT so that BreakDownWaitState shows it on the next resume.
 * BreakDownWaitState hands its own finish handling back to this class.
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

public class BreakDownState extends ApplicationStateCommon implements ApplicationState {
    public int getStateCode() {
        return ApplicationState.BREAK_DOWN;
    }

    /**
     * Resume takes the wake lock because a countdown is running; the waiting and standby states
     * call wakeUnlock instead.
     */
    public void doResumeActivity(PomoDoActivity pomodoroActivity) {
        PomoTimerUtils.setBarsSize(pomodoroActivity, true);
        pomodoroActivity.resetProcessInfo(true);
        pomodoroActivity.setPomodoroButtonText(R.string.start_button_text);
        pomodoroActivity.wakeLock();
    }

    public void doOnTick(PomoTimer pomoTimer, PomoTimerService pomoTimerService, long millisUntilFinished) {
        int breakDuration = SetupUtils.getBreakDuration();
        // mins is truncated, so the widget is given mins+1: 270000 ms left gives 4 here and 5 on
        // the widget.
        int mins = getMinutes(millisUntilFinished);
        int seconds = getSeconds(millisUntilFinished, mins);
        float calculatedSeconds = millisUntilFinished/1000.0F;
        
        // Update widget
        WidgetUtils.setMinutes(mins+1);

        boolean tooShort = false;
        // When the break bar is as wide as the available space, the text stays on it and the work
        // bar's text is cleared. Otherwise the text goes to the work bar and the break bar's text is
        // cleared.
        if(pomoTimerService.progress_break.getWidth() >= pomoTimer.availableWidth) {
            tooShort = false;
            pomoTimerService.progress_work.setText("");
        }
        else {
            tooShort = true;
            pomoTimerService.progress_break.setText("");
        }
        pomoTimerService.updateProgressText(pomoTimer.getTimerMsg() + mins + ":" + (seconds < 10 ? ("0" + seconds) : seconds), tooShort);
        // Progress falls from 1000 at the start of the break to 0 at its end: with a 5-minute
        // break and 150 s left, 1000 - (300-150)*1000/300 = 500.
        pomoTimerService.progress_break_gain.setProgress((int)(1000 - (((breakDuration*60) - calculatedSeconds)*1000)/(breakDuration*60)));

        // A task is created and executed only when none is set yet and isHoneyCombVersion() is
        // false; its hash code is registered through PomoTimerUtils.setNotification.
        if(!TaskUtilsVersion.isHoneyCombVersion()) {
        	if(pomoTimer.getNotificationTask() == null) {
	        	pomoTimer.setNotificationTask(new PomoNotificationTask(pomoTimer.activity, pomoTimerService));
	        	PomoTimerUtils.setNotification(pomoTimer.getNotificationTask().hashCode());
	        	pomoTimer.getNotificationTask().execute((Void) null);
        	}
        }
    }

    /**
     * pomoTimerService may be null here, so the gain bar is reset only when it exists.
     */
    public void doFinishTimer(PomoTimer pomoTimer, PomoTimerService pomoTimerService) {
        if(pomoTimerService != null) {
            pomoTimerService.progress_break_gain.setProgress(0);
        }
        String message = pomoTimer.activity.getResources().getString(R.string.progress_acc_break_completed);
        PomoDoActivity.startNotification(message, R.drawable.pomodoro_calendar, true);
        pomoTimer.hideProgressBars();
        // When no activity is visible, the dialog is deferred by moving to BREAK_DOWN_WAIT, whose
        // resume handler shows it.
        if(PomoTimerUtils.isVisible() && pomoTimer.activity != null) {
            PomoTimerUtils.showBreakFinishDialog(pomoTimer.activity, true);
        }
        else {
            SetupUtils.setState(ApplicationState.BREAK_DOWN_WAIT);
        }
    }

    public void doUpdateWidgetState(WidgetService widgetService, int remainingMinutes, boolean update) {
        widgetService.setWidgetImage(R.drawable.pomodoro_break);
        long stateTicks = PomoTimerUtils.getTicks();
        // A remainingMinutes of 0 or less is replaced by widgetService.getMinutes on the stored
        // ticks, with true as both flags.
        int remainingMins = remainingMinutes>0?remainingMinutes:widgetService.getMinutes(stateTicks, true, true);
        widgetService.setInfoMsg(widgetService.getResources().getString(R.string.progress_acc_break) + 
                                 " " + 
                                 widgetService.getResources().getString(R.string.in) + 
                                 " " + 
                                 widgetService.getResources().getString(R.string.progress_button_text));
        widgetService.setTimeMsg(widgetService.getTimeMsgStart() + remainingMins + " " + widgetService.getResources().getString(R.string.minutes));
    }
}
