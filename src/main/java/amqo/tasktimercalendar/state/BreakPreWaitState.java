/*
 * Waiting state whose widget reports work as completed and whose resume asks the user about a
 * break. On resume it switches connections back on for paid builds, sizes the bars, shows the
 * ask-break dialog and releases the wake lock. Ticks stop the timer, and a finish does nothing.
 */
package amqo.tasktimercalendar.state;

import amqo.tasktimercalendar.PomoDoActivity;
import amqo.tasktimercalendar.PomoTimer;
import amqo.tasktimercalendar.PomoTimerService;
import amqo.tasktimercalendar.PomoTimerUtils;
import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.setup.SetupUtils;
import amqo.tasktimercalendar.setup.connectivity.ConnectivityUtils;
import amqo.tasktimercalendar.widget.WidgetService;

public class BreakPreWaitState implements ApplicationState {

    public int getStateCode() {
        return ApplicationState.BREAK_PRE_WAIT;
    }

    public void doResumeActivity(PomoDoActivity pomodoroActivity) {
        // ConnectivityUtils turns back on only the connections that were on at its last disable.
        if(SetupUtils.isPaidApp()) {
            ConnectivityUtils.switchConnections(pomodoroActivity, true);
        }
        PomoTimerUtils.setBarsSize(pomodoroActivity, true);
        PomoTimerUtils.showAskBreakDialog(pomodoroActivity);
        pomodoroActivity.wakeUnlock();
    }

    public void doOnTick(PomoTimer pomoTimer, PomoTimerService pomoTimerService, long millisUntilFinished) {
        pomoTimer.finishNotifications();
        pomoTimer.cancel();
    }

    /**
     * Left empty: no countdown runs in this state, since ticks cancel the timer.
     */
    public void doFinishTimer(PomoTimer pomoTimer, PomoTimerService pomoTimerService) {
    }

    public void doUpdateWidgetState(WidgetService widgetService, int remainingMinutes, boolean update) {
        widgetService.setWidgetImage(R.drawable.pomodoro_calendar);
        widgetService.setInfoMsg(widgetService.getResources().getString(R.string.progress_work_completed));
        widgetService.setTimeMsg(widgetService.getResources().getString(R.string.press_to_continue));
    }
}
