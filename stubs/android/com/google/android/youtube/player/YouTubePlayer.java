// Stand-in for the YouTube Android Player API: the player interface and its listeners.
package com.google.android.youtube.player;

public interface YouTubePlayer {

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	/**
	 * Empty here, unlike the YouTube Android Player API, whose ErrorReason lists causes of
	 * playback errors.
	 */
	enum ErrorReason {
	}

	interface PlaybackEventListener {
		void onPlaying();

		void onPaused();

		void onStopped();

		void onBuffering(boolean isBuffering);

		void onSeekTo(int newPositionMillis);
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	void loadVideo(String videoId);

	void play();

	void pause();

	void seekToMillis(int millis);

	int getCurrentTimeMillis();

	boolean isPlaying();

	void release();

	void setPlaybackEventListener(PlaybackEventListener l);

	void setPlayerStateChangeListener(PlayerStateChangeListener l);
}
