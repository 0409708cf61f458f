/*
 * Keeps the app's settings in static fields, which initSetup loads from SetupPersistence and the
 * rest of the app reads through getters. Some setters write through to persistence at once, while
 * others change only the cached field, which the next initSetup replaces with the stored value.
 * State, date format and the paid flag are not cached and are read from persistence on every call.
 * Pomodoro and break durations are stored as list indexes and turned into minutes as (index + 1) *
 * 5. Until initSetup runs, getters return the field initializers below.
 */
package amqo.tasktimercalendar.setup;

import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.persistence.setup.SetupPersistence;
import amqo.tasktimercalendar.state.ApplicationState;
import amqo.tasktimercalendar.state.ApplicationStateFactory;
import amqo.tasktimercalendar.widget.WidgetUtils;

import android.app.Activity;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract with only static members, so it works as a process-wide holder of settings rather than
 * an object.
 */
public abstract class SetupUtils {
	
	/**
	 * Null until initSetup or initNotificationSound fills it; the sound getters call
	 * initNotificationSound first so Uri.parse never sees null.
	 */
	private static String notification_sound;
	private static String google_calendar_alias = "";
	private static String google_calendar_filter = "";
	
	private static boolean click_checked = false;
	private static boolean status_progress_checked = true;
	private static boolean count_down = true;
	private static boolean pomodoro_activity = false;
	private static boolean reset_pomodoro_number = true;
	private static boolean import_sync_default = true;
	
	private static int fragment = 1;
	private static int pomodoro_lock_screen = 0;
	private static int pomodoro_duration = 25; // index 4
	/**
	 * Package-private so SetupUtilsDialog can assign it directly; that assignment changes only
	 * memory, and the dialog has already stored the index itself.
	 */
	static int break_duration = 5; // index 0
	static int long_break_duration = 15; // index 2
	static int long_break_pomodoros = 4;
	
	private static boolean disable_connectivity = false;
	private static int tick_volume = 100;
	static int pomodoro_historic = 0;
	private static int first_day_week = 1;
	private static int notification = 1;
	
