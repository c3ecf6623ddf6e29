/*
 * Lists the vocabulary of a video as "word: meaning" lines, loaded off the main thread through
 * BaseActivity.loadList.
 */
package com.belremex.ielts.view;

import android.os.Bundle;

import com.belremex.ielts.dto.VideoDTO;
import com.belremex.ielts.dto.VocabularyDTO;
import com.belremex.ielts.model.S3DbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The words of the video (extra "videoDTO") and their meanings, from the vocabulary API.
 */
public class ListVocabularyActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final VideoDTO video = (VideoDTO) getIntent().getSerializableExtra("videoDTO");
		// Without the extra, nothing is loaded and the screen stays empty.
		if (video == null) {
			return;
		}
		loadList(new Callable<List<String>>() {
			@Override
			public List<String> call() {
				List<String> lines = new ArrayList<String>();
				// Runs on the loader's background thread, so S3DbManager's lookup does not block
				// the UI.
				for (VocabularyDTO dto : S3DbManager.getInstance().loadListVocabulary(video.videoId)) {
					lines.add(dto.word + ": " + dto.mean);
				}
				return lines;
			}
		});
	}
}
