package com.belremex.ielts.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belremex.ielts.listener.OnSubtitleActionListener;

/**
 * A subtitle text: a long press sends the word under the finger, a tap goes on to the list row.
 */
public class TextViewLongClickable extends TextView {
	private float lastX, lastY;

	public TextViewLongClickable(Context context) {
		super(context);
	}

	public TextViewLongClickable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		lastX = event.getX();
		lastY = event.getY();
		return super.onTouchEvent(event);
	}

	public void initOnTabWord(final int position, final OnSubtitleActionListener listener,
			final int action) {
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				String word = wordAt(getText(), getOffsetForPosition(lastX, lastY));
				if (word.length() > 0) {
					listener.onActionClick(action, word);
				}
				return true;
			}
		});
		// Being clickable, this view would swallow the row's tap, so the tap is passed on.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View row = TextViewLongClickable.this;
				ViewParent parent = getParent();
				while (parent instanceof View && !(parent instanceof AdapterView)) {
					row = (View) parent;
					parent = parent.getParent();
				}
				if (parent instanceof AdapterView) {
					((AdapterView<?>) parent).performItemClick(row, position, position);
				}
			}
		});
	}

	/** The run of letters and apostrophes around the offset, without apostrophes at its ends. */
	private static String wordAt(CharSequence text, int offset) {
		if (text == null || offset < 0 || offset > text.length()) {
			return "";
		}
		int start = offset, end = offset;
		while (start > 0 && isWordChar(text.charAt(start - 1))) {
			start--;
		}
		while (end < text.length() && isWordChar(text.charAt(end))) {
			end++;
		}
		while (start < end && !Character.isLetter(text.charAt(start))) {
			start++;
		}
		while (end > start && !Character.isLetter(text.charAt(end - 1))) {
			end--;
		}
		return text.subSequence(start, end).toString();
	}

	private static boolean isWordChar(char c) {
		return Character.isLetter(c) || c == '\'' || c == '\u2019';
	}
}
