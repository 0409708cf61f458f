/*
 * Default settings values and small integer codes for notification modes, navigation direction and
 * an error result, held as static constants. The public ones are visible everywhere; those with no
 * modifier are visible only in the setup package.
 */
package amqo.tasktimercalendar.setup;

public class SetupConstantValues {

	public static final int CLICK_DEFAULT = 0;
	public static final int DEFAULT_ACTIVITY = 0;
	/**
	 * A date pattern with two-digit day and month and a four-digit year.
	 */
	public static final String DEFAULT_DATE_FORMAT = "dd/MM/yyyy";
	public static final boolean DEFAULT_DISABLE_CONNECTIVITY = false;
	public static final int DEFAULT_DURATION = 4;
	public static final int DEFAULT_FIRST_DAY_WEEK = 1;
	public static final int DEFAULT_STATUS_PROGRESS = 1;
	/**
	 * Negative, so it cannot collide with the zero or positive codes and defaults here.
	 */
	public static final int ERROR = -2;
	public static final int IMPORT_SYNC_DEFAULT = 1;
	/**
	 * Notification modes none, sound and vibrate use the distinct codes 0, 1 and 2.
	 */
	public static final int NOTIFICATION_NONE = 0;
	public static final int NOTIFICATION_SOUND = 1;
	public static final int NOTIFICATION_VIBRATE = 2;
	public static final int RESET_POMODORO_NUMBER_DEFAULT = 1;
	/**
	 * Back and forward directions are coded 0 and 1.
	 */
	public static final int BACK_DIRECTION = 0;
	public static final int FORWARD_DIRECTION = 1;
	public static final int DEFAULT_BREAK = 0;
	public static final int DEFAULT_LONG_BREAK = 2;
	public static final int DEFAULT_PAID_APP = 1;
	public static final int DEFAULT_LOCK_SCREEN = 0;
	public static final int DEFAULT_TICK_VOLUME = 100;
	public static final int DEFAULT_LONG_BREAK_POMODOROS = 4;
	public static final int DEFAULT_HISTORIC = 0;
	
	//Default and constant values for Google settings
	static final String DEFAULT_GOOGLE_FILTER = ""; 
	
	//Default and constant values for Overall settings
	static final String DEFAULT_ALIAS = "";
	static final int DEFAULT_STATE = 0;
	
	//Default fragment shown when application starts
	static final int DEFAULT_FRAGMENT = 1;
}
