// Stand-in for the Audience Network ads SDK: a native ad. It loads at once, with a plain
// sample title and body naming its placement id.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAd implements Ad {
	private final String placementId;
	private AdListener listener;

	public NativeAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		if (listener != null) {
			listener.onAdLoaded(this);
		}
	}

	public String getAdTitle() {
		return "Sample ad";
	}

	public String getAdBody() {
		return "Sample ad for placement " + placementId;
	}

	/** Clicks on the view would open the ad; this stand-in opens nothing. */
	public void registerViewForInteraction(View view) {
	}

	public void unregisterView() {
	}
}
