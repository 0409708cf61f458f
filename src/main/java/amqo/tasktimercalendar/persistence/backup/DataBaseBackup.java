/*
 * Copies the database file between the app's private databases folder and a backup folder on
 * external storage, in either direction. storeBackup and restoreBackup get both paths from
 * DataBaseFiles and pass a source and a target to transferDBFile. That method opens a channel on
 * each file, copies the source's full size into the target from position zero, and closes both
 * channels. Neither public method reports anything when its source file is absent, and only
 * storeBackup checks that external storage is writable.
 */
package amqo.tasktimercalendar.persistence.backup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DataBaseBackup {

    /**
     * Throws before touching any file when external storage is not writable; a missing current
     * database is then skipped without error.
     */
    public static void storeBackup() throws IOException {
        if (!DataBaseFiles.canWriteOnSDCard()) {
            throw new IOException("App can not write DB File into SD Card");
        }
        File currentDB = DataBaseFiles.getCurrentDBFile();
        if (currentDB.exists()) {
            doStoreBackup(currentDB);
        }
    }

    public static void restoreBackup() throws IOException {
        File externalDB = DataBaseFiles.getExternalStorageDBFile();
        if (externalDB.exists()) {
            doRestoreBackup(externalDB);
        }
    }

    /**
     * This methods operates just between different data bases locations. Init
     * and finish file/channel configurations are done in their specific methods
     */
    private static void doRestoreBackup(File externalDB)
            throws FileNotFoundException, IOException {
        File currentDB = DataBaseFiles.getCurrentDBFile();
        transferDBFile(externalDB, currentDB);

    }

    private static void doStoreBackup(File currentDB)
            throws FileNotFoundException, IOException {
        File backupDB = DataBaseFiles.getExternalStorageDBFile();
        // The folder must exist before the copy, because the output stream cannot create missing
        // parent folders and would throw FileNotFoundException.
        DataBaseFiles.checkBackupFolder();
        transferDBFile(currentDB, backupDB);
    }

    private static void transferDBFile(File sourceDBFile, File targetDBFile)
            throws FileNotFoundException, IOException {
        FileChannel src = openSourceChannel(sourceDBFile);
        FileChannel dst = openDestChannel(targetDBFile);

        try {
            transferFromSourceToDest(src, dst);
        } finally {
            // Channels are closed after the copy, also when it fails.
            closeChannels(src, dst);
        }
    }

    private static void transferFromSourceToDest(FileChannel src,
                                                 FileChannel dst) throws IOException {
        // Writes src.size() bytes starting at offset zero of the target, which the output stream
        // has already truncated to empty, so an older, larger file leaves no trailing bytes
        // behind.
        dst.transferFrom(src, 0, src.size());
    }

    private static FileChannel openDestChannel(File backupDB)
            throws FileNotFoundException {
        return new FileOutputStream(backupDB).getChannel();
    }

    private static FileChannel openSourceChannel(File currentDB)
            throws FileNotFoundException {
        return new FileInputStream(currentDB).getChannel();
    }

    private static void closeChannels(FileChannel src, FileChannel dst)
            throws IOException {
        src.close();
        dst.close();
    }

}
