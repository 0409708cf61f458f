/*
 * Pulses the view of the active task between 70% and full opacity while a pomodoro runs. All state
 * is static: two two-second alpha animations, a call counter and the adapter that holds the task
 * views, set up by initAnimations. animeActiveSpinner is called from
 * PomoTimerService.updateProgressText when fragment 1 is shown; from whether each animation has
 * started or ended it starts the fade-in, starts the fade-out, rebuilds both, or counts one more
 * call.
 */
package amqo.tasktimercalendar;

import amqo.tasktimercalendar.fragment.task.TaskAdapter;
import amqo.tasktimercalendar.fragment.task.TaskUtils;
import amqo.tasktimercalendar.fragment.task.view.TaskView;
import amqo.tasktimercalendar.persistence.task.Task;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class PomoTimerAnimation 
{
	private static Animation animation1 = null;
    private static Animation animation2 = null;
    /**
     * Counts calls that match no other case; once it reaches 2, the next call restarts the
     * fade-in.
     */
    private static int count;
    static TaskAdapter task_adapter = null;
    
    private static void initAnimations()
    {
    	animation1 = new AlphaAnimation(0.7f, 1.0f);
    	animation1.setDuration(2000);
    	animation2 = new AlphaAnimation(1.0f, 0.7f);
    	animation2.setDuration(2000);
    	// The fade-in starts at once, and the counter is cleared after it.
    	playAnimations(true);
    	count = 0;
    }
    
    public static void initAnimations(TaskAdapter _task_adapter)
    {
    	task_adapter = _task_adapter;
    	initAnimations();
    }
    
    private static void playAnimations(boolean first)
    {
    	if (PomoTimerUtils.isPomodoring())
    	{
	    	Task current_task = TaskUtils.getLastPomoTask(false);
	    	
	    	if (current_task != null)
	    	{
	    		int active_id = current_task.getId();
	    		TaskView view = task_adapter.getTaskViewById(active_id);
	        
	    		if (view != null)
	        	{    	    			    			    
	        		View container = view.findViewById(R.id.task_combo_container);
	        		// Rows without the container fall back to animating the whole task view.
	        		if (container == null)
	        			container = view;
	        		
	        		if(first)
	        			container.startAnimation(animation1);
	        		else
	        			container.startAnimation(animation2); 
	        	}
	    	}
	    	//reinicia contador
	    	count = 0;
    	}	
    }
    
    public static void animeActiveSpinner()
    {
    	if (PomoTimerUtils.isPomodoring() && task_adapter != null)
    	{    	
    		if (animation1 != null && animation2 != null)
    		{
		    	boolean complete_state = (!animation1.hasStarted() && !animation2.hasStarted() && !animation1.hasEnded() && !animation2.hasEnded());
		    	boolean before_state = (animation1.hasStarted() && animation1.hasEnded());
		    	boolean after_state = (animation2.hasStarted() && animation2.hasEnded());
		    	boolean static_state = (!animation2.hasStarted() && !animation2.hasEnded());
		    	
		    	// Both animations untouched or count at 2 restarts the fade-in; fade-in ended with
		    	// fade-out untouched starts the fade-out; fade-out ended rebuilds both and fades
		    	// in again; anything else counts one call.
		    	if (complete_state || count == 2)
		    		playAnimations(true);
		    	else if (before_state && static_state)
		    		playAnimations(false);
		    	else if (after_state)
		    		initAnimations();
		    	else
		    		count++;
    		}
    		else
    			initAnimations();
    	}
    }
}
