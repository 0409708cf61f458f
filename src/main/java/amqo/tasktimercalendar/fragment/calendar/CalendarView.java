package amqo.tasktimercalendar.fragment.calendar;

import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.persistence.setup.SetupPersistence;
import amqo.tasktimercalendar.setup.SetupConstantValues;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Calendar page: the month grid of CalendarAdapter with its days marked, previous / next month,
 * and the day dialog on a tap.
 */
public class CalendarView extends Fragment
{

	View rootView;
	private Calendar month;
	private CalendarAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.calendar, container, false);

		CalendarUtils.initCalendar(getActivity(), this);

		// The adapter moves month to day 1 and keeps it, so changing month moves the grid
		month = Calendar.getInstance();
		adapter = new CalendarAdapter(getActivity(), month);

		GridView gridview = (GridView) rootView.findViewById(R.id.gridview);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Padding cells carry an empty day
				String day = adapter.days[position];
				// Only real days open the dialog, and the tapped cell is focused first.
				if (!day.equals("")) {
					adapter.setFocusDay(v);
					// The dialog gets the shown month and the day text of the cell.
					new CalendarTaskDialog(getActivity(), month, day);
				}
			}
		});

		rootView.findViewById(R.id.previous).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Calendar.add carries into the year: January minus one month is December of the
				// year before.
				month.add(Calendar.MONTH, -1);
				refreshCalendar();
			}
		});
		rootView.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				refreshCalendar();
			}
		});

		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Draws the month, also after the first-day setting changed on the setup screen. Posted:
		// when the pager opens on this page, the task list page (whose tasks are marked too) is
		// built after this one. Skipped if the page was paused before it ran.
		rootView.post(new Runnable() {
			public void run() {
				if (isResumed())
					refreshCalendar();
			}
		});
	}

	/**
	 * refreshDays rebuilds the cells for month before setItems marks its pomodoro days; one notify
	 * then redraws both.
	 */
	public void refreshCalendar()
	{
		adapter.refreshDays();
		adapter.setItems(CalendarUtils.getPomodoroDays(month, true));
		adapter.notifyDataSetChanged();

		TextView title = (TextView) rootView.findViewById(R.id.title);
		title.setText(DateFormat.format("MMMM yyyy", month));

		// Weekday names from Sunday (setting 0) or Monday (1), as refreshDays pads the grid;
		// getShortWeekdays holds Sunday at 1 .. Saturday at 7
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		int first_day = SetupPersistence.getValue(R.string.last_first_day_week, SetupConstantValues.DEFAULT_FIRST_DAY_WEEK);
		ViewGroup header = (ViewGroup) rootView.findViewById(R.id.header);
		for (int i = 0; i < 7; i++)
			((TextView) header.getChildAt(i)).setText(weekdays[(i + first_day) % 7 + 1]);
	}
}
