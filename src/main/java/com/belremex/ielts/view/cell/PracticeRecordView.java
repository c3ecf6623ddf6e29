package com.belremex.ielts.view.cell;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belremex.ielts.dto.TextTrackImpl;
import com.belremex.ielts.dto.TextTrackImpl.Line;
import com.belremex.ielts.utils.AnimateUtils;
import com.belremex.ielts.view.YTBLearningActivity;

/**
 * The speaking practice of one line: listen to it, record and replay one's voice, or speak it.
 */
public class PracticeRecordView extends LinearLayout {
	private YTBLearningActivity listener;
	private TextTrackImpl track;
	private Line line;

	private TextView tvText;
	private Button btListen, btRecord, btStop, btPlay, btDelete, btSpeak, btBack;

	private final OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener == null) {
				return;
			}
			if (v == btBack) {
				listener.onActionClick(12, null);
				return;
			}
			if (line == null) {
				return;
			}
			Integer id = Integer.valueOf(line.id);
			if (v == btListen) {
				listener.onActionClick(8, id);
			} else if (v == btRecord) {
				listener.onActionClick(2, id);
			} else if (v == btStop) {
				listener.onActionClick(5, id);
			} else if (v == btPlay) {
				listener.onActionClick(6, id);
			} else if (v == btDelete) {
				listener.onActionClick(7, id);
			} else if (v == btSpeak) {
				listener.onActionClick(1, line.text);
			}
		}
	};

	public PracticeRecordView(Context context) {
		super(context);
		init(context);
	}

	public PracticeRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		setPadding(pad, pad, pad, pad);

		tvText = new TextView(context);
		tvText.setTextColor(Color.BLACK);
		tvText.setTextSize(18);
		tvText.setPadding(0, 0, 0, pad);
		addView(tvText);

		LinearLayout lnRecord = addRow(context);
		btRecord = addButton(lnRecord, "Record");
		btStop = addButton(lnRecord, "Stop");
		btPlay = addButton(lnRecord, "Play");
		btDelete = addButton(lnRecord, "Delete");
		LinearLayout lnOthers = addRow(context);
		btListen = addButton(lnOthers, "Listen");
		btSpeak = addButton(lnOthers, "Speak");
		btBack = addButton(lnOthers, "Back");
	}

	private LinearLayout addRow(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		addView(row);
		return row;
	}

	private Button addButton(LinearLayout row, String label) {
		Button bt = new Button(getContext());
		bt.setText(label);
		bt.setOnClickListener(clickListener);
		row.addView(bt, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return bt;
	}

	public void setListener(YTBLearningActivity l) {
		this.listener = l;
	}

	public void setFullTextTract(TextTrackImpl t) {
		this.track = t;
	}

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
