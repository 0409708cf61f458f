/*
 * Waiting state whose widget reports the break as completed, the BREAK counterpart of
 * BreakDownWaitState. On resume it returns to STDBY, restores the standby notification, shows the
 * break-finish dialog with false, hides the bars and releases the wake lock. Ticks cancel the
 * timer, and finish handling goes to BreakState.
 */
package amqo.tasktimercalendar.state;

import amqo.tasktimercalendar.PomoDoActivity;
import amqo.tasktimercalendar.PomoTimer;
import amqo.tasktimercalendar.PomoTimerService;
import amqo.tasktimercalendar.PomoTimerUtils;
import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.setup.SetupUtils;
import amqo.tasktimercalendar.widget.WidgetService;

public class BreakPostWaitState implements ApplicationState {

    public int getStateCode() {
        return ApplicationState.BREAK_POST_WAIT;
    }

    public void doResumeActivity(PomoDoActivity pomodoroActivity) {
        SetupUtils.setState(ApplicationState.STDBY);
        PomoDoActivity.startNotification(pomodoroActivity.getResourceString(R.string.standby_msg), R.drawable.pomodoro_calendar, false);
        PomoTimerUtils.showBreakFinishDialog(pomodoroActivity, false);
        pomodoroActivity.hideProgressBars();
        pomodoroActivity.wakeUnlock();
    }

    /**
     * No countdown belongs to this state, so a tick ends the notifications and cancels the timer.
     */
    public void doOnTick(PomoTimer pomoTimer, PomoTimerService pomoTimerService, long millisUntilFinished) {
        pomoTimer.finishNotifications();
        pomoTimer.cancel();
    }

    /**
     * A finish is handled exactly like a BREAK finish, including the call to
     * PomoTimerUtils.finishTimer.
     */
    public void doFinishTimer(PomoTimer pomoTimer, PomoTimerService pomoTimerService) {
        (new BreakState()).doFinishTimer(pomoTimer, pomoTimerService);
    }

    public void doUpdateWidgetState(WidgetService widgetService, int remainingMinutes, boolean update) {
        widgetService.setWidgetImage(R.drawable.pomodoro_calendar);
        widgetService.setInfoMsg(widgetService.getResources().getString(R.string.progress_break_completed));
        widgetService.setTimeMsg(widgetService.getResources().getString(R.string.press_to_continue));
    }
}
