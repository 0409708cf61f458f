/*
 * Stand-in for the device's calendar provider (android.provider.CalendarContract, authority
 * com.android.calendar), a host service that Robolectric lacks. A small ContentProvider over an
 * in-memory SQLite database with only the Calendars and Events columns the app uses. The start and
 * the tests register it with Robolectric.setupContentProvider; the app's manifest never does.
 */
package calendarprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

public class CalendarProviderStandIn extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calendars (" + Calendars._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Calendars.CALENDAR_DISPLAY_NAME + " TEXT)");
		db.execSQL("CREATE TABLE events (" + Events._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Events.CALENDAR_ID + " INTEGER, " + Events.TITLE + " TEXT, " + Events.DTSTART + " INTEGER, "
				+ Events.DTEND + " INTEGER, " + Events.EVENT_TIMEZONE + " TEXT)");
		return true;
	}

	// content://com.android.calendar/calendars and .../events name their tables
	private String table(Uri uri) {
		// Only the first segment counts: an appended row id is ignored here, while the device's
		// provider limits the call to that row.
		String table = uri.getPathSegments().get(0);
		if (!table.equals("calendars") && !table.equals("events"))
			throw new IllegalArgumentException("Unknown uri " + uri);
		return table;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app does not update calendar rows");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The app does not delete calendar rows");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
