/*
 * Builds the click listeners for the setup screen; each one opens a ringtone picker, a selection
 * dialog, a text-entry dialog, a slider dialog or a toast when its view is tapped. The three
 * slider dialogs share one layout and work the same way: each progress change is saved through
 * SetupPersistence, written into SetupUtils, and shown both in the dialog label and in the
 * matching value TextView of the setup screen. The calendar alias dialogs read the current alias
 * from SetupUtils and store the trimmed text back through its setter.
 */
package amqo.tasktimercalendar.setup;

import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.persistence.setup.SetupPersistence;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Declared abstract and holding only static factories, so it is never instantiated.
 */
public abstract class SetupUtilsListener {

	/**
	 * The picker's choice comes back through setupActivity's onActivityResult with request code 5,
	 * so that code must match the one the activity checks.
	 */
	public static OnClickListener getNotificationSoundListener(final SetupActivity setupActivity) {
		return new OnClickListener() {
			public void onClick(View v) {
				String title = v.getResources().getString(R.string.select_tone);
				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, title);
				// A null existing URI opens the picker with no tone preselected; the cast to
				// Parcelable selects the right putExtra overload for null.
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Parcelable) null);
				setupActivity.startActivityForResult(intent, 5);
			}
		};
	}

	/**
	 * Opening the dialog is deferred to click time; SetupUtilsDialog builds it from the captured
	 * ids, default value and title.
	 */
	public static OnClickListener getSingleChoiceListener(final Activity activity, final int id, final int default_value,
			final int id_array, final int id_icon, final String tittle) {
		return new OnClickListener() {
			public void onClick(View v) {
				SetupUtilsDialog.createSingleChoiceDialog(activity, id, default_value, id_array, id_icon, tittle);
			}
		};
	}

	public static OnClickListener getMultiChoiceListener(final Activity activity, final int id, final String default_value,
			final String[] items, final int id_icon, final String tittle) {
		return new OnClickListener() {
			public void onClick(View v) {
				SetupUtilsDialog.createMultiChoiceDialog(activity, id, default_value, items, id_icon, tittle);
			}
		};
	}

	/**
	 * Used for entries that have no editor of their own; a tap only shows the given string
	 * resource as a short toast.
	 */
	public static OnClickListener getVoidListener(final Context context, final int text_id) {
		return new OnClickListener() {
			public void onClick(View v) {
				Toast toast = Toast.makeText(context, context.getResources().getString(text_id), Toast.LENGTH_SHORT);
				toast.show();
			}
		};
	}

	/**
	 * Lets the user pick how many weeks of history to use, from 0 to 24, where 0 means "all".
	 */
	public static OnClickListener getHistoricListener(final Activity activity) {
		return new OnClickListener() {
			public void onClick(final View view) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				final View historic_view = activity.getLayoutInflater().inflate(R.layout.activity_setup_seekbar_dialog, null);
				builder.setView(historic_view);
				builder.setPositiveButton(activity.getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Only closes the dialog; the value was already saved while the slider
						// moved.
						dialog.cancel();
					}
				});

				final TextView historic_label = (TextView) historic_view.findViewById(R.id.pomodoro_seekbar_text);
				// For example, 3 is shown as "3" followed by the weeks string, while 0 is shown as
				// the "all" string.
				historic_label.setText(SetupUtils.pomodoro_historic == 0 ? activity.getResources().getString(R.string.all) : SetupUtils.pomodoro_historic
						+ " " + activity.getResources().getString(R.string.weeks));

				final SeekBar historic_bar = (SeekBar) historic_view.findViewById(R.id.pomodoro_seekbar);
				historic_bar.setMax(24);
				historic_bar.setProgress(SetupUtils.pomodoro_historic);
				// The listener is attached after setProgress, so loading the current value does
				// not trigger a save.
				historic_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Saves on every step rather than when the touch ends, so the value is
						// stored even though the Done button never saves.
						SetupPersistence.setValue(R.string.last_historic, progress);
						SetupUtils.pomodoro_historic = progress;
						final String historic_string = (SetupUtils.pomodoro_historic == 0) ? activity.getResources().getString(R.string.all)
								: (SetupUtils.pomodoro_historic + " " + activity.getResources().getString(R.string.weeks));
						// Refreshes the value shown on the setup screen behind the dialog, as well
						// as the dialog label on the next line.
						SetupUtils.setTextView((TextView) activity.findViewById(R.id.pomodoro_historic_value), historic_string);
						historic_label.setText(historic_string);
					}
				});

				final AlertDialog alert = builder.create();
				alert.show();
			}
		};
	}

	/**
	 * Edits the calendar alias; Cancel dismisses the dialog without storing anything, while Accept
	 * stores the text.
	 */
	public static OnClickListener getGoogleCalendarAliasListener(final Activity activity) {
		return new OnClickListener() {
			public void onClick(final View view) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				final View alias_view = activity.getLayoutInflater().inflate(R.layout.alias_dialog, null);
				builder.setView(alias_view);
				final EditText alias = (EditText) alias_view.findViewById(R.id.google_calendar_alias_text);
				alias.setText(SetupUtils.getGoogleCalendarAlias());
				builder.setNegativeButton(activity.getResources().getString(R.string.cancel), null);
				builder.setPositiveButton(activity.getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Surrounding spaces are dropped, so input made only of spaces counts as
						// an empty alias.
						final String alias_s = alias.getText().toString().trim();
						final String none = activity.getResources().getString(R.string.none);
						String alias_show = alias_s;
						// An alias spelled like the "none" label is shown quoted to tell it apart from no alias
						if (alias_s.equals(none)) {
							alias_show = "\"" + none + "\"";
						} else if (alias_s.equals("")) {
							// An empty alias is shown as the "none" label.
							alias_show = none;
						}
						SetupUtils.setTextView((TextView) activity.findViewById(R.id.google_calendar_alias_value), alias_show);
						// The stored value is the trimmed text itself, never the quoted or "none"
						// display form.
						SetupUtils.setGoogleCalendarAlias(alias_s);
						dialog.cancel();
					}
				});

				final Dialog dialog = builder.create();
				// Touching outside the dialog does not close it; the user must choose Cancel or
				// Accept.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		};
	}

	/**
	 * Reuses the alias dialog layout and the alias getter and setter; Done stores the trimmed text
	 * and shows it unchanged, with no "none" substitution, and there is no cancel button.
	 */
	public static OnClickListener getGoogleCalendarFilterListener(final Activity activity) {
		return new OnClickListener() {
			public void onClick(final View view) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				final View alias_view = activity.getLayoutInflater().inflate(R.layout.alias_dialog, null);
				builder.setView(alias_view);

				final EditText alias = (EditText) alias_view.findViewById(R.id.google_calendar_alias_text);
				alias.setText(SetupUtils.getGoogleCalendarAlias());
				builder.setPositiveButton(activity.getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						final String alias_s = alias.getText().toString().trim();
						SetupUtils.setTextView((TextView) activity.findViewById(R.id.google_calendar_alias_value), alias_s);
						SetupUtils.setGoogleCalendarAlias(alias_s);
						dialog.cancel();
					}
				});
				builder.create().show();
			}
		};
	}

	/**
	 * Sets the tick volume as a percentage from 0 to 100.
	 */
	public static OnClickListener getTickVolumeListener(final Activity activity) {
		return new OnClickListener() {
			public void onClick(final View view) {

				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				final View tick_volume_view = activity.getLayoutInflater().inflate(R.layout.activity_setup_seekbar_dialog, null);
				builder.setView(tick_volume_view);
				builder.setPositiveButton(activity.getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				final TextView tick_volume_label = (TextView) tick_volume_view.findViewById(R.id.pomodoro_seekbar_text);
				// For example, a volume of 40 gives the volume string followed by "40 %".
				String progress_string = activity.getResources().getString(R.string.volume) + " " + SetupUtils.getTickVolume()
						+ " " + "%";

				tick_volume_label.setText(progress_string);

				final SeekBar tick_volume_bar = (SeekBar) tick_volume_view.findViewById(R.id.pomodoro_seekbar);
				tick_volume_bar.setMax(100);
				tick_volume_bar.setProgress(SetupUtils.getTickVolume());
				tick_volume_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						SetupPersistence.setValue(R.string.last_tick_volume, progress);
						SetupUtils.setTickVolume(progress);
						String progress_string = activity.getResources().getString(R.string.volume) + " " + SetupUtils.getTickVolume()
								+ " " + "%";
						// The setup screen gets the short form, for example "40 %", while the
						// dialog label keeps the full text.
						String progress_short_string = SetupUtils.getTickVolume() + " " + "%";

						SetupUtils.setTextView((TextView) activity.findViewById(R.id.pomodoro_tick_volume_value), progress_short_string);
						tick_volume_label.setText(progress_string);

					}
				});

				final AlertDialog alert = builder.create();
				alert.show();
			}
		};
	}

	/**
	 * Sets after how many pomodoros a long break comes, from 0 to 10, where 0 is shown as the
	 * "never" string.
	 */
	public static OnClickListener getLongBreakPomodorosListener(final Activity activity) {
		return new OnClickListener() {
			public void onClick(final View view) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				final View long_break_pomodoros_view = activity.getLayoutInflater().inflate(R.layout.activity_setup_seekbar_dialog, null);
				builder.setView(long_break_pomodoros_view);
				builder.setPositiveButton(activity.getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				final TextView long_break_pomodoros_label = (TextView) long_break_pomodoros_view.findViewById(R.id.pomodoro_seekbar_text);
				// The label is filled from the stored value before the slider appears, so the
				// dialog opens showing the current setting.
				long_break_pomodoros_label
						.setText(SetupUtils.getLongBreakPomodoros() == 0 ? activity.getResources().getString(R.string.never) : (SetupUtils.getLongBreakPomodoros() + " Pomodoros"));

				final SeekBar long_break_pomodoros_bar = (SeekBar) long_break_pomodoros_view.findViewById(R.id.pomodoro_seekbar);
				long_break_pomodoros_bar.setMax(10);
				long_break_pomodoros_bar.setProgress(SetupUtils.getLongBreakPomodoros());
				long_break_pomodoros_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Saved on every slider step, like the other slider dialogs, so Done only
						// has to close the dialog.
						SetupPersistence.setValue(R.string.last_long_break_pomodoros, progress);
						SetupUtils.setLongBreakPomodoros(progress);
						final String long_break_pomodoros_string = (SetupUtils.getLongBreakPomodoros() == 0) ? activity.getResources().getString(R.string.never)
								: (SetupUtils.getLongBreakPomodoros() + " Pomodoro");
						SetupUtils.setTextView((TextView) activity.findViewById(R.id.long_break_pomodoros_value), long_break_pomodoros_string);
						long_break_pomodoros_label.setText(long_break_pomodoros_string);
					}
				});

				final AlertDialog alert = builder.create();
				alert.show();
			}

		};
	}
}
