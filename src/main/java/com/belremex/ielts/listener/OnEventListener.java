/*
 * Callback taking an action code, an id and data, as InAppBilling sends.
 */
package com.belremex.ielts.listener;

public interface OnEventListener {
	void onEventListener(int action, int id, Object data);
}
