/*
 * Plays a YouTube video beside its subtitle list and drives listening, speaking and translation
 * practice on those lines. Subtitles are requested from FilmController and arrive in
 * handleModelViewEvent, which fills the list adapter and starts AutoScrollAsyntask once the player
 * is ready. The player's playback listeners then start and stop that task. Taps from the list, the
 * practice views and the popups come in through onActionClick, which sets isModeListen and seeks
 * the player. The toolbar toggles in onClick flip the replay, test, auto-scroll and night modes.
 * The background task reads and writes posHighlighted, isModeListen and learningPoint directly,
 * and mHandler runs delayed work on the UI thread.
 */
package com.belremex.ielts.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.ErrorReason;
import com.google.android.youtube.player.YouTubePlayer.PlaybackEventListener;
import com.google.android.youtube.player.YouTubePlayer.PlayerStateChangeListener;
import com.google.android.youtube.player.YouTubePlayer.Provider;
import com.google.android.youtube.player.YouTubePlayerView;
import com.j256.ormlite.dao.Dao;
import com.belremex.ielts.R;
import com.belremex.ielts.adapter.ListSubtitleAdapter;
import com.belremex.ielts.common.ActionEvent;
import com.belremex.ielts.common.KunKunInfo;
import com.belremex.ielts.common.ModelEvent;
import com.belremex.ielts.controller.FilmController;
import com.belremex.ielts.dto.TextTrackImpl;
import com.belremex.ielts.dto.TextTrackImpl.Line;
import com.belremex.ielts.dto.TranslateDTO;
import com.belremex.ielts.dto.VideoDTO;
import com.belremex.ielts.listener.OnDialogControlListener;
import com.belremex.ielts.listener.OnSubtitleActionListener;
import com.belremex.ielts.model.UserDatabaseHelper;
import com.belremex.ielts.quickaction.ActionItem;
import com.belremex.ielts.quickaction.QuickAction;
import com.belremex.ielts.utils.AnimateUtils;
import com.belremex.ielts.utils.FacebookUtils;
import com.belremex.ielts.utils.HandleAudio;
import com.belremex.ielts.utils.KunKunLog;
import com.belremex.ielts.utils.KunKunUtils;
import com.belremex.ielts.utils.RecordUtils;
import com.belremex.ielts.utils.StringUtil;
import com.belremex.ielts.view.cell.PopUpTranslateView;
import com.belremex.ielts.view.cell.PracticeListeningView;
import com.belremex.ielts.view.cell.PracticeRecordView;
import com.belremex.ielts.view.cell.SpeakingResultView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class YTBLearningActivity extends YouTubeFailureRecoveryActivity implements OnClickListener,
		OnItemClickListener, OnDialogControlListener, OnSubtitleActionListener {
	/**
	 * Passed as both the action and the type of the choose-language dialog. onDialogListener
	 * matches it and then translates the bundle it was given.
	 */
	public final static int ACTION_CHOOSE_LANGUAGE = 9;
	/**
	 * Used both as an onActionClick type and as a switchContentView type. Either way it returns
	 * from a practice view to the subtitle list.
	 */
	public final static int CHOOSE_WORD_FROM_DIALOG = 12;

	private YouTubePlayerView ytpv;
	private ImageView imBack, imMenu;
	private TextView txtTitle;

	VideoDTO videoDTO;
	YouTubePlayer ytp;
	/**
	 * Starts as an empty track, so size checks in onBackPressed and onPlaying work before loading.
	 * handleModelViewEvent replaces it.
	 */
	TextTrackImpl textTract = new TextTrackImpl();
	private final static int SHOW_CAPTION = 0;
	private final static int SHOW_NOTES = 1;
	LinearLayout ln_learning_view;
	private LinearLayout ln_learning_view_actions;
	ListView listView;
	TextToSpeech textToSpeech;
	int index_practice_mode; // sentence index (modulo NUM_SENTENCE_FOR_PRACTICE) that triggers a practice in test mode
	QuickAction quickAction;
	private PopupWindow popupMessage;

	ListSubtitleAdapter adapter;
	private static final int REQ_CODE_SPEECH_INPUT = 0;
	private static final String FILE_NAME_TEMP_RECORD = "temp_record";
	private static final int RECORD_ALL = -1;

	PracticeListeningView practiceListening;
	PracticeRecordView practiceRecord;
	/**
	 * Index of the highlighted subtitle line, or -1 for none. The scroll task, onActionClick,
	 * onClick and onVideoEnded all write it.
	 */
	int posHighlighted = -1;
	boolean isAutoScroll = true, isModeReplaySentence = false,
			isModeTest = false, isUsedWordTranslate = false;
	private AutoScrollAsyntask asynScroll;
	private int skill;
	private int numSpeak;
	private RecordUtils recordUtils;
	/**
	 * Holds one of the ListSubtitleAdapter listen actions, and that choice decides how
	 * AutoScrollAsyntask treats the current line.
	 */
	int isModeListen;
	private final static int PLAY_CONTINUE = 2; // for listening
	private final static int SHOW_POPUP_TRANSLATE = 1;
	private final static int SHOW_TOAST_MESSAGE = 3;
	PopUpTranslateView popupTranslateView;

	static final int NUM_SENTENCE_FOR_PRACTICE = 5;

	/**
	 * Loop flag for AutoScrollAsyntask. excecuteAsynTask sets it to false before starting a task,
	 * and stopAsynTask sets it to true.
	 */
	protected boolean isTaskStopped;
	public boolean isVisibleWord = true;
	/**
	 * Counts lines reached during playback plus practice scores. It is returned as achieved_point,
	 * and a total above 5 marks the video at destroy time.
	 */
	int learningPoint;
	private String videoSubItem;
	private static final int MAX_RESULT = 3;
	private static final int SHARE = 2;
	private static final int ADD_FAVORITE = 3;
	private static final int SHARE_GROUP = 4;
	private static final int MY_WORDS = 5;
	private static final int NIGHT_MODE = 6;

	private ImageView imvPracticeSkills, imvReplaySentence, imvSyncSubtitle,
			imvNightMode;
	private TextView tvPracticeSkills, tvReplaySentence, tvSyncSubtitle, tvNightMode;
	private InterstitialAd interstitialAd;
	private boolean isNightMode = false;
	private final static int RQ_GO_TO_VOCABULARY = 0;

	/**
	 * Built with the activity on the main thread, so every message here runs on the UI thread even
	 * when it is sent from elsewhere.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			try {

				if (msg.what == SHOW_POPUP_TRANSLATE) {
					if (ytp != null) {
						ytp.pause();
					}
					TranslateDTO translateDTO = (TranslateDTO) msg.obj;
					popupTranslateView.showDataTransalte(videoDTO.videoId,
							translateDTO.text, translateDTO.text_trans);
				} else if (msg.what == PLAY_CONTINUE) {
					// An index past the last line is ignored, so playback is not resumed.
					if (msg.arg1 < textTract.getSubs().size()) {
						Line l = textTract.getSubs().get(msg.arg1);
						ytp.seekToMillis((int) l.from);
						ytp.play();
					}
				} else if (msg.what == SHOW_TOAST_MESSAGE) {
					String mess = (String) msg.obj;
					KunKunUtils.showToastMessage(YTBLearningActivity.this, mess);
					// The toast text decides which practice button to animate. These texts come
					// from playTestMode through showToastMessageDelayed.
					if (mess.equals(StringUtil.getString(R.string.listen_to_answer))) {
						practiceListening.animateButtonListening();
					} else if (mess.equals(StringUtil
							.getString(R.string.record_your_voice))) {
						practiceRecord.animateButtonRecord();
					} else if (mess.equals(StringUtil.getString(R.string.speak_now))) {
						practiceRecord.animateButtonSpeak();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ytb_learning_land);
		KunKunInfo.getInstance().setAppContext(getApplicationContext());
		KunKunInfo.getInstance().setActivityContext(this);
		Bundle bundle = getIntent().getExtras();
		// All setup happens only when the extras carry a videoDTO. Without one, no views are bound
		// and no player is started.
		if (bundle != null) {
			videoDTO = (VideoDTO) bundle.getSerializable("videoDTO");
			if (videoDTO != null) {
				initHeader();
				initYoutubePlayer();
				initViewLearning();
				loadSubtitle();
				initTextToSpeech();
				recordUtils = new RecordUtils(this);
				isUsedWordTranslate = (Boolean) KunKunUtils.getValuePreference("used_translate_word", false);
				// Picks a random value from 0 to 4. It chooses which line position in each group
				// of five triggers test-mode practice.
				index_practice_mode = new Random().nextInt(NUM_SENTENCE_FOR_PRACTICE);
			}
		}
	}

	private void showInterestialAds() {
	}

	private void showDialogAutoCaption() {
		boolean isShow = (Boolean) KunKunUtils.getValuePreference("is_showed_auto_caption", false);
		// Shown at most once per install, and only for videos without true subtitles. The
		// preference flag is saved right after the dialog.
		if (!videoDTO.truesubs && !isShow) {
			// show message tell user about why should use auto subtitle
			KunKunUtils.showDialog(this,
					this.getString(R.string.auto_caption_description), "Ok");
			KunKunUtils.putValuePreference("is_showed_auto_caption",
					true);
		}
	}

	private void showInfoTabOnWord(){
		int total_show = (Integer) KunKunUtils.getValuePreference("info_display_dictionary", 0);
		// The word-tap hint is shown on at most 5 calls in total, with the count kept in
		// preferences across sessions.
		if(total_show < 5){
			KunKunUtils.showToastMessage(this,
					this.getString(R.string.msg_handle_word));
			total_show = total_show+1; 
			KunKunUtils.putValuePreference("info_display_dictionary", total_show);
		}
	}
	
	private void initTextToSpeech() {
		textToSpeech = new TextToSpeech(getApplicationContext(),
				new TextToSpeech.OnInitListener() {
					@Override
					public void onInit(int status) {
						// The UK English voice is set only when the engine starts without error.
						if (status != TextToSpeech.ERROR) {
							textToSpeech.setLanguage(Locale.UK);
						}
					}
				});
	}

	private void initDialogListVocabulary(List<String> list) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(2131230933);
		builder.setTitle("List Vocabularies");
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_singlechoice);
		for (int i = 0; i < list.size(); i++) {
			arrayAdapter.add(list.get(i));
		}
		builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Choosing an entry opens a second dialog that just shows the chosen text.
		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String item = arrayAdapter.getItem(which);
				AlertDialog.Builder selectedBuilder = new AlertDialog.Builder(YTBLearningActivity.this);
				selectedBuilder.setMessage(item);
				selectedBuilder.setTitle("Your Selected Item is");
				selectedBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface innerDialog, int innerWhich) {
						innerDialog.dismiss();
					}
				});
				selectedBuilder.show();
			}
		});
		builder.show();
	}

	private boolean isTest(int pos) {
		// A line counts as a test line only if it has at least one vocabulary word and more than 7
		// space-separated tokens. For example, "a b c d e f g h" has 8 tokens and passes if it
		// holds a word.
		if (pos == -1) {
			return false;
		}
		String text = textTract.getSubs().get(pos).text;
		if (TextTrackImpl.getVocaFromText(text).size() == 0) {
			return false;
		}
		return text.split(" ").length > 7;
	}

	private void loadSubtitle() {
		ActionEvent event = new ActionEvent();
		// The result comes back as ACTION_GET_SUBTITLE in handleModelViewEvent, or in
		// handleErrorModelViewEvent on failure.
		event.action = FilmController.ACTION_GET_SUBTITLE;
		event.sender = this;
		event.viewData = videoDTO;
		FilmController.getInstance().handleViewEvent(event);
	}

	private void initViewLearning() {
		ln_learning_view = (LinearLayout) findViewById(R.id.ln_learning_view);
		listView = (ListView) findViewById(R.id.lv_caption);
		// Row taps go to onItemClick, and the four toolbar labels go to onClick.
		listView.setOnItemClickListener(this);
		ln_learning_view_actions = (LinearLayout) findViewById(R.id.ln_learning_view_actions);
		tvPracticeSkills = (TextView) findViewById(R.id.tvPracticeSkills);
		tvPracticeSkills.setOnClickListener(this);
		imvPracticeSkills = (ImageView) findViewById(R.id.imvPracticeSkills);

		tvReplaySentence = (TextView) findViewById(R.id.tvReplaySentence);
		tvReplaySentence.setOnClickListener(this);
		imvReplaySentence = (ImageView) findViewById(R.id.imvReplaySentence);

		tvSyncSubtitle = (TextView) findViewById(R.id.tvSyncSubtitle);
		tvSyncSubtitle.setOnClickListener(this);
		imvSyncSubtitle = (ImageView) findViewById(R.id.imvSyncSubtitle);

		tvNightMode = (TextView) findViewById(R.id.tvNightMode);
		imvNightMode = (ImageView) findViewById(R.id.imvNightMode);
		tvNightMode.setOnClickListener(this);

		practiceListening = (PracticeListeningView) findViewById(R.id.practiceListening);
		// The practice views and the translate popup report back to this activity as their
		// listener.
		practiceListening.setListener(this);
		practiceRecord = (PracticeRecordView) findViewById(R.id.practiceRecord);
		practiceRecord.setListener(this);
		popupTranslateView = (PopUpTranslateView) findViewById(R.id.popupTranslateView);
		popupTranslateView.setListener(this);
	}

	private void initHeader() {
		imBack = (ImageView) findViewById(R.id.imback);
		imBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		txtTitle = (TextView) findViewById(R.id.imTitle);
		txtTitle.setText(videoDTO.title);
		// Builds the menu only after the title is set, because both need videoDTO.
		showMenuAction();
	}

	private void showMenuAction() {
		imMenu = (ImageView) findViewById(R.id.imMenu);
		imMenu.setVisibility(View.VISIBLE);
		imMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (quickAction != null) {
					quickAction.show(v);
				}
			}
		});

		// The menu holds three items: vocabulary, favorite and share. handleActionItem acts on
		// their ids.
		ActionItem shareItem = new ActionItem(SHARE, "Share",
				getResources().getDrawable(R.drawable.ic_share_gg));
		ActionItem favoriteItem = new ActionItem(ADD_FAVORITE, "Add favorite",
				getResources().getDrawable(R.drawable.ic_favorite_action));
		ActionItem favoriteList = new ActionItem(MY_WORDS,
				StringUtil.getString(R.string.your_vocabulary),
				getResources().getDrawable(R.drawable.ic_menu_book));

		// Records whether the video has true or automatic subtitles each time the header is built.
		KunKunUtils.logFBAnalytic(this,
				videoDTO.truesubs ? "TrueSub" : "AutoSub");

		quickAction = new QuickAction(this, LinearLayout.VERTICAL);

		// add action items into QuickAction
		quickAction.addActionItem(favoriteList);
		quickAction.addActionItem(favoriteItem);
		quickAction.addActionItem(shareItem);
		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						// here we can filter which action item was clicked with
						// pos or actionId parameter
						handleActionItem(actionId);
					}
				});
		quickAction
				.setOnDismissListener(new QuickAction.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});

	}

	protected void handleActionItem(int actionId) {
		if (actionId == SHARE) {
			FacebookUtils.shareVideos(videoDTO);
		} else if (actionId == ADD_FAVORITE) {
			addVideoToFavorite();
		} else if (actionId == SHARE_GROUP) {
		} else if (actionId == MY_WORDS) {
			Intent i = new Intent(this, YourWordActivity.class);
			startActivity(i);
		}
	}

	protected void onExtraActionItem(int actionId) {
	}

	protected void saveTranslation(TranslateDTO dto) {
		try {
			Dao<TranslateDTO, String> noteDTODao = UserDatabaseHelper
					.getInstance(this).getTranslateDTODao();
			// createOrUpdate inserts or replaces the row with the same id. Since the id is the
			// translated word, each word keeps only its latest translation.
			if (noteDTODao != null) {
				noteDTODao.createOrUpdate(dto);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	protected void addVideoToFavorite() {
		try {
			Dao<VideoDTO, String> videoSaveDTODao = UserDatabaseHelper
					.getInstance(this).getVideoDTODao();
			if (videoSaveDTODao != null) {
				// The flag is set on the in-memory object before saving, so the stored row and the
				// screen agree.
				videoDTO.isFavorite = true;
				videoSaveDTODao.createOrUpdate(videoDTO);
				Toast.makeText(this, StringUtil.getString(R.string.add_favorite_success), Toast.LENGTH_LONG).show();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping a row plays from that line on, as ACTION_LISTEN_ALL_FROM_CLICK.
		onActionClick(ListSubtitleAdapter.ACTION_LISTEN_ALL_FROM_CLICK, position);
	}

	@Override
	public void onInitializationSuccess(Provider provider,
			YouTubePlayer player, boolean wasRestored) {
		this.ytp = player;
		KunKunLog.e(KunKunLog.LOG_TAG, "onInitializationSuccess ");
		// The listeners are attached on every successful start. The video is loaded only on a
		// fresh start, since a restored player keeps its video.
		if (ytp != null) {
			setListener();
			if (!wasRestored) {
				ytp.loadVideo(videoDTO.videoId);
			}
		}
	}

	@Override
	public void onInitializationFailure(Provider provider,
			YouTubeInitializationResult result) {
	}

	private void initYoutubePlayer() {
		ytpv = (YouTubePlayerView) findViewById(R.id.ytpv);
		ytpv.requestFocus();
		// Starts asynchronously. The result arrives in onInitializationSuccess or
		// onInitializationFailure.
		ytpv.initialize(getResources().getString(R.string.developer_key), this);
	}

	@Override
	protected Provider getYouTubePlayerProvider() {
		return ytpv;
	}

	public void promptSpeechInput(String sub) {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				"en-US");
		intent.putExtra(
				RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE,
				"en-US");
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
				"en-US");
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
		intent.putExtra(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES,
				"en-US");
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, sub);
		// Asks for up to 3 guesses, but onActivityResult uses only the first one.
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, MAX_RESULT);
		// The prompt is kept here because onActivityResult compares the spoken result against this
		// field, not against the returned extra.
		videoSubItem = sub;
		KunKunLog.e(KunKunLog.LOG_TAG, "" + " promptSpeechInput video " + videoSubItem);
		try {
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.speech_not_supported),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_CODE_SPEECH_INPUT: {
			if (resultCode == RESULT_OK && null != data) {
				ArrayList<String> result = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				SpeakingResultView sp = new SpeakingResultView(getBaseContext());
				sp.setListener(this);
				
				String videoSub = data.getStringExtra(RecognizerIntent.EXTRA_PROMPT);
				KunKunLog.e(KunKunLog.LOG_TAG, ""+" sub video "+videoSub);
				
				// Shows the expected sentence beside the best recognition guess.
				sp.updateData(videoSubItem, result.get(0));
				sp.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				// The popup is anchored to the first child of the content root, centered at full
				// width.
				ViewGroup innerView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content))
						.getChildAt(0);
				// Kept in a field so back and ACTION_DISMISS_POPUP can dismiss it.
				popupMessage = new PopupWindow(sp,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				popupMessage.setContentView(sp);
				popupMessage.showAtLocation(innerView, Gravity.CENTER, 0, 0);
			}
			break;
		}
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		try {
			// The video is marked as learned only when more than 5 points were earned in this
			// session.
			if (learningPoint > 5) {
				UserDatabaseHelper.getInstance(this).updateLearnedVideo(videoDTO, "L",1);
			}

			destroyVariable();
			super.onDestroy();
		} catch (Exception e) {
		}

	}

	private void destroyVariable() {
		KunKunLog.d(KunKunLog.LOG_TAG, " destroy Variable ");
		// The scroll task is stopped first so its loop stops using the player and subtitles before
		// they are released and cleared.
		stopAsynTask();
		if (ytp != null) {
			ytp.release();
			// Nulling the player lets a second call, from backActivity and then onDestroy, skip
			// the release.
			ytp = null;
		}

		if (ytpv != null) {
			ytpv.destroyDrawingCache();
		}
		if (textToSpeech != null) {
			textToSpeech.stop();
			textToSpeech.shutdown();
		}

		if (textTract != null) {
			textTract.getSubs().clear();
		}
		if (adapter != null) {
			adapter.destroy();
		}

		View v = findViewById(R.id.view1);
		if (v != null) {
			KunKunUtils.nullViewDrawablesRecursive(v);
		}

		if (recordUtils != null) {
			// Removes the temporary practice recording when leaving.
			recordUtils.deleteAudioRecorded(FILE_NAME_TEMP_RECORD);
		}
		System.gc();
		System.runFinalization();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void backActivity() {
		Intent intent = new Intent();
		// Passes the session's points back to the caller before the screen closes.
		intent.putExtra("achieved_point", learningPoint);
		setResult(RESULT_OK, intent);
		destroyVariable();
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back handles three cases in order. First it closes an open speaking-result popup. Then
		// it leaves if the list is shown or no subtitles loaded. Otherwise it slides back from a
		// practice view to the list.
		if (popupMessage != null){
			popupMessage.dismiss();
			popupMessage = null;
		}
		else if ((ln_learning_view != null && ln_learning_view.getVisibility() == View.VISIBLE) ||
				textTract != null && textTract.getSubs().size() == 0) {
			super.onBackPressed();
		} else {
			switchContentView(CHOOSE_WORD_FROM_DIALOG);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void excecuteAsynTask() {
		// The flag is reset before the null check, so a new task's loop can run.
		isTaskStopped = false;
		try {
			// At most one task is held. Later calls do nothing until stopAsynTask clears the
			// field.
			if (asynScroll == null) {
				asynScroll = new AutoScrollAsyntask(
						this);
				asynScroll.execute();
			}
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	@Override
	public void handleModelViewEvent(ModelEvent model) {
		try {

			ActionEvent event = model.getActionEvent();
			switch (event.action) {
			case FilmController.ACTION_GET_SUBTITLE: // subtitle loaded
				textTract = (TextTrackImpl) model.getModelData();
				// The list and practice views are set up only for a track with at least one line.
				// An empty result leaves the learning view as it was.
				if (textTract != null && textTract.getSubs().size() > 0) {
					KunKunLog.e(KunKunLog.LOG_TAG, "GET_SUBTITLE loaded listview "
							+ textTract.getSubs().size());
					ln_learning_view.setVisibility(View.VISIBLE);
					adapter = new ListSubtitleAdapter(this, videoDTO.videoId,textTract.getSubs());
					listView.setAdapter(adapter);
					textTract.creatListWords();
					practiceListening.setFullTextTract(textTract);
					practiceRecord.setFullTextTract(textTract);
					// If the player is not ready yet, the task is started later by onPlaying or
					// onBuffering.
					if (ytp != null) {
						if (asynScroll == null) {
							KunKunLog.e(KunKunLog.LOG_TAG, "GET_SUBTITLE asyn begin ");
							excecuteAsynTask();
						}
					}
				}
				break;
			case FilmController.ACTION_TRANSLATE: // translation received
				String trans = (String) model.getModelData();
				TranslateDTO dto = new TranslateDTO();
				Bundle viewData = (Bundle) event.viewData;
				// The bundle keys match those set in onActionClick, where id and text are both the
				// tapped word.
				dto.id = viewData.getString("id_word_translte");
				dto.text = viewData.getString("text_to_translate");
				dto.text_trans = trans;
				dto.lang = (String) KunKunUtils.getValuePreference(
						"lang_trans", "");
				Message msg = new Message();
				msg.obj = dto;
				msg.what = SHOW_POPUP_TRANSLATE;
				// The popup is shown through the handler, and the translation is also saved to the
				// database.
				mHandler.sendMessage(msg);
				saveTranslation(dto);
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void handleErrorModelViewEvent(ModelEvent event) {
		try {
			int action = event.getActionEvent().action;
			switch (action) {

			case FilmController.ACTION_GET_SUBTITLE:
				Toast.makeText(getBaseContext(), event.getModelMessage(),
						Toast.LENGTH_LONG).show();
				break;
			case FilmController.ACTION_TRANSLATE:
				Toast.makeText(getBaseContext(), event.getModelMessage(),
						Toast.LENGTH_LONG).show();
				// Refreshes the list after a failed translation.
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setListener() {
		ytp.setPlayerStateChangeListener(new PlayerStateChangeListener() {
			@Override
			public void onAdStarted() {
			}

			@Override
			public void onError(ErrorReason reason) {
			}

			@Override
			public void onLoaded(String videoId) {

			}

			@Override
			public void onLoading() {
			}

			@Override
			public void onVideoEnded() {
				posHighlighted = -1;
			}

			@Override
			public void onVideoStarted() {
			}
		});

		ytp.setPlaybackEventListener(new PlaybackEventListener() {
			@Override
			public void onBuffering(boolean isBuffering) {
				KunKunLog.e(KunKunLog.LOG_TAG, "" + " buffering " + ytp.getCurrentTimeMillis());
				if (ytp != null) {
					// Buffering also starts polling, so the highlight keeps up during seeks and
					// stalls.
					excecuteAsynTask();
				}
			}

			@Override
			public void onPaused() {
				KunKunLog.e(KunKunLog.LOG_TAG, "" + " onPaused ");
				// Polling stops while paused, and onPlaying starts it again.
				stopAsynTask();

			}

			@Override
			public void onPlaying() {
				KunKunLog.e(KunKunLog.LOG_TAG, "" + " on play ");
				// Polling starts only once subtitles are loaded.
				if (textTract.getSubs().size() > 0) {
					excecuteAsynTask();
				}
			}

			@Override
			public void onSeekTo(int newPositionMillis) {
				KunKunLog.e(KunKunLog.LOG_TAG, "" + " on Seek ");
			}

			@Override
			public void onStopped() {
				KunKunLog.e(KunKunLog.LOG_TAG, "" + " on stop ");
				stopAsynTask();
			}
		});
	}

	public void stopAsynTask() {
		// The flag is set before cancelling so the task's loop exits. cancel(true) also interrupts
		// its sleep.
		isTaskStopped = true;
		if (asynScroll != null) {
			asynScroll.cancel(true);
			asynScroll = null;
		}
	}

	private void scrollListView(int second) {
		for (int i = 0; i < textTract.getSubs().size(); i++) {
			Line line = textTract.getSubs().get(i);
			// Scrolls to every line whose time range contains the given value.
			if (second >= line.from && second < line.to) {
				listView.smoothScrollToPosition(i);
				listView.setSelection(i);
			}
		}
	}

	@Override
	public void onActionClick(int type, Object obj) {
		// Every action is ignored until the player exists.
		if (ytp == null) {
			return;
		}
		// Any action other than the three listen actions pauses the video first.
		if (type != ListSubtitleAdapter.ACTION_LISTEN_ONE_TRACK_AND_REPEAT
				&& type != ListSubtitleAdapter.ACTION_LISTEN_ONE_TRACK
				&& type != ListSubtitleAdapter.ACTION_LISTEN_ALL_FROM_CLICK) {
			ytp.pause();
		}
		switch (type) {
		case ListSubtitleAdapter.ACTION_SPEAK: // speak
			KunKunUtils.logFBAnalytic(this, "Speak");
			String vid_sub = (String) obj;
			vid_sub = KunKunUtils.removeQuotes(vid_sub);
			promptSpeechInput(vid_sub);
			break;
		case ListSubtitleAdapter.CLICK_WORD_FOR_TRANSLATE: // translate a word
			// Saved so the word hint in AutoScrollAsyntask stops appearing.
			isUsedWordTranslate = true;
			KunKunUtils.putValuePreference(
					"used_translate_word", true);
			String wordClick = (String) obj;
			Bundle bundle = new Bundle();
			bundle.putString("text_to_translate", wordClick);
			bundle.putString("id_word_translte", wordClick);
			String lang = (String) KunKunUtils.getValuePreference(
					"lang_trans", "");
			// With no language chosen yet, the bundle travels through the language dialog and
			// returns in onDialogListener.
			if (StringUtil.isNullOrEmpty(lang)) {
				KunKunUtils.showChooseLangDialog(this,
						ACTION_CHOOSE_LANGUAGE, ACTION_CHOOSE_LANGUAGE,
						bundle);
			} else {
				translateText(bundle);
			}
			break;
		case ListSubtitleAdapter.ACTION_TRANS_SENTENCE: // translate
			KunKunUtils.logFBAnalytic(this, "Translate");
			showInterestialAds();
			lang = (String) KunKunUtils.getValuePreference("lang_trans", "");
			if (StringUtil.isNullOrEmpty(lang)) {
				KunKunUtils.showChooseLangDialog(this, ACTION_CHOOSE_LANGUAGE,
						ACTION_CHOOSE_LANGUAGE, obj);
			} else {
				// Here obj must already be a Bundle with the same keys as the word case.
				translateText((Bundle) obj);
			}
			break;
		case ListSubtitleAdapter.ACTION_PRACTICE_LISTENING: // practice listening
			KunKunUtils.logFBAnalytic(this, "Practice Listening");
			Line l = (Line) obj;
			final List<String> listVoca = TextTrackImpl.getVocaFromText(l.text);
			if (listVoca.size() > 0) {
				switchContentView(ListSubtitleAdapter.ACTION_PRACTICE_LISTENING);
				practiceListening.generateQuestion(l);
				showInterestialAds();
			} else {
				// A line with no vocabulary is simply played. isModeListen is then set to
				// ACTION_LISTEN_ALL_FROM_CLICK so playback continues past the line instead of
				// stopping at its end.
				onActionClick(ListSubtitleAdapter.ACTION_LISTEN_ONE_TRACK,
						l.id);
				isModeListen = ListSubtitleAdapter.ACTION_LISTEN_ALL_FROM_CLICK;
			}
			break;
		case ListSubtitleAdapter.ACTION_PRACTICE_RECORD: // practice record
			KunKunUtils.logFBAnalytic(this, "Practice Record");
			switchContentView(ListSubtitleAdapter.ACTION_PRACTICE_RECORD);
			l = (Line) obj;
			practiceRecord.updateData(l);
			showInterestialAds();

			break;
		case ListSubtitleAdapter.ACTION_DELETE_ONE_TRACK: // delete record
			int position = (Integer) obj;
			// All recording actions use the same temporary file name, so play, record and delete
			// act on one shared recording.
			recordUtils.stopPlayingAudio();
			recordUtils.deleteAudioRecorded(FILE_NAME_TEMP_RECORD);
			break;
		case ListSubtitleAdapter.ACTION_RECORD_ONE_TRACK: // start record
			position = (Integer) obj;
			recordUtils.recordAudio(FILE_NAME_TEMP_RECORD);
			KunKunUtils.logFBAnalytic(this, "Record");
			break;
		case ListSubtitleAdapter.ACTION_STOP_ONE_TRACK: // stop record
			recordUtils.stopRecord();
			break;
		case ListSubtitleAdapter.ACTION_PLAY_ONE_TRACK: // play record
			position = (Integer) obj;
			recordUtils.playAudioRecorded(FILE_NAME_TEMP_RECORD);
			break;
		case ListSubtitleAdapter.ON_TAB_WORD: // pronounce
			// Speaks the tapped word with the UK voice.
			playPronunciation((String) obj);
			break;
		case ListSubtitleAdapter.ACTION_LISTEN_ONE_TRACK_AND_REPEAT: // replay the highlighted sentence
			position = (Integer) obj;
			isModeListen = ListSubtitleAdapter.ACTION_LISTEN_ONE_TRACK_AND_REPEAT;
			// posHighlighted must be a valid index here. onClick raises -1 to 0 before calling
			// this; with no line loaded there is nothing to replay.
			if (posHighlighted >= textTract.getSubs().size()) {
				break;
			}
			l = textTract.getSubs().get(posHighlighted);
			ytp.seekToMillis((int) l.from);
			ytp.play();
			KunKunUtils.logFBAnalytic(this, "Listen");
			break;
		case ListSubtitleAdapter.ACTION_LISTEN_ONE_TRACK: // play a single sentence
			position = (Integer) obj;
			// The highlight is set before seeking so the scroll task's single-sentence branch
			// watches this line and pauses 200 ms after it ends.
			posHighlighted = position;
			adapter.setPosHighlighted(posHighlighted);
			isModeListen = ListSubtitleAdapter.ACTION_LISTEN_ONE_TRACK;
			l = textTract.getSubs().get(posHighlighted);
			ytp.seekToMillis((int) l.from);
			ytp.play();
			KunKunUtils.logFBAnalytic(this, "Listen");
			break;
		case ListSubtitleAdapter.ACTION_LISTEN_ALL_FROM_CLICK: // play from a position
			position = (Integer) obj;
			posHighlighted = position;
			adapter.setPosHighlighted(posHighlighted);
			// In this mode the scroll task moves the highlight forward, scanning from the chosen
			// line.
			isModeListen = ListSubtitleAdapter.ACTION_LISTEN_ALL_FROM_CLICK;
			l = textTract.getSubs().get(posHighlighted);
			ytp.seekToMillis((int) l.from);
			ytp.play();
			KunKunUtils.logFBAnalytic(this, "Listen");
			break;
		case ListSubtitleAdapter.ACTION_PAUSE_VIDEO: // stop
			ytp.pause();
			break;
		case CHOOSE_WORD_FROM_DIALOG:
			switchContentView(CHOOSE_WORD_FROM_DIALOG);
			break;
		case ListSubtitleAdapter.ACTION_DISMISS_POPUP: // popup back button
			if (popupMessage != null){
				popupMessage.dismiss();
				popupMessage = null;
			}
			break;
			
		default:
			break;
		}
	}

	private void playNextSub(int pos) {
		// A -1 highlight becomes 0 so later index use is valid, and playback resumes from there.
		if (posHighlighted == -1) {
			posHighlighted = 0;
			pos = 0;
		}
		Message msg = new Message();
		msg.what = PLAY_CONTINUE;
		msg.arg1 = pos;
		// Resumes playback one second later through the PLAY_CONTINUE message.
		mHandler.sendMessageDelayed(msg, 1000);
	}

	private void switchContentView(int type) {
		switch (type) {
		case ListSubtitleAdapter.ACTION_PRACTICE_LISTENING:
			practiceRecord.setVisibility(View.GONE);
			AnimateUtils.slideOutToLeft(this, ln_learning_view);
			AnimateUtils.slideInFromRight(this, practiceListening);
			break;
		case ListSubtitleAdapter.ACTION_PRACTICE_RECORD:
			practiceListening.setVisibility(View.GONE);
			AnimateUtils.slideOutToLeft(this, ln_learning_view);
			AnimateUtils.slideInFromRight(this, practiceRecord);
			break;
		case ListSubtitleAdapter.ACTION_SHOW_NOTE:
			practiceRecord.setVisibility(View.GONE);
			practiceListening.setVisibility(View.GONE);
			ln_learning_view.setVisibility(View.GONE);
			break;
		case CHOOSE_WORD_FROM_DIALOG:
			// Returning to the list switches to continuous listening so the highlight moves
			// forward again.
			isModeListen = ListSubtitleAdapter.ACTION_LISTEN_ALL_FROM_CLICK;
			// The record view slides out unless the listening view is the one showing.
			View v = practiceListening.getVisibility() == View.VISIBLE ? practiceListening
					: practiceRecord;
			AnimateUtils.slideOutToRight(this, v);
			AnimateUtils.slideInFromLeft(this, ln_learning_view);
			playNextSub(posHighlighted);
			break;
		default:
			break;
		}
	}

	private void playPronunciation(String text) {
		textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	}

	final void playTestMode() {
		// Needs a previous line, because the practice uses the line just before the highlight.
		if (posHighlighted >= 1) {
			// Cycles the skill through 0 to 3. For example, a skill of 5 becomes 1.
			skill = skill % 4;
			Line l = textTract.getSubs().get(posHighlighted - 1);
			String msg = "";
			switch (skill) {
			case 0:
				// practice record
				onActionClick(ListSubtitleAdapter.ACTION_PRACTICE_RECORD, l);
				msg = getResources().getString(R.string.speak_now);
				break;
			case 3:
				msg = getResources().getString(R.string.record_your_voice);
				onActionClick(ListSubtitleAdapter.ACTION_PRACTICE_RECORD, l);
				break;
			case 1:
				onActionClick(ListSubtitleAdapter.ACTION_PAUSE_VIDEO, l);
				msg = getResources()
						.getString(R.string.listen_to_practice_listening);
				break;
			case 2:
				// Listening practice needs vocabulary. A line without any falls back to pausing,
				// just like case 1.
				List<String> listVoca = TextTrackImpl.getVocaFromText(l.text);
				if (listVoca.size() > 0) {
					onActionClick(ListSubtitleAdapter.ACTION_PRACTICE_LISTENING, l);
					msg = getResources().getString(
							R.string.listen_to_answer);
				} else {
					onActionClick(ListSubtitleAdapter.ACTION_PAUSE_VIDEO, l);
					msg = getResources().getString(
							R.string.listen_to_practice_listening);
				}

				break;
			}
			// The prompt toast comes a second later, after the view change, and the next call
			// moves to the next skill.
			showToastMessageDelayed(msg);
			skill++;
		}
	}

	@Override
	public void onDialogListener(int dialogAction, int type, Object data) {
		if (dialogAction == ACTION_CHOOSE_LANGUAGE) {
			// Runs after the user picks a language. data is the bundle given to
			// showChooseLangDialog.
			translateText((Bundle) data);
		}
	}

	private void translateText(Bundle bundle) {
		ActionEvent event = new ActionEvent();
		event.action = FilmController.ACTION_TRANSLATE;
		event.sender = this;
		event.viewData = bundle;
		// The result comes back as ACTION_TRANSLATE in handleModelViewEvent.
		FilmController.getInstance().handleViewEvent(event);
	}

	public void updateListeningPoint(int point) {
		learningPoint += point;
		// A score of 1 or more plays one sound, and any lower score plays the other.
		if(point >= 1){
			HandleAudio.getIns(this).playMedia(R.raw.pling);
		}else{
			HandleAudio.getIns(this).playMedia(R.raw.spannung);
		}
	}

	public void updateSpeakingPoint(int point) {
		learningPoint += point;
		if(point >= 1){
			HandleAudio.getIns(this).playMedia(R.raw.pling);
		}else{
			HandleAudio.getIns(this).playMedia(R.raw.spannung);
		}
	}

	private void showToastMessageDelayed(String message) {
		Message msg = new Message();
		msg.what = SHOW_TOAST_MESSAGE;
		msg.obj = message;
		// Delayed by one second. The handler then also animates the matching practice button.
		mHandler.sendMessageDelayed(msg, 1000);
	}

	@Override
	public void onClick(View v) {
		if (v == tvPracticeSkills) {
			isModeTest = !isModeTest;
			if (isModeTest){
				// Raising -1 to 0 gives test mode a valid line to start from.
				if(posHighlighted == -1){
					posHighlighted = 0;
				}
				KunKunUtils.showToastMessage(YTBLearningActivity.this, getResources().getString(R.string.skill_mode_desc));
				tvPracticeSkills.setTextColor(getResources().getColor(
						R.color.white));
				imvPracticeSkills.setImageResource(R.drawable.ic_practice_skills_on);
			} else {
				tvPracticeSkills.setTextColor(getResources().getColor(
						R.color.green));
				imvPracticeSkills.setImageResource(R.drawable.ic_practice_skills_off);
			}
		} else if (v == tvReplaySentence) {
			isModeReplaySentence = !isModeReplaySentence;
			// Turning replay on loops the current line right away. Turning it off sets
			// isModeListen to ACTION_LISTEN_ALL_FROM_CLICK so the highlight moves forward again.
			if (isModeReplaySentence) {
				if(posHighlighted == -1){
					posHighlighted = 0;
				}
				tvReplaySentence.setTextColor(getResources().getColor(
						R.color.white));
				imvReplaySentence.setImageResource(R.drawable.ic_replay_on);
				isModeListen = ListSubtitleAdapter.ACTION_LISTEN_ONE_TRACK_AND_REPEAT;
				onActionClick(ListSubtitleAdapter.ACTION_LISTEN_ONE_TRACK_AND_REPEAT, posHighlighted);
			} else {
				isModeListen = ListSubtitleAdapter.ACTION_LISTEN_ALL_FROM_CLICK;
				tvReplaySentence.setTextColor(getResources().getColor(
						R.color.green));
				imvReplaySentence.setImageResource(R.drawable.ic_replay_off);
			}
		} else if (v == tvSyncSubtitle) {
			isAutoScroll = !isAutoScroll;
			if (isAutoScroll) {
				tvSyncSubtitle.setTextColor(getResources().getColor(
						R.color.white));
				imvSyncSubtitle.setImageResource(R.drawable.ic_sync_on);
			} else {
				tvSyncSubtitle.setTextColor(getResources().getColor(
						R.color.green));
				imvSyncSubtitle.setImageResource(R.drawable.ic_sync_off);
			}
		} else if (v == tvNightMode) {
			// The night-mode state lives in the adapter, which styles the list.
			if (!adapter.getIsNightMode()) {
				tvNightMode.setTextColor(getResources().getColor(
						R.color.white));
				imvNightMode.setImageResource(R.drawable.ic_night_on);
				adapter.setIsNightMode(true);
			} else {
				tvNightMode.setTextColor(getResources().getColor(
						R.color.green));
				imvNightMode.setImageResource(R.drawable.ic_night_off);
				adapter.setIsNightMode(false);
			}
		}
	}

}
