/*
 * Keeps the timer's shared static state and moves the app between pomodoro states. The activity
 * hands in the progress text and the interruption panel through setProgress, and setProgressText
 * later resizes that text and shows or clears the panel depending on whether a clock or a message
 * is shown. finishTimer advances the completed-pomodoro counter and the state when a timer ends.
 * isLongBreak reads that counter to pick break lengths for getTimer, setBarsSize and
 * showAskBreakDialog. The dialog methods store their dialog in alert so dismissAlert can close it
 * later.
 */
package amqo.tasktimercalendar;

import amqo.tasktimercalendar.fragment.task.TaskAdapter;
import amqo.tasktimercalendar.fragment.task.TaskUtils;
import amqo.tasktimercalendar.fragment.task.TaskUtilsVersion;
import amqo.tasktimercalendar.persistence.setup.SetupPersistence;
import amqo.tasktimercalendar.persistence.task.Task;
import amqo.tasktimercalendar.setup.SetupConstantValues;
import amqo.tasktimercalendar.setup.SetupUtils;
import amqo.tasktimercalendar.state.ApplicationState;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

@SuppressLint("NewApi")
public abstract class PomoTimerUtils {
	
	static TaskAdapter task_adapter;
	/**
	 * Timer length in milliseconds: getTimer passes it straight to PomoTimer for work timers, and
	 * getLastPomodoroRealDuration divides it by 60000.
	 */
	private static long ticks;
	private static TextView progressText;
	private static PomoAnimatedLayout interruption_container;
	private static int notification; 
	private static boolean visible = true;
	/**
	 * Last dialog built by showBreakFinishDialog or showAskBreakDialog; each new dialog replaces
	 * the reference, so dismissAlert closes only the most recent one.
	 */
	static AlertDialog alert;
	
	public static void setTaskAdapter(TaskAdapter adapter){
		task_adapter = adapter;
		PomoTimerAnimation.initAnimations(task_adapter);
	}
	
	public static boolean isPomodoring(){
		return SetupUtils.getStateCode() == ApplicationState.WORK;
	}

	public static long getTicks() {
		return ticks;
	}

	public static void setTicks(long ticks) {
		PomoTimerUtils.ticks = ticks;
	}
	
