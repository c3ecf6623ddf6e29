/*
 * A fill-in-the-blank quiz on one subtitle line: generateQuestion picks a random word that
 * getVocaFromText finds in the line, blanks every whole-word occurrence, and lists it shuffled
 * among up to three other words from the track set by setFullTextTract. Tapping the right word
 * restores the line, disables all choices and scores 1 through updateListeningPoint; a wrong word
 * turns red, is disabled and scores 0. Listen asks the activity to play the line by its id and
 * Back returns to the subtitle list, so setListener must be called before any tap.
 */
package com.belremex.ielts.view.cell;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belremex.ielts.adapter.ListSubtitleAdapter;
import com.belremex.ielts.dto.TextTrackImpl;
import com.belremex.ielts.dto.TextTrackImpl.Line;
import com.belremex.ielts.utils.AnimateUtils;
import com.belremex.ielts.view.YTBLearningActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The listening quiz: a line with one word blanked out, and up to four words to fill it with.
 */
public class PracticeListeningView extends CellPanel {
	private static final int MAX_CHOICES = 4;
	private static final String BLANK = "_____";

	private YTBLearningActivity listener;
	private TextTrackImpl track;
	private Line line;
	private String answer;
	private final Random random = new Random();

	private TextView tvQuestion;
	private LinearLayout lnChoices;
	private Button listenButton;

	public PracticeListeningView(Context context) {
		this(context, null);
	}

	public PracticeListeningView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tvQuestion = addText(Color.BLACK, 18);
		lnChoices = new LinearLayout(context);
		lnChoices.setOrientation(VERTICAL);
		addView(lnChoices);
		LinearLayout lnActions = addRow();
		listenButton = addButton(lnActions, "Listen", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is no line until the first generateQuestion, so Listen does nothing before
				// then.
				if (line != null) {
					listener.onActionClick(ListSubtitleAdapter.ACTION_LISTEN_ONE_TRACK, Integer.valueOf(line.id));
				}
			}
		});
		addButton(lnActions, "Back", new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onActionClick(ListSubtitleAdapter.ACTION_SHOW_LIST_SUB, null);
			}
		});
	}

	public void setListener(YTBLearningActivity l) {
		this.listener = l;
	}

	public void setFullTextTract(TextTrackImpl t) {
		this.track = t;
	}

	public void generateQuestion(Line line) {
		this.line = line;
		// The choices of the previous question are dropped before a new one is built.
		lnChoices.removeAllViews();
		List<String> voca = TextTrackImpl.getVocaFromText(line.text);
		// A line with no quiz words is shown whole with no choices, and answer is cleared.
		if (voca.isEmpty()) {
			answer = null;
			tvQuestion.setText(line.text);
			return;
		}
		answer = voca.get(random.nextInt(voca.size()));
		// Whole word: the blanked word may not touch other letters, as in getVocaFromText.
		Pattern p = Pattern.compile("(?<![A-Za-z])" + Pattern.quote(answer) + "(?![A-Za-z])",
				Pattern.CASE_INSENSITIVE);
		// Every match is replaced regardless of case: with answer "play", "Play and play" becomes
		// "_____ and _____", while "player" stays as it is. quoteReplacement makes the blank a
		// literal replacement.
		tvQuestion.setText(p.matcher(line.text).replaceAll(Matcher.quoteReplacement(BLANK)));

		List<String> choices = new ArrayList<String>();
		if (track != null) {
			// A copy is shuffled, so the track's own word list keeps its order.
			List<String> others = new ArrayList<String>(track.getListWords());
			Collections.shuffle(others, random);
			for (String w : others) {
				// Stops at three distractors, so there are at most MAX_CHOICES = 4 with the
				// answer. A track with fewer distinct other words gives fewer choices, and with no
				// track the answer is the only choice.
				if (choices.size() == MAX_CHOICES - 1) {
					break;
				}
				// Skips null, the answer in any case, and words already taken; contains is
				// case-sensitive, so "The" and "the" can both appear.
				if (w != null && !w.equalsIgnoreCase(answer) && !choices.contains(w)) {
					choices.add(w);
				}
			}
		}
		// The answer is added last and then shuffled in, so its button lands at a random position.
		choices.add(answer);
		Collections.shuffle(choices, random);
		for (String w : choices) {
			lnChoices.addView(createChoice(w));
		}
	}

	private Button createChoice(final String word) {
		final Button bt = new Button(getContext());
		bt.setText(word);
		bt.setAllCaps(false);
		bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compared case-sensitively with the exact string drawn from voca, so only the
				// answer's own button matches.
				if (word.equals(answer)) {
					bt.setTextColor(Color.rgb(0, 150, 0));
					tvQuestion.setText(line.text);
					for (int i = 0; i < lnChoices.getChildCount(); i++) {
						lnChoices.getChildAt(i).setEnabled(false);
					}
					// Every choice has just been disabled, so a correct answer scores only once
					// per question.
					listener.updateListeningPoint(1);
				} else {
					bt.setTextColor(Color.RED);
					// Disabling the wrong button means it can score 0 only once.
					bt.setEnabled(false);
					listener.updateListeningPoint(0);
				}
			}
		});
		return bt;
	}

	public void animateButtonListening() {
		// Shakes the Listen button with the 700 ms shake from AnimateUtils.
		AnimateUtils.shakeAnimation(getContext(), listenButton);
	}
}
