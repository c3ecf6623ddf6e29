/*
 * Base for panels built in code: a vertical white LinearLayout with 12 dp padding, with helpers
 * that append a text view, a horizontal row, or a button to such a row.
 */
package com.belremex.ielts.view.cell;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A white panel of the learning screen; its texts and rows of buttons are made in code.
 */
class CellPanel extends LinearLayout {

	CellPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 12 dp converted to pixels; at density 2.0 this is 24 px.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		setPadding(pad, pad, pad, pad);
	}

	TextView addText(int color, int size) {
		TextView tv = new TextView(getContext());
		tv.setTextColor(color);
		tv.setTextSize(size);
		addView(tv);
		return tv;
	}

	LinearLayout addRow() {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		addView(row);
		return row;
	}

	Button addButton(LinearLayout row, String label, OnClickListener listener) {
		Button bt = new Button(getContext());
		bt.setText(label);
		bt.setOnClickListener(listener);
		// Width 0 with weight 1 makes the buttons added to the same row share its width equally,
		// so three buttons each get a third.
		row.addView(bt, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return bt;
	}
}
