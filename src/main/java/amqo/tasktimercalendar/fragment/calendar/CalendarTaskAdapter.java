/*
 * Lists one day's tasks, reusing the recycled view only when it is a CalendarTaskView and handing
 * each task plus this adapter to the view, which can read the day through getDate.
 */
package amqo.tasktimercalendar.fragment.calendar;

import amqo.tasktimercalendar.persistence.task.Task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarTaskAdapter extends ArrayAdapter<Task> {
	
	private ArrayList<Task> task_list;
	private Context context;
	private Calendar date;
	
	public CalendarTaskAdapter(Context in_context, int textViewResourceId,ArrayList<Task> items, Calendar month, String day_s) {
		super(in_context, textViewResourceId, items);
		this.task_list = items;
		this.context = in_context;
		// The date keeps the current year and time of day; only month and day come from the
		// arguments, and day_s must parse as an integer, so "07" gives 7.
		this.date = Calendar.getInstance();
		this.date.set(Calendar.MONTH, month.get(Calendar.MONTH));
		this.date.set(Calendar.DAY_OF_MONTH, Integer.valueOf(day_s));
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CalendarTaskView task_view = null;
		
		if (convertView instanceof CalendarTaskView) {
			task_view = (CalendarTaskView)convertView;
		}
		
		if (task_view == null) {
			task_view = new CalendarTaskView(context);
		}
		
				
		Task task = task_list.get(position);
		// A null entry leaves the view showing whatever it last held.
		if (task != null) {
			task_view.setTask(task,this);
		}
		
		return task_view;
	}
	

	public Calendar getDate() {
		return date;
	}


}