	/**
	 * Each stored int flag counts as true only when it is exactly 1, so any other stored number
	 * reads as false. Two of the setters used here, for the alias and the tick volume, also write
	 * back, so every call re-saves those two keys.
	 */
	public static void initSetup(Activity activity){
		int value_click_checked = SetupPersistence.getValue(R.string.last_click, SetupConstantValues.CLICK_DEFAULT);
		click_checked = value_click_checked == 1 ? true : false;
		
		int value_reset_pomodoros = SetupPersistence.getValue(R.string.last_reset_pomodoro_number, SetupConstantValues.RESET_POMODORO_NUMBER_DEFAULT);
		reset_pomodoro_number = value_reset_pomodoros == 1 ? true : false;
	
		int value_import_sync = SetupPersistence.getValue(R.string.last_import_sync_default, SetupConstantValues.IMPORT_SYNC_DEFAULT);
		import_sync_default = value_import_sync == 1 ? true : false;

		int value_status_progress_checked = SetupPersistence.getValue(R.string.last_status_progress, SetupConstantValues.DEFAULT_STATUS_PROGRESS);
		status_progress_checked = value_status_progress_checked == 1 ? true : false;
		
		pomodoro_lock_screen = SetupPersistence.getValue(R.string.last_lock_screen, SetupConstantValues.DEFAULT_LOCK_SCREEN);
		
		// The raw flag is cached here, but isDisableConnectivity still reports false whenever the
		// paid flag is not 1.
		int disable_connectivity_i = SetupPersistence.getValue(R.string.last_disable_connectivity, 0);
		disable_connectivity = disable_connectivity_i == 1 ? true : false;
		
		int value_direction = SetupPersistence.getValue(R.string.last_direction, SetupConstantValues.BACK_DIRECTION);
		// Only the BACK_DIRECTION code means counting down; any other stored code counts up.
		count_down = (value_direction == SetupConstantValues.BACK_DIRECTION) ? true : false;
		
		// durations are stored as list indexes in steps of 5 minutes
		int value_index_pomodoro = SetupPersistence.getValue(R.string.last_duration,SetupConstantValues.DEFAULT_DURATION);
		// For example, a stored index of 4 gives (4 + 1) * 5 = 25 minutes, and index 0 gives 5.
		pomodoro_duration = (value_index_pomodoro + 1) * 5;
		
		int value_index_break = SetupPersistence.getValue(R.string.last_break,SetupConstantValues.DEFAULT_BREAK);
		break_duration = (value_index_break + 1) * 5;
		
		int value_index_long_break = SetupPersistence.getValue(R.string.last_long_break, SetupConstantValues.DEFAULT_LONG_BREAK);
		long_break_duration = (value_index_long_break + 1) * 5;
		
		int value_long_break_pomodoros = SetupPersistence.getValue(R.string.last_long_break_pomodoros, SetupConstantValues.DEFAULT_LONG_BREAK_POMODOROS);
		setLongBreakPomodoros(value_long_break_pomodoros);
		
		int value_activity = SetupPersistence.getValue(R.string.last_activity, SetupConstantValues.DEFAULT_ACTIVITY);
		setPomodoroActivity((value_activity == 1) ? true : false);
		
		pomodoro_historic = SetupPersistence.getValue(R.string.last_historic, SetupConstantValues.DEFAULT_HISTORIC);
		fragment = SetupPersistence.getValue(R.string.last_fragment, SetupConstantValues.DEFAULT_FRAGMENT);

		int value_first_day_week = SetupPersistence.getValue(R.string.last_first_day_week, SetupConstantValues.DEFAULT_FIRST_DAY_WEEK);
		setFirstDayWeek(value_first_day_week);
		
		int value_notification = SetupPersistence.getValue(R.string.last_notification, SetupConstantValues.NOTIFICATION_SOUND);
		setNotification(value_notification);
		
		// With nothing stored, the system default notification sound URI is used.
		String value_notification_sound = SetupPersistence.getStringValue(R.string.last_notification_sound, Settings.System.DEFAULT_NOTIFICATION_URI.toString());
		setNotificationSound(value_notification_sound);
		
		String value_google_calendar_alias = SetupPersistence.getStringValue(R.string.last_google_calendar_alias, SetupConstantValues.DEFAULT_ALIAS);
		setGoogleCalendarAlias(value_google_calendar_alias);
		
		String value_google_calendar_filter = SetupPersistence.getStringValue(R.string.last_google_calendar_filter, SetupConstantValues.DEFAULT_GOOGLE_FILTER);
		// Passing false keeps this load from writing the filter straight back to persistence.
		setGoogleCalendarFilter(value_google_calendar_filter, false);
		
		int value_tick_volume = SetupPersistence.getValue(R.string.last_tick_volume, SetupConstantValues.DEFAULT_TICK_VOLUME);
		setTickVolume(value_tick_volume);
	}
	
	/**
	 * Splits the cached filter on "##" and drops empty pieces, so "Work##Home" gives {"Work",
	 * "Home"}, "a####b" gives {"a", "b"}, and an empty filter gives an empty array.
	 */
	public static String[] getGoogleFilterArray(){
		List<String> last_filter_list = new ArrayList<String>();
		for(String filter : getGoogleCalendarFilter().split("##")){
			if(!(filter == null || filter.equals(""))){
				last_filter_list.add(filter);
			}
		}
		
		String[] last_filter = new String[last_filter_list.size()];
		for(int i = 0; i < last_filter_list.size(); i++){
			last_filter[i] = last_filter_list.get(i);
		}
		
		return last_filter;
	}

	public static void setTextView(TextView view, String text) {

		view.setText(text);
	}

	public static boolean isClickOn() {
		return click_checked;
	}
	
	public static void setClick(boolean on) {
		click_checked = on;
	}
	
	public static boolean isNotificationProgressOn() {
		return status_progress_checked;
	}
	
	public static void setNotificationProgress(boolean on) {
		status_progress_checked = on;
	}

	public static boolean isCountDown() {
		return count_down;
	}
    
	/**
	 * Stores BACK_DIRECTION for true and FORWARD_DIRECTION for false, the same codes initSetup
	 * decodes.
	 */
	public static void setCountDown(boolean count){
		count_down = count;
		SetupPersistence.setValue(R.string.last_direction, (count_down ? SetupConstantValues.BACK_DIRECTION : SetupConstantValues.FORWARD_DIRECTION));
	}

	public static int getPomodoroDuration() {
		return pomodoro_duration;
	}
	
