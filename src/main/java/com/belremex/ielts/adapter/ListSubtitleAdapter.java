/*
 * Binds a list of subtitle lines to rows that show the line's text, an expand/collapse icon and
 * listen, record and translate buttons. Each tap is reported to the hosting Context, cast to
 * OnSubtitleActionListener, with one of the action codes below and either the Line or a Bundle.
 * The highlighted row and night mode are adapter state that drive text and background colours, and
 * their setters redraw the list. getView assigns the shared viewHolder field before it calls
 * setStyleTextSub, which reads that field, so the two must run in that order.
 */
package com.belremex.ielts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.belremex.ielts.R;
import com.belremex.ielts.dto.TextTrackImpl.Line;
import com.belremex.ielts.listener.OnSubtitleActionListener;
import com.belremex.ielts.utils.KunKunUtils;
import com.belremex.ielts.utils.ui.TextViewLongClickable;

import java.util.ArrayList;
import java.util.List;

public class ListSubtitleAdapter extends BaseAdapter {
	public static final int ACTION_PRACTICE_LISTENING = 0;
	public static final int ACTION_SPEAK = 1;
	public static final int ACTION_RECORD_ONE_TRACK = 2;
	public static final int ACTION_TRANS_SENTENCE = 3;
	public static final int CLICK_WORD_FOR_TRANSLATE = 4;
	public static final int ACTION_STOP_ONE_TRACK = 5;
	public static final int ACTION_PLAY_ONE_TRACK = 6;
	public static final int ACTION_DELETE_ONE_TRACK = 7;
	public static final int ACTION_LISTEN_ONE_TRACK = 8;
	public static final int ACTION_DISMISS_POPUP = 10;
	public static final int ACTION_PRACTICE_RECORD = 11;
	public static final int ACTION_SHOW_LIST_SUB = 12;
	public static final int ACTION_SHOW_NOTE = 13;
	public static final int ACTION_LISTEN_ALL_FROM_CLICK = 14;
	public static final int ACTION_LISTEN_ONE_TRACK_AND_REPEAT = 15;
	public static final int ACTION_PAUSE_VIDEO = 16;
	public static final int ON_TAB_WORD = 17;

	final String youtube_id;

	private List<Line> dataSource = new ArrayList<Line>();
	private Context context;
	/**
	 * Starts at 0, so the first row is highlighted until setPosHighlighted is called.
	 */
	private int posHighlighted;
	private LayoutInflater mInflater;
	OnSubtitleActionListener listener;
	ViewHolder viewHolder;

	private boolean isNightMode;
	
