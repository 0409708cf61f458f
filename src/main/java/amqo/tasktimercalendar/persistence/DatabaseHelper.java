package amqo.tasktimercalendar.persistence;

import amqo.tasktimercalendar.persistence.calendar.Interruption;
import amqo.tasktimercalendar.persistence.calendar.Pomodoro;
import amqo.tasktimercalendar.persistence.task.Task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Database helper class used to manage the creation and upgrading of the
 * database. This class also provides the DAOs used by the other classes.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file
    private static final String DATABASE_NAME = "pomoDoMore.db";

    // any time you make changes to your database objects, you may have to
    // increase the database version
    private static final int DATABASE_VERSION = 14;

    // the DAO object we use to access the Task table
    private Dao<Task, Integer> taskDao = null;
    /**
     * DAO for the Pomodoro table, built on first call to getPomodoreDao and then reused.
     */
    private Dao<Pomodoro, Integer> pomodoreDao = null;
    private Dao<Interruption, Integer> interruptionDao = null;
    private RuntimeExceptionDao<Task, Integer> taskRuntimeDao = null;
    private RuntimeExceptionDao<Pomodoro, Integer> pomodoreRuntimeDao = null;
    private RuntimeExceptionDao<Interruption, Integer> interruptionRuntimeDao = null;

    public DatabaseHelper(Context context) {
        // The null factory means the default cursor factory; raising DATABASE_VERSION above the
        // stored version is what triggers onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * This is called when the database is first created. Creates the tables
     * that store the tasks, pomodoros and interruptions.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // Tables are created in this order on a fresh install; a failure is rethrown unchecked so
        // the helper cannot open a half-built database silently.
        try {
            TableUtils.createTable(connectionSource, Task.class);
            TableUtils.createTable(connectionSource, Pomodoro.class);
            TableUtils.createTable(connectionSource, Interruption.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This is called when the database version is higher than the stored
     * one. Creates the interruption table if it is missing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        // Every upgrade, from any old version, only creates the interruption table where it is
        // missing; no other table is altered, so column changes to Task or Pomodoro need their
        // own step here.
        try {
            TableUtils.createTableIfNotExists(connectionSource, Interruption.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the Database Access Object (DAO) for our Task class. It will
     * create it or just give the cached value.
     */
    public Dao<Task, Integer> getTaskDao() throws android.database.SQLException {
        if (taskDao == null) {
            try {
                // On failure the stack trace is printed and the field stays null, so this method
                // can return null and the next call retries.
                taskDao = getDao(Task.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return taskDao;
    }

    /**
     * Returns the Database Access Object (DAO) for our Pomodoro class. It
     * will create it or just give the cached value.
     */
    public Dao<Pomodoro, Integer> getPomodoreDao()
            throws android.database.SQLException {
        if (pomodoreDao == null) {
            try {
                // As with the Task DAO, a failed lookup leaves the field null and null is
                // returned.
                pomodoreDao = getDao(Pomodoro.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return pomodoreDao;
    }

    /**
     * Returns the cached Interruption DAO, creating it on first use; returns null if creation
     * failed.
     */
    public Dao<Interruption, Integer> getInterruptionDao()
            throws android.database.SQLException {
        if (interruptionDao == null) {
            try {
                interruptionDao = getDao(Interruption.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return interruptionDao;
    }

    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao
     * for our Task class. It will create it or just give the cached value.
     * RuntimeExceptionDao only throws RuntimeExceptions.
     */
    public RuntimeExceptionDao<Task, Integer> getTaskRuntimeDao() {
        // Lazily created and kept until close clears it; SQL errors surface as RuntimeException
        // instead of a null result.
        if (taskRuntimeDao == null) {
            taskRuntimeDao = getRuntimeExceptionDao(Task.class);
        }
        return taskRuntimeDao;
    }

    public RuntimeExceptionDao<Pomodoro, Integer> getPomodoreRuntimeDao() {
        if (pomodoreRuntimeDao == null) {
            pomodoreRuntimeDao = getRuntimeExceptionDao(Pomodoro.class);
        }
        return pomodoreRuntimeDao;
    }

    public RuntimeExceptionDao<Interruption, Integer> getInterruptionRuntimeDao() {
        if (interruptionRuntimeDao == null) {
            interruptionRuntimeDao = getRuntimeExceptionDao(Interruption.class);
        }
        return interruptionRuntimeDao;
    }

    /**
     * Close the database connections and clear the cached runtime DAOs.
     */
    @Override
    public void close() {
        // Only the runtime DAOs are reset here; the checked DAO fields keep their cached values
        // after close.
        super.close();
        taskRuntimeDao = null;
        pomodoreRuntimeDao = null;
        interruptionRuntimeDao = null;
    }

}
