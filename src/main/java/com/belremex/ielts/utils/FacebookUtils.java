/*
 * Shares a video as plain text through the system chooser, with its title as the subject and a
 * YouTube watch link built from its videoId as the text.
 */
package com.belremex.ielts.utils;

import android.content.Context;
import android.content.Intent;

import com.belremex.ielts.common.KunKunInfo;
import com.belremex.ielts.dto.VideoDTO;

public class FacebookUtils {
	/**
	 * Sends a share Intent with the video's link, from the current activity.
	 */
	public static void shareVideos(VideoDTO video) {
		// The context is the one last stored in KunKunInfo, so it must be set before this call.
		Context context = KunKunInfo.getInstance().getActivityContext();
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, video.title);
		share.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=" + video.videoId);
		context.startActivity(Intent.createChooser(share, "Share"));
	}
}
