/*
 * A horizontal row built in code: a 120 x 68 dp thumbnail on a grey background, and a title of up
 * to three lines taking the rest of the width. updateData sets the title and asks the shared
 * Universal Image Loader to load the video's medium thumbnail into the image.
 */
package com.belremex.ielts.view.cell;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belremex.ielts.dto.VideoDTO;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A video row of a list: its thumbnail and its title.
 */
public class PlaylistItemCell extends LinearLayout {
	private ImageView imThumb;
	private TextView tvTitle;

	public PlaylistItemCell(Context context) {
		super(context);
		// Sizes are in dp scaled by density; at density 1.5 the thumbnail is 180 x 102 px and the
		// padding 12 px.
		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (8 * density);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(pad, pad, pad, pad);

		imThumb = new ImageView(context);
		imThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imThumb.setBackgroundColor(Color.LTGRAY);
		addView(imThumb, new LayoutParams((int) (120 * density), (int) (68 * density)));

		tvTitle = new TextView(context);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setTextSize(15);
		tvTitle.setMaxLines(3);
		// Width 0 with weight 1 gives the title all the space left after the thumbnail and margin.
		LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		lp.leftMargin = pad;
		addView(tvTitle, lp);
	}

	public void updateData(VideoDTO video) {
		tvTitle.setText(video.title);
		// ImageLoader must have been initialised before the first call.
		ImageLoader.getInstance().displayImage(video.getMediumThumblink(), imThumb);
	}
}