	/**
	 * Both views are stored together; setProgressText checks only progressText for null and then
	 * uses interruption_container directly, so the two must be set as a pair.
	 */
	public static void setProgress(TextView text, PomoAnimatedLayout interruptions){
		progressText = text; interruption_container = interruptions;
	}

	
	public static void setProgressText(String text, boolean time) {
		if (progressText != null) {
			progressText.setText(text);
			// This local shadows the static visible field and reflects only the interruption
			// panel's current visibility.
			boolean visible = interruption_container.getVisibility() == View.VISIBLE ? true : false;

			// A time string gets the large 70sp size and, during work with a pomodoro task
			// present, reveals the hidden interruption panel.
			if (time) {
				progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 70);

				Task pomoTask = TaskUtils.getLastPomoTask(false);

				if (!visible && isPomodoring() && pomoTask != null)
					interruption_container.show(true);
			} else {
				// Messages use 30sp, or 40sp on big screens; leaving the clock hides the panel and
				// resets both interruption counters to "0".
				int size = 30;
				if (TaskUtilsVersion.isBigScreen())
					size = 40;
				
				progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP,size);

				if (visible) {
					interruption_container.hide(true);
					TextView internal = (TextView) interruption_container.findViewById(R.id.interruption_internal_label);
					TextView external = (TextView) interruption_container.findViewById(R.id.interruption_external_label);
					internal.setText("0");
					external.setText("0");
				}
			}
		}
	}
	
	protected static int getAudioStream(Context context) {
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Only normal ringer mode uses the notification stream; silent and vibrate fall back to
		// the alarm stream.
		int stream = (am.getRingerMode() != AudioManager.RINGER_MODE_SILENT && am.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) ? AudioManager.STREAM_NOTIFICATION
				: AudioManager.STREAM_ALARM;
		return stream;
	}

	
	/**
	 * Work and break-down timers resume from the stored ticks, while a break timer gets a fresh
	 * length in minutes converted to milliseconds, e.g. 5 minutes gives 300000 ms. Any other state
	 * returns null.
	 */
	public static PomoTimer getTimer(int timer_type, PomoDoActivity activity){
		PomoTimer timer = null;
		if(timer_type == ApplicationState.WORK || timer_type == ApplicationState.BREAK_DOWN){
			timer = new PomoTimer(PomoTimerUtils.getTicks(),activity);
		}
		else if(timer_type == ApplicationState.BREAK){
			boolean isLongBreak = PomoTimerUtils.isLongBreak(true);
			int duration = (isLongBreak) ? SetupUtils.getLongBreakDuration(): SetupUtils.getBreakDuration();
			// The long literal makes the multiplication run in long arithmetic, so large durations
			// cannot overflow int.
			timer = new PomoTimer(duration * 60000L,activity);
		}
		return timer;
	}

	/**
	 * Takes the state the timer was running in; states other than WORK and BREAK change nothing.
	 */
	public static void finishTimer(int state_in, boolean pomodoro_completed) {
		int num_pomodoros_long_break = SetupPersistence.getValue(R.string.last_long_break_pomodoros, SetupConstantValues.DEFAULT_LONG_BREAK_POMODOROS);
		if(state_in == ApplicationState.WORK){
			
			if(pomodoro_completed){
				int  last_num_pomodoros = SetupPersistence.getValue(R.string.last_num_pomodoros, 0);
				// The counter cycles from 1 up to the long-break count: with 4 pomodoros per long
				// break, a stored 4 becomes 1 and a stored 2 becomes 3.
				SetupPersistence.setValue(R.string.last_num_pomodoros, last_num_pomodoros >= num_pomodoros_long_break ? 1: last_num_pomodoros+1);
				
				TaskUtils.completePomodoro(false,true);
				SetupUtils.setState(ApplicationState.BREAK_PRE_WAIT);
			}
			// Runs at the end of every work timer, whether the pomodoro was completed or not.
			TaskUtils.checkPomodoroActivity();
		}
		else if(state_in == ApplicationState.BREAK){
			SetupUtils.setState(ApplicationState.BREAK_POST_WAIT);
			TaskUtils.checkPomodoroActivity();
		}
	}
	
	
	public static void dismissAlert(){
		if(alert != null)
			alert.dismiss();
	}

	/**
	 * down picks only the dialog text; the notification posted on HoneyComb and later always uses
	 * R.string.progress_acc_break_completed. The state drops to standby as soon as the dialog is
	 * shown.
	 */
	public static void showBreakFinishDialog(final Activity activity, boolean down){

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(down?activity.getResources().getString(R.string.progress_acc_break_completed) : activity.getResources().getString(R.string.progress_break_completed))
			   .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
	           public void onClick(DialogInterface dialog, int id) {
	                dialog.cancel();
	           }
			});
		
		alert = builder.create();
		alert.show();
		
		SetupUtils.setState(ApplicationState.STDBY);		
		if(TaskUtilsVersion.isHoneyCombVersion()){
			PomoDoActivity.startNotification(activity.getResources().getString(R.string.progress_acc_break_completed), R.drawable.pomodoro_calendar, true);
		}
	}

	
	/**
	 * The app sits in standby while the question is open. OK enters BREAK, starts the break timer
	 * and resizes the bars. No stays in standby, posts the standby notification and short text,
	 * hides the bars and restarts PomoDoActivity with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	public static void showAskBreakDialog(final Activity activity) {
		SetupUtils.setState(ApplicationState.STDBY);
		final PomoTimer timer = PomoDoActivity.timerService.getBreakTimer(false);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		
		String long_break_ask = activity.getResources().getString(R.string.long_break_ask);
		String break_ask = activity.getResources().getString(R.string.break_ask);	
		
		// Passing false compares the counter as finishTimer left it after the last completed
		// pomodoro.
		boolean isLongBreak = PomoTimerUtils.isLongBreak(false);

		builder.setMessage(isLongBreak ? long_break_ask : break_ask)
			   .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener(){
					           public void onClick(DialogInterface dialog, int id) {
									SetupUtils.setState(ApplicationState.BREAK);
									PomoDoActivity.timerService.initBarTimers();
									timer.showProgressBars();
									Button pomodoro = (Button) activity.findViewById(R.id.pomodoro_button);	
									pomodoro.setText(activity.getResources().getString(R.string.start_button_text));
									timer.start();
									dialog.cancel();
									PomoTimerUtils.setBarsSize(activity,false);
					          }
					}).setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener(){
						           public void onClick(DialogInterface dialog, int which) {
										SetupUtils.setState(ApplicationState.STDBY);
										String standby = activity.getResources().getString(R.string.standby_msg);
										String standby_short = activity.getResources().getString(R.string.standby_short_msg);
										PomoDoActivity.startNotification(standby, R.drawable.pomodoro_calendar, false);
										PomoTimerUtils.setProgressText(standby_short, false);
										timer.hideProgressBars();
										dialog.cancel();
							           
										Intent intent = new Intent(activity, PomoDoActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										activity.startActivity(intent);
								  }
							});
		alert = builder.create();
		alert.show();
	}

	/**
	 * Splits the progress row between the work and break bars by weight, in proportion to their
	 * durations: 25 minutes of work and a 5-minute break give weights 25/30 ≈ 0.83 and 5/30 ≈
	 * 0.17. prepare is handed to isLongBreak to choose which break length counts.
	 */
	public static void setBarsSize(Activity activity, boolean prepare) {
		int work_size = SetupUtils.getPomodoroDuration(),total_size = 0,break_size = 0;
		float pwork_size,pbreak_size;
		LinearLayout pWork,pBreak;
		
		boolean isLongBreak = PomoTimerUtils.isLongBreak(prepare);

		if(isLongBreak)
			break_size = SetupUtils.getLongBreakDuration();
		else 
			break_size = SetupUtils.getBreakDuration();
		
		total_size = work_size+break_size;
		pwork_size = (float)work_size/total_size; pbreak_size = (float)break_size/total_size;
		pWork = (LinearLayout) activity.findViewById(R.id.progress_work_layout);
		pBreak = (LinearLayout) activity.findViewById(R.id.progress_break_layout);

		// A zero width with a weight lets the parent LinearLayout share out the width by weight
		// alone.
		LayoutParams params = new  LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, pwork_size);
		pWork.setLayoutParams(params);	
		// The params are read back after being set so a 5-pixel right margin separates the two
		// bars.
		LinearLayout.LayoutParams margins = (LinearLayout.LayoutParams)pWork.getLayoutParams();
		margins.setMargins(0, 0, 5, 0);
		pWork.setLayoutParams(margins);
		pBreak.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, pbreak_size));
		
		
		if(SetupUtils.getStateCode() == ApplicationState.STDBY){
			PomoAnimatedLayout progress_layout = (PomoAnimatedLayout) activity.findViewById(R.id.progress_layout);	
			// The layout keeps its space while idle.
			progress_layout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * BREAK always counts; BREAK_DOWN counts only when include_break_down is true.
	 */
	public static boolean isBreaking(boolean include_break_down){
		boolean breaking = (SetupUtils.getStateCode() == ApplicationState.BREAK) ? true: false;
		
		if(include_break_down)
			breaking = (breaking || SetupUtils.getStateCode() == ApplicationState.BREAK_DOWN) ? true: false;
		
		return breaking;
	}
	
	/**
	 * With N pomodoros per long break, N equal to 1 makes every break long and N equal to 0 makes
	 * none long. Otherwise the break is long only when the counter equals N, or N minus 1 when
	 * is_prepare is set; with N = 4, a counter of 3 is long only when preparing.
	 */
	public static boolean isLongBreak(boolean is_prepare){
		int num_pomodoros_long_break = SetupPersistence.getValue(R.string.last_long_break_pomodoros, SetupConstantValues.DEFAULT_LONG_BREAK_POMODOROS);
		boolean is_long_break = true;
		if(num_pomodoros_long_break != 1){
			if(num_pomodoros_long_break != 0){
				int num_pomodoros = SetupPersistence.getValue(R.string.last_num_pomodoros, 0);
				if(num_pomodoros != num_pomodoros_long_break - (is_prepare ? 1: 0))
					is_long_break = false;
			}
			else{
				is_long_break = false;
			}
		}
		return is_long_break;
	}

	public static int getNotification() {
		return notification;
	}

	public static void setNotification(int notification) {
		PomoTimerUtils.notification = notification;
	}

	public static boolean isVisible() {
		return visible;
	}

	public static void setVisible(boolean visible_in) {
		visible = visible_in;
	}

	/**
	 * Whole minutes, truncated: 150000 ms gives 2.
	 */
	public static int getLastPomodoroRealDuration(){
		return (int) (ticks/(1000*60));
	}
	
}
