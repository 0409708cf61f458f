/*
 * Dialog for picking a date format from a list; the choice is saved through SetupUtils when Accept
 * is pressed. show builds and displays the AlertDialog itself, and onCreateDialog only returns
 * that instance. Check marks are set by hand from checked_format on row clicks and on scrolls. A
 * text link swaps the list between the slash and dash format arrays.
 */
package amqo.tasktimercalendar.setup;

import amqo.tasktimercalendar.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class DateFormatDialog extends DialogFragment {

	/**
	 * Built in show; onCreateDialog returns null before then.
	 */
	protected AlertDialog dialog;
	private ListView date_format_list;
	protected View dialog_view;
	protected Activity activity;
	private ArrayAdapter<String> adapter;
	protected TextView separator_switch;
	/**
	 * Text of the chosen format; null until a row is clicked, and kept across separator switches.
	 */
	String checked_format;
	/**
	 * True while the dash list is shown; starts false to match the slash list that
	 * initDateFormatList loads.
	 */
	private boolean dash = false;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return dialog;
	}

	/**
	 * The given Activity must hold the format value view that Accept updates.
	 */
	public void show(final Activity activity) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		this.activity = activity;

		dialog_view = inflater.inflate(R.layout.date_format_dialog, null);
		builder.setView(dialog_view)
			.setTitle(R.string.pomodoro_date_format)
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			})
			.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
		dialog = builder.create();
		// Back presses and outside touches do not close it; only the two buttons do.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		init();
		dialog.show();
		// getButton returns the button only after show, so the handler is attached here. Replacing
		// the listener also stops the dialog closing on its own, so the handler cancels it.
		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no row chosen, Accept closes without saving.
				if (checked_format != null) {
					SetupUtils.setDateFormat(checked_format);
					SetupUtils.setTextView(
						(TextView) activity.findViewById(R.id.pomodoro_date_format_value), checked_format);
				}
				dialog.cancel();
			}
		});
	}


	/**
	 * Must run after dialog_view is inflated, since the list and the switch are looked up in it.
	 */
	protected void init(){
		initDateFormatList();
		separator_switch =  (TextView) dialog_view.findViewById(R.id.date_separator_switch);
		separator_switch.setPaintFlags(separator_switch.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);
		separator_switch.setVisibility(View.VISIBLE);
		separator_switch.setText(activity.getResources().getString(R.string.date_format_change_separator));
		separator_switch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click loads the other array into a fresh adapter. checked_format keeps its
				// old text, so a slash format matches no dash row but is still saved on Accept.
				String[] date_formats_array = null;
				if (dash) {
					date_formats_array = dialog_view.getResources().getStringArray(R.array.date_formats_slash);
					dash = false;
				}else{
					date_formats_array = dialog_view.getResources().getStringArray(R.array.date_formats_dash);
					dash = true;
				}
				List<String> date_formats = new ArrayList<String>();
				if (date_formats_array != null) {
					for (String date_format : date_formats_array) {
						date_formats.add(date_format);
					}
				}
				adapter = new ArrayAdapter<String>(activity,
						android.R.layout.simple_list_item_single_choice,
						date_formats);
				date_format_list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});

	}


	private void initDateFormatList() {
		date_format_list = (ListView) dialog_view
				.findViewById(R.id.date_format_list_view);
		// No choice mode is set on the list, so each row's check mark is set and cleared by hand.
		date_format_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				CheckedTextView check = (CheckedTextView) view;
				check.setChecked(true);
				// Stores the row text as the chosen format.
				checked_format = check.getText().toString();
				// Child indexes count visible rows, so the clicked row is at position less the
				// first visible one.
				for (int i = 0; i < date_format_list.getChildCount(); i++) {
					if (i != position - date_format_list.getFirstVisiblePosition()) {
						((CheckedTextView) date_format_list.getChildAt(i)).setChecked(false);
					}
				}
			}
		});

		date_format_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}

			// Rows are reused as the list scrolls, so each visible row is re-checked from
			// checked_format rather than keeping an old mark.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							 int totalItemCount) {
				// Loops over totalItemCount starting at the first visible item, whose child index
				// is 0; rows with no child view return null and are skipped.
				for (int i = firstVisibleItem; i < firstVisibleItem + totalItemCount; i++) {
					CheckedTextView check = (CheckedTextView) date_format_list.getChildAt(i - firstVisibleItem);
					if(check != null){
						String format = check.getText().toString();
						if(checked_format != null && checked_format.equals(format)){
							check.setChecked(true);
						}else{
							check.setChecked(false);
						}
					}
				}
			}
		});


		// Initial list uses the slash formats, matching dash starting false.
		String[] date_formats_array = dialog_view.getResources().getStringArray(R.array.date_formats_slash);
		List<String> date_formats = new ArrayList<String>();
		if(date_formats_array != null){
			for (String date_format : date_formats_array) {
				date_formats.add(date_format);
			}
		}
		
		adapter = new ArrayAdapter<String>(activity,android.R.layout.simple_list_item_single_choice, date_formats);
		date_format_list.setAdapter(adapter);

	}

}
