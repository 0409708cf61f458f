/*
 * Hosts the task list screen. onCreateView inflates the layout and hands its buttons, container
 * and activity to the static TaskUtils, which keeps them for later use, and initialises
 * GoogleCalendarUtils. onResume asks TaskUtils to refresh from the same root view, and onDestroy
 * releases the persistence helper.
 */
package amqo.tasktimercalendar.fragment.task.view;

import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.task.TaskUtils;
import amqo.tasktimercalendar.fragment.task.TaskUtilsPersistence;
import amqo.tasktimercalendar.google.calendar.GoogleCalendarUtils;
import amqo.tasktimercalendar.statics.PomodoroStatsActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

public class TaskFragment extends Fragment
{

	/**
	 * Kept from onCreateView so onResume can refresh the same views.
	 */
	View rootView;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
           
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	
        rootView = inflater.inflate(R.layout.task_fragment, container, false);
        
        initTable(rootView);

        return rootView;
    }

    private void initTable(View root)
    {
    	View container = root.findViewById(R.id.task_container);
    	
    	TextView add_button = (TextView) root.findViewById(R.id.add_task_button);
    	// Two trailing spaces are appended to the localized button label.
    	add_button.setText(getResources().getString(R.string.add_task_button_text)+"  ");
    	
    	TaskUtils.setButtonEdit((ImageView) root.findViewById(R.id.edit_task_button));
    	TaskUtils.setButtonDelete((ImageView) root.findViewById(R.id.delete_task_button));
    	TaskUtils.setButtonAdd(add_button);
    	
    	// Called after the edit, delete and add buttons are registered with TaskUtils.
    	TaskUtils.initTaskUtils(container,getActivity());
		GoogleCalendarUtils.initGoogleCalendarUtils(getActivity());
		
		Spinner spinner_filter = (Spinner) root.findViewById(R.id.completed_task_filter);
	
		// The completed-task filter exists only in some layout variants, so a missing spinner is
		// skipped.
		if(spinner_filter != null)
		{
			TaskUtils.setCompletedFilter(spinner_filter,getActivity());
		}
		
		ImageView statics = (ImageView) root.findViewById(R.id.statics_button);
		
		statics.setOnClickListener(new ImageView.OnClickListener() {
		    public void onClick(View v) {
		    	startStatics();
		    }
		});
    }

    private void startStatics()
    {
    	Intent intent = new Intent(getActivity(), PomodoroStatsActivity.class);

		startActivity(intent);
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	// Skipped when no view has been created yet; the pomodoro check runs either way.
    	if(rootView != null) TaskUtils.refreshTaskUtils(rootView,getActivity());
    	TaskUtils.checkPomodoroActivity();
    }

    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	TaskUtilsPersistence.releaseHelper();
    }
}
