package com.belremex.ielts.utils;

/**
 * Records an error that was caught; here it is logged.
 */
public class UnCaughtException {
	public static void trackingError(Exception e) {
		KunKunLog.e(KunKunLog.LOG_TAG, "tracked error " + e);
	}
}
