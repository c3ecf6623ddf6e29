/*
 * Shows the text of each subtitle line of a video in order, loading the subtitle off the main
 * thread.
 */
package com.belremex.ielts.view;

import android.os.Bundle;

import com.belremex.ielts.common.KunKunInfo;
import com.belremex.ielts.dto.TextTrackImpl;
import com.belremex.ielts.dto.VideoDTO;
import com.belremex.ielts.model.S3DbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Learn by heart: the subtitle lines of the video (extra "videoDTO"), the answers of the lesson.
 */
public class YTBAnswersActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen as the current activity in KunKunInfo before anything is loaded.
		KunKunInfo.getInstance().setActivityContext(this);
		final VideoDTO video = (VideoDTO) getIntent().getSerializableExtra("videoDTO");
		// With no video extra, nothing is loaded and the screen stays blank.
		if (video == null) {
			return;
		}
		loadList(new Callable<List<String>>() {
			@Override
			public List<String> call() {
				List<String> lines = new ArrayList<String>();
				// getSubtitle runs on the loader thread, and each Line contributes only its text
				// field.
				for (TextTrackImpl.Line line : S3DbManager.getInstance().getSubtitle(video).getSubs()) {
					lines.add(line.text);
				}
				return lines;
			}
		});
	}
}
