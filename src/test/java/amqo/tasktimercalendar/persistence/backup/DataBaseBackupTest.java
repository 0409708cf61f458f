/*
 * Tests copying the app's SQLite database to external storage and restoring it, and opening a
 * database that is marked with an older schema version. A shadow of Environment points the data
 * directory at a temporary folder. That folder holds a symbolic link to Robolectric's real data
 * directory, so paths built from getDataDirectory reach the same files the app uses. Each test
 * begins with startWithDeviceData, which also stores one pomodoro so the database has a row to
 * count. Results are checked byte by byte and by counting pomodoro rows.
 */
package amqo.tasktimercalendar.persistence.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import amqo.tasktimercalendar.AppTestBase;
import amqo.tasktimercalendar.fragment.calendar.CalendarUtils;
import amqo.tasktimercalendar.persistence.calendar.Pomodoro;
import amqo.tasktimercalendar.widget.PomoWidgetTest;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Backup of pomoDoMore.db to external storage and its restore.
 */
@RunWith(RobolectricTestRunner.class)
// The widget test's shadow too, so that both tests share one Robolectric sandbox
@Config(shadows = { DataBaseBackupTest.DeviceData.class, PomoWidgetTest.HomeScreen.class })
public class DataBaseBackupTest extends AppTestBase {

	/**
	 * The device's /data: its data/amqo.tasktimercalendar is the app's data directory, as on a
	 * phone (Robolectric keeps the app's data elsewhere).
	 */
	@Implements(Environment.class)
	public static class DeviceData extends ShadowEnvironment {
		/**
		 * Static and mutable: startWithDeviceData replaces it before the app starts, so the shadow
		 * returns the current test's folder.
		 */
		static File data = new File("/data");

		@Implementation
		protected static File getDataDirectory() {
			// Returns whatever the field holds at the time of the call.
			return data;
		}
	}

	private static byte[] bytes(File file) throws IOException {
		// Whole file contents, for byte-by-byte comparison of the live database and its backup.
		return Files.readAllBytes(file.toPath());
	}

	private static long pomodoroCount(File db_file) {
		// Opened read-only so counting does not change a file that is later compared byte by byte.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(db_file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		long count = db.compileStatement("select count(*) from pomodoro").simpleQueryForLong();
		// Closed before returning so the file is not held open during later copies.
		db.close();
		return count;
	}

	// The app's live database file, set once the app has started.
	private File current;

	// Starts the app with its data directory at /data/data/amqo.tasktimercalendar
	private void startWithDeviceData() throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		// A fresh temporary folder on each call keeps tests from seeing each other's links.
		DeviceData.data = Files.createTempDirectory("data").toFile();
		new File(DeviceData.data, "data").mkdir();
		// Links data/amqo.tasktimercalendar inside the folder to Robolectric's data directory;
		// createSymbolicLink throws if the file system cannot make links.
		Files.createSymbolicLink(new File(DeviceData.data, "data/amqo.tasktimercalendar").toPath(),
				app.getDataDir().toPath());
		start();
		// One stored pomodoro gives the database content, and the later counts of 1 rely on it.
		CalendarUtils.createPomodoro(new Pomodoro(1, false, true, new Date(), 25));
		current = app.getDatabasePath("pomoDoMore.db");
	}

	@Test
	public void backupAndRestoreCopyTheDatabase() throws Exception {
		startWithDeviceData();
		// The external-storage path the backup is expected at.
		File backup = new File(Environment.getExternalStorageDirectory(), "Pomodoro_Calendar/pomoDoMore.db");

		DataBaseBackup.storeBackup();
		// The backup is an exact copy of the live file.
		assertArrayEquals(bytes(current), bytes(backup));
		assertEquals(1, pomodoroCount(backup));

		// A second pomodoro goes only into the live database; a count of 2 shows it now differs
		// from the backup.
		CalendarUtils.createPomodoro(new Pomodoro(1, false, true, new Date(), 25));
		assertEquals(2, pomodoroCount(current));
		// Restoring overwrites the live file with the backup, so the count returns to 1.
		DataBaseBackup.restoreBackup();
		assertArrayEquals(bytes(backup), bytes(current));
		assertEquals(1, pomodoroCount(current));
	}

	@Test
	public void olderDatabaseOpensWithItsData() throws Exception {
		startWithDeviceData();
		// The app is stopped before its database file is edited underneath it.
		stop();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(current.getPath(), null, 0);
		// Marking the file as version 13 makes the next start treat it as an older schema, and the
		// pomodoro stored earlier must survive that open.
		db.setVersion(13);
		db.close();
		start();
		// The range from the epoch to now covers the pomodoro stored at start.
		assertEquals(1, CalendarUtils.getPomodoros(new Date(0), new Date()).size());
	}

	@Test
	public void restoreWithoutBackupKeepsDatabaseAndBackupNeedsWritableCard() throws Exception {
		startWithDeviceData();
		byte[] before = bytes(current);
		// No backup has been written in this test, so restoring must leave the live file
		// untouched.
		DataBaseBackup.restoreBackup();
		assertArrayEquals(before, bytes(current));

		// Points external storage at a directory that does not exist, so storing a backup has to
		// fail with IOException.
		ShadowEnvironment.setExternalStorageDirectory(new File(DeviceData.data, "no_card").toPath());
		try {
			DataBaseBackup.storeBackup();
			fail("backup stored without a writable card");
		} catch (IOException refused) {
		}
		// The failed backup leaves no file at the external path.
		assertFalse(DataBaseFiles.getExternalStorageDBFile().exists());
	}
}
