/*
 * Drives the running countdown of a BREAK, short or long as PomoTimerUtils.isLongBreak(false)
 * decides. Each tick shows either the time left or, when SetupUtils.isCountDown() is false, the
 * time elapsed; it also updates the widget minutes and the time text, fills progress_break from 0
 * to 1000, and starts a notification task if none is set. At the end it calls
 * PomoTimerUtils.finishTimer, resets the bar, posts the completion notification and shows the
 * finish dialog if the UI is visible. BreakPostWaitState reuses this finish handling.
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

public class BreakState extends ApplicationStateCommon implements ApplicationState {

    public int getStateCode() {
        return ApplicationState.BREAK;
    }

    public void doResumeActivity(PomoDoActivity pomodoroActivity) {
        PomoTimerUtils.setBarsSize(pomodoroActivity, false);
        pomodoroActivity.resetProcessInfo(true);
        pomodoroActivity.setPomodoroButtonText(R.string.start_button_text);
        pomodoroActivity.wakeLock();
    }

    public void doOnTick(PomoTimer pomoTimer, PomoTimerService pomoTimerService, long millisUntilFinished) {
        int mins = getMinutes(millisUntilFinished);
        int seconds = getSeconds(millisUntilFinished, mins);
        int duration = PomoTimerUtils.isLongBreak(false)?SetupUtils.getLongBreakDuration():SetupUtils.getBreakDuration();
        // Count-up display: with a 5-minute break and 270500 ms left, mins 4 and seconds 30 become
        // 5-(4+1)=0 and 59-30=29, shown as 0:29. The widget then gets mins+1 of the adjusted
        // value, here 1.
        if(!SetupUtils.isCountDown()) {
            mins = duration - (mins + 1);
        }
        if(!SetupUtils.isCountDown()) {
            seconds = 59 - seconds;
        }
        float calculatedSeconds = millisUntilFinished/1000.0F;
        
        // Update widget
        WidgetUtils.setMinutes(mins+1);

        // The bar that will not carry the text is blanked first, and tooShort tells
        // updateProgressText whether progress_break is narrower than availableWidth.
        boolean tooShort = false;
        if(pomoTimerService.progress_break.getWidth() >= pomoTimer.availableWidth) {
            tooShort = false;
            pomoTimerService.progress_work.setText("");
        }
        else {
            tooShort = true;
            pomoTimerService.progress_break.setText("");
        }
        pomoTimerService.updateProgressText(pomoTimer.getTimerMsg() + mins + ":" + (seconds < 10 ? ("0" + seconds) : seconds), tooShort);
        // Fills upward: for the example above, (300-270.5)*1000/300 gives 98 of 1000, and the bar
        // reaches 1000 with no time left.
        pomoTimerService.progress_break.setProgress((int)((((duration*60) - calculatedSeconds)*1000)/(duration*60)));

        PomoNotificationTask notificationTask = pomoTimer.getNotificationTask();
        // A task is started only when none is set and isHoneyCombVersion() is false, so at most
        // one is started while the field stays set.
        if(notificationTask == null && !TaskUtilsVersion.isHoneyCombVersion()) {
        	pomoTimer.setNotificationTask(new PomoNotificationTask(pomoTimer.activity, pomoTimerService));
        	PomoTimerUtils.setNotification(pomoTimer.getNotificationTask().hashCode());
        	pomoTimer.getNotificationTask().execute((Void) null);
        }
    }

    public void doFinishTimer(PomoTimer pomoTimer, PomoTimerService pomoTimerService) {
        // finishTimer runs before the UI updates, and pomoTimerService may be null, hence the
        // guarded bar reset.
        PomoTimerUtils.finishTimer(ApplicationState.BREAK, false);
        if(pomoTimerService != null) {
            pomoTimerService.progress_break.setProgress(0);
        }
        String message = pomoTimer.activity.getResources().getString(R.string.progress_break_completed);
        PomoDoActivity.startNotification(message, R.drawable.pomodoro_calendar, true);
        pomoTimer.hideProgressBars();
        // When the UI is not visible, no dialog is shown and no waiting state is set here, unlike
        // BreakDownState.
        if(PomoTimerUtils.isVisible()) {
            pomoTimer.showBreakFinishDialog();
        }
    }

    public void doUpdateWidgetState(WidgetService widgetService, int remainingMinutes, boolean update) {
        widgetService.setWidgetImage(R.drawable.pomodoro_break);
        long stateTicks = PomoTimerUtils.getTicks();
        // A remainingMinutes of 0 or less is replaced by getMinutes on the stored ticks, with
        // false as the last flag where BreakDownState passes true.
        int remainingMins = remainingMinutes>0?remainingMinutes:widgetService.getMinutes(stateTicks, true, false);
        // A long break shows only the long-break notice; a short one adds the "in" text and the
        // button label.
        widgetService.setInfoMsg(PomoTimerUtils.isLongBreak(false)?(widgetService.getResources().getString(R.string.notice_long_break) + " "):(widgetService.getResources().getString(R.string.notice_break) + " " + 
                                 widgetService.getResources().getString(R.string.in) + 
                                 " " + 
                                 widgetService.getResources().getString(R.string.progress_button_text)));
        widgetService.setTimeMsg(widgetService.getTimeMsgStart() + remainingMins + " " + widgetService.getResources().getString(R.string.minutes));
    }
}
