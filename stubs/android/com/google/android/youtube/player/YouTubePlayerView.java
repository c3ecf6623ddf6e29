// Stand-in for the YouTube Android Player API: the view that shows a player. It is a plain
// black area showing the loaded video id as white text.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
	private final TextView label;
	private SimplePlayer player;

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		label = new TextView(context);
		label.setTextColor(Color.WHITE);
		label.setGravity(Gravity.CENTER);
		addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		if (player == null) {
			player = new SimplePlayer(this);
		}
		final SimplePlayer p = player;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onInitializationSuccess(YouTubePlayerView.this, p, false);
				}
			}
		});
	}

	/** Called on the main thread by the player when a video is loaded. */
	void showVideoId(String videoId) {
		label.setText(videoId);
	}
}
