/*
 * Records from the microphone to a 3GPP file in the app's cache directory, named after the
 * caller's name, and plays such a file back. One recorder and one player are kept; starting either
 * first stops and releases the one before, and a failed start leaves the field null so the stop
 * methods skip it.
 */
package com.belremex.ielts.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;

/**
 * Records the user's voice into the app's cache folder and plays it back.
 */
public class RecordUtils {
	private final Context context;
	private MediaRecorder recorder;
	private MediaPlayer player;

	public RecordUtils(Context context) {
		this.context = context;
	}

	private File getFile(String name) {
		// Name "q3" maps to q3.3gp in the cache directory, the same path for recording, playing
		// and deleting.
		return new File(context.getCacheDir(), name + ".3gp");
	}

	public void recordAudio(String name) {
		stopRecord();
		try {
			recorder = new MediaRecorder();
			// The setters run in the order MediaRecorder requires: source, format, encoder, output
			// file, then prepare and start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(getFile(name).getPath());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			recorder = null;
		}
	}

	public void stopRecord() {
		if (recorder != null) {
			try {
				// stop throws when no valid audio was recorded, such as right after start; the
				// recorder is still released below.
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
	}

	public void playAudioRecorded(String name) {
		stopPlayingAudio();
		try {
			player = new MediaPlayer();
			player.setDataSource(getFile(name).getPath());
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			player = null;
		}
	}

	public void stopPlayingAudio() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public void deleteAudioRecorded(String name) {
		getFile(name).delete();
	}
}