	/**
	 * Unlike getPomodoroDuration, rereads the stored index and overwrites the cached minutes, so a
	 * value given to setPomodoroDurationMinutes but never stored is replaced.
	 */
	public static int getPomodoroDurationMinutes() {
		int value_index_pomodoro = SetupPersistence.getValue(R.string.last_duration, SetupConstantValues.DEFAULT_DURATION);
		pomodoro_duration = (value_index_pomodoro + 1) * 5;
		return pomodoro_duration;
	}
	
	/**
	 * Changes memory only; the stored index is left as it is.
	 */
	public static void setPomodoroDurationMinutes(int minutes) {
		pomodoro_duration = minutes;
	}

	public static int getBreakDuration() {
		return break_duration;
	}
	
	public static int getLongBreakDuration() {
		return long_break_duration;
	}
	
	public static int getLongBreakPomodoros() {
		return long_break_pomodoros;
	}

	public static void setLongBreakPomodoros(int long_break_pomodoros) {
		SetupUtils.long_break_pomodoros = long_break_pomodoros;
	}

	public static boolean isPomodoroActivity() {
		return pomodoro_activity;
	}
	
	public static void setPomodoroActivity(boolean pomodoro_activity) {
		SetupUtils.pomodoro_activity = pomodoro_activity;
	}
	
	public static int getHistoric() {
		return pomodoro_historic;
	}

	public static void setHistoric(int historic) {
		pomodoro_historic = historic;
	}

	public static int getFirstDayWeek() {
		return first_day_week;
	}

	public static void setFirstDayWeek(int first_day_week) {
		SetupUtils.first_day_week = first_day_week;
	}
	
	public static int getNotification() {
		return notification;
	}

	public static void setNotification(int notification) {
		SetupUtils.notification = notification;
	}
	
	public static int getStateCode() {
		return getState().getStateCode();
	}
	
	/**
	 * Each call reads the stored code and asks ApplicationStateFactory for the matching state
	 * object.
	 */
	public static ApplicationState getState() {
		int state_code = SetupPersistence.getValue(R.string.last_state, SetupConstantValues.DEFAULT_STATE);
		// a stored code of -2 means there is no state
		return (state_code == SetupConstantValues.ERROR) ? null : ApplicationStateFactory.getApplicationState(state_code);
	}

	/**
	 * Stores the new code first, then asks WidgetUtils to update the widget status.
	 */
	public static void setState(int state_in) {
		SetupPersistence.setValue(R.string.last_state, state_in);
		WidgetUtils.updateStatus(true);
	}

	public static int getLockScreen() {
		return pomodoro_lock_screen;
	}
	
	public static void setLockScreen(int pomodoro_lock_screen) {
		SetupUtils.pomodoro_lock_screen = pomodoro_lock_screen;
		SetupPersistence.setValue(R.string.last_lock_screen, pomodoro_lock_screen);
	}
	
	/**
	 * Reads the paid flag from persistence on every call, and for an unpaid app answers false
	 * whatever the cached value is.
	 */
	public static boolean isDisableConnectivity() {
		boolean isPaidApp = isPaidApp();
		return (isPaidApp) ? disable_connectivity : false;
	}
	
	/**
	 * For an unpaid app the request is ignored: both the cache and the stored value are forced to
	 * off.
	 */
	public static void setDisableConnectivity(boolean disable_checked) {
		boolean isPaidApp = isPaidApp();
		if(isPaidApp){
			SetupUtils.disable_connectivity = disable_checked;
			SetupPersistence.setValue(R.string.last_disable_connectivity, (disable_checked ? 1 : 0));
		} else{
			SetupUtils.disable_connectivity = false;
			SetupPersistence.setValue(R.string.last_disable_connectivity, 0);
		}
	}
	
	/**
	 * Does nothing if either argument is null. It shows the ringtone title, or the default-sound
	 * label when RingtoneManager finds no ringtone, then caches and stores the URI string. The
	 * activity's layout must contain the notification_sound_value view.
	 */
	public static void setNotificationSound(Uri uri, Activity activity) {
		if(uri != null && activity != null){
			Ringtone r = RingtoneManager.getRingtone(activity, uri);
			String ringToneName = activity.getResources().getString(R.string.default_notification_sound); 
			if(r != null){
				ringToneName = r.getTitle(activity);
			}
			notification_sound = uri.toString();
			TextView notification_sound_value = (TextView) activity.findViewById(R.id.notification_sound_value);
			notification_sound_value.setText(ringToneName);
			SetupPersistence.setStringValue(R.string.last_notification_sound, notification_sound);
		}
	}
	
