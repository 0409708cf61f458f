/*
 * ORMLite-mapped row of the interruption table, recording one interruption of a pomodoro with its
 * kind, time and free-text note.
 */
package amqo.tasktimercalendar.persistence.calendar;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "interruption")
public class Interruption {

    /**
     * Values meant for type; setType stores any int without checking it against these two.
     */
    public static final int INTERNAL = 0;
    public static final int EXTERNAL = 1;

    /**
     * Assigned by the database on insert; no accessor exposes it.
     */
    @DatabaseField(generatedId = true)
    private int _id;

    /**
     * Indexed so interruptions can be looked up by pomodoro; it stays 0 when the three-argument
     * constructor is used and setPomodoroId is never called.
     */
    @DatabaseField(index = true)
    private int pomodoro_id;

    @DatabaseField
    private int type;

    @DatabaseField
    private Date date;

    @DatabaseField
    private String description;

    /**
     * The empty constructor lets ORMLite build instances when it reads rows.
     */
    public Interruption() {
    }

    public Interruption(int type, Date date, String description) {
        setType(type);
        setDate(date);
        setDescription(description);
    }

    public Interruption(int pomodoro_id, int type, Date date, String description) {
        setPomodoroId(pomodoro_id);
        setType(type);
        setDate(date);
        setDescription(description);
    }

    public int getPomodoroId() {
        return pomodoro_id;
    }

    public void setPomodoroId(int id) {
        this.pomodoro_id = id;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
