package com.belremex.ielts.view;

import com.belremex.ielts.common.ModelEvent;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubePlayer;

/**
 * A screen with a YouTube player that asks FilmController for data and gets its answers back.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements
		YouTubePlayer.OnInitializedListener {

	protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();

	/** FilmController's result for an ActionEvent this screen sent. */
	public abstract void handleModelViewEvent(ModelEvent model);

	/** FilmController's message when an ActionEvent of this screen had no result. */
	public abstract void handleErrorModelViewEvent(ModelEvent event);
}
