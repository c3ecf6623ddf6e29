/*
 * Callback for an action clicked on a subtitle, with its type and object.
 */
package com.belremex.ielts.listener;

public interface OnSubtitleActionListener {
	void onActionClick(int type, Object obj);
}
