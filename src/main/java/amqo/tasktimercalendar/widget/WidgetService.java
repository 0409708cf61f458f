/*
 * Builds the widget's RemoteViews and pushes them to every placed PomoWidget. A start, a
 * configuration change or a call through WidgetUtils runs updateStatus. That method registers this
 * service in WidgetUtils, creates a fresh view and attaches the click intent. It then fills the
 * text from standby defaults, lets the current state object adjust it, adds today's pomodoro
 * counts from CalendarUtils and pushes the result. The state object writes back through
 * setInfoMsg, setTimeMsg and setWidgetImage, which change the messages and the view field built
 * for that pass.
 */
package amqo.tasktimercalendar.widget;

import amqo.tasktimercalendar.PomoTimerUtils;
import amqo.tasktimercalendar.R;
import amqo.tasktimercalendar.fragment.calendar.CalendarUtils;
import amqo.tasktimercalendar.setup.SetupUtils;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.util.Calendar;

public class WidgetService extends Service {

    /**
     * Sentinel minute value, passed when a refresh does not come from a timer update with a real
     * minute count.
     */
    private static final int INIT = -1;
    private String infoMsg;
    private String timeMsg;
    private RemoteViews view;

    @Override
    public void onCreate(){
        super.onCreate();
        WidgetUtils.initWidgetUtils( this );
    }

    @Override
    public void onDestroy(){
        // A destroyed service is no longer reached through WidgetUtils; the next start registers again
        WidgetUtils.initWidgetUtils( null );
        super.onDestroy();
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        WidgetUtils.initWidgetUtils( this );
        buildUpdate();
        return super.onStartCommand(intent, flags, startId);
    }

    private void buildUpdate(){
        updateStatus( INIT, false );
    }

    /**
     * Turns milliseconds into the minute number shown, using whole minutes. Counting down, or a
     * break with is_down set, adds one, so both 60000 and 90000 ms show 2. Counting up subtracts
     * from the configured length, so 90000 ms in a 25-minute pomodoro shows 23. The is_down branch
     * is checked first, so it wins even when not counting down.
     */
    public int getMinutes( long miliseconds, boolean is_break, boolean is_down ){
        int min = ( int ) ( miliseconds / 60000L );
        int minutes_return = min;

        boolean count_down = SetupUtils.isCountDown();

        if( is_break && is_down ) minutes_return = min + 1;
        else if( count_down && is_break ) minutes_return = min + 1;
        else if( count_down && !is_break ) minutes_return = min + 1;
        else if( !count_down && is_break ) {
            // isLongBreak(true) chooses whether the elapsed minutes are taken from the long or the
            // normal break length.
            if( PomoTimerUtils.isLongBreak( true ) )
                minutes_return = SetupUtils.getLongBreakDuration() - min;
            else  minutes_return = SetupUtils.getBreakDuration() - min;
        }
        else if( !count_down && !is_break ) minutes_return = SetupUtils.getPomodoroDurationMinutes() - min;
        return minutes_return ;
    }

    public void setMinutes( int minutes ){
        updateStatus( minutes, false );
    }

    public String getTimeMsgStart(){
        String msg = "" + getResources().getString( R.string.time ) + " ";
        msg = msg + ( SetupUtils.isCountDown() ?
                getResources().getString( R.string.pomodoro_remaining ):
                getResources().getString( R.string.pomodoro_consumed ) );
        return msg + " < ";
    }

    @Override
    public IBinder onBind(Intent intent) {
        WidgetUtils.initWidgetUtils( this );
        return null;
    }

    public RemoteViews getView(){
        // Returns a new, separate view, so changes made to it never reach the view field that
        // updateStatus pushes.
        RemoteViews view = new RemoteViews( getPackageName(), R.layout.widget );
        return view;
    }

    private String getResourceString( int string_id ){
        return getResources().getString( string_id );
    }

    /**
     * A new RemoteViews is made on every pass, so nothing set in an earlier pass carries over. The
     * view field must exist before updateTextStatus runs, because the state object writes into it.
     */
    public void updateStatus( int minutes, boolean update ){
        WidgetUtils.initWidgetUtils( this );
        view = new RemoteViews( getPackageName(), R.layout.widget );
        WidgetUtils.initClickListener( this, view );
        updateTextStatus( minutes, update );
        setCompletedPomodoros( view, update );
        pushUpdate( view );
    }

    private void updateTextStatus( int minutes, boolean update ){

        // These standby texts are only defaults. doUpdateWidgetState can replace them through
        // setInfoMsg and setTimeMsg before the next two lines copy them into the view.
        setInfoMsg( getResourceString( R.string.standby_msg ) );
        setTimeMsg( getResourceString( R.string.press_to_continue ) );
        SetupUtils.getState().doUpdateWidgetState( this, minutes, update );
        view.setTextViewText( R.id.pomodoro_widget_text, getInfoMsg() );
        view.setTextViewText( R.id.pomodoro_widget_time, getTimeMsg() );
    }

    public void setWidgetImage( int image_id ){
        // Needs updateStatus to have run at least once, because view is null until then. The image
        // goes into the view being built for the current pass.
        view.setImageViewResource( R.id.pomodoro_widget_image, image_id );
    }

    public RemoteViews buildRemoteView( Context context ){
        RemoteViews updateView = new RemoteViews( context.getPackageName(), R.layout.widget );
        return updateView;
    }

    private void pushUpdate( RemoteViews view ){
        // Updating by ComponentName sends the same view to every placed instance of the provider.
        ComponentName thisWidget = new ComponentName( this, PomoWidget.class );
        AppWidgetManager manager = AppWidgetManager.getInstance( this );
        manager.updateAppWidget( thisWidget, view );
    }

    /**
     * Rebuilding here reads the resource strings again under the new configuration.
     */
    public void onConfigurationChanged( Configuration newConfig ){
        WidgetUtils.initWidgetUtils( this );
        updateStatus( INIT, false );
    }

    private void setCompletedPomodoros( RemoteViews view, boolean update ){
        Calendar today = Calendar.getInstance();
        CalendarUtils.initCalendar( this );
        // The day of the month as text, such as "7", is passed with today's Calendar to both count
        // lookups.
        String day = Integer.valueOf( today.get( Calendar.DATE ) ).toString();
        String all_completed = CalendarUtils.getDayAllPomodoroNumber( today, day, false, update );
        String uncompleted = CalendarUtils.getDayPomodoroNumber( day, today, false, true, update );
        view.setTextViewText( R.id.pomodoro_widget_completed, all_completed );
        view.setTextViewText( R.id.pomodoro_widget_uncompleted, uncompleted );
    }

    protected void setCompletedPomodoros( String completed, String uncompleted ){
        // Unlike the private overload, this builds its own view and pushes it at once. The pushed
        // view holds only these two counts and no click intent.
        RemoteViews view = new RemoteViews( getPackageName(), R.layout.widget );
        view.setTextViewText( R.id.pomodoro_widget_completed, completed );
        view.setTextViewText( R.id.pomodoro_widget_uncompleted, uncompleted );
        pushUpdate( view );
    }

    private String getInfoMsg() {
        return infoMsg;
    }

    public void setInfoMsg(String infoMsg) {
        this.infoMsg = infoMsg;
    }

    private String getTimeMsg() {
        return timeMsg;
    }

    public void setTimeMsg(String timeMsg) {
        this.timeMsg = timeMsg;
    }
}
