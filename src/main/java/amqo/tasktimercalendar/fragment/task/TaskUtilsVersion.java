/*
 * Answers questions about the device: Android API level ranges, read straight from
 * Build.VERSION.SDK_INT, and screen size bucket, read from the resources of an Activity stored by
 * initTaskUtilsVersion. The version checks work without setup, but each screen check returns false
 * until an activity has been stored.
 */
package amqo.tasktimercalendar.fragment.task;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;

/*
 * TaskUtilsVersion
 * Checking mobile version
 */
public abstract class TaskUtilsVersion {

	// Activity
	private static Activity activity = null;

	/*
	 * Init Utils
	 */
	public static void initTaskUtilsVersion(Activity in_activity){
		activity = in_activity;
	}

	/*
	 * Checking Versions
	 */
	@SuppressWarnings("deprecation")
	public static boolean isMobileVersion(){
		// True below API 14; for example, API 10 gives true and API 14 gives false.
		return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/*
	 * Checking Versions
	 */
	@SuppressWarnings("deprecation")
	public static boolean isFroyoVersion(){
		// The comparison includes FROYO itself (API 8).
		return android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO;
	}

	/*
	 * Checking Versions
	 */
	@SuppressWarnings("deprecation")
	public static boolean isHoneyCombVersion(){
		final int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// True only for API 11 through 13 inclusive.
		return (currentapiVersion >= Build.VERSION_CODES.HONEYCOMB && currentapiVersion <= Build.VERSION_CODES.HONEYCOMB_MR2);
	}
	
	
	/*
	 * Is small screen device
	 */
	public static boolean isSmallScreen(){

		if(activity != null){
			// The mask keeps only the size bits of screenLayout, since the same int also holds
			// other layout flags.
			int size_mask = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			return (size_mask == Configuration.SCREENLAYOUT_SIZE_SMALL) ? true : false;
		}

		return false;
	}

	/*
	 * Is big screen device
	 */
	public static boolean isBigScreen(){

		if(activity != null){
			int size_mask = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			// This covers both LARGE and XLARGE, so it is true whenever isLargeScreen or
			// isXLargeScreen is.
			if(size_mask == Configuration.SCREENLAYOUT_SIZE_XLARGE ||
			   size_mask == Configuration.SCREENLAYOUT_SIZE_LARGE	   ){
				return true;
			}
		}

		return false;
	}

	/*
	 * Is xlarge screen device
	 */
	public static boolean isXLargeScreen(){

		if(activity != null){
			int size_mask = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			return (size_mask == Configuration.SCREENLAYOUT_SIZE_XLARGE) ? true : false;
		}

		return false;
	}

	/*
	 * Is large screen device
	 */
	public static boolean isLargeScreen(){

		if(activity != null){
			int size_mask = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			return (size_mask == Configuration.SCREENLAYOUT_SIZE_LARGE) ? true : false;
		}

		return false;
	}

}
