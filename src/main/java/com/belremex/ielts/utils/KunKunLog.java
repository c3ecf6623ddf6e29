/*
 * Thin wrappers around android.util.Log for error, info and debug messages, with the app's shared
 * tag in LOG_TAG.
 */
package com.belremex.ielts.utils;

import android.util.Log;

public class KunKunLog {
	public static final String LOG_TAG = "IELTS";

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
