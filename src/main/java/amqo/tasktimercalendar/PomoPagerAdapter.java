/*
 * Supplies the three pages of a pager: position 0 creates the task progress fragment, 1 the task
 * fragment and 2 the calendar view.
 */
package amqo.tasktimercalendar;

import amqo.tasktimercalendar.fragment.calendar.CalendarView;
import amqo.tasktimercalendar.fragment.task.TaskProgressFragment;
import amqo.tasktimercalendar.fragment.task.view.TaskFragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class PomoPagerAdapter extends FragmentPagerAdapter
{	
    private int numFragments = 3;

    public PomoPagerAdapter(FragmentManager fm) 
    {
        super(fm);
    }

    @Override
    public int getCount() 
    {
        return numFragments;
    }
    
    @Override
    public Fragment getItem(int position)
    {
    	// getItem runs only when a page must be created; a position outside 0 to 2 returns null.
    	Fragment fragment = null;
    	
    	switch(position)
    	{
    		case 0:
    			fragment = new TaskProgressFragment();
    			break;
    		case 1:
    			fragment = new TaskFragment();
    			break;
    		case 2:
    			fragment = new CalendarView();
    			break;
    	}
        
        return fragment;
    }
}
