package amqo.tasktimercalendar;

import amqo.tasktimercalendar.fragment.calendar.CalendarUtils;
import amqo.tasktimercalendar.fragment.task.TaskUtilsPersistence;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.CalendarContract;

import calendarprovider.CalendarProviderStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the launcher does, on today's clock: PomoDoActivity through the manifest's launcher intent, then
 * the PomoTimerService it asked for, with the calendar provider stand-in registered.
 */
public abstract class AppTestBase {

	protected ActivityController<PomoDoActivity> controller;
	protected PomoDoActivity activity;

	@Before
	public void registerCalendarProvider() {
		// Registered before each test, so queries on the calendar authority reach
		// CalendarProviderStandIn.
		Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
	}

	protected PomoDoActivity start() {
		Application app = RuntimeEnvironment.getApplication();
		// The host's clock starts at its zero; a device's reads today, as the date pickers show
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// The launcher intent is read from the manifest, so the start follows its launcher
		// declaration.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(PomoDoActivity.class, launch).setup();
		activity = controller.get();
		// Robolectric runs no started service on its own. The one the activity asked for is built
		// here and given its first start command.
		Intent service = Shadows.shadowOf(app).getNextStartedService();
		if (service != null)
			Robolectric.buildService(PomoTimerService.class, service).create().startCommand(0, 1);
		// Lets the work the start posted to the main looper run before the test goes on.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	@After
	public void stop() {
		// controller is null when a test never called start(). stop() also runs twice when a test
		// restarts the app.
		if (controller != null)
			controller.pause().stop().destroy();
		// The persistence helpers are released after each test, even when start() was not called.
		TaskUtilsPersistence.releaseHelper();
		CalendarUtils.releaseHelper();
	}
}
