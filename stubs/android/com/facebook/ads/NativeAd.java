// Stand-in for the Audience Network ads SDK: a native ad. It loads at once, with a plain
// sample title and body naming its placement id.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAd implements Ad {
	private final Context context;
	private final String placementId;
	private AdListener listener;
	private boolean loaded;
	private View registeredView;

	public NativeAd(Context context, String placementId) {
		this.context = context;
		this.placementId = placementId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		loaded = true;
		if (listener != null) {
			listener.onAdLoaded(this);
		}
	}

	public String getAdTitle() {
		return loaded ? "Sample ad" : null;
	}

	public String getAdBody() {
		return loaded ? "Sample ad for placement " + placementId : null;
	}

	public void registerViewForInteraction(View view) {
		registeredView = view;
	}

	public void unregisterView() {
		registeredView = null;
	}

	public void destroy() {
		registeredView = null;
		listener = null;
		loaded = false;
	}
}
