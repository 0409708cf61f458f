package amqo.tasktimercalendar;

import amqo.tasktimercalendar.setup.SetupConstantValues;
import amqo.tasktimercalendar.setup.SetupUtils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

/**
 * Signals the end of a timer as the setup says: 1 plays the notification sound, 2 vibrates, 0 does
 * nothing.
 */
public abstract class MediaNotificator 
{
	/**
	 * One second of vibration.
	 */
	private static final long VIBRATION_MILIS = 1000;

	public static void playNotification(Context context)
	{
		// Any other setting, such as 0, matches no case, so nothing is signalled.
		switch (SetupUtils.getNotification())
		{
			case SetupConstantValues.NOTIFICATION_SOUND:
				playSound(context);
				break;
			case SetupConstantValues.NOTIFICATION_VIBRATE:
				Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(VIBRATION_MILIS);
				break;
		}
	}

	private static void playSound(Context context)
	{
		MediaPlayer player = new MediaPlayer();
		
		try {
			player.setDataSource(context, SetupUtils.getNotificationSoundUri());
			// Notification stream, or the alarm stream when the ringer is silent
			player.setAudioStreamType(PomoTimerUtils.getAudioStream(context));
			// The player is only a local here, so it releases itself once the sound has played.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			// prepare blocks until the player is ready, so start follows on a ready player; a
			// failure lands in the catch.
			player.prepare();
			player.start();
		} catch (Exception e) {
			// A sound that cannot be read is skipped; the timer goes on.
			player.release();
		}
	}
}
