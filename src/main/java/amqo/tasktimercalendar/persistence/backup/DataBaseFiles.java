/*
 * Builds the two locations the backup code uses: the live database under the device data
 * directory, and a copy in a folder at the root of external storage. It also checks whether that
 * storage is writable and creates the folder.
 */
package amqo.tasktimercalendar.persistence.backup;

import android.os.Environment;

import java.io.File;

public class DataBaseFiles {
	private static final String backupDBFolderPath = "/Pomodoro_Calendar";
	private static final String backupDBPath = backupDBFolderPath
			+ "/pomoDoMore.db";
	/**
	 * The file name matches the one DatabaseHelper opens, so backups read and replace the same
	 * file the ORM uses.
	 */
	private static final String currentDBPath = "/data/"
			+ "amqo.tasktimercalendar" + "/databases/" + "pomoDoMore.db";

	public static File getExternalStorageDBFile() {
		File sd = getExternalStorageFolder();
		File backupDB = new File(sd, backupDBPath);
		return backupDB;
	}

	public static File getCurrentDBFile() {
		File data = Environment.getDataDirectory();
		File currentDB = new File(data, currentDBPath);
		return currentDB;
	}

	static boolean canWriteOnSDCard() {
		File sd = getExternalStorageFolder();
		return sd.canWrite();
	}

	static void checkBackupFolder() {
		File backupDBFolder = new File(getExternalStorageFolder(),
				backupDBFolderPath);
		if (!backupDBFolder.exists()) {
			backupDBFolder.mkdir();
		}
	}

	private static File getExternalStorageFolder() {
		return Environment.getExternalStorageDirectory();
	}
}
