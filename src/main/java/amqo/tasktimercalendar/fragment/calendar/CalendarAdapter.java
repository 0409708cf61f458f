/*
 * Fills a month grid for a calendar view. refreshDays builds the days array of blank padding cells
 * followed by day numbers, and getView turns each cell into a day view, highlighting the selected
 * date and marking days found in items, which setItems stores with two-digit padding. Large
 * screens show separate completed, interrupted and uncompleted pomodoro counts and a Google tasks
 * marker per day; other screens show one total and a Google icon. setFocusDay moves the focus
 * background from the last focused cell to a tapped one.
 */
package amqo.tasktimercalendar.fragment.calendar;

import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.task.TaskUtilsVersion;
import amqo.tasktimercalendar.persistence.setup.SetupPersistence;
import amqo.tasktimercalendar.setup.SetupConstantValues;
import amqo.tasktimercalendar.setup.SetupUtils;
import amqo.tasktimercalendar.widget.WidgetUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarAdapter extends BaseAdapter{

	/**
	 * Same object the caller passed in; the constructor moves it to day 1 of its month, which
	 * refreshDays relies on to find the month's first weekday.
	 */
	private Calendar month;
	private Context mContext;

	public String[] days;
	/**
	 * Copy taken before month is reset to day 1, so it keeps the originally selected day for
	 * highlighting.
	 */
	private Calendar selectedDate;
	private View focused_view;
	/**
	 * Day strings padded to two digits, matched against the padded day in getView.
	 */
	private ArrayList<String> items;
	/**
	 * Week-start offset, reloaded from settings in getView and refreshDays: 0 for Sunday, 1 for
	 * Monday.
	 */
	int FIRST_DAY_OF_WEEK = 1;


	public CalendarAdapter(Context c, Calendar monthCalendar) {

		month = monthCalendar;
		selectedDate = (Calendar) monthCalendar.clone();

		mContext = c;
		month.set(Calendar.DAY_OF_MONTH, 1);

		this.items = new ArrayList<String>();
		this.refreshDays();
	}

	/**
	 * The list is padded in place, so "7" becomes "07" in the caller's list too; refreshDays later
	 * clears this same list.
	 */
	public void setItems(ArrayList<String> items) {
		for (int i = 0; i != items.size(); i++) {
			if (items.get(i).length() == 1) {
				items.set(i, "0" + items.get(i));
			}
		}
		this.items = items;
	}

	@Override
	public int getCount() {
		return days.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * The new view is highlighted before the old one is reset, and the old one is skipped when it
	 * is the same view, so tapping a focused cell again keeps its highlight.
	 */
	public void setFocusDay(View view){
		
		view.setBackgroundResource(R.drawable.item_background_focused);
		if(focused_view != null && !view.equals(focused_view))
			focused_view.setBackgroundResource(R.drawable.list_item_background);
		
		focused_view = view;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FIRST_DAY_OF_WEEK = SetupPersistence.getValue(R.string.last_first_day_week, SetupConstantValues.DEFAULT_FIRST_DAY_WEEK);
		View v = convertView;

		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.calendar_item, null);
		}

		// this is the dial for each single day .. a frame with a number on it
		TextView dayView = (TextView) v.findViewById(R.id.date_day);
		// Blank padding cells take the fragment background and ignore clicks; their empty day
		// string later fails the items check, so their markers stay hidden.
		if (days[position].equals("")) {

			dayView.setClickable(false);
			dayView.setFocusable(false);
			v.setBackgroundColor(mContext.getResources().getColor(R.color.fragment_background));

		} else {
			// Year and month must match as well as the day, since the grid of any other month
			// repeats the same day numbers.
			if (month.get(Calendar.YEAR) == selectedDate.get(Calendar.YEAR) 
					&& month.get(Calendar.MONTH) == selectedDate.get(Calendar.MONTH) 
					&& days[position].equals(""+ selectedDate.get(Calendar.DAY_OF_MONTH))) {
	
				v.setBackgroundResource(R.drawable.item_background_focused);
				focused_view = v;
			}else {
				v.setBackgroundResource(R.drawable.list_item_background);

			}

		}
		dayView.setText(days[position]);

		String day = days[position];
		// Padding to two digits matches the format setItems stores, e.g. "5" becomes "05".
		if (day.length() == 1) {
			day = "0" + day;
		}
		String month_s = "" + (month.get(Calendar.MONTH) + 1);
		if (month_s.length() == 1) {
			month_s = "0" + month_s;
		}
		boolean update = false;
		
		if(TaskUtilsVersion.isXLargeScreen()){
			ImageView iw = (ImageView) v.findViewById(R.id.date_icon);
			// Large screens always pass true as the update flag for the Google tasks lookup.
			boolean hasGoogleTasks = CalendarUtils.hasGoogleTasks(month, day, true);
			
			//Tareas pomodoro
			TextView  date_pomodoros_completed = (TextView) v.findViewById(R.id.date_pomodoros_completed);
			TextView  date_pomodoros_interrupted_completed = (TextView) v.findViewById(R.id.date_pomodoros_interrupted_completed);
			TextView  date_pomodoros_uncompleted = (TextView) v.findViewById(R.id.date_pomodoros_interrupted_uncompleted);
	
			if (day.length() > 0 && items != null && items.contains(day)) {
				iw.setVisibility(View.VISIBLE);
				
				// The three calls differ only in their flags and fill the completed,
				// interrupted-completed and uncompleted labels.
				String completed = CalendarUtils.getDayPomodoroNumber(day, month, true, false, false);
				String interrupted_completed = CalendarUtils.getDayPomodoroNumber(day, month, true, true, false);
				String uncompleted = CalendarUtils.getDayPomodoroNumber(day, month, false, true, false);
				Calendar calendar_today = Calendar.getInstance();
				if (month.get(Calendar.YEAR) == calendar_today.get(Calendar.YEAR) 
						&& month.get(Calendar.MONTH) == calendar_today.get(Calendar.MONTH) 
						&& days[position].equals(""+ calendar_today.get(Calendar.DAY_OF_MONTH))) {
					// Only today's cell refreshes the widget status, and update is still false at
					// this point.
					WidgetUtils.updateStatus(update);
				}
				
				// All three at zero hides the labels but keeps their space; otherwise each zero
				// label is removed with GONE so the non-zero ones close up.
				if(completed.equals("0") && interrupted_completed.equals("0") && uncompleted.equals("0")){
					date_pomodoros_completed.setVisibility(View.INVISIBLE);
					date_pomodoros_interrupted_completed.setVisibility(View.INVISIBLE);
					date_pomodoros_uncompleted.setVisibility(View.INVISIBLE);
				}
				else{
					if(!completed.equals("0")){
						date_pomodoros_completed.setVisibility(View.VISIBLE);
						date_pomodoros_completed.setText(completed);
						date_pomodoros_completed.setCompoundDrawablesWithIntrinsicBounds(R.drawable.completed, 0, 0, 0);
					}
					else{
						date_pomodoros_completed.setText("");
						date_pomodoros_completed.setVisibility(View.GONE);
						date_pomodoros_completed.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
					if(!interrupted_completed.equals("0")){
						date_pomodoros_interrupted_completed.setVisibility(View.VISIBLE);
						date_pomodoros_interrupted_completed.setText(interrupted_completed);
						date_pomodoros_interrupted_completed.setCompoundDrawablesWithIntrinsicBounds(R.drawable.interrupted, 0, 0, 0);
					}
					else{
						date_pomodoros_interrupted_completed.setText("");
						date_pomodoros_interrupted_completed.setVisibility(View.GONE);
						date_pomodoros_interrupted_completed.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
					if(!uncompleted.equals("0")){
						date_pomodoros_uncompleted.setVisibility(View.VISIBLE);
						date_pomodoros_uncompleted.setText(uncompleted);
						date_pomodoros_uncompleted.setCompoundDrawablesWithIntrinsicBounds(R.drawable.uncompleted, 0, 0, 0);
					}	
					else{
						date_pomodoros_uncompleted.setText("");
						date_pomodoros_uncompleted.setVisibility(View.GONE);
						date_pomodoros_uncompleted.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
				}
			} else {
				iw.setVisibility(View.INVISIBLE);
				date_pomodoros_completed.setText("");
				date_pomodoros_interrupted_completed.setText("");
				date_pomodoros_uncompleted.setText("");
				date_pomodoros_completed.setVisibility(View.INVISIBLE);
				date_pomodoros_interrupted_completed.setVisibility(View.INVISIBLE);
				date_pomodoros_uncompleted.setVisibility(View.INVISIBLE);
				
			}
	
			TextView date_day = (TextView) v.findViewById(R.id.date_day);
			// A Google task puts the marker on the day number and also reveals the icon, even on a
			// day with no pomodoros.
			if(hasGoogleTasks){
				date_day.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.google, 0);
				iw.setVisibility(View.VISIBLE);
			}
			else
				date_day.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0);
		
		}else{
			TextView date_icon = (TextView) v.findViewById(R.id.date_icon);
			View google = v.findViewById(R.id.date_icon_google);
			// update is true only when fragment 2 is current. The Google check uses it and then
			// clears it, so the pomodoro total is fetched without update unless the layout has no
			// Google view.
			update = (SetupUtils.getFragment() == 2) ? true: false;
			if(google != null){
				
				if(CalendarUtils.hasGoogleTasks(month, day, update))
					google.setVisibility(View.VISIBLE);
				else 
					google.setVisibility(View.INVISIBLE);
				update = false;
			}
			
			if (day.length() > 0 && items != null && items.contains(day)) {
				date_icon.setVisibility(View.VISIBLE);
				date_icon.setText(CalendarUtils.getDayAllPomodoroNumber(month, day, false, update));
			} else {
				date_icon.setVisibility(View.INVISIBLE);
			}
		}
		return v;
	}

	/**
	 * Builds the padding so day 1 falls under its weekday column for the chosen first day (0
	 * Sunday, 1 Monday). When the month starts on Sunday and the week starts on Monday, six blanks
	 * come first.
	 */
	public void refreshDays() {
		FIRST_DAY_OF_WEEK = SetupPersistence.getValue(R.string.last_first_day_week, SetupConstantValues.DEFAULT_FIRST_DAY_WEEK);
		items.clear();
		// month sits on day 1, so DAY_OF_WEEK is the weekday the month starts on, with
		// Calendar.SUNDAY as 1 and SATURDAY as 7.
		int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		int firstDay = month.get(Calendar.DAY_OF_WEEK);

		// A month starting on Sunday needs 6 blanks for Monday-first weeks and none for
		// Sunday-first weeks; any other start day needs firstDay - 1 - FIRST_DAY_OF_WEEK blanks.
		if(firstDay == Calendar.SUNDAY)
			days = new String[lastDay+6*FIRST_DAY_OF_WEEK];
		else 
			days = new String[lastDay+firstDay-(FIRST_DAY_OF_WEEK+1)];

		int i = FIRST_DAY_OF_WEEK;
		int count = 0;
		// The blank loop writes one slot more than the padding, and the Sunday branch sets count
		// to blanks plus one to match; the number loop then starts at count - 1 and overwrites
		// that extra slot with "1".
		if (firstDay > Calendar.SUNDAY) {
			for (count = 0; count < firstDay - FIRST_DAY_OF_WEEK; count++) {
				days[count] = "";
			}
		} else {
			for (count = 0; count < 6*FIRST_DAY_OF_WEEK; count++) {
				days[count] = "";
			}
			count = 6*FIRST_DAY_OF_WEEK+1;
		}

		int j = 1;

		// For a 31-day month starting on Wednesday with Monday first, days has 33 slots: two
		// blanks, then "1" at index 2 through "31" at index 32.
		for (i = count-1; i < days.length; i++) {
			days[i] = "" + j;
			j++;
		}
	}
}
