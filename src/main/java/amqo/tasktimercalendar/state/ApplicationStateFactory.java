/*
 * Turns an integer state code into a new instance of the matching state class on each call; the
 * shown state classes keep no fields, so separate instances behave alike.
 */
package amqo.tasktimercalendar.state;

public abstract class ApplicationStateFactory {

    public static ApplicationState getApplicationState(int state_code) {
        ApplicationState state = null;
        
        switch(state_code) {
            case ApplicationState.STDBY:
                state = new StandbyState();
                break;
            case ApplicationState.WORK:
                state = new WorkState();
                break;
            case ApplicationState.BREAK:
                state = new BreakState();
                break;
            case ApplicationState.BREAK_PRE_WAIT:
                state = new BreakPreWaitState();
                break;
            case ApplicationState.BREAK_POST_WAIT:
                state = new BreakPostWaitState();
                break;
            case ApplicationState.BREAK_DOWN:
                state = new BreakDownState();
                break;
            case ApplicationState.BREAK_DOWN_WAIT:
                state = new BreakDownWaitState();
                break;                
            // Codes outside the seven constants leave state null, so callers must handle a null
            // result.
            default: break;
        }
        
        return state;
    }
    
}
