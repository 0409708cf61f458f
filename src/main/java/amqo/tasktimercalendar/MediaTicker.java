package amqo.tasktimercalendar;

import amqo.tasktimercalendar.setup.SetupUtils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays raw/tick once a second while a timer runs. One player is kept and rewound for each tick;
 * the timer threads call in, so access is synchronized.
 */
public abstract class MediaTicker 
{
	private static MediaPlayer ticker = null;

	public static synchronized void playTick(Context context)
	{
		// Created on the first tick and reused until finishMediaTicker; the next tick after that
		// creates a new one.
		if (ticker == null)
			ticker = MediaPlayer.create(context, R.raw.tick);
		
		// create gives null when the sound cannot be prepared
		if (ticker != null)
		{
			// The setup volume goes from 0 to 100.
			float volume = SetupUtils.getTickVolume() / 100f;
			// A setting of 50 gives 0.5 on both channels.
			ticker.setVolume(volume, volume);
			// Rewinding lets the one player replay the tick on every call.
			ticker.seekTo(0);
			ticker.start();
		}
	}

	public static synchronized void finishMediaTicker()
	{
		if (ticker != null)
		{
			ticker.release();
			ticker = null;
		}
	}
}
