/*
 * Keeps one shared instance that remembers the last activity passed to getInstance, and loads a
 * Facebook interstitial in that activity, either on every call or at random on about one call in
 * n. Each load makes a new InterstitialAd whose listener shows it as soon as it has loaded, logs a
 * load error, and on dismissal destroys it and calls the optional listener.
 */
package com.belremex.ielts.utils;

import android.app.Activity;

import com.belremex.ielts.common.KunKunInfo;
import com.belremex.ielts.common.OnCompositeControlListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.Random;

/**
 * Loads and shows interstitial ads; none while KunKunInfo.NO_ADS is set.
 */
public class AdsUtil {
	private static AdsUtil instance;
	private final Random random = new Random();
	private Activity activity;

	/**
	 * Every call replaces the stored activity, so later loads use the latest caller's activity for
	 * the ad and for reading the placement string.
	 */
	public static synchronized AdsUtil getInstance(Activity activity) {
		if (instance == null) {
			instance = new AdsUtil();
		}
		instance.activity = activity;
		return instance;
	}

	/** Shows an interstitial once in about n calls. */
	public void loadRandomInterestial(int placementRes, int n) {
		// n must be positive, as nextInt throws otherwise; with n = 4 the values 0 to 3 are
		// equally likely, so about one call in four loads an ad.
		if (random.nextInt(n) == 0) {
			loadFBInterestialAdWithListerner(placementRes, null);
		}
	}

	/** Shows an interstitial and tells the listener, if any, when it has ended. */
	public void loadFBInterestialAdWithListerner(int placementRes, final OnCompositeControlListener listener) {
		if (KunKunInfo.NO_ADS) {
			return;
		}
		final InterstitialAd ad = new InterstitialAd(activity, activity.getString(placementRes));
		ad.setAdListener(new InterstitialAdListener() {
			@Override
			public void onAdLoaded(Ad a) {
				ad.show();
			}

			@Override
			public void onError(Ad a, AdError error) {
				KunKunLog.e(KunKunLog.LOG_TAG, "interstitial error " + error.getErrorMessage());
			}

			@Override
			public void onInterstitialDismissed(Ad a) {
				ad.destroy();
				if (listener != null) {
					listener.onEvent(0, null, null);
				}
			}
		});
		ad.loadAd();
	}
}
