/*
 * Builds the Topics list from DatabaseHelper's categories and adds a section title row wherever
 * the section changes. A click drills down in place: the same ListView gets the category's
 * playlists, then the playlist's videos. rows always lines up with the adapter's positions, so a
 * click position maps straight to its item. The banner sits outside the list and is filled only
 * when a native ad loads.
 */
package com.belremex.ielts.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.belremex.ielts.R;
import com.belremex.ielts.adapter.VideoAdapter;
import com.belremex.ielts.common.KunKunInfo;
import com.belremex.ielts.dto.CategoryDTO;
import com.belremex.ielts.dto.PlaylistDTO;
import com.belremex.ielts.dto.VideoDTO;
import com.belremex.ielts.model.DatabaseHelper;
import com.belremex.ielts.sectionedlist.SectionListItem;
import com.belremex.ielts.utils.ViewUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The Topics page: the categories under their sections; a category lists its playlists and a
 * playlist its videos. A banner ad shows above unless isAdsHidden is set.
 */
public class TabHomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	/** The items of the rows shown: section titles, categories, playlists or videos. */
	private List<Object> rows = new ArrayList<Object>();

	public static TabHomeFragment getInstance(Bundle bundle) {
		TabHomeFragment fragment = new TabHomeFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		listView = (ListView) view.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
		List<String> names = new ArrayList<String>();
		String section = null;
		for (SectionListItem item : DatabaseHelper.getInstance(getActivity()).getListCategories()) {
			// Section changes are found only between neighbours, so categories must arrive grouped
			// by section; e.g. sections A, A, B give rows A, cat, cat, B, cat. The first item
			// always adds a header, because section starts as null.
			if (!item.section.equals(section)) {
				section = item.section;
				rows.add(section);
				// Headers are upper-cased and categories are indented four spaces, but both are
				// plain text rows of one ArrayAdapter.
				names.add(section.toUpperCase());
			}
			rows.add(item.item);
			names.add("    " + ((CategoryDTO) item.item).title);
		}
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		// NO_ADS is read once per view. loadFBBannerAd can run again after isAdsHidden changes,
		// since it clears the banner first.
		isAdsHidden = KunKunInfo.NO_ADS;
		loadFBBannerAd(view);
		return view;
	}

	public void loadFBBannerAd(View view) {
		final FrameLayout banner = (FrameLayout) view.findViewById(R.id.banner);
		// Clearing first keeps repeated calls from stacking ad views.
		banner.removeAllViews();
		if (isAdsHidden) {
			banner.setVisibility(View.GONE);
			return;
		}
		final NativeAd ad = new NativeAd(getActivity(), getString(R.string.inters_main));
		ad.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded(Ad a) {
				// The ad view is added only once the ad has loaded; an error leaves the banner as
				// it was.
				View adView = LayoutInflater.from(getActivity()).inflate(R.layout.native_ad, banner, false);
				ViewUtils.inflateAd(ad, adView, getActivity());
				banner.addView(adView);
				banner.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError(Ad a, AdError error) {
			}
		});
		ad.loadAd();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// rows is replaced on each drill-down, so position always refers to the level now shown.
		Object item = rows.get(position);
		DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
		if (item instanceof CategoryDTO) {
			rows = db.getPlaylistByCategory((CategoryDTO) item);
			List<String> names = new ArrayList<String>();
			for (Object playlist : rows) {
				names.add(((PlaylistDTO) playlist).title);
			}
			listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		} else if (item instanceof PlaylistDTO) {
			rows = db.getVideosByPlaylists((PlaylistDTO) item);
			// Once the videos are shown, the next click finds a VideoDTO and opens its study
			// steps.
			listView.setAdapter(new VideoAdapter(getActivity(), rows, -1));
		} else if (item instanceof VideoDTO) {
			openSteps((VideoDTO) item);
		}
	}
}
