/*
 * Dialog that lists one day's tasks and the total time spent on them. The constructor loads the
 * tasks, and only when there is at least one does it fill in the total, attach a
 * CalendarTaskAdapter and show itself; with no tasks it is built but never shown.
 */
package amqo.tasktimercalendar.fragment.calendar;

import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.persistence.calendar.Pomodoro;
import amqo.tasktimercalendar.persistence.task.Task;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarTaskDialog extends Dialog{

	private ArrayList<Task> task_list;
	protected Dialog dialog;
	
	public CalendarTaskDialog(Context context, Calendar month, String day_s) {
		super(context);
		
		setContentView(R.layout.calendar_task_dialog);
		 // dialog is this same instance.
		 dialog = this;		
		
		setTitle(getContext().getResources().getString(R.string.statics_title));
		
		task_list = CalendarUtils.getDayTasks(month, day_s, true);
		
		if(task_list.size() > 0){
			setTotalTime(month, day_s);
			
			CalendarTaskAdapter adapter = new CalendarTaskAdapter(context,R.layout.calendar_task_view,task_list,month, day_s);
			ListView list_view = (ListView)dialog.findViewById(R.id.calendar_list_view);
			list_view.setAdapter(adapter);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}


	private void setTotalTime(Calendar month, String day_s) {
		Calendar date = Calendar.getInstance();
		date.set(Calendar.MONTH, month.get(Calendar.MONTH));
		date.set(Calendar.DAY_OF_MONTH, Integer.valueOf(day_s));
		
		int adapter_month = date.get(Calendar.MONTH), adapter_day = date.get(Calendar.DAY_OF_MONTH), total_minutes = 0, total_hours = 0;
		Calendar cal = Calendar.getInstance();
		
		// Sums the durations of pomodoros whose day and month match the chosen date; the year is
		// not compared.
		for(Task task: task_list){						
			for(Pomodoro pomodoro: CalendarUtils.getTaskPomodoros(task)){
				
				cal.setTimeInMillis(pomodoro.getDate().getTime());
				int day_pomodoro = cal.get(Calendar.DAY_OF_MONTH);
				int month_pomodoro = cal.get(Calendar.MONTH);
				if(day_pomodoro == adapter_day && month_pomodoro == adapter_month)
					total_minutes += pomodoro.getDuration();
			}
			
		}
		
		// Hours are split out only above 60: 135 gives 2 hours, 15 minutes, while exactly 60 stays
		// as 60 minutes.
		if(total_minutes > 60){
			total_hours = total_minutes/60;
			total_minutes = total_minutes%60;
			
		}
		String dedicated_s = getContext().getResources().getString(R.string.time_total_dedicated);
		TextView dedicated = (TextView)dialog.findViewById(R.id.calendar_dedicated);
		dedicated.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		
		if(total_hours > 0)
			dedicated.setText(dedicated_s + ": " + total_hours + " "+ getContext().getResources().getString(R.string.hours) + ", " +  total_minutes + " "+ getContext().getResources().getString(R.string.minutes));
		else
			dedicated.setText(dedicated_s + ": " + total_minutes + " "+ getContext().getResources().getString(R.string.minutes));

		
		
	}

}
