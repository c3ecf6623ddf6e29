package com.belremex.ielts.constants;

import android.os.Environment;

public class Constants {
	/** The app's folder on external storage: the cached catalogue and the subtitles. */
	public static final String PATH_FOLDER_DATA = Environment.getExternalStorageDirectory().getPath() + "/ielts";
	/** Keys of the Yandex translation fallback; the project holds none, so it returns null. */
	public static final String[] YANDEX_API_KEYS = new String[] {};
	/** The data server and the API server; a run points them at another host with these properties. */
	public static String DATA_HOST = System.getProperty("ielts.data_host", "http://203.0.113.10");
	public static String API_HOST = System.getProperty("ielts.api_host", "http://learn-api.example");
}
