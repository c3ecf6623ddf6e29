// Stand-in for the Audience Network ads SDK: hears when an ad loads or fails.
package com.facebook.ads;

public interface AdListener {
	void onError(Ad ad, AdError error);

	void onAdLoaded(Ad ad);
}
