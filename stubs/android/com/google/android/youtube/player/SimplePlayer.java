// Stand-in for the YouTube Android Player API: the player behind a YouTubePlayerView. It plays
// nothing; its position runs with SystemClock.uptimeMillis() while playing. Methods may be
// called from any thread; every listener callback is posted to the main looper.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

class SimplePlayer implements YouTubePlayer {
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
		final PlaybackEventListener p = playbackListener;
		if (p != null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					p.onPlaying();
				}
			});
		}
	}

	@Override
	public synchronized void pause() {
		if (!playing) {
			return;
		}
		position = getCurrentTimeMillis();
		playing = false;
		final PlaybackEventListener p = playbackListener;
		if (p != null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					p.onPaused();
				}
			});
		}
	}

	@Override
	public synchronized void seekToMillis(final int millis) {
		position = millis;
		startUptime = SystemClock.uptimeMillis();
		final PlaybackEventListener p = playbackListener;
		if (p != null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					p.onSeekTo(millis);
				}
			});
		}
	}

	@Override
	public synchronized int getCurrentTimeMillis() {
		if (!playing) {
			return position;
		}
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
}
