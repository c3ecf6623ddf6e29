package com.belremex.ielts.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belremex.ielts.dto.VideoDTO;
import com.belremex.ielts.utils.KunKunLog;
import com.belremex.ielts.view.YoutubeActivitySteps;

public class BaseFragment extends Fragment {
	/** True while this page's ads are hidden. */
	public boolean isAdsHidden;

	/** Returns a frame holding the given content view. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout base = new FrameLayout(inflater.getContext());
		base.addView(container);
		return base;
	}

	/** Logs the page's event text. */
	protected void logEvent(String text) {
		KunKunLog.d(KunKunLog.LOG_TAG, getClass().getSimpleName() + " " + text);
	}

	/** Opens the study steps of the video. */
	protected void openSteps(VideoDTO video) {
		Intent intent = new Intent(getActivity(), YoutubeActivitySteps.class);
		intent.putExtra("videoDTO", video);
		startActivity(intent);
	}
}
