package amqo.tasktimercalendar.fragment.task;

import amqo.tasktimercalendar.PomoAnimatedLayout;
import amqo.tasktimercalendar.PomoTimerUtils;
import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.calendar.CalendarUtils;
import amqo.tasktimercalendar.persistence.calendar.Interruption;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

/**
 * Timer page: the big time text and, during a pomodoro on a task, the internal / external
 * interruption buttons with their counts.
 */
public class TaskProgressFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.task_progress_fragment, container, false);
		
		TextView progress_text = (TextView) root.findViewById(R.id.task_progress_text);
		PomoAnimatedLayout interruptions = (PomoAnimatedLayout) root.findViewById(R.id.interruption_container);
		// The timer writes to these views, so each new page view hands its own over.
		PomoTimerUtils.setProgress(progress_text, interruptions);
		
		// The counts of a running pomodoro survive a new page view.
		final TextView internal = (TextView) root.findViewById(R.id.interruption_internal_label);
		final TextView external = (TextView) root.findViewById(R.id.interruption_external_label);
		// true counts internal, false external, as the buttons below add them.
		internal.setText(String.valueOf(CalendarUtils.getInterruptionNumber(true)));
		external.setText(String.valueOf(CalendarUtils.getInterruptionNumber(false)));
		
		// Each press is kept until the pomodoro is stored, and then stored with it.
		root.findViewById(R.id.button_interruption_internal).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// addInterruption returns the new count of that kind, shown at once; the date is
				// the moment of the press and the note is empty.
				int count = CalendarUtils.addInterruption(new Interruption(Interruption.INTERNAL, new Date(), ""));
				internal.setText(String.valueOf(count));
			}
		});
		root.findViewById(R.id.button_interruption_external).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int count = CalendarUtils.addInterruption(new Interruption(Interruption.EXTERNAL, new Date(), ""));
				external.setText(String.valueOf(count));
			}
		});
		
		return root;
	}
}
