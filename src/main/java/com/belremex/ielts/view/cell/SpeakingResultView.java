/*
 * Shows the expected sentence, what the recogniser heard and a percentage score, and reports one
 * speaking point to the learning activity when the score is 50 or more. The score is the share of
 * expected words that appear anywhere in the heard text, with order ignored. setListener must run
 * before updateData or Close.
 */
package com.belremex.ielts.view.cell;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.belremex.ielts.adapter.ListSubtitleAdapter;
import com.belremex.ielts.view.YTBLearningActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The result of a speaking practice: the expected text, what was heard, and a score.
 */
public class SpeakingResultView extends CellPanel {
	private YTBLearningActivity listener;
	private TextView tvExpected, tvSpoken, tvScore;

	public SpeakingResultView(Context context) {
		super(context, null);
		tvExpected = addText(Color.BLACK, 17);
		tvSpoken = addText(Color.DKGRAY, 17);
		tvScore = addText(Color.BLUE, 17);
		addButton(addRow(), "Close", new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onActionClick(ListSubtitleAdapter.ACTION_DISMISS_POPUP, null);
			}
		});
	}

	public void setListener(YTBLearningActivity l) {
		this.listener = l;
	}

	public void updateData(String expected, String spoken) {
		List<String> expectedWords = words(expected);
		// The heard words go into a set, so a repeated expected word counts each time: for "the
		// cat the dog" against "the", 2 of 4 words are found, giving 50 and one point.
		Set<String> heard = new HashSet<String>(words(spoken));
		int found = 0;
		for (String w : expectedWords) {
			if (heard.contains(w)) {
				found++;
			}
		}
		// The division rounds down, so 2 of 3 gives 66. An empty expected list gives 0 and avoids
		// a division by zero.
		int score = expectedWords.isEmpty() ? 0 : found * 100 / expectedWords.size();
		tvExpected.setText("Sentence: " + (expected == null ? "" : expected));
		tvSpoken.setText("You said: " + (spoken == null ? "" : spoken));
		tvScore.setText("Score: " + score + "%");
		listener.updateSpeakingPoint(score >= 50 ? 1 : 0);
	}

	/** The words of a text in lower case, each stripped to its letters ("Don't" gives "dont"). */
	private static List<String> words(String text) {
		List<String> words = new ArrayList<String>();
		if (text == null) {
			return words;
		}
		// Locale.US keeps lower-casing the same on any device locale. Leading whitespace yields an
		// empty first token, which the length check drops.
		for (String s : text.toLowerCase(Locale.US).split("\\s+")) {
			// Only letters of any script are kept, so a token made only of digits, such as "42",
			// is dropped.
			String w = s.replaceAll("[^\\p{L}]", "");
			if (w.length() > 0) {
				words.add(w);
			}
		}
		return words;
	}
}
