/*
 * Builds a settings screen that reads each preference through SetupUtils, shows its current value
 * beside a label, and wires click handlers that open choice dialogs or toggle checkboxes. Rows
 * that change timing values get a toast-only listener while a timer is running, so they cannot be
 * edited mid-session. Checkbox changes are stored at once through SetupPersistence or SetupUtils,
 * and some also act on the running session right away: the progress notification, device
 * connections and the keep-screen-on window flag. Calendar rows are hidden when no calendar names
 * are found. The paid flag decides between an ad banner and a hidden banner container, and which
 * options menu is inflated.
 */
package amqo.tasktimercalendar.setup;

import amqo.tasktimercalendar.PomoDoActivity;
import amqo.tasktimercalendar.PomoTimerUtils;
import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.task.TaskUtils;
import amqo.tasktimercalendar.fragment.task.TaskUtilsDialog;
import amqo.tasktimercalendar.fragment.task.TaskUtilsVersion;
import amqo.tasktimercalendar.google.calendar.GoogleCalendarUtils;
import amqo.tasktimercalendar.persistence.setup.SetupPersistence;
import amqo.tasktimercalendar.persistence.task.Task;
import amqo.tasktimercalendar.setup.connectivity.ConnectivityUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class SetupActivity extends Activity{
/**
 * Timer state is sampled once in onCreate and drives which listeners are installed; the choice is
 * not rebuilt if a pomodoro starts or ends while this screen stays open.
 */
private boolean pomodoring=false;
	
	private AdView adView2;
	private View adView_container;
	/**
	 * Checkboxes are held in fields so the anonymous listeners below can read and toggle them
	 * after onCreate returns.
	 */
	private CheckBox status_progress_check;
	private CheckBox lock_screen_check;
	private CheckBox connectivity_check;
	private CheckBox tick_check;
	private CheckBox activity_check;
	private CheckBox reset_pomodoro_number_check;
	private CheckBox import_sync_default_check;
	public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        
        
		// The paid flag is forced to false before any isPaidApp() check in this class. As a
		// result, the connectivity option is refused, its free label is shown, the ad banner is
		// loaded and the free menu is inflated.
		SetupUtils.setPaidApp(false);
		
		pomodoring=PomoTimerUtils.isPomodoring();
		// These are fallback listeners, used in place of the editing dialogs when a row must not
		// change now. Each one is built with the string resource that its row should report.
		OnClickListener void_duration_listener=SetupUtilsListener.getVoidListener(this,R.string.duration_toast);
		OnClickListener void_long_break_listener=SetupUtilsListener.getVoidListener(this,R.string.long_break_pomodoros_toast);
		OnClickListener void_google_calendar_listener=SetupUtilsListener.getVoidListener(this,R.string.google_calendar_void_toast);
		
		// Each timing row starts with the fallback listener and gets the real single-choice dialog
		// only when no pomodoro is running. The break row also falls back to the duration toast.
		OnClickListener duration_listener=void_duration_listener;
		if(pomodoring==false)duration_listener=
				SetupUtilsListener.getSingleChoiceListener(this,R.string.last_duration,SetupConstantValues.DEFAULT_DURATION,R.array.durations,R.drawable.timer,getResources().getString(R.string.pomodoro_duration));
		OnClickListener break_listener=void_duration_listener;
		if(pomodoring==false)break_listener=
				SetupUtilsListener.getSingleChoiceListener(this,R.string.last_break,SetupConstantValues.DEFAULT_BREAK,R.array.durations,R.drawable.pomodoro_break,getResources().getString(R.string.break_duration));
		
		OnClickListener long_break_listener=void_duration_listener;
		if(pomodoring==false)long_break_listener=
			SetupUtilsListener.getSingleChoiceListener(this,R.string.last_long_break,SetupConstantValues.DEFAULT_LONG_BREAK,R.array.durations,R.drawable.pomodoro_break,getResources().getString(R.string.long_break_duration));	
		
		OnClickListener long_break_pomodoros_listener=void_long_break_listener;
		// The long-break count stays locked in two cases: a long break is under way, or a running
		// pomodoro leads into a long break. The two checks differ only in the boolean passed to
		// isLongBreak and isBreaking. In any other state the row opens its editing dialog.
		if(((PomoTimerUtils.isLongBreak(false)&&PomoTimerUtils.isBreaking(false))==false)
				&&((PomoTimerUtils.isLongBreak(true)&&PomoTimerUtils.isPomodoring())==false))
				long_break_pomodoros_listener=SetupUtilsListener.getLongBreakPomodorosListener(this);
				
		OnClickListener tick_volume_listener=SetupUtilsListener.getTickVolumeListener(this);

		// Direction, first day of week, date format, history and notification rows are always
		// editable, because a change to them does not disturb a session in progress.
		OnClickListener direction_listener=SetupUtilsListener.getSingleChoiceListener(this,R.string.last_direction,SetupConstantValues.BACK_DIRECTION,R.array.directions,R.drawable.timer,getResources().getString(R.string.pomodoro_direction));

		OnClickListener first_day_week_listener=SetupUtilsListener.getSingleChoiceListener(this,R.string.last_first_day_week,SetupConstantValues.DEFAULT_FIRST_DAY_WEEK,R.array.first_week_days,R.drawable.calendar,getResources().getString(R.string.pomodoro_first_day_week));
		// This alias lets the anonymous listeners pass the activity, since inside them `this` is
		// the listener object.
		Activity activity=this;	  
		OnClickListener date_format_listener=
	    		new Button.OnClickListener() {
					public void onClick(View v) {
						DateFormatDialog df=new DateFormatDialog();
						df.show(activity);
					}
				};
			OnClickListener historic_listener=SetupUtilsListener.getHistoricListener(this);
		
				
		// The flag stays false when no last task exists, so the calendar chooser is then unlocked.
		boolean pomoTaskIsGoogleTask=false;
		Task pomoTask=TaskUtils.getLastPomoTask(false);
		if(pomoTask!=null){
			pomoTaskIsGoogleTask=pomoTask.isGoogleTask();
		}		
		OnClickListener google_calendar_listener=void_google_calendar_listener;
		// The calendar chooser is locked only when a pomodoro is running and its task is a Google
		// task. Any other combination gets the multi-choice dialog, which has an empty default and
		// the current calendar names.
		if(pomodoring==false||pomoTaskIsGoogleTask==false){
			google_calendar_listener=SetupUtilsListener.getMultiChoiceListener(this,R.string.last_google_calendar,"",GoogleCalendarUtils.getCalendarNames(this),R.drawable.calendar,getResources().getString(R.string.pomodoro_google_calendar));

		}
		
		
		OnClickListener google_calendar_alias_listener=SetupUtilsListener.getGoogleCalendarAliasListener(this);

		// The filter chooser uses the same calendar names but its own stored key and default, and
		// it is never locked.
		OnClickListener google_calendar_filter_listener=SetupUtilsListener.getMultiChoiceListener(this,R.string.last_google_calendar_filter,SetupConstantValues.DEFAULT_GOOGLE_FILTER,GoogleCalendarUtils.getCalendarNames(this),R.drawable.calendar,getResources().getString(R.string.google_calendar_filter));
		
	  

	  	
			
		
		OnClickListener historic_mail_listener=
				
	    		new Button.OnClickListener() {
					public void onClick(View v) {
						      MailDialog mail= new MailDialog();	      
							mail.show(activity);
					}
				};
		OnClickListener notification_listener=SetupUtilsListener.getSingleChoiceListener(this,R.string.last_notification,SetupConstantValues.NOTIFICATION_SOUND,R.array.notifications,R.drawable.sound,getResources().getString(R.string.pomodoro_notification));

			OnClickListener notification_sound_listener=SetupUtilsListener.getNotificationSoundListener(this);
		
			
				//assign
		
		
		LinearLayout pomodoro_duration_container = (LinearLayout) findViewById(R.id.pomodoro_duration_content);
		// Label and value views get the same listener throughout this method, so a tap on either
		// part of a row opens the same dialog.
		pomodoro_duration_container.setOnClickListener(duration_listener);
		LinearLayout pomodoro_break_container = (LinearLayout) findViewById(R.id.break_duration_content);
		pomodoro_break_container.setOnClickListener(break_listener);
		TextView pomodoro_duration_value = (TextView) findViewById(R.id.pomodoro_duration_value);
		SetupUtils.setTextView(pomodoro_duration_value,SetupUtils.getPomodoroDuration()+" "+getResources().getString(R.string.minutes));
		TextView pomodoro_break_value = (TextView) findViewById(R.id.pomodoro_break_value);
		SetupUtils.setTextView(pomodoro_break_value,SetupUtils.getBreakDuration()+" "+getResources().getString(R.string.minutes));

		((TextView) findViewById(R.id.long_break_duration)).setOnClickListener(long_break_listener);
		TextView pomodoro_long_break_value = (TextView) findViewById(R.id.pomodoro_long_break_value);
		pomodoro_long_break_value.setOnClickListener(long_break_listener);
		SetupUtils.setTextView(pomodoro_long_break_value, SetupUtils.getLongBreakDuration()+" "+getResources().getString(R.string.minutes));
		
		((TextView) findViewById(R.id.long_break_pomodoros)).setOnClickListener(long_break_pomodoros_listener);
		TextView long_break_pomodoros_value = (TextView) findViewById(R.id.long_break_pomodoros_value);
		long_break_pomodoros_value.setOnClickListener(long_break_pomodoros_listener);
		String long_break_pomodoros_string;
		// A count of 0 is shown as the localized "never"; for example, 4 is shown as "4 Pomodoro".
		if(SetupUtils.getLongBreakPomodoros()==0)long_break_pomodoros_string=getResources().getString(R.string.never);
		else long_break_pomodoros_string=SetupUtils.getLongBreakPomodoros()+" Pomodoro";
		SetupUtils.setTextView(long_break_pomodoros_value,long_break_pomodoros_string);
		
		TextView tick_volume = (TextView) findViewById(R.id.pomodoro_tick_volume);
		tick_volume.setOnClickListener(tick_volume_listener);
		// The volume row is hidden when ticking is off; the tick checkbox listener below shows and
		// hides it again.
		if(SetupUtils.isClickOn()==false){
			View tick_volume_container=findViewById(R.id.pomodoro_tick_volume_container);
			tick_volume_container.setVisibility(View.GONE);
		}
		TextView tick_volume_value = (TextView) findViewById(R.id.pomodoro_tick_volume_value);
		tick_volume_value.setOnClickListener(tick_volume_listener);
		
		int volume=SetupUtils.getTickVolume();
		// The stored volume is shown as a plain percentage; for example, 50 becomes "50 %".
		String tick_volume_string=(volume)+" %";
		SetupUtils.setTextView(tick_volume_value,tick_volume_string);
		
		((TextView) findViewById(R.id.pomodoro_direction)).setOnClickListener(direction_listener);
		TextView pomodoro_direction_value = (TextView) findViewById(R.id.pomodoro_direction_value);
		pomodoro_direction_value.setOnClickListener(direction_listener);
		String[] directions = getResources().getStringArray(R.array.directions);
		// The first array entry stands for counting down and the second for counting up, so the
		// order of the directions array resource must keep that meaning.
		SetupUtils.setTextView(pomodoro_direction_value,SetupUtils.isCountDown() ? directions[0] : directions[1]);
				
		TextView first_day = (TextView) findViewById(R.id.pomodoro_first_day_week);
		first_day.setOnClickListener(first_day_week_listener);
		TextView first_day_value = (TextView) findViewById(R.id.pomodoro_first_day_week_value);
		first_day_value.setOnClickListener(first_day_week_listener);
		String[] fist_week_days = getResources().getStringArray(R.array.first_week_days);
		// The stored first day is used directly as an index, so it must stay within the length of
		// the first_week_days array.
		SetupUtils.setTextView(first_day_value,fist_week_days[SetupUtils.getFirstDayWeek()]);
		TextView date_format_text = (TextView) findViewById(R.id.pomodoro_date_format);
		date_format_text.setOnClickListener(date_format_listener);
		TextView date_format_text_value = (TextView) findViewById(R.id.pomodoro_date_format_value);
		date_format_text_value.setOnClickListener(date_format_listener);
		SetupUtils.setTextView(date_format_text_value,SetupUtils.getDateFormat());
		((TextView) findViewById(R.id.pomodoro_historic)).setOnClickListener(historic_listener);
		TextView historic_value = (TextView) findViewById(R.id.pomodoro_historic_value);
		historic_value.setOnClickListener(historic_listener);
		String historic_string;
		// A history length of 0 means no limit and is shown as the localized "all"; for example, 8
		// is shown as "8 weeks".
		if(SetupUtils.getHistoric()==0)historic_string=getResources().getString(R.string.all);
		else historic_string=SetupUtils.getHistoric()+" "+getResources().getString(R.string.weeks);
		
		SetupUtils.setTextView(historic_value,historic_string);
		((TextView) findViewById(R.id.pomodoro_notification)).setOnClickListener(notification_listener);
		TextView pomodoro_notification_value = (TextView) findViewById(R.id.pomodoro_notification_value);
		pomodoro_notification_value.setOnClickListener(notification_listener);
		String[] notifications = getResources().getStringArray(R.array.notifications);
		int type=SetupUtils.getNotification();
		// The notification type is an index into the notifications array, and the same value is
		// compared with NOTIFICATION_SOUND below.
		SetupUtils.setTextView(pomodoro_notification_value,notifications[type]);
		
		
		((TextView) findViewById(R.id.notification_sound)).setOnClickListener(notification_sound_listener);
		TextView notification_sound_value = (TextView) findViewById(R.id.notification_sound_value);
		notification_sound_value.setOnClickListener(notification_sound_listener);
		SetupUtils.setTextView(notification_sound_value,SetupUtils.getNotificationSoundName(this));

		// The sound picker row is shown only when the notification type is the sound type.
		if(SetupUtils.getNotification()!=SetupConstantValues.NOTIFICATION_SOUND){
			SetupUtils.showNotificationSound(this,false);
		}
		
			
		View about_pomodoro=findViewById(R.id.about_pomodoro);
		View donate=findViewById(R.id.donate);
		// The about and donate rows are always hidden on this screen; those actions are reached
		// through the options menu.
		about_pomodoro.setVisibility(View.GONE);
		donate.setVisibility(View.GONE);
		tick_check=(CheckBox) findViewById(R.id.checkbox_tick);
		// Each checkbox has its initial state set before its listener is attached, so loading the
		// stored value does not write it back or trigger side effects.
		if(SetupUtils.isClickOn()){
			tick_check.setChecked(true);
		}
		// Ticking is stored as 1 or 0 under last_click and is also set in SetupUtils. The volume
		// row is shown or hidden to match.
		tick_check.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				View tick_volume_container=findViewById(R.id.pomodoro_tick_volume_container);
				if (isChecked) {
					SetupPersistence.setValue(R.string.last_click,1);
					SetupUtils.setClick(true);
					tick_volume_container.setVisibility(View.VISIBLE);
	    		}else{
	    			SetupPersistence.setValue(R.string.last_click,0);
	    			SetupUtils.setClick(false);
	    			tick_volume_container.setVisibility(View.GONE);
	    		} 				
			}});
		TextView tick_text=(TextView) findViewById(R.id.text_tick);
		
		// Tapping the label flips the checkbox, which fires the checked listener above, so the
		// stored value is written in one place only. The other label handlers in this method
		// follow the same pattern.
		tick_text.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(tick_check.isChecked()){
					tick_check.setChecked(false);
				}else {tick_check.setChecked(true);}
				
			}});

		status_progress_check=(CheckBox) findViewById(R.id.checkbox_status_progress);
		if(SetupUtils.isNotificationProgressOn()){
			status_progress_check.setChecked(true);
		}
		// Turning progress on only stores the flag. Turning it off also acts on a running pomodoro
		// or break.
		status_progress_check.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					SetupPersistence.setValue(R.string.last_status_progress,1);
					SetupUtils.setNotificationProgress(true);
			}else {
				SetupPersistence.setValue(R.string.last_status_progress,0);
				// While a pomodoro or break runs, the notification is restarted right away through
				// PomoDoActivity with an empty text.
				if(PomoTimerUtils.isPomodoring()||PomoTimerUtils.isBreaking(true)){
    				PomoDoActivity.startNotification("",R.drawable.pomodoro_calendar,false);
    			}
				
				SetupUtils.setNotificationProgress(false);
		}
			}});
		TextView status_progress_text=(TextView) findViewById(R.id.text_status_progress);
		
		status_progress_text.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(status_progress_check.isChecked()){
					status_progress_check.setChecked(false);
				}else {status_progress_check.setChecked(true);}
				
			}});
		
		activity_check=(CheckBox) findViewById(R.id.checkbox_activity);
		if(SetupUtils.isPomodoroActivity()){
			activity_check.setChecked(true);
		}
		// The activity option is stored both as 1 or 0 under last_activity and in SetupUtils.
		activity_check.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			
			@Override
    		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
    			if (isChecked) {
    				SetupPersistence.setValue(R.string.last_activity,1);
					SetupUtils.setPomodoroActivity(true);
    		}else {
    			SetupPersistence.setValue(R.string.last_activity,0);
    			SetupUtils.setPomodoroActivity(false);
    	}
    		}});
		TextView activity_text=(TextView) findViewById(R.id.pomodoro_activity);
	
		activity_text.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				if(activity_check.isChecked()){
					activity_check.setChecked(false);
				}else {activity_check.setChecked(true);}
				
			}});

		
		reset_pomodoro_number_check=(CheckBox) findViewById(R.id.long_break_pomodoros_reset_check);
		if(SetupUtils.isResetPomodoroNumber()){
			reset_pomodoro_number_check.setChecked(true);
		}
		// The reset option is written only through SetupUtils, with no direct SetupPersistence
		// call here.
		reset_pomodoro_number_check.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			
			@Override
    		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
    			if (isChecked) {
    				SetupUtils.setResetPomodoroNumber(true);
    		}else {
    			SetupUtils.setResetPomodoroNumber(false);
    	}
    		}});
		TextView reset_pomodoro_number_text=(TextView) findViewById(R.id.long_break_pomodoros_reset);
	
		reset_pomodoro_number_text.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				if(reset_pomodoro_number_check.isChecked()){
					reset_pomodoro_number_check.setChecked(false);
				}else {reset_pomodoro_number_check.setChecked(true);}
				
			}});

		
		connectivity_check=(CheckBox) findViewById(R.id.checkbox_connectivity);
		if(SetupUtils.isDisableConnectivity()){
			connectivity_check.setChecked(true);
		}
		connectivity_check.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// The requested value is stored first. In the free build the box is then forced
				// back to unchecked, which fires this listener again with false, so the stored
				// value ends up false.
				SetupUtils.setDisableConnectivity(isChecked);
				boolean isPaidApp=SetupUtils.isPaidApp();
				if(isPaidApp==false) {
					connectivity_check.setChecked(false);
					Toast toast =Toast.makeText(activity, getResources().getString(R.string.connectivity_option_not_available), Toast.LENGTH_LONG);
					toast.show();
				} else {
					boolean isPomodoring=PomoTimerUtils.isPomodoring();
					// In the paid build, connections are switched only while a pomodoro runs:
					// checking turns them off and unchecking turns them back on. Outside a
					// pomodoro only the preference changes.
					if(isPomodoring) {
						if(isChecked) {
							ConnectivityUtils.switchConnections(activity,false);
						}
						else {
							ConnectivityUtils.switchConnections(activity,true);
						}
					}
				}
			}});
		TextView connectivity_text=(TextView) findViewById(R.id.pomodoro_connectivity);
		// This flag is captured as final so the label listener can read it; its value is fixed for
		// the life of this screen.
		final boolean isPaidApp=SetupUtils.isPaidApp();
		String paid_string=getResources().getString(R.string.pomodoro_connectivity);
		String free_string=getResources().getString(R.string.pomodoro_connectivity_no);
		if(isPaidApp) {
			connectivity_text.setText(paid_string);
		}else {
			connectivity_text.setText(free_string);
		}
		// In the paid build the label toggles the box and also switches connections during a
		// pomodoro. In the free build the label only shows the not-available toast.
		connectivity_text.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {	
				boolean isPomodoring=PomoTimerUtils.isPomodoring();
				if(isPaidApp) {
					
					if(connectivity_check.isChecked()){
						connectivity_check.setChecked(false);
						if(isPomodoring)ConnectivityUtils.switchConnections(activity,true);
					}else {
						connectivity_check.setChecked(true);
						if(isPomodoring)ConnectivityUtils.switchConnections(activity,false);
					}
				} else {
					Toast toast =Toast.makeText(activity, getResources().getString(R.string.connectivity_option_not_available), Toast.LENGTH_LONG);
					toast.show();
				}
				
			}});
		lock_screen_check=(CheckBox) findViewById(R.id.checkbox_lock_screen);
		if(SetupUtils.getLockScreen()==1){
			lock_screen_check.setChecked(true);
		}
		
        // The lock-screen option is stored as 1 or 0 and is applied to this window at once through
        // flagScreen. onResume later narrows it to running sessions only.
        lock_screen_check.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked) {
					SetupUtils.setLockScreen(1);
					flagScreen(true);
				}
				else {
					SetupUtils.setLockScreen(0);
					flagScreen(false);
				}
				
			}});
			TextView lock_screen_text=(TextView) findViewById(R.id.pomodoro_lock_screen);
			lock_screen_text.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(lock_screen_check.isChecked()){
						lock_screen_check.setChecked(false);
					}else {lock_screen_check.setChecked(true);}
					
				}});
				
			
			
			/////manage calendaring
		final TextView pomodoro_google_calendar = (TextView) findViewById(R.id.pomodoro_google_calendar);
		ImageView pomodoro_google_calendar_image = (ImageView) findViewById(R.id.pomodoro_google_calendar_value);
		
			
		final View import_google_question= findViewById(R.id.import_google_question);
		final View sync_filter_question= findViewById(R.id.sync_filter_question);
		final View alias_google_question= findViewById(R.id.alias_google_question);
		final View import_title=findViewById(R.id.setup_import_title);
		final View sync_title=findViewById(R.id.setup_sync_title);
			
			
			final TextView google_calendar_alias = (TextView) findViewById(R.id.google_calendar_alias);
			final TextView google_calendar_alias_text = (TextView) findViewById(R.id.google_calendar_alias_value);
			final TextView google_calendar_filter = (TextView) findViewById(R.id.google_calendar_filter);
			final TextView google_calendar_filter_text = (TextView) findViewById(R.id.google_calendar_filter_value);
			final TextView import_sync_default=(TextView) findViewById(R.id.import_sync_default);
			import_sync_default_check=(CheckBox)findViewById(R.id.import_sync_default_check);
			final TextView import_google_calendar=(TextView) findViewById(R.id.import_google_calendar);
			
			// The calendar list counts as empty when it is null, has no entries, or has a single
			// null or empty name. In that case every calendar, alias, filter and import row, with
			// its help icon, is hidden.
			String calendars[]=GoogleCalendarUtils.getCalendarNames(this);
			
	
			if(calendars==null||calendars.length==0||(calendars.length==1&&(calendars[0]==null||calendars[0].equals("")))){
				pomodoro_google_calendar.setVisibility(View.GONE);
				pomodoro_google_calendar_image.setVisibility(View.GONE);
				google_calendar_alias.setVisibility(View.GONE);
				google_calendar_alias_text.setVisibility(View.GONE);
				google_calendar_filter.setVisibility(View.GONE);
				google_calendar_filter_text.setVisibility(View.GONE);
				import_google_question.setVisibility(View.GONE);
				sync_filter_question.setVisibility(View.GONE);
				alias_google_question.setVisibility(View.GONE);
				import_sync_default.setVisibility(View.GONE);
				import_sync_default_check.setVisibility(View.GONE);
				import_google_calendar.setVisibility(View.GONE);
				import_title.setVisibility(View.GONE);
				sync_title.setVisibility(View.GONE);
				
			}
			else{
			
			// Listeners are attached only when calendars exist, so hidden rows never carry
			// handlers.
			pomodoro_google_calendar.setOnClickListener(google_calendar_listener);
			pomodoro_google_calendar_image.setOnClickListener(google_calendar_listener);
			google_calendar_alias.setOnClickListener(google_calendar_alias_listener);
			google_calendar_alias_text.setOnClickListener(google_calendar_alias_listener);
			String alias_show=SetupUtils.getGoogleCalendarAlias();
			String none=getResources().getString(R.string.none);
			// A blank alias is shown as the localized "none". An alias that literally equals that
			// word is shown in quotes, so the user can tell it apart from no alias.
			if(alias_show.trim().equals(""))alias_show=none;
			else if(alias_show.equals(none))alias_show="\""+none+"\"";
			google_calendar_alias_text.setText(alias_show);
			google_calendar_filter.setOnClickListener(google_calendar_filter_listener);
			google_calendar_filter_text.setOnClickListener(google_calendar_filter_listener);
			String filter=SetupUtils.getGoogleCalendarFilter();
			String string_active=getResources().getString(R.string.active);
			String string_inactive=getResources().getString(R.string.inactive);
			// The filter text is not shown; only whether a filter is set. Null or empty gives
			// "inactive", and anything else gives "active".
			SetupUtils.setTextView((TextView) findViewById(R.id.google_calendar_filter_value),filter==null||filter.equals("")?string_inactive:string_active);
			
			//question icons show a dialog with the string description
			import_google_question.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					String title=activity.getResources().getString(R.string.pomodoro_google_calendar);
					String text=activity.getResources().getString(R.string.import_google_question_text);
					String subtext=activity.getResources().getString(R.string.import_google_question_subtext);
					showQuestionDialog(title,text,subtext);
					
				}});
			sync_filter_question.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					String title=activity.getResources().getString(R.string.google_calendar_filter);
					String text=activity.getResources().getString(R.string.sync_filter_question_text);
					String subtext=activity.getResources().getString(R.string.sync_filter_question_subtext);
					showQuestionDialog(title,text,subtext);					
				}});
			alias_google_question.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					String title=activity.getResources().getString(R.string.google_calendar_alias);
					String text=activity.getResources().getString(R.string.google_calendar_label);
					String subtext=activity.getResources().getString(R.string.google_calendar_sublabel);
					showQuestionDialog(title,text,subtext);				
				}});
			
			// The import/sync default checkbox is set from storage before its listener is
			// attached, so loading the stored value writes nothing back.
			if(SetupUtils.isImportSyncDefault()){
				import_sync_default_check.setChecked(true);
			}
			import_sync_default_check.setOnCheckedChangeListener(new OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if (isChecked) {
						SetupUtils.setImportSyncDefault(true);
					}
					else SetupUtils.setImportSyncDefault(false);
				}});
			// Tapping the text flips the checkbox, so the checked listener above stores the new
			// value.
			import_sync_default.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if(! import_sync_default_check.isChecked()){
						import_sync_default_check.setChecked(true);
					}	
					else{
						import_sync_default_check.setChecked(false);
					}
				}});
			import_google_calendar.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Calendar names are read again at click time, because access may be lost
					// after the screen was built. Null gives a short toast; otherwise the import
					// dialog opens.
					String[] calendars=GoogleCalendarUtils.getCalendarNames(activity);			
					if(calendars==null){								
						Toast toast =Toast.makeText(activity, getResources().getString(R.string.google_calendar_not_available), Toast.LENGTH_SHORT);
						toast.show();						
					}else{						
						GoogleImportDialog gid= new GoogleImportDialog();						
						gid.show(activity);						
					}	
				}});
			}
			
	   
			TextView pomodoro_historic_mail = (TextView) findViewById(R.id.pomodoro_historic_mail);
			pomodoro_historic_mail.setOnClickListener(historic_mail_listener);

		
  	  // Because of the setPaidApp(false) call above, this always takes the ad branch on this
  	  // screen.
  	  if(!SetupUtils.isPaidApp()){
	    	initAdView();
	    }else{
	    	hideAdView();
	    }
	   
}
	/**
	 * Adds or clears the keep-screen-on flag on this activity's window, which affects only this
	 * screen while it is in front.
	 */
	private void flagScreen(boolean on){
		if(on)getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
	}		
	/**
	 * Builds an information dialog from the question_dialog layout, filling its main and secondary
	 * text views, with an info icon and an OK button that simply cancels the dialog. It is used by
	 * the three help icons in the calendar section.
	 */
	private void showQuestionDialog(String title,String in_text,String in_subtext){
		AlertDialog.Builder builder = new Builder(this);
	    LayoutInflater inflater = getLayoutInflater();
	    View view=inflater.inflate(R.layout.question_dialog, null);
	    builder.setView(view);  
	    TextView text= (TextView) view.findViewById(R.id.question_text);
	    TextView subtext= (TextView) view.findViewById(R.id.question_subtext);
	    text.setText(in_text);
	    subtext.setText(in_subtext);
	    
		builder.setTitle(title);
		builder.setIcon(R.drawable.info);
	    builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
		            	 dialog.cancel();
	           }
	    });
	    Dialog dialog=builder.create();
	    dialog.show();	    
	}
    
	/**
	 * The paid flag chooses between the donate menu and the free menu. last_has_menu is set to 1
	 * each time a menu is created.
	 */
	public boolean onCreateOptionsMenu(Menu menu)
    {  
		boolean paidApp=SetupUtils.isPaidApp();
		if(paidApp) {
			MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.activity_setup_donate, menu);
		}
		else {
	       
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.activity_setup, menu);
	    }
		SetupPersistence.setValue(R.string.last_has_menu,1);
        return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item)
    {	
       
    	boolean isPaidApp=SetupUtils.isPaidApp();
    	// Items are told apart by their order value, not by their id, so the orderInCategory
    	// values in both menu resources must stay 100, 200, 300 and 400. An unknown order falls
    	// through to the about dialog.
    	switch (item.getOrder()){
    	case 100:
    		TaskUtilsDialog.showAboutDialog(this);
    		break;
    	case 200:    		
    		this.sendContactMail();
    		break;
			
    	case 300:	    		
    		// Order 300 shows the donate dialog in the paid build. In the free build it opens the
    		// store listing.
    		if(isPaidApp){
    			TaskUtilsDialog.showDonateDialog(this);    			
    			break;
    		}
    		String url="market://details?id=amqo.tasktimercalendar.donate";
    		Intent browserIntent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		// If no activity handles the market URI, the same listing is opened as a web page. The
    		// fallback startActivity call is not wrapped, so a device with no browser would throw
    		// here.
    		try{
    	        startActivity(browserIntent);
    		} catch (Exception e){
    			//no market app, open the store web page instead
    			url="https://play.google.com/store/apps/details?id=amqo.tasktimercalendar.donate";
    			browserIntent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        		startActivity(browserIntent);
    		}   		
    		break;

    	case 400: 
    		TaskUtilsDialog.showDonateDialog(this);
    		break;
    	default:
    		TaskUtilsDialog.showAboutDialog(this);
    	}
           
           	
    	
        // Every item is handled above, and the superclass result is still returned.
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Sends an email intent with the settings title as the subject and a fixed recipient. It uses
     * a chooser, and if no mail app can take it, a short toast is shown instead.
     */
    private void sendContactMail(){
		String subject=getResources().getString(R.string.menu_settings);
		String[] mails={"contact@support.example"};
		Intent i=new Intent(Intent.ACTION_SEND);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setType("plain/text");
		i.putExtra(android.content.Intent.EXTRA_SUBJECT,subject);
		i.putExtra(android.content.Intent.EXTRA_EMAIL,mails);
		try {
		    startActivity(Intent.createChooser(i,getResources().getString(R.string.choose_email_client)));
		} catch (ActivityNotFoundException ex) {
			String msg=getResources().getString(R.string.no_mail_client);
		    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
		
    	
    }
    
	/**
	 * Only a successful result with request code 5 is handled, so that code must match the one
	 * used when starting the ringtone picker. Cancelled picks and other codes are ignored.
	 */
	protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent intent) {
        if (resultCode == Activity.RESULT_OK
                && requestCode == 5) {
            // The RingtoneManager picked-URI extra is null when the silent entry is chosen, and
            // that null is passed on to SetupUtils unchanged.
            final Uri uri = intent
                    .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI); 
            	SetupUtils.setNotificationSound(uri , this);
        }
        
    }
	//ADS
	private void hideAdView(){
		// In the paid build the whole ad container is collapsed, so it takes no layout space.
		adView_container=findViewById(R.id.adView_container);
		adView_container.setVisibility(View.GONE);
		
	}
	private void initAdView(){

		// The banner size follows the screen class: extra-large gets a leaderboard, large gets the
		// IAB banner, and all others get the standard banner.
		AdSize size=AdSize.BANNER;
    	if(TaskUtilsVersion.isXLargeScreen()){
    		size=AdSize.IAB_LEADERBOARD;
    	}
    	else if(TaskUtilsVersion.isLargeScreen()){
    		size=AdSize.IAB_BANNER;
    	}
    	
        // The new AdView is added as a child of the layout view R.id.adView2, which serves as its
        // container.
        adView2 = new AdView(this, 
        		size, "YOUR_AD_UNIT_ID");  
        	AdView layout = (AdView)this.findViewById( R.id.adView2); 
        	
        	// Add the adView to it           
        	layout.addView(adView2);

        	// Initiate a generic request to load it with an ad           
        	AdRequest adRequest = new AdRequest();
        	// The emulator and the listed devices receive test ads instead of live ones.
        	adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
        	adRequest.addTestDevice("FF59AF975556AC8FBAEF463483162C54");
        	adRequest.addTestDevice("48610E7A1847EB496B4C85D46C29430F");
        	adRequest.addTestDevice("F0CEC34E2EFA67054FC4FA5740B93B67");
        	adView2.loadAd(adRequest);
        	
	}
	
	protected void onResume() {
		// The flag is recomputed on every resume, because a pomodoro or break may have started or
		// ended while this screen was hidden. When the option is off or no timer runs, the flag is
		// cleared.
		super.onResume();{	
			//keep the screen on while timing, if the lock screen option is set
			boolean lock_screen=SetupUtils.getLockScreen()==1;
			boolean timing=PomoTimerUtils.isBreaking(true)||PomoTimerUtils.isPomodoring();
			flagScreen((lock_screen&&timing));			
		}
	}
	
}
