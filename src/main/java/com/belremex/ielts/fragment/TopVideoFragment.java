/*
 * Shows a VideoAdapter over the list from loadVideos, which subclasses override, and loads one
 * native ad for the adapter unless NO_ADS is set. goneNativeAds strips View entries out of that
 * same list and rebuilds the adapter. A click opens the study steps only for VideoDTO rows.
 */
package com.belremex.ielts.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belremex.ielts.R;
import com.belremex.ielts.adapter.VideoAdapter;
import com.belremex.ielts.common.KunKunInfo;
import com.belremex.ielts.dto.VideoDTO;
import com.belremex.ielts.model.DatabaseHelper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.List;

/**
 * The New page: the latest true-subs videos, with a native ad row.
 */
public class TopVideoFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	static final int AD_INDEX = 3;
	protected ListView listView;
	protected VideoAdapter adapter;
	protected List<Object> videos;

	public static TopVideoFragment getInstance(Bundle bundle) {
		TopVideoFragment fragment = new TopVideoFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	protected List<Object> loadVideos() {
		return DatabaseHelper.getInstance(getActivity()).getListTrueSubsVideos(1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		videos = loadVideos();
		adapter = new VideoAdapter(getActivity(), videos, AD_INDEX);
		listView.setAdapter(adapter);
		if (!KunKunInfo.NO_ADS) {
			initNativeAds();
		}
		return view;
	}

	public void initNativeAds() {
		final NativeAd ad = new NativeAd(getActivity(), getString(R.string.inters_main));
		ad.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded(Ad a) {
				// The ad is added only when the view has been built and the list holds at least
				// AD_INDEX (3) items; e.g. a list of two videos gets no ad.
				if (adapter != null && videos.size() >= AD_INDEX) {
					adapter.addNativeAd(ad);
				}
			}

			@Override
			public void onError(Ad a, AdError error) {
			}
		});
		ad.loadAd();
	}

	/** Shows the list again without its ad row. */
	public void goneNativeAds() {
		// Walks backwards so each removal leaves the indices still to be checked unchanged.
		for (int i = videos.size() - 1; i >= 0; i--) {
			if (videos.get(i) instanceof View) {
				videos.remove(i);
			}
		}
		adapter = new VideoAdapter(getActivity(), videos, AD_INDEX);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Items that are not VideoDTO are ignored.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof VideoDTO) {
			openSteps((VideoDTO) item);
		}
	}
}
