/*
 * Shows search results that mix videos and playlists, drawing them from dataFilter, the visible
 * subset of dataSource. Both lists are inherited from BaseContactAdapter. setDataSource replaces
 * the source and refills the filter with all of its entries. removeItem drops the selected entry
 * from both lists. Each row shows a thumbnail, a title and a label that depends on whether the
 * entry is a VideoDTO or a PlaylistDTO.
 */
package com.belremex.ielts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.belremex.ielts.R;
import com.belremex.ielts.common.KunKunInfo;
import com.belremex.ielts.dto.BaseSearchDTO;
import com.belremex.ielts.dto.PlaylistDTO;
import com.belremex.ielts.dto.VideoDTO;
import com.belremex.ielts.utils.KunKunUtils;
import com.belremex.ielts.utils.StringUtil;

import java.util.List;

public class SearchMoviesAdapter extends BaseContactAdapter {
	RelativeLayout itemView = null;
	TextView resultText = null;
	
	
	public SearchMoviesAdapter(EditText editText) {
		super(editText);
	}

	@Override
	public List<BaseSearchDTO> getDataFilter() {
		return dataFilter;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void removeItem(BaseSearchDTO selected) {
		// Removes only the first entry equal to the selection in each list. The break also stops
		// the loop before the shrunken list's shifted indices are read. It does not refresh the
		// view, so callers must call notifyDataSetChanged themselves.
		int number_item = dataSource.size();
		for (int x = 0; x < number_item; x++) {
			if (dataSource.get(x).equals(selected)) {
				dataSource.remove(x);
				break;
			}
		}
		number_item = dataFilter.size();
		for (int x = 0; x < number_item; x++) {
			if (dataFilter.get(x).equals(selected)) {
				dataFilter.remove(x);
				break;
			}
		}
	}

	public void setDataSource(List<BaseSearchDTO> dataSource) {
		this.dataSource = dataSource;
		// The filter is cleared even when the new source is null, and in that case it stays empty.
		dataFilter.clear();
		if (this.dataSource != null) {
			dataFilter.addAll(dataSource);
		}
	}
	
	public void setTextResult(TextView text) {
		this.resultText = text;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			TextView txtDes = null;
			// Positions past the filtered list return the given view unchanged.
			if (position < dataFilter.size()) {
				if (convertView == null) {
					LayoutInflater vi = (LayoutInflater) parent.getContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					itemView = (RelativeLayout) vi.inflate(R.layout.search_item_layout,
							null);

					ImageView thumbnail = (ImageView) itemView
							.findViewById(R.id.search_item_thumbnail);
					TextView title = (TextView) itemView.findViewById(R.id.search_item_title);

					convertView = itemView;
				} else {
					itemView = (RelativeLayout) convertView;

				}
				// Any entry that is not a VideoDTO is cast to PlaylistDTO, so the list may hold
				// only these two types.
				if (dataFilter.get(position) instanceof VideoDTO) {
					VideoDTO playlistItem = (VideoDTO) dataFilter.get(position);
					ImageView thumbnail = (ImageView) itemView
							.findViewById(R.id.search_item_thumbnail);
					TextView title = (TextView) itemView
							.findViewById(R.id.search_item_title);
					txtDes = (TextView) itemView.findViewById(R.id.search_item_description);
					
					
					if (!StringUtil.isNullOrEmpty(playlistItem.videoId)) {
						// Video thumbnails come from a URL built from the video id, while
						// playlists use their stored thumbUrl. Universal Image Loader loads both
						// into the view with the shared display options.
						String videoThumbUrl = KunKunUtils.getLinkThumbYoutube(playlistItem.videoId);
						ImageLoader.getInstance().displayImage(videoThumbUrl, thumbnail,
								KunKunInfo.getInstance().getImageOptions());
					}
					title.setText(playlistItem.title);

					txtDes.setText(StringUtil.getString(R.string.movie_string));
				}else {
					PlaylistDTO playlistItem = (PlaylistDTO) dataFilter.get(position);
					ImageView thumbnail = (ImageView) itemView
							.findViewById(R.id.search_item_thumbnail);
					TextView title = (TextView) itemView
							.findViewById(R.id.search_item_title);
					txtDes = (TextView) itemView.findViewById(R.id.search_item_description);
					
					if (!StringUtil.isNullOrEmpty(playlistItem.thumbUrl)) {
						ImageLoader.getInstance().displayImage(playlistItem.thumbUrl, thumbnail,
								KunKunInfo.getInstance().getImageOptions());
					}
					title.setText(playlistItem.title);

					txtDes.setText(StringUtil.getString(R.string.channel_string));
				}
			}
		return convertView;
	}
}
