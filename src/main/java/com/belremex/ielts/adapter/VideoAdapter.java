/*
 * Lists VideoDTO entries as PlaylistItemCell rows, with at most one Facebook native ad view kept
 * in the same list at AD_INDEX. addNativeAd replaces any earlier ad: it unregisters that ad,
 * removes its view, then inflates and inserts the new one. getView returns the stored ad view at
 * that index and builds cells for all other positions.
 */
package com.belremex.ielts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.ads.NativeAd;
import com.belremex.ielts.R;
import com.belremex.ielts.common.OnCompositeControlListener;
import com.belremex.ielts.dto.VideoDTO;
import com.belremex.ielts.utils.ViewUtils;
import com.belremex.ielts.view.cell.PlaylistItemCell;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {
	OnCompositeControlListener listener;
	private List<Object> dataSource = new ArrayList<Object>();
	private Context context;
	private LayoutInflater inflater;
	private NativeAd ad;
	/**
	 * The default is replaced by the constructor's facebookAdIndex.
	 */
	private int AD_INDEX = 3;

	public VideoAdapter(Context context, List<Object> dataSource,int facebookAdIndex) {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dataSource = dataSource;
		AD_INDEX = facebookAdIndex;
	}
	public synchronized	void addNativeAd(NativeAd ad) {
		if (ad == null) {
			return;
		}
		if (this.ad != null){
			this.ad.unregisterView();
			// Assumes the previous ad's view still sits at AD_INDEX.
			dataSource.remove(AD_INDEX);
			this.ad = null;
			notifyDataSetChanged();
		}
		this.ad = ad;
		View view = inflater.inflate(R.layout.native_ad, null);
		ViewUtils.inflateAd(ad, view,context);
		// Inserting shifts later videos down by one. With AD_INDEX 3 and 10 videos there are 11
		// rows, and the video that was at 3 moves to 4. AD_INDEX must not exceed the list size.
		dataSource.add(AD_INDEX, view);
		notifyDataSetChanged();
	}
	

	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return  dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (position == AD_INDEX && ad != null) {
			return (View)dataSource.get(position);
		}
		PlaylistItemCell playlistCell;
		// The type check keeps a recycled ad view from being reused as a video cell.
		if (convertView != null && convertView instanceof PlaylistItemCell){
			playlistCell = (PlaylistItemCell) convertView;
		}else {
			playlistCell = new PlaylistItemCell(parent.getContext());
		}
		VideoDTO itemDTO = (VideoDTO) getItem(position);
		
		playlistCell.updateData(itemDTO);
		return playlistCell;
	}
}
