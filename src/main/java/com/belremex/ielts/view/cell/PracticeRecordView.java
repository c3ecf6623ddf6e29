/*
 * Builds a practice panel with the line's text on top, a row of Record, Stop, Play and Delete
 * buttons, and a row of Listen, Speak and Back buttons. One shared click handler turns each press
 * into an action code sent to the learning activity. The activity must be set through setListener
 * before any button is pressed, because the handler calls it without a check. updateData supplies
 * the line; until it runs, every button but Back does nothing. The two animate methods shake a
 * button to draw the user's eye to it.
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

/**
 * The speaking practice of one line: listen to it, record and replay one's voice, or speak it.
 */
public class PracticeRecordView extends CellPanel {
	/**
	 * Receives every action from the buttons; it stays null until setListener runs.
	 */
	private YTBLearningActivity listener;
	/**
	 * Set by updateData; while it is null, the handler ignores all buttons except Back.
	 */
	private Line line;

	private TextView tvText;
	private Button btListen, btRecord, btStop, btPlay, btDelete, btSpeak, btBack;

	private final OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Back is tested before the null-line guard, so it can return to the subtitle list
			// even before any line has been shown.
			if (v == btBack) {
				listener.onActionClick(ListSubtitleAdapter.ACTION_SHOW_LIST_SUB, null);
				return;
			}
			if (line == null) {
				return;
			}
			// The line id is the argument of the five track actions, while Speak sends the line's
			// text instead.
			Integer id = Integer.valueOf(line.id);
			if (v == btListen) {
				listener.onActionClick(ListSubtitleAdapter.ACTION_LISTEN_ONE_TRACK, id);
			} else if (v == btRecord) {
				listener.onActionClick(ListSubtitleAdapter.ACTION_RECORD_ONE_TRACK, id);
			} else if (v == btStop) {
				listener.onActionClick(ListSubtitleAdapter.ACTION_STOP_ONE_TRACK, id);
			} else if (v == btPlay) {
				listener.onActionClick(ListSubtitleAdapter.ACTION_PLAY_ONE_TRACK, id);
			} else if (v == btDelete) {
				listener.onActionClick(ListSubtitleAdapter.ACTION_DELETE_ONE_TRACK, id);
			} else if (v == btSpeak) {
				listener.onActionClick(ListSubtitleAdapter.ACTION_SPEAK, line.text);
			}
		}
	};

	public PracticeRecordView(Context context) {
		this(context, null);
	}

	public PracticeRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The order of these add calls is the on-screen order: text first, then the record row,
		// then the other row.
		tvText = addText(Color.BLACK, 18);
		LinearLayout lnRecord = addRow();
		btRecord = addButton(lnRecord, "Record", clickListener);
		btStop = addButton(lnRecord, "Stop", clickListener);
		btPlay = addButton(lnRecord, "Play", clickListener);
		btDelete = addButton(lnRecord, "Delete", clickListener);
		LinearLayout lnOthers = addRow();
		btListen = addButton(lnOthers, "Listen", clickListener);
		btSpeak = addButton(lnOthers, "Speak", clickListener);
		btBack = addButton(lnOthers, "Back", clickListener);
	}

	public void setListener(YTBLearningActivity l) {
		this.listener = l;
	}

	/** The speaking practice needs only its line, not the whole track. */
	public void setFullTextTract(TextTrackImpl t) {
	}

	/**
	 * The line must not be null, since its text is read at once.
	 */
	public void updateData(Line line) {
		this.line = line;
		tvText.setText(line.text);
	}

	public void animateButtonRecord() {
		AnimateUtils.shakeAnimation(getContext(), btRecord);
	}

	public void animateButtonSpeak() {
		AnimateUtils.shakeAnimation(getContext(), btSpeak);
	}
}
