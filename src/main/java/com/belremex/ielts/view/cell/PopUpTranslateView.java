package com.belremex.ielts.view.cell;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belremex.ielts.listener.OnSubtitleActionListener;

/**
 * Shows a text and its translation over the learning screen. Hidden until showDataTransalte.
 */
public class PopUpTranslateView extends LinearLayout {
	private static final int ACTION_PRONOUNCE = 17;

	private TextView tvText, tvTrans;
	private OnSubtitleActionListener listener;
	private String text;

	public PopUpTranslateView(Context context) {
		super(context);
		init(context);
	}

	public PopUpTranslateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		setPadding(pad, pad, pad, pad);
		setVisibility(View.GONE);

		tvText = new TextView(context);
		tvText.setTextColor(Color.BLACK);
		tvText.setTextSize(18);
		addView(tvText);
		tvTrans = new TextView(context);
		tvTrans.setTextColor(Color.BLUE);
		tvTrans.setTextSize(16);
		addView(tvTrans);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(HORIZONTAL);
		buttons.setGravity(Gravity.END);
		Button btListen = new Button(context);
		btListen.setText("Listen");
		btListen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null && text != null) {
					listener.onActionClick(ACTION_PRONOUNCE, text);
				}
			}
		});
		buttons.addView(btListen);
		Button btClose = new Button(context);
		btClose.setText("Close");
		btClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
			}
		});
		buttons.addView(btClose);
		addView(buttons);
	}

	public void setListener(OnSubtitleActionListener l) {
		this.listener = l;
	}

	public void showDataTransalte(String videoId, String text, String trans) {
		this.text = text;
		tvText.setText(text);
		tvTrans.setText(trans);
		setVisibility(View.VISIBLE);
	}
}
