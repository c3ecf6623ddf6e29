/*
 * A panel that shows a text and its translation. It starts hidden and is made visible by
 * showDataTransalte, with Listen sending the text back through the listener and Close hiding the
 * panel again.
 */
package com.belremex.ielts.view.cell;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belremex.ielts.adapter.ListSubtitleAdapter;
import com.belremex.ielts.listener.OnSubtitleActionListener;

/**
 * Shows a text and its translation over the learning screen. Hidden until showDataTransalte.
 */
public class PopUpTranslateView extends CellPanel {

	private TextView tvText, tvTrans;
	private OnSubtitleActionListener listener;
	private String text;

	public PopUpTranslateView(Context context) {
		this(context, null);
	}

	public PopUpTranslateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.GONE);
		tvText = addText(Color.BLACK, 18);
		tvTrans = addText(Color.BLUE, 16);
		LinearLayout buttons = addRow();
		addButton(buttons, "Listen", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// text is null until the first showDataTransalte, so Listen does nothing before
				// then; after that the listener gets ON_TAB_WORD with the text, so setListener
				// must have been called.
				if (text != null) {
					listener.onActionClick(ListSubtitleAdapter.ON_TAB_WORD, text);
				}
			}
		});
		addButton(buttons, "Close", new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
			}
		});
	}

	public void setListener(OnSubtitleActionListener l) {
		this.listener = l;
	}

	/**
	 * Keeps the text for the Listen button, fills both labels and shows the panel.
	 */
	public void showDataTransalte(String videoId, String text, String trans) {
		this.text = text;
		tvText.setText(text);
		tvTrans.setText(trans);
		setVisibility(View.VISIBLE);
	}
}
