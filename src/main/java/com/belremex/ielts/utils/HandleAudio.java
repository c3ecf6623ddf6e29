/*
 * Keeps one shared MediaPlayer, so that starting a sound first releases the one before it.
 */
package com.belremex.ielts.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the short sounds of the app, one at a time.
 */
public class HandleAudio {
	private static HandleAudio instance;
	private final Context context;
	private MediaPlayer player;

	private HandleAudio(Context context) {
		// Only the application context is kept, so the shared instance does not hold the first
		// caller's activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized HandleAudio getIns(Context context) {
		if (instance == null) {
			instance = new HandleAudio(context);
		}
		return instance;
	}

	public void playMedia(int rawRes) {
		if (player != null) {
			player.release();
		}
		// create returns null when the resource cannot be played, hence the check before start.
		player = MediaPlayer.create(context, rawRes);
		if (player != null) {
			player.start();
		}
	}
}
