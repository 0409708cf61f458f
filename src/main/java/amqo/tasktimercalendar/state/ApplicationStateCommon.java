/*
 * Splits a millisecond count into whole minutes and leftover seconds, both truncated: 125500 ms
 * gives 2 minutes, then 5 seconds.
 */
package amqo.tasktimercalendar.state;

public abstract class ApplicationStateCommon {
    public int getMinutes(long miliseconds) {
        return ((int)(miliseconds/(60*1000)));
    }
    
    public int getSeconds(long miliseconds, long minutes) {
        int seconds = (int) ((miliseconds/1000)-(minutes*60));
        return seconds;
    }    
}
