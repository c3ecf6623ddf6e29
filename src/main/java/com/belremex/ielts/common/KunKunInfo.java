package com.belremex.ielts.common;

import android.content.Context;

import com.belremex.ielts.dto.UserDTO;

/**
 * Holds the application and current activity contexts, the user, and the app-wide flags.
 */
public class KunKunInfo {
	/** True once the remove-ads purchase is known to be made. */
	public static boolean NO_ADS = false;
	/** Videos on one page of the New list. */
	public static final int MAX_NUM_VIDEOS = 10;

	private static KunKunInfo instance;
	private Context appContext;
	private Context activityContext;
	private final UserDTO userDTO = new UserDTO();

	public static synchronized KunKunInfo getInstance() {
		if (instance == null) {
			instance = new KunKunInfo();
		}
		return instance;
	}

	public Context getAppContext() {
		return appContext;
	}

	public void setAppContext(Context appContext) {
		this.appContext = appContext;
	}

	public Context getActivityContext() {
		return activityContext;
	}

	public void setActivityContext(Context activityContext) {
		this.activityContext = activityContext;
	}

	public UserDTO getUserDTO() {
		return userDTO;
	}
}
