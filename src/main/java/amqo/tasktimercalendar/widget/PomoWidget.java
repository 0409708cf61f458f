/*
 * Keeps the home-screen widget refreshed by having AlarmManager start WidgetService every half
 * hour. Enabling and updating the widget both run initAlarmManager, which builds the service
 * PendingIntent once per provider instance and sets a repeating RTC alarm anchored at the top of
 * the current hour. Disabling rebuilds that intent and cancels the alarm.
 */
package amqo.tasktimercalendar.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import java.util.Calendar;

public class PomoWidget extends AppWidgetProvider {

    private PendingIntent service = null;
    RemoteViews remoteViews = null;

    public void onEnabled( Context context ){
        super.onEnabled( context );
        initAlarmManager( context );
    }

    public void onUpdate( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds ) {
        initAlarmManager( context );
    }

    private void initAlarmManager( Context context ) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        Calendar TIME = getCurrentTime();

        restartService( context );
        // RTC does not wake the device. The first trigger time has already passed, so the alarm
        // fires at once and then every 30 minutes.
        alarmManager.setRepeating(AlarmManager.RTC, TIME.getTime().getTime(), AlarmManager.INTERVAL_HALF_HOUR, service );
    }

    private void restartService( Context context ) {
        if( service == null ){
            Intent widgetServiceIntent = new Intent( context, WidgetService.class );
            // Request code 0 and the same service intent give an equal PendingIntent each time, so
            // a later setRepeating replaces the alarm instead of adding a second one.
            service = PendingIntent.getService( context, 0, widgetServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT );
        }
    }

    private Calendar getCurrentTime() {
        Calendar TIME = Calendar.getInstance();
        // Zeroing these fields gives the start of the hour, so 14:37:12.500 becomes 14:00:00.000.
        TIME.set( Calendar.MINUTE, 0 );
        TIME.set( Calendar.SECOND, 0 );
        TIME.set( Calendar.MILLISECOND, 0 );
        return TIME;
    }

    /**
     * A fresh provider instance has a null field, so the same PendingIntent is built again to
     * cancel the alarm.
     */
    public void onDisabled( Context context ){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        restartService( context );
        if( service != null )   alarmManager.cancel( service );
    }
}
