// Stand-in for the Audience Network ads SDK: also hears when an interstitial is closed.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
	void onInterstitialDismissed(Ad ad);
}
