/*
 * Builds the settings pickers as AlertDialogs. createSingleChoiceDialog lists a string-array
 * resource with the stored index preselected, stores the picked index under the given key, updates
 * the matching SetupUtils value and on-screen label for the keys it knows, and then closes.
 * createMultiChoiceDialog checks the offered items found in a stored list and saves the list again
 * as a "##"-joined string after every toggle. It then refreshes the calendar tasks or the filter
 * label.
 */
package amqo.tasktimercalendar.setup;

import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.task.TaskUtils;
import amqo.tasktimercalendar.persistence.setup.SetupPersistence;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public abstract class SetupUtilsDialog {

	/**
	 * Last clicked position, shared by the listeners of both dialog kinds.
	 */
	private static int selected_item = 0;

	protected static final void createSingleChoiceDialog(final Activity activity, final int id_persistence, int default_value, int array_id, int icon, String tittle){
		final String list[] = activity.getResources().getStringArray(array_id);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(tittle);
		builder.setIcon(icon);
		// The checked row is the stored index, or default_value if none is stored.
		builder.setSingleChoiceItems(list, SetupPersistence.getValue(id_persistence, default_value), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				selected_item = whichButton;
				// Stored before the switch, so the duration case's getPomodoroDurationMinutes
				// reads this new index back.
				SetupPersistence.setValue(id_persistence, selected_item);
				switch(id_persistence){
				case R.string.last_first_day_week: {
					SetupUtils.setFirstDayWeek(selected_item);
					String first_week_days[] = activity.getResources().getStringArray(R.array.first_week_days);
					SetupUtils.setTextView((TextView) activity.findViewById(R.id.pomodoro_first_day_week_value),
							first_week_days[SetupUtils.getFirstDayWeek()]);
					break;
				}
				case R.string.last_direction: {
					// Position 0 means counting down. setCountDown then replaces the index just
					// stored under the same key with the BACK or FORWARD direction code.
					SetupUtils.setCountDown((selected_item == 0) ? true : false);
					String directions[] = activity.getResources().getStringArray(R.array.directions);
					SetupUtils.setTextView((TextView) activity.findViewById(R.id.pomodoro_direction_value),
							directions[(SetupUtils.isCountDown()) ? 0 : 1]);
					break;
				}
				case R.string.last_notification: {
					SetupUtils.setNotification(selected_item);
					String notifications[] = activity.getResources().getStringArray(R.array.notifications);
					SetupUtils.setTextView((TextView) activity.findViewById(R.id.pomodoro_notification_value),
							notifications[SetupUtils.getNotification()]);
					// The sound-picker row is visible only while the sound option is selected.
					if(selected_item == SetupConstantValues.NOTIFICATION_SOUND){
						SetupUtils.showNotificationSound(activity, true);
					} else{
						SetupUtils.showNotificationSound(activity, false);
					}
					break;
				}
				case R.string.last_duration: {
					// For example, position 2 gives (2 + 1) * 5 = 15 minutes.
					SetupUtils.setPomodoroDurationMinutes((selected_item + 1) * 5);
					SetupUtils.setTextView((TextView) activity.findViewById(R.id.pomodoro_duration_value),
							SetupUtils.getPomodoroDurationMinutes() + " " + activity.getResources().getString(R.string.minutes));
					break;
				}
				case R.string.last_break: {
					SetupUtils.break_duration = (selected_item + 1) * 5;
					SetupUtils.setTextView((TextView) activity.findViewById(R.id.pomodoro_break_value),
							SetupUtils.break_duration + " " + activity.getResources().getString(R.string.minutes));
					break;
				}
				case R.string.last_long_break: {
					SetupUtils.long_break_duration = (selected_item + 1) * 5;
					SetupUtils.setTextView((TextView) activity.findViewById(R.id.pomodoro_long_break_value),
							SetupUtils.long_break_duration + " " + activity.getResources().getString(R.string.minutes));
					break;
				}

				}
				// Closes the dialog right after a single pick, so no confirm button is needed.
				dialog.cancel();
			}
		});

		builder.setNegativeButton(
				activity.getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					// Empty listener: the default dismissal closes the dialog, and nothing is
					// stored.
					public void onClick(DialogInterface dialog, int whichButton) {}});

		builder.create().show();
	}
	
	/**
	 * Returns without a dialog if the activity is null. With no items it shows a toast and
	 * returns, and it does the same when the stored selection comes back null.
	 */
	protected static final void createMultiChoiceDialog(final Activity activity, final int id_persistence, final String default_value, final String[] items, int icon, String tittle){
		
		if (activity != null){
			if(items == null || items.length <= 0){
				Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.google_calendar_not_available), Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
		} else{
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(tittle);
		builder.setIcon(icon);

		final ArrayList<String> selected = SetupPersistence.getValue(id_persistence, default_value);
		
		if(selected == null){
			return;
		}

		boolean[] checkedItems = new boolean[items.length];
		int checked = 0;
		for(int i=0; i<items.length; i++){
			if (selected.contains(items[i])){
				checkedItems[i] = true;
				checked++;
			}else{
				checkedItems[i] = false;
			}
		}
		
		// If no stored entry matches an offered item, the stored value is reset to default_value,
		// while the boxes stay as already computed, all unchecked.
		if(checked == 0){
			SetupPersistence.setValue(id_persistence, default_value);
		}

		builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener(){

			public void onClick(DialogInterface window, int position, boolean isChecked) {
				selected_item = position;
				// Rereads the stored list on each toggle, so every click builds on the last saved
				// selection.
				final ArrayList<String> selected = SetupPersistence.getValue(id_persistence, default_value);
				
				if(selected == null){
					return;
				}
				String item = items[position];
				// The contains checks keep the list free of duplicates.
				if (isChecked && !selected.contains(item)) {
					selected.add(item);
				} else if (!isChecked && selected.contains(item)) {
					selected.remove(item);
				}

				// stored as a "##" separated list
				StringBuffer buf = new StringBuffer();
				for (String i: selected) {
					buf.append(i);
					buf.append("##");
				}
				String selected_s = buf.toString();
				// Removes the trailing separator: [A, B] gives "A##B##", which becomes "A##B". An
				// empty list gives "", which has no separator and is left unchanged.
				int separator_index = selected_s.lastIndexOf("##");
				if (separator_index >= 0) {
					selected_s = selected_s.substring(0, separator_index);
				}
				
				SetupPersistence.setValue(id_persistence, selected_s);
				switch (id_persistence){
				case R.string.last_google_calendar: {
					TaskUtils.updateGoogleCalendarTasks();
					break;
				}
				case R.string.last_google_calendar_filter: {
					// Passes false because the string was stored just above; the label reads
					// inactive once no filter entry remains.
					SetupUtils.setGoogleCalendarFilter(selected_s, false);
					String active = activity.getResources().getString(R.string.active);
					String inactive = activity.getResources().getString(R.string.inactive);
					SetupUtils.setTextView((TextView) activity.findViewById(R.id.google_calendar_filter_value),
							(selected_s == null || selected_s.equals("")) ? inactive : active);
					break;
				}
				}
			}

		});

		builder.setNegativeButton(
				activity.getResources().getString(R.string.done),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {}});

		// For the calendar list, tasks are refreshed once when the dialog opens as well as after
		// each toggle.
		switch (id_persistence){
			case R.string.last_google_calendar: {
				TaskUtils.updateGoogleCalendarTasks();
				break;
			}
		}
		
		builder.create().show();
	}

}
