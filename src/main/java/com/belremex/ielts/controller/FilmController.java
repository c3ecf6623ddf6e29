/*
 * Each ActionEvent gets its own new thread, which asks S3DbManager for a subtitle track or a
 * translation and then posts a ModelEvent to the main looper. The sender is always cast to
 * YouTubeFailureRecoveryActivity, so any other sender type fails there with ClassCastException.
 */
package com.belremex.ielts.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belremex.ielts.common.ActionEvent;
import com.belremex.ielts.common.ModelEvent;
import com.belremex.ielts.dto.TextTrackImpl;
import com.belremex.ielts.dto.VideoDTO;
import com.belremex.ielts.model.S3DbManager;
import com.belremex.ielts.view.YouTubeFailureRecoveryActivity;

/**
 * Runs the screens' requests off the main thread and hands the result back to the sender on the
 * main thread: handleModelViewEvent with the result, or handleErrorModelViewEvent with a message
 * when there is none.
 */
public class FilmController {
	public static final int ACTION_GET_SUBTITLE = 33;
	public static final int ACTION_TRANSLATE = 41;
	private static FilmController instance;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized FilmController getInstance() {
		if (instance == null) {
			instance = new FilmController();
		}
		return instance;
	}

	public void handleViewEvent(final ActionEvent event) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object data = null;
				String message = null;
				if (event.action == ACTION_GET_SUBTITLE) {
					TextTrackImpl track = S3DbManager.getInstance().getSubtitle((VideoDTO) event.viewData);
					// A track with zero cue lines counts as no result, so the sender takes the
					// error path instead of getting an empty track.
					data = track.getSubs().size() > 0 ? track : null;
					message = "This video has no subtitles yet";
				} else if (event.action == ACTION_TRANSLATE) {
					data = S3DbManager.getInstance().translateText(((Bundle) event.viewData).getString("text_to_translate"));
					message = "The translation failed, please try again";
				}
				// The message is kept only when data is null; an unknown action leaves both null
				// and so reaches handleErrorModelViewEvent with a null message.
				final ModelEvent model = new ModelEvent(event, data, data == null ? message : null);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						YouTubeFailureRecoveryActivity sender = (YouTubeFailureRecoveryActivity) event.sender;
						if (model.getModelData() != null) {
							sender.handleModelViewEvent(model);
						} else {
							sender.handleErrorModelViewEvent(model);
						}
					}
				});
			}
		}).start();
	}
}
