// Stand-in for the Audience Network ads SDK: a full-screen ad. It loads at once; showing it
// opens a plain full-screen dialog saying "Ad", and closing that dialog dismisses the ad.
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAd implements Ad {
	private final Context context;
	private InterstitialAdListener listener;

	public InterstitialAd(Context context, String placementId) {
		this.context = context;
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		if (listener != null) {
			listener.onAdLoaded(this);
		}
	}

	/** Shows the loaded ad. */
	public boolean show() {
		TextView text = new TextView(context);
		text.setText("Ad");
		text.setTextColor(Color.WHITE);
		text.setBackgroundColor(Color.BLACK);
		text.setGravity(Gravity.CENTER);
		Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setContentView(text);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (listener != null) {
					listener.onInterstitialDismissed(InterstitialAd.this);
				}
			}
		});
		dialog.show();
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
