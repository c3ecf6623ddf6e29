// Stand-in for the Audience Network ads SDK: an error reported while loading an ad.
package com.facebook.ads;

public class AdError {
	private final String message;

	public AdError(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return message;
	}
}
