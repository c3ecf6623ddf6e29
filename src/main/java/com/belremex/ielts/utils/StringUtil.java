/*
 * Tests a string for null or empty, and reads a string resource through the application context
 * stored in KunKunInfo.
 */
package com.belremex.ielts.utils;

import com.belremex.ielts.common.KunKunInfo;

public class StringUtil {
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String getString(int resId) {
		return KunKunInfo.getInstance().getAppContext().getString(resId);
	}
}
