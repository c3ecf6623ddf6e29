/*
 * Callback for a composite control's events and for the soft keyboard being shown or hidden.
 */
package com.belremex.ielts.common;

import android.view.View;

public interface OnCompositeControlListener {
	void onEvent(int action, View view, Object data);

	void onSoftKeyboardShown(boolean isShowing);
}
