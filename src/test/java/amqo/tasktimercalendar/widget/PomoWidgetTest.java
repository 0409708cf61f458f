package amqo.tasktimercalendar.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import amqo.tasktimercalendar.AppTestBase;
import amqo.tasktimercalendar.PomoDoActivity;
import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.calendar.CalendarUtils;
import amqo.tasktimercalendar.fragment.task.TaskUtilsPersistence;
import amqo.tasktimercalendar.persistence.backup.DataBaseBackupTest;
import amqo.tasktimercalendar.persistence.calendar.Pomodoro;
import amqo.tasktimercalendar.persistence.task.Task;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home-screen widget: PomoWidget's alarm starts WidgetService, which shows the state, the time
 * and today's counts, and its click opens the app.
 */
@RunWith(RobolectricTestRunner.class)
// The backup test's shadow too, so that both tests share one Robolectric sandbox
@Config(shadows = { PomoWidgetTest.HomeScreen.class, DataBaseBackupTest.DeviceData.class })
public class PomoWidgetTest extends AppTestBase {

	/**
	 * Stand-in for the launcher's widget host: an update sent to the provider reaches the widgets
	 * bound to it (Robolectric takes updates by widget id only).
	 */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@After
	public void releaseService() {
		WidgetUtils.initWidgetUtils(null);
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	@Test
	public void widgetShowsStateTimeAndTodayCountsAndOpensApp() {
		start();
		TaskUtilsPersistence.createTask(new Task("Write report", "", new Date(), 4, Task.NORMAL));
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		CalendarUtils.createPomodoro(new Pomodoro(1, false, true, yesterday.getTime(), 25));
		CalendarUtils.createPomodoro(new Pomodoro(1, true, false, new Date(), 10));
		// Restarting lets the task list show the task created above.
		stop();
		start();
		ListView list = (ListView) activity.findViewById(R.id.list_view_id);
		list.getChildAt(0).findViewById(R.id.task_radio).performClick();

		// The widget is placed on the home screen; its provider's alarm starts WidgetService
		Application app = RuntimeEnvironment.getApplication();
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// Creating the widget also runs the provider's update, which is where the alarm read below
		// comes from.
		int widget_id = shadowOf(manager).createWidget(PomoWidget.class, R.layout.widget);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class))
				.peekNextScheduledAlarm();
		// Repeats every 30 minutes: 30 * 60 * 1000 = 1,800,000 ms.
		assertEquals(30 * 60 * 1000, alarm.interval);
		Intent service = shadowOf(alarm.operation).getSavedIntent();
		// Robolectric never fires alarms, so the service is started by hand with the alarm's
		// intent.
		Robolectric.buildService(WidgetService.class, service).create().startCommand(0, 1);

		View widget = shadowOf(manager).getViewFor(widget_id);
		assertEquals("Ready for a pomodoro", text(widget, R.id.pomodoro_widget_text));
		assertEquals("Open the app to go on", text(widget, R.id.pomodoro_widget_time));

		activity.findViewById(R.id.pomodoro_button).performClick();
		// One minute in; with the 24 more below, 25 minutes pass in all, enough to finish the
		// pomodoro.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		widget = shadowOf(manager).getViewFor(widget_id);
		assertEquals("Pomodoro in progress", text(widget, R.id.pomodoro_widget_text));
		assertEquals("Time remaining < 24 minutes", text(widget, R.id.pomodoro_widget_time));

		// The finished pomodoro refreshes today's counts; yesterday's is left out
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(24));
		widget = shadowOf(manager).getViewFor(widget_id);
		// Counts only today: yesterday's completed pomodoro would make this 2.
		assertEquals("1", text(widget, R.id.pomodoro_widget_completed));
		// Today's stored uncompleted pomodoro.
		assertEquals("1", text(widget, R.id.pomodoro_widget_uncompleted));

		widget.findViewById(R.id.pomo_widget_layout).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(PomoDoActivity.class.getName(), open.getComponent().getClassName());

		// The last widget removed: the system tells a new provider, and the alarm stops
		new PomoWidget().onDisabled(app);
		assertNull(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
	}
}