	/**
	 * Used by initSetup; sets the cache only, because the value has just been read from
	 * persistence.
	 */
	private static void setNotificationSound(String sound_uri_string) {
		SetupUtils.notification_sound = sound_uri_string;
	}

	/**
	 * Returns an empty string when there is no activity; otherwise it gives the ringtone title, or
	 * the default-sound label if the URI does not resolve.
	 */
	public static String getNotificationSoundName(Activity activity) {
		String sound_name = "";
		if(activity != null){
			initNotificationSound();
			Ringtone r = RingtoneManager.getRingtone(activity, Uri.parse(notification_sound));
			sound_name = (r != null) ? r.getTitle(activity) : activity.getResources().getString(R.string.default_notification_sound);
		}
		return sound_name;
	}
	
	public static Uri getNotificationSoundUri() {
		initNotificationSound();
		return Uri.parse(notification_sound);
	}
	
	/**
	 * Fills a missing sound with the system default and stores it, covering calls made before
	 * initSetup.
	 */
	private static void initNotificationSound() {
		if(notification_sound == null){
			notification_sound = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
			SetupPersistence.setStringValue(R.string.last_notification_sound, notification_sound);
		}
	}
	
	/**
	 * The activity's layout must contain notification_sound_container; GONE also frees the row's
	 * space, where INVISIBLE would not.
	 */
	protected static void showNotificationSound(Activity activity,
			boolean show) {
		View notification_sound_container = activity.findViewById(R.id.notification_sound_container);
		if(show){
			notification_sound_container.setVisibility(View.VISIBLE);
		} else{
			notification_sound_container.setVisibility(View.GONE);
		}
	}
	
	public static boolean isResetPomodoroNumber() {
		return reset_pomodoro_number;
	}

	public static void setResetPomodoroNumber(boolean reset) {
		reset_pomodoro_number = reset;
		SetupPersistence.setValue(R.string.last_reset_pomodoro_number, (reset ? 1 : 0));
	}

	public static boolean isImportSyncDefault() {
		return import_sync_default;
	}

	public static void setImportSyncDefault(boolean import_sync) {
		import_sync_default = import_sync;
		SetupPersistence.setValue(R.string.last_import_sync_default, (import_sync ? 1 : 0));
	}

	public static String getGoogleCalendarAlias() {
		return google_calendar_alias;
	}

	public static void setGoogleCalendarAlias(String google_calendar_alias) {
		SetupUtils.google_calendar_alias = google_calendar_alias;
		SetupPersistence.setValue(R.string.last_google_calendar_alias, google_calendar_alias);
	}
	
	public static String getGoogleCalendarFilter() {
		return SetupUtils.google_calendar_filter;
	}

	/**
	 * The update flag decides whether the value is stored; callers that have already stored it
	 * pass false.
	 */
	public static void setGoogleCalendarFilter(String google_calendar_filter, boolean update) {
		SetupUtils.google_calendar_filter = google_calendar_filter;
		if(update){
			SetupPersistence.setValue(R.string.last_google_calendar_filter, google_calendar_filter);
		}
	}
	
	public static int getTickVolume() {
		return tick_volume;
	}

	public static void setTickVolume(int in_tick_volume) {
		SetupUtils.tick_volume = in_tick_volume;
		SetupPersistence.setValue(R.string.last_tick_volume, in_tick_volume);
	}

	public static int getFragment() {
		return fragment;
	}

	public static void setFragment(int fragment) {
		SetupUtils.fragment = fragment;
		SetupPersistence.setValue(R.string.last_fragment, fragment);
	}
	
	public static void setDateFormat(String format){
		SetupPersistence.setStringValue(R.string.last_date_format, format);
	}
	
	/**
	 * Not cached: each call reads the stored format and falls back to DEFAULT_DATE_FORMAT.
	 */
	public static String getDateFormat(){
		return SetupPersistence.getStringValue(R.string.last_date_format, SetupConstantValues.DEFAULT_DATE_FORMAT);
	}
	
	public static void setPaidApp(boolean paid){
		SetupPersistence.setValue(R.string.last_paid_app, paid ? 1 : 0);
		
	}
	
	/**
	 * A missing value defaults to 1, so the app counts as paid until setPaidApp(false) stores 0.
	 */
	public static boolean isPaidApp(){
		int paid_i = SetupPersistence.getValue(R.string.last_paid_app, 1);
		return paid_i == 1;
		
	}
}
