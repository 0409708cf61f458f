/*
 * Tests the statistics mail dialog that opens from the setup screen. The first test stores a task,
 * four pomodoros and an interruption, then fills the dialog's date range, check boxes and address.
 * It then checks the send intent wrapped in a chooser, the subject and the figures in the body.
 * The second test checks the notices shown for bad addresses and for a range with no pomodoros.
 * openMail keeps the setup activity in a field, so started intents and strings are read from that
 * same screen.
 */
package amqo.tasktimercalendar.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amqo.tasktimercalendar.AppTestBase;
import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.calendar.CalendarUtils;
import amqo.tasktimercalendar.fragment.task.TaskUtilsPersistence;
import amqo.tasktimercalendar.persistence.calendar.Interruption;
import amqo.tasktimercalendar.persistence.calendar.Pomodoro;
import amqo.tasktimercalendar.persistence.setup.SetupPersistence;
import amqo.tasktimercalendar.persistence.task.Task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Mail statistics: setup's mail row opens MailDialog. */
@RunWith(RobolectricTestRunner.class)
public class MailDialogTest extends AppTestBase {

	/**
	 * Set by openMail and read afterwards for started intents and resource strings.
	 */
	private SetupActivity setup;

	// setup from the main screen, then its mail statistics row
	private AlertDialog openMail() {
		// Uses the main activity, so start() must have run.
		activity.findViewById(R.id.setup_button).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		setup = Robolectric.buildActivity(SetupActivity.class, intent).setup().get();
		setup.findViewById(R.id.pomodoro_historic_mail).performClick();
		ShadowLooper.idleMainLooper();
		// The dialog opened by the mail statistics row.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private Date today(int day_offset, int hour, int minute) {
		// Today shifted by day_offset with the given hour and minute; seconds and milliseconds are
		// kept from now, so today(0, 9, 5) is 09:05 plus the current seconds.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, day_offset);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		return cal.getTime();
	}

	private void pomodoro(Task task, boolean interrupted, boolean completed, Date date, int minutes) {
		// Links the pomodoro to the task by id, so the task must already be stored to have one.
		CalendarUtils.createPomodoro(new Pomodoro(task.getId(), interrupted, completed, date, minutes));
	}

	private void accept(AlertDialog mail, String address) {
		((EditText) mail.findViewById(R.id.mail_edit)).setText(address);
		// Accepting validates the address and range, then either sends or shows a notice.
		mail.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void sendsTheRangeFiguresInAMailChooser() {
		start();
		Task task = new Task("Write report", "", today(0, 8, 0), 4, 2);
		TaskUtilsPersistence.createTask(task);
		// Completed and not interrupted, 25 minutes at 09:05.
		pomodoro(task, false, true, today(0, 9, 5), 25);
		// An interruption at 10:00, the same time as the interrupted pomodoro.
		CalendarUtils.addInterruption(new Interruption(0, today(0, 10, 0), ""));
		// Completed but interrupted, 20 minutes.
		pomodoro(task, true, true, today(0, 10, 0), 20);
		// Not completed, 10 minutes.
		pomodoro(task, false, false, today(0, 11, 30), 10);
		// outside the one-day range
		pomodoro(task, false, true, today(-1, 9, 0), 25);

		AlertDialog mail = openMail();
		// the end set to tomorrow, then one day with its detail, the address remembered
		((RadioButton) mail.findViewById(R.id.mail_to_date_radio)).setChecked(true);
		// Tomorrow's date, set as the range end through the picker once the to-date radio is
		// checked.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		((DatePicker) mail.findViewById(R.id.mail_date_picker)).updateDate(tomorrow.get(Calendar.YEAR),
				tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		((CheckBox) mail.findViewById(R.id.mail_detail_check)).setChecked(true);
		((CheckBox) mail.findViewById(R.id.mail_edit_check)).setChecked(true);
		// The detail and address check boxes are ticked before accepting.
		accept(mail, "me@example.org");

		// A valid request closes the dialog.
		assertFalse(mail.isShowing());
		assertEquals("me@example.org", SetupPersistence.getStringValue(R.string.last_mail, ""));
		// The send intent is started from setup, wrapped in a chooser.
		Intent chooser = shadowOf(setup).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("me@example.org", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The subject carries today's date as dd/MM/yyyy.
		String day = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		assertEquals("Task Timer Calendar, " + day, send.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = send.getStringExtra(Intent.EXTRA_TEXT);
		// 25 + 20 + 10 = 55 minutes from today's three pomodoros, finished or not; yesterday's 25
		// falls outside the range.
		assertTrue(body, body.contains("Total time dedicated 55 minutes in:"));
		assertTrue(body, body.contains("1 Pomodoros Completed\n     Time dedicated 25 minutes"));
		assertTrue(body, body.contains("1 Pomodoros Completed, Interrupted\n     Time dedicated 20 minutes"));
		assertTrue(body, body.contains("1 Pomodoros Pending\n     Time dedicated 10 minutes"));
		// The interruption stored at 10:00 is counted in the summary.
		assertTrue(body, body.contains("1 Interrupciones internas"));
		assertTrue(body, body.contains("Total of tasks, 1"));
		// The task counts under the High priority group.
		assertTrue(body, body.contains("     1 High"));
		// the one-day detail: the task and its pomodoros
		assertTrue(body, body.contains("TASK Write report"));
		// Times show the hour without a leading zero, so 09:05 reads 9:05.
		assertTrue(body, body.contains("Pomodoro completed at 9:05\n        duration 25 minutes"));
		assertTrue(body, body.contains("Pomodoro completed, interrupted at 10:00"));
		// The detail attaches the 10:00 interruption to the interrupted pomodoro.
		assertTrue(body, body.contains("· 1 internal interruptions"));
		assertTrue(body, body.contains("Pomodoro unfinished at 11:30"));
	}

	@Test
	public void refusesABadAddressAndAnEmptyRange() {
		start();
		AlertDialog mail = openMail();
		// Empty text, text with no @ and a list whose second address is cut short are each
		// refused, so every address in the field is checked.
		for (String bad : new String[] { "", "not-an-address", "me@example.org, you@" }) {
			accept(mail, bad);
			AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(setup.getString(R.string.alert_no_mail), shadowOf(notice).getMessage().toString());
			// Dismissing the notice returns to the still-open mail dialog for the next try.
			notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// a good address, but no pomodoros today
		accept(mail, "me@example.org, you@example.org");
		// Both addresses pass, but no pomodoro was stored in this test, so the empty-range notice
		// is shown instead.
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(setup.getString(R.string.alert_no_pomodoro), shadowOf(notice).getMessage().toString());
		assertTrue(mail.isShowing());
		// No chooser is started when the request is refused.
		assertNull(shadowOf(setup).getNextStartedActivity());
	}
}
