/*
 * Runs a background loop that keeps the subtitle highlight of YTBLearningActivity in step with the
 * YouTube player. About every 500 ms it reads the player time, then follows the activity's modes:
 * it either loops the highlighted line, pauses at the end of that line, or moves the highlight
 * forward to the line now playing. When the highlight moves, it hands the UI work to
 * onProgressUpdate on the main thread. It reads and writes the activity's fields directly, and it
 * keeps running until the activity sets isTaskStopped.
 */
package com.belremex.ielts.view;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.belremex.ielts.R;
import com.belremex.ielts.adapter.ListSubtitleAdapter;
import com.belremex.ielts.dto.TextTrackImpl;
import com.belremex.ielts.utils.KunKunLog;
import com.belremex.ielts.utils.KunKunUtils;

class AutoScrollAsyntask extends
		AsyncTask<Void, Void, Void> {
	/**
	 * Index last sent to the UI. Starting at -1 means the first matching line is always published.
	 */
	int lastPublished = -1;
	final YTBLearningActivity activity;

	AutoScrollAsyntask(YTBLearningActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			while (!activity.isTaskStopped) {

				Log.e(KunKunLog.LOG_TAG,
						"posHighlighted "
								+ activity.posHighlighted
								+ " isModeListen "
								+ activity.isModeListen );
				long currentTime = activity.ytp
						.getCurrentTimeMillis();
				// Replay wins over the other modes. Either the replay toggle or the repeat action
				// makes the loop seek back to the line's start.
				if (activity.isModeReplaySentence
						|| activity.isModeListen == ListSubtitleAdapter.ACTION_LISTEN_ONE_TRACK_AND_REPEAT) {
					// replay mode: loop the highlighted sentence
					TextTrackImpl.Line l = activity.textTract.getSubs().get(
							activity.posHighlighted);
					// The 200 ms margin lets the line finish before acting. For a line from 5000
					// to 8000 ms, the seek happens once the time passes 8200.
					if (currentTime > l.to + 200) {
						activity.ytp.seekToMillis((int) l.from);
						activity.ytp.play();
					}
					continue;
				} else if (activity.isModeListen == ListSubtitleAdapter.ACTION_LISTEN_ONE_TRACK) {
					// single sentence mode: stop at the end of the sentence
					TextTrackImpl.Line l = activity.textTract.getSubs().get(
							activity.posHighlighted);
					if (currentTime > l.to + 200) {
						activity.ytp.pause();
					}
					continue;
				} else {
					int lastpos = activity.posHighlighted;
					TextTrackImpl.Line l = new TextTrackImpl.Line();
					for (int i = lastpos + 1; i < activity.textTract
							.getSubs().size(); i++) {
						l = activity.textTract
								.getSubs().get(i);
						if (currentTime >= l.from
								&& currentTime < l.to) {
							// find the position of record need take vocabulary from
							activity.posHighlighted = i;
							if (activity.posHighlighted == lastPublished) {
								continue;
							}
							publishProgress();
							lastPublished = activity.posHighlighted;
							// One learning point is added for each newly published line.
							activity.learningPoint+=1;
							break;
						}
					}
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... progress) {
		if(activity.isModeTest){
			if(activity.posHighlighted % YTBLearningActivity.NUM_SENTENCE_FOR_PRACTICE == activity.index_practice_mode){
				activity.playTestMode();
			}
		}

		// The list is only touched while the learning view is shown. Auto-scroll can be turned
		// off, but the highlight is still updated.
		if (activity.ln_learning_view.getVisibility() == View.VISIBLE) {
			if(activity.isAutoScroll){
				activity.listView.smoothScrollToPositionFromTop(activity.posHighlighted,0);
			}
			activity.adapter
					.setPosHighlighted(activity.posHighlighted);
		}
		if(!activity.isUsedWordTranslate){
			if(activity.posHighlighted % 10 == 3){
				KunKunUtils.showToastMessage(activity, activity.getString(R.string.msg_handle_word));
			}
		}
	}

}
