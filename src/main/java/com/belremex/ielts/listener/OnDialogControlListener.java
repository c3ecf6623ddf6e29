/*
 * Callback for a dialog's action, with its type and the action's data.
 */
package com.belremex.ielts.listener;

public interface OnDialogControlListener {
	void onDialogListener(int dialogAction, int type, Object data);
}
