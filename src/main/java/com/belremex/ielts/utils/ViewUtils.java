package com.belremex.ielts.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belremex.ielts.R;
import com.facebook.ads.NativeAd;

public class ViewUtils {
	/** Fills the native_ad layout with the ad and registers it for clicks. */
	public static void inflateAd(NativeAd ad, View view, Context context) {
		((TextView) view.findViewById(R.id.native_ad_title)).setText(ad.getAdTitle());
		((TextView) view.findViewById(R.id.native_ad_body)).setText(ad.getAdBody());
		ad.registerViewForInteraction(view);
	}
}
