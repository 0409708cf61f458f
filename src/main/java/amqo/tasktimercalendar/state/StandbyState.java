/*
 * Standby state of the timer. On resume it sizes the bars, releases the current pomodoro task
 * through TaskUtils, posts the standby notification and releases the wake lock. A tick means a
 * timer is still running where none belongs, so the tick ends the notifications and cancels it.
 * Finishing does nothing, and the widget shows the standby message with a prompt to continue.
 */
package amqo.tasktimercalendar.state;

import amqo.tasktimercalendar.PomoDoActivity;
import amqo.tasktimercalendar.PomoTimer;
import amqo.tasktimercalendar.PomoTimerService;
import amqo.tasktimercalendar.PomoTimerUtils;
import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.task.TaskUtils;
import amqo.tasktimercalendar.widget.WidgetService;

public class StandbyState implements ApplicationState{

    public int getStateCode() {
        return ApplicationState.STDBY;
    }

    public void doResumeActivity(PomoDoActivity pomodoroActivity) {
        PomoTimerUtils.setBarsSize(pomodoroActivity, true);
        TaskUtils.releasePomoTask();
        PomoDoActivity.startNotification(pomodoroActivity.getResourceString(R.string.standby_msg), R.drawable.pomodoro_calendar, false);
        pomodoroActivity.wakeUnlock();
    }

    public void doOnTick(PomoTimer pomoTimer, PomoTimerService pomoTimerService, long millisUntilFinished) {
        pomoTimer.finishNotifications();
        pomoTimer.cancel();
    }

    public void doFinishTimer(PomoTimer pomoTimer, PomoTimerService pomoTimerService) {
    }

    public void doUpdateWidgetState(WidgetService widgetService, int remainingMinutes, boolean update) {
        widgetService.setWidgetImage(R.drawable.pomodoro_calendar);
        widgetService.setInfoMsg(widgetService.getResources().getString(R.string.standby_msg));
        widgetService.setTimeMsg(widgetService.getResources().getString(R.string.press_to_continue));
    }    
}