	public ListSubtitleAdapter(Context context,String youtube_id, List<Line> dataSource) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// The Context must implement OnSubtitleActionListener, or construction fails with a
		// ClassCastException.
		this.listener = (OnSubtitleActionListener) context;
		// The caller's list is kept by reference, so destroy() also empties the caller's list.
		this.dataSource = dataSource;
		this.youtube_id = youtube_id;

	}
	
	/**
	 * Works on whatever holder getView assigned last, which is the holder of the row being bound.
	 * The highlighted row is red by day and the daypro_blue colour at night, and every other row
	 * is gray.
	 */
	private void setStyleTextSub(View v, final int position) {
		v.setBackgroundColor(isNightMode ? Color.BLACK : Color.WHITE);
		int color = Color.GRAY;
		if (position == posHighlighted) {
			color = isNightMode ? context.getResources().getColor(R.color.daypro_blue): Color.RED;
		}
		viewHolder.subtitleText.setTextColor(color);

		Line line = dataSource.get(position);
		if (line.text != null) {
			viewHolder.subtitleText.setText(KunKunUtils.removeQuotes(line.text.trim()));
			// Hands the row position, the listener and CLICK_WORD_FOR_TRANSLATE to the text view,
			// so a tapped word can be reported against this row.
			viewHolder.subtitleText.initOnTabWord(position,listener,CLICK_WORD_FOR_TRANSLATE);
		}
	}

	public void destroy() {
		dataSource.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataSource.size();
	}

	public boolean getIsNightMode() {
		return isNightMode;
	}

	@Override
	public Object getItem(int position) {
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		// Positions past the end of the list return the given view untouched, which may be null.
		if (position < dataSource.size()) {
			if (v == null) {
				v = mInflater.inflate(R.layout.listsubtitle_layout, null);
				viewHolder = new ViewHolder();
				viewHolder.subtitleText = (TextViewLongClickable) v.findViewById(R.id.subtitle_text);
				KunKunUtils.setTypeFace(context, viewHolder.subtitleText);
				viewHolder.toggleIcon = (ImageView) v.findViewById(R.id.toggle_icon);

				viewHolder.listenButton = (Button) v.findViewById(R.id.listen_buttun);
				KunKunUtils.setColorButtonOval(viewHolder.listenButton,context.getResources().getColor(R.color.material_light_green));
				
				viewHolder.recordButton = (Button) v.findViewById(R.id.record_buttun);
				KunKunUtils.setColorButtonOval(viewHolder.recordButton,context.getResources().getColor(R.color.material_purple));
	
				viewHolder.translateButton = (Button) v.findViewById(R.id.translate_buttun);
				KunKunUtils.setColorButtonOval(viewHolder.translateButton,context.getResources().getColor(R.color.medium_slate_blue));
				
				// The holder is kept in the row's tag so recycled rows skip the findViewById
				// lookups and button colouring.
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}

			final Line item = (Line) getItem(position);
			// The click listener is set again on every bind so it refers to the Line now shown,
			// not to the one the recycled row showed before.
			viewHolder.toggleIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The open state lives on the Line rather than on the view, so it survives row
					// recycling. notifyDataSetChanged then rebinds the rows, and video is paused
					// only when the menu opens.
					item.isShowActionMenu = !item.isShowActionMenu;
					v.setTag(true);
					notifyDataSetChanged();
					if (item.isShowActionMenu) {
						listener.onActionClick(ACTION_PAUSE_VIDEO, item);
					}
				}
			});
			
			setStyleTextSub(v, position);
			boolean isShowDetails;
			// A null text makes split throw, and the catch then decides without the word count.
			// Example: a 16-word line at position 5 shows its buttons with the menu closed, but a
			// 15-word line there does not.
			try {
				String[] words = item.text.split(" ");
				isShowDetails = (item.isShowActionMenu || position == 0 || words.length > 15);
			}catch(Exception e) {
				isShowDetails = (item.isShowActionMenu || position == 0);
			}
			
			viewHolder.toggleIcon.setImageResource(isShowDetails?R.drawable.ic_collapse:R.drawable.ic_expand);
			viewHolder.listenButton.setVisibility(isShowDetails?View.VISIBLE:View.GONE);
			viewHolder.recordButton.setVisibility(isShowDetails?View.VISIBLE:View.GONE);
			viewHolder.translateButton.setVisibility(isShowDetails?View.VISIBLE:View.GONE);
			viewHolder.listenButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onActionClick(ACTION_PRACTICE_LISTENING, item);
				}
			});
			
			viewHolder.recordButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					listener.onActionClick(ACTION_PRACTICE_RECORD, item);					
				}
			});
			
			viewHolder.translateButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					// The translation id joins the video id and row position, for example "abc_4"
					// for row 4 of video "abc".
					b.putString("id_word_translte", youtube_id + "_" + position);
					b.putString("text_to_translate", KunKunUtils.removeQuotes(item.text));
					listener.onActionClick(ACTION_TRANS_SENTENCE, b);
				}
			});
			
			
		}
		return v;
	}
	public void setIsNightMode(boolean isNightMode) {
		this.isNightMode = isNightMode;
		notifyDataSetChanged();
	}

	public void setPosHighlighted(int pos) {
		this.posHighlighted = pos;
		notifyDataSetChanged();
	}
	
    class ViewHolder {
		TextViewLongClickable subtitleText;
        ImageView toggleIcon;
        Button listenButton;
        Button recordButton;
        Button translateButton;
	}

}
