/*
 * Lets the user choose a date range and one or more calendars, then imports the calendar's events
 * as tasks. show(Activity) builds and shows an AlertDialog from a layout, runs init to wire the
 * date picker, radio pair, calendar list and, on smaller screens, a panel toggle, then replaces
 * the positive button's click handler. One DatePicker edits whichever end of the range the radio
 * pair selects, writing both the label text and a midnight Date field. checked_calendars holds the
 * selected calendar names, which the accept handler passes with the dates to GoogleCalendarUtils
 * before persisting the returned tasks.
 */
package amqo.tasktimercalendar.setup;

import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.task.TaskUtils;
import amqo.tasktimercalendar.fragment.task.TaskUtilsPersistence;
import amqo.tasktimercalendar.fragment.task.TaskUtilsVersion;
import amqo.tasktimercalendar.google.calendar.GoogleCalendarUtils;
import amqo.tasktimercalendar.persistence.task.Task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi") public class GoogleImportDialog extends DialogFragment {

	protected DatePicker date_picker;
	protected TextView from_date;
	protected RadioButton from_date_radio;
	protected TextView to_date;
	protected RadioButton to_date_radio;
	private ArrayAdapter<String>adapter;
	private ListView calendar_list;
	List<String> checked_calendars;
	protected View dialog_view;
	protected Activity activity;
	protected AlertDialog dialog;
	protected TextView import_switch;
	private Date from_date_normal;
	private Date to_date_normal;
	
	
	/**
	 * Returns the AlertDialog built in show(Activity), which is the only place the field is
	 * assigned.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return dialog;
	}
	
	/**
	 * Order matters: activity and dialog_view are set before init(), whose helpers read both.
	 * getButton is called after dialog.show() because AlertDialog creates its buttons only once
	 * shown. A listener set directly on the button does not dismiss the dialog, so an empty
	 * selection leaves it open behind the notice.
	 */
	public void show(final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    LayoutInflater inflater = activity.getLayoutInflater();
	    this.activity = activity;
	    dialog_view = inflater.inflate(R.layout.google_import_dialog, null);
	    builder.setView(dialog_view);
	    builder
	    		.setTitle(R.string.import_google_calendar)
	           .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                  dialog.cancel();
	               }
	           })
	    		.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int which) {
		            	   //Real handler is set on the button after show() so the dialog stays open
		               }
		           });     
	    dialog = builder.create();
	    // With both flags off, neither an outside touch nor the back key closes the dialog, so
	    // only Cancel or a successful import does.
	    dialog.setCanceledOnTouchOutside(false);
	    dialog.setCancelable(false);
	    
	    init();
	    
	    dialog.show();  
	    
	    Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
	    button.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
        	   if (checked_calendars.size() > 0){
        		   //Checks if from date is after to date and swaps them
        		   if (from_date_normal.after(to_date_normal)){
        			   Date aux = from_date_normal;
        			   from_date_normal = to_date_normal;
        			   to_date_normal = aux;
        		   }
        		   
        		   List<Task> tasks = GoogleCalendarUtils.getGoogleCalendarTasks(activity, from_date_normal, to_date_normal, 
		            			   checked_calendars);
		           TaskUtilsPersistence.createTasksFromList(TaskUtils.getTaskAdapter(), tasks, true);
		           dialog.cancel();
        	   }
        	   else {
        		   showNoCalendarDialog();
        	   }
           }
       });
	}
	
	

	/**
	 * initDatePicker runs first because getNormalDate and normalizeDate read date_picker, so both
	 * ends start at today's date. initCalendarList must run before the small-screen branch, which
	 * hides calendar_list.
	 */
	protected void init(){
		initDatePicker();
		from_date = (TextView)dialog_view.findViewById(R.id.import_from_date);
		to_date = (TextView)dialog_view.findViewById(R.id.import_to_date);
		to_date_normal = getNormalDate();
		from_date_normal = getNormalDate();
		String today_normalize = normalizeDate();
		from_date.setText(today_normalize);
		to_date.setText(today_normalize);
		View.OnClickListener import_listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showImportWarning(activity, 
        		   activity.getResources().getString(R.string.warning),
                   activity.getResources().getString(R.string.import_warning_text),
            	   activity.getResources().getString(R.string.import_warning_subtext));
				
			}
		};
		initDateRadio();
		initCalendarList();
		// On large screens the date panel and calendar list are shown together; otherwise the list
		// starts hidden and import_switch flips between the two panels.
		if (TaskUtilsVersion.isXLargeScreen()){	//If tablet or desktop
			TextView warning =(TextView)dialog_view.findViewById(R.id.import_warning);
			warning.setOnClickListener(import_listener);	       
		}
		else{	//If smartphone the warning must be a dialog
			View warning =dialog_view.findViewById(R.id.import_question);
			warning.setOnClickListener(import_listener);	   
			
			calendar_list.setVisibility(View.GONE);
			import_switch = (TextView) dialog_view.findViewById(R.id.import_switch);
			import_switch.setPaintFlags(import_switch.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			import_switch.setVisibility(View.VISIBLE);
			import_switch.setText(activity.getResources().getString(R.string.import_switch_select_calendars) + " >>");
			import_switch.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String select_calendars_text = activity.getResources().getString(R.string.import_switch_select_calendars);
					String date_range_text = activity.getResources().getString(R.string.import_switch_select_date);
					View date_container = dialog_view.findViewById(R.id.import_date_container);
					String text = import_switch.getText().toString();
					
					// The visible panel is tracked only by the switch text: text starting with the
					// select-calendars string means the date panel is showing. Both the " >>" and
					// ">>" suffixes still start with that string.
					if (text.startsWith(select_calendars_text)){
						import_switch.setText("<< "+date_range_text);
						date_container.setVisibility(View.GONE);
						calendar_list.setVisibility(View.VISIBLE);
					}
					else{
						import_switch.setText(select_calendars_text + ">>");
						date_container.setVisibility(View.VISIBLE);
						calendar_list.setVisibility(View.GONE);
					}
					
				}
			});
		}	
	}
	
	/**
	 * Calendars are identified by display name, so calendars sharing a name share one entry in
	 * checked_calendars.
	 */
	private void initCalendarList(){
		calendar_list =(ListView)dialog_view.findViewById(R.id.import_list_view);
		checked_calendars = new ArrayList<String>();
		calendar_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CheckedTextView check = (CheckedTextView)view;
				String calendar = check.getText().toString();
				// checked is the state before this click, so an unchecked row is added and a
				// checked row removed; the contains checks keep the list free of duplicates.
				boolean checked = check.isChecked();
				if (!checked && !checked_calendars.contains(calendar)){
					checked_calendars.add(calendar);
				}
				else if (checked && checked_calendars.contains(calendar)){
					checked_calendars.remove(calendar);
				}
				check.setChecked(!checked);
			}	
		});
		
		//Keeps the checked state of visible list items in sync when scrolling
		calendar_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Rows are recycled while scrolling, so a view's checked flag may belong to
				// another calendar. Each visible child's flag is reset from checked_calendars by
				// its text, and getChildAt indexes from the first visible row.
				for (int i=0; i<visibleItemCount; i++){
					CheckedTextView check = (CheckedTextView)calendar_list.getChildAt(i);
					if (check != null){
						String calendar = check.getText().toString();
						if (checked_calendars.contains(calendar)){
							check.setChecked(true);
						}
						else{
							check.setChecked(false);
						}
					}
				}
				
			}
		});
		
		String[] calendars_array = GoogleCalendarUtils.getCalendarNames(activity);
		List<String> calendars = new ArrayList<String>();
		// A null result leaves the list empty, so pressing accept shows the no-calendar notice.
		if (calendars_array != null)
		for (String calendar : calendars_array){
			calendars.add(calendar);
		}
			
		adapter =
		           new ArrayAdapter<String>(activity,
		               android.R.layout.simple_list_item_multiple_choice, calendars);
		
		calendar_list.setAdapter(adapter);
	}
	
	private void initDateRadio(){
		
		// From starts selected, so the first picker changes go to the start date.
		from_date_radio = (RadioButton)dialog_view.findViewById(R.id.import_from_date_radio);
		from_date_radio.setChecked(true);
		to_date_radio = (RadioButton)dialog_view.findViewById(R.id.import_to_date_radio);
		to_date_radio.setChecked(false);
		
		from_date_radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					// The other radio is unchecked before updateDate, so any date-change callback
					// it triggers already sees this side selected and writes back the same stored
					// date.
					to_date_radio.setChecked(false);
					Calendar cal = Calendar.getInstance();
					cal.setTime(from_date_normal);
					date_picker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 
							cal.get(Calendar.DAY_OF_MONTH));
				}
			}
		});
		
		to_date_radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					from_date_radio.setChecked(false);
					Calendar cal = Calendar.getInstance();
					cal.setTime(to_date_normal);
					date_picker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 
							cal.get(Calendar.DAY_OF_MONTH));
				}
			}
		});
	}
	
	private void initDatePicker(){
		date_picker = (DatePicker)dialog_view.findViewById(R.id.import_date_picker);
		// The calendar view is hidden when not on the mobile version or on the Honeycomb version,
		// leaving only the spinners.
		if (!TaskUtilsVersion.isMobileVersion() || TaskUtilsVersion.isHoneyCombVersion()){
			date_picker.setCalendarViewShown(false);
		}
		DatePicker.OnDateChangedListener change_listener = new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Reads from_date_radio, which initDateRadio assigns after this listener is
				// installed; this is fine because the listener fires only on later user changes.
				if (from_date_radio.isChecked()){
					from_date.setText(normalizeDate());
					from_date_normal = getNormalDate();
				}
				else{
					to_date.setText(normalizeDate());
					to_date_normal = getNormalDate();
				}
			}
		};
		Calendar today = Calendar.getInstance();
		// Passing the listener to init both sets today's date and installs the listener in one
		// call.
		date_picker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 
				today.get(Calendar.DAY_OF_MONTH), change_listener);	
	}
	
	/**
	 * Shown on top of the import dialog, which stays open so the user can select a calendar.
	 */
	private void showNoCalendarDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setIcon(R.drawable.info);
		builder.setTitle(activity.getResources().getString(R.string.notice));   	 
		builder.setMessage(activity.getResources().getString(R.string.alert_no_calendar));
		builder.setPositiveButton(activity.getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog_in, int which) {
                	dialog_in.cancel();
            }
        });
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Fills a two-line question layout with the given text and subtext; the OK button only closes
	 * this dialog.
	 */
	private void showImportWarning (Activity context, String title, String in_text, String in_subtext){
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	LayoutInflater inflater = context.getLayoutInflater();
    	View view = inflater.inflate(R.layout.question_dialog, null);
    	builder.setView(view);
    	TextView text = (TextView)view.findViewById(R.id.question_text);
    	TextView subtext = (TextView)view.findViewById(R.id.question_subtext);
    	text.setText(in_text);
    	subtext.setText(in_subtext);
    	builder.setTitle(title);
    	builder.setIcon(R.drawable.info);
    	
    	builder.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {                 
        		dialog.cancel();
        	}
        });
        
        Dialog dialog = builder.create();
        dialog.show();
    	
    }
	
	/**
	 * Builds the label text for the picker's date in the SetupUtils date format, with a leading
	 * space. Example: day 5, month index 2 and the pattern dd/MM/yyyy give a space, then 05/03/
	 * and the year.
	 */
	protected String normalizeDate(){
    	int day = date_picker.getDayOfMonth();
    	int month = date_picker.getMonth();
    	int year = date_picker.getYear();
    	Calendar cal = Calendar.getInstance();
    	// DatePicker.getMonth and Calendar.set both use zero-based months, so the value passes
    	// through unchanged.
    	cal.set(year, month, day, 0, 0, 0);
    	String date_format = SetupUtils.getDateFormat();
    	return " " + DateFormat.format(date_format, cal.getTime());
    }
	
	/**
	 * Returns the picker's date at 00:00:00 local time; these values drive the order check and the
	 * calendar fetch.
	 */
	protected Date getNormalDate(){
    	int day = date_picker.getDayOfMonth();
    	int month = date_picker.getMonth();
    	int year = date_picker.getYear();
    	Calendar cal = Calendar.getInstance();
    	cal.set(year, month, day, 0, 0, 0);
    	return cal.getTime();
    }
	
}
