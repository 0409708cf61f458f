/*
 * Reads and writes app settings in the Activity's private SharedPreferences, with each key taken
 * from the string resource behind an int id. setPreferences must run first to bind the static
 * Activity and preferences. Until then every getter returns its fallback and every setter does
 * nothing. List values are stored as one string joined by "##".
 */
package amqo.tasktimercalendar.persistence.setup;

import amqo.tasktimercalendar.setup.SetupConstantValues;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public abstract class SetupPersistence {

	static Activity activity;
	static SharedPreferences sharedPreferences;

	public static void setPreferences(Activity set_activity) {
		activity = set_activity;
		sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);
	}

	public static int getValue(int id, int default_value) {
		if (isInit()) {
			return sharedPreferences.getInt(activity.getString(id),
					default_value);
		}
		// Fallback when setPreferences has not run; default_value is ignored on this path.
		return SetupConstantValues.ERROR;
	}

	public static String getStringValue(int id, String default_value) {
		if (isInit()) {
			return sharedPreferences.getString(activity.getString(id),
					default_value);
		}
		return default_value;
	}

	public static void setStringValue(int id, String value) {
		if (isInit()) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(activity.getString(id), value);
			// commit writes synchronously, so the value is stored before this method returns.
			editor.commit();
		}
	}

	/**
	 * Splits the stored string on "##", so "a##b" gives [a, b]. An empty stored value gives one
	 * empty element, not an empty list. Before setPreferences has run, the result is an empty
	 * list.
	 */
	public static ArrayList<String> getValue(int id, String default_set) {
		ArrayList<String> values_result = new ArrayList<String>();
		if (isInit()) {
			String[] values_array = sharedPreferences.getString(
					activity.getString(id), default_set).split("##");
			for (String s : values_array) {
				values_result.add(s);
			}
			return values_result;
		}
		return values_result;
	}

	public static void setValue(int id, int value) {
		if (isInit()) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(activity.getString(id), value);
			editor.commit();
		}
	}

	public static void setValue(int id, String value) {
		if (isInit()) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(activity.getString(id), value);
			editor.commit();
		}
	}

	/**
	 * True once an Activity is set. It reloads the preferences if they are null while the Activity
	 * is still held.
	 */
	private static boolean isInit() {
		boolean result = false;
		if (activity != null) {
			if (sharedPreferences == null) {
				sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);
			}
			result = true;
		}
		return result;
	}

}
