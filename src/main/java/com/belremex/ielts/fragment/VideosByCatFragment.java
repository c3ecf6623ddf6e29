/*
 * Overrides only loadVideos, so the layout, the ad and the clicks come from TopVideoFragment. The
 * list walks the categories, then each category's playlists, then each playlist's videos, in the
 * order the database returns them.
 */
package com.belremex.ielts.fragment;

import android.os.Bundle;

import com.belremex.ielts.dto.CategoryDTO;
import com.belremex.ielts.dto.PlaylistDTO;
import com.belremex.ielts.dto.VideoDTO;
import com.belremex.ielts.model.DatabaseHelper;
import com.belremex.ielts.sectionedlist.SectionListItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Category page: the videos of every category's playlists, each once, with a native ad row as
 * on the New page.
 */
public class VideosByCatFragment extends TopVideoFragment {

	public static VideosByCatFragment getInstance(Bundle bundle) {
		VideosByCatFragment fragment = new VideosByCatFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected List<Object> loadVideos() {
		DatabaseHelper db = DatabaseHelper.getInstance(getActivity());
		List<Object> videos = new ArrayList<Object>();
		Set<String> ids = new HashSet<String>();
		for (SectionListItem category : db.getListCategories()) {
			for (Object playlist : db.getPlaylistByCategory((CategoryDTO) category.item)) {
				for (Object video : db.getVideosByPlaylists((PlaylistDTO) playlist)) {
					// Set.add returns false for an id already seen, so a video found in two
					// playlists is kept only at its first place.
					if (ids.add(((VideoDTO) video).videoId)) {
						videos.add(video);
					}
				}
			}
		}
		return videos;
	}
}
