// Stand-in for the YouTube Android Player API: the player behind a YouTubePlayerView. It plays
// nothing; its position runs with SystemClock.uptimeMillis() while playing. Methods may be
// called from any thread; every listener callback is posted to the main looper.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

class SimplePlayer implements YouTubePlayer {
	private static final int PLAYING = 0, PAUSED = 1, SEEKED = 2;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final YouTubePlayerView view;
	private PlaybackEventListener playbackListener;
	private PlayerStateChangeListener stateListener;
	private boolean playing;
	private int position;
	private long startUptime;

	SimplePlayer(YouTubePlayerView view) {
		this.view = view;
	}

	@Override
	public synchronized void loadVideo(final String videoId) {
		final PlayerStateChangeListener s = stateListener;
		final PlaybackEventListener p = playbackListener;
		position = 0;
		playing = true;
		startUptime = SystemClock.uptimeMillis();
		// Loading, loaded, video started and playing all fire in one posted task, while the
		// YouTube player reports them over time as the video loads.
		main.post(new Runnable() {
			@Override
			public void run() {
				view.showVideoId(videoId);
				if (s != null) {
					s.onLoading();
					s.onLoaded(videoId);
					s.onVideoStarted();
				}
				if (p != null) {
					p.onPlaying();
				}
			}
		});
	}

	@Override
	public synchronized void play() {
		if (playing) {
			return;
		}
		playing = true;
		startUptime = SystemClock.uptimeMillis();
		report(PLAYING, 0);
	}

	@Override
	public synchronized void pause() {
		if (!playing) {
			return;
		}
		position = getCurrentTimeMillis();
		playing = false;
		report(PAUSED, 0);
	}

	@Override
	public synchronized void seekToMillis(int millis) {
		position = millis;
		startUptime = SystemClock.uptimeMillis();
		report(SEEKED, millis);
	}

	@Override
	public synchronized int getCurrentTimeMillis() {
		if (!playing) {
			return position;
		}
		// The position is just uptime since the last play or seek, with no video length or
		// buffering, unlike the real player.
		return position + (int) (SystemClock.uptimeMillis() - startUptime);
	}

	@Override
	public synchronized boolean isPlaying() {
		return playing;
	}

	@Override
	public synchronized void release() {
		position = getCurrentTimeMillis();
		playing = false;
		playbackListener = null;
		stateListener = null;
	}

	@Override
	public synchronized void setPlaybackEventListener(PlaybackEventListener l) {
		playbackListener = l;
	}

	@Override
	public synchronized void setPlayerStateChangeListener(PlayerStateChangeListener l) {
		stateListener = l;
	}

	/** Posts a playback event to the listener, if any, on the main looper. */
	private void report(final int event, final int millis) {
		final PlaybackEventListener p = playbackListener;
		if (p != null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					if (event == PLAYING) {
						p.onPlaying();
					} else if (event == PAUSED) {
						p.onPaused();
					} else {
						p.onSeekTo(millis);
					}
				}
			});
		}
	}
}
