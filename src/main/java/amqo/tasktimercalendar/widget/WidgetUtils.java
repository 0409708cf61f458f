/*
 * Static bridge through which other code reaches the one registered WidgetService. The service
 * registers itself on create, start, bind and each update, and it clears the reference on destroy.
 * Every public entry point does nothing while no service is registered. setMinutes forwards only
 * values that changed, and initClickListener makes the whole widget open PomoDoActivity.
 */
package amqo.tasktimercalendar.widget;

import amqo.tasktimercalendar.PomoDoActivity;
import amqo.tasktimercalendar.R;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;
import android.widget.RemoteViews;

public abstract class WidgetUtils {

    private static final int INIT = -1;
    /**
     * Holds the last minute value forwarded. It is shared by all callers and kept when the service
     * is cleared, so 5 followed by 5 refreshes only once.
     */
    private static int minutes = INIT;
    static WidgetService service = null;

    public static void initWidgetUtils( WidgetService wService ){
        service = wService;
    }

    public static void updateStatus( boolean update ){
        if( service != null ){
            // Sends INIT instead of a minute value and leaves the remembered minutes unchanged.
            service.updateStatus( INIT, update );
        }
    }

    public static void setMinutes( int in_minutes ){
        if( ( service != null ) && ( minutes != in_minutes ) ){
            minutes = in_minutes;
            service.setMinutes( in_minutes );
        }
    }

    protected static void initClickListener( Context context, RemoteViews remoteViews ){
        if( service != null ) {
            Intent intent = getIntent( context );
            getStackBuilder( context, intent );
            // With request code 0 and no flags, any matching PendingIntent that already exists is
            // returned as it is, keeping its original extras.
            PendingIntent pendingIntent = PendingIntent.getActivity( context, 0, intent, 0 );
            remoteViews.setOnClickPendingIntent(R.id.pomo_widget_layout, pendingIntent);
        }
    }

    private static void getStackBuilder( Context context, Intent intent ){
        TaskStackBuilder stackBuilder = TaskStackBuilder.create( context );
        stackBuilder.addParentStack( PomoDoActivity.class );
        stackBuilder.addNextIntent( intent );
    }

    private static Intent getIntent( Context context ){
        Intent intent = new Intent( context, PomoDoActivity.class );
        intent.setAction( Intent.ACTION_MAIN );
        intent.addCategory( Intent.CATEGORY_LAUNCHER );
        // The extra holds the provider's class name as a string, not a numeric widget id.
        intent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, PomoWidget.class.getName() );
        return intent;
    }
}
