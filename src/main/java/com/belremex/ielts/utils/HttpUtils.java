package com.belremex.ielts.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	/**
	 * Asks the server for the Last-Modified time of the url and tells whether it differs from
	 * the one stored.
	 */
	public static boolean hasURLContentChanged(String url, long lastModified) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("HEAD");
			return conn.getLastModified() != lastModified;
		} finally {
			conn.disconnect();
		}
	}
}
