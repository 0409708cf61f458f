/*
 * Contract for one phase of the timer: each implementation returns one of the seven codes below
 * and supplies behaviour for activity resume, each timer tick, timer finish and widget refresh.
 * ApplicationStateFactory maps a code back to a fresh implementation, so a new phase needs a
 * distinct code, a class and a case there.
 */
package amqo.tasktimercalendar.state;

import amqo.tasktimercalendar.PomoDoActivity;
import amqo.tasktimercalendar.PomoTimer;
import amqo.tasktimercalendar.PomoTimerService;
import amqo.tasktimercalendar.widget.WidgetService;

public interface ApplicationState {
    public final static int STDBY = 0;
    public final static int WORK = 1;
    public final static int BREAK = 2;
    public final static int BREAK_PRE_WAIT = 3;
    public final static int BREAK_POST_WAIT = 4;
    public final static int BREAK_DOWN = 5;
    public final static int BREAK_DOWN_WAIT = 6;
    
    public int getStateCode();
    public void doResumeActivity(PomoDoActivity pomodoroActivity);
    public void doOnTick(PomoTimer pomoTimer, PomoTimerService pomoTimerService, long millisUntilFinished);
    public void doFinishTimer(PomoTimer pomoTimer, PomoTimerService pomoTimerService);
    public void doUpdateWidgetState(WidgetService widgetService, int remainingMinutes, boolean update);
}
