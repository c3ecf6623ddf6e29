/*
 * Shows one video, passed in the launching intent's extras under the key "videoDTO", as a hub
 * screen with a title header, a thumbnail, step tiles and a popup menu. onCreate reads that extra
 * and only then runs initHeader, initImageVideo, initLearningSteps and initInAppBilling in that
 * order, so every later handler can read the videoDTO field. A single onClick matches the clicked
 * view against the stored fields, and each step starts a child activity for a result, handing it
 * the same video under the same key. The InAppBilling object decides whether the remove-ads banner
 * shows, and onResume counts resumes to space out interstitial ads.
 */
package com.belremex.ielts.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belremex.ielts.R;
import com.belremex.ielts.common.KunKunInfo;
import com.belremex.ielts.common.OnCompositeControlListener;
import com.belremex.ielts.dto.VideoDTO;
import com.belremex.ielts.inAppBilling.InAppBilling;
import com.belremex.ielts.inAppBilling.util.IabBroadcastReceiver.IabBroadcastListener;
import com.belremex.ielts.listener.OnEventListener;
import com.belremex.ielts.model.UserDatabaseHelper;
import com.belremex.ielts.quickaction.ActionItem;
import com.belremex.ielts.quickaction.QuickAction;
import com.belremex.ielts.quickaction.QuickAction.OnActionItemClickListener;
import com.belremex.ielts.utils.AdsUtil;
import com.belremex.ielts.utils.AnimateUtils;
import com.belremex.ielts.utils.FacebookUtils;
import com.belremex.ielts.utils.KunKunLog;
import com.belremex.ielts.utils.KunKunUtils;
import com.belremex.ielts.utils.StringUtil;

import java.sql.SQLException;

public class YoutubeActivitySteps extends BaseActivity implements OnClickListener,
		IabBroadcastListener {
	/**
	 * Request codes passed to startActivityForResult by the three goto methods; onActivityResult
	 * acts on none of them.
	 */
	public static final int RQ_GO_TO_VOCABULARY = 0;
	public static final int RQ_GO_TO_LEARNING_ACTIVITY = 1;
	public static final int RQ_GO_TO_ANSWER_ACTIVITY = 2;

	public static final String STEP_VOCABULARY = "V";
	public static final String STEP_LEARNING = "L";
	public static final String STEP_TALKING = "T";

	/**
	 * Menu action ids. Only MY_WORDS, ADD_FAVORITE and SHARE are added to the popup, and
	 * handleMenuAction compares against these same values.
	 */
	private static final int SHOW_CAPTION = 0;
	private static final int SHOW_NOTES = 1;
	private static final int SHARE = 2;
	private static final int ADD_FAVORITE = 3;
	private static final int SHARE_GROUP = 4;
	private static final int MY_WORDS = 5;
	private static final int NIGHT_MODE = 6;

	private ImageView imVideoThumb;
	private FrameLayout frThumb;

	private TextView tvnPoint;

	private LinearLayout lnGuess;
	private LinearLayout lnLearn;
	private LinearLayout lnVocabulary;
	private LinearLayout lnViewSteps;
	private LinearLayout lnLearnHeart;

	private ImageView imMenu;

	private InAppBilling mInAppBilling;
	/**
	 * Package-private; the billing listener and onClick both compare against or hide this banner.
	 */
	RelativeLayout rlRemoveAds;

	private VideoDTO videoDTO;
	private TextView txtTitle;
	private ImageView imBack;
	QuickAction quickAction;
	/**
	 * Per-instance resume counter starting at 0, so a recreated activity starts counting again.
	 */
	private int numAdsDisplay;

	public static final int DISPLAY_ANIMATION_REMOVE_ADS = 1;

	/**
	 * Relies on videoDTO being non-null, which onCreate guarantees by returning before this call
	 * otherwise.
	 */
	private void initHeader() {
		imBack = (ImageView) findViewById(R.id.imback_ytb_steps);
		imBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(videoDTO.title);

		tvnPoint = (TextView) findViewById(R.id.tvnPointSteps);
		tvnPoint.setVisibility(View.GONE);
		// The point text is filled in even though the view was just hidden, so making it visible
		// later needs no extra lookup.
		tvnPoint.setText("" + KunKunInfo.getInstance().getUserDTO().point);

		// The popup menu is built here, so it exists before the user can tap the menu button; the
		// click handler still guards against a null quickAction.
		showMenuAction();
	}

	private void initImageVideo() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		frThumb = (FrameLayout) findViewById(R.id.frThumb);
		frThumb.setOnClickListener(this);
		imVideoThumb = (ImageView) findViewById(R.id.imVideoThumb);

		// The thumbnail fills the frame's width but gets a fixed height of 30% of the screen
		// height; with integer math, 1920 px gives 1920*3 = 5760, /10 = 576 px. Multiplying before
		// dividing keeps precision.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.height = metrics.heightPixels * 3 / 10;

		imVideoThumb.setLayoutParams(params);

		ImageLoader.getInstance().displayImage(videoDTO.getMediumThumblink(),
				imVideoThumb);
	}

	private void initInAppBilling() {

		rlRemoveAds = (RelativeLayout) findViewById(R.id.rl_bottom_remove_ads);
		rlRemoveAds.setOnClickListener(this);

		// The listener is attached before initBilling so that the first "check no ads" event is
		// not missed.
		mInAppBilling = new InAppBilling(this);
		mInAppBilling.setListener(new OnEventListener() {

			@Override
			public void onEventListener(int action, int id, Object data) {
				// Action 1 means the ad-free state is known: the banner is hidden when
				// KunKunInfo.NO_ADS is set; otherwise it is shown, shaken to draw attention and an
				// interstitial is requested.
				if (action == 1) {// check no ads
					if (rlRemoveAds == null)
						return;
					if (KunKunInfo.NO_ADS) {
						rlRemoveAds.setVisibility(View.GONE);
					} else {
						rlRemoveAds.setVisibility(View.VISIBLE);
						AnimateUtils.shakeAnimation(YoutubeActivitySteps.this,
								findViewById(R.id.rl_bottom_remove_ads));

						AdsUtil.getInstance(YoutubeActivitySteps.this)
								.loadRandomInterestial(R.string.inters_main, 4);
					}
				}
			}
		});
		mInAppBilling.initBilling();
	}

	private void initLearningSteps() {
		lnGuess = (LinearLayout) findViewById(R.id.lnGuess);
		lnGuess.setOnClickListener(this);
		lnLearn = (LinearLayout) findViewById(R.id.lnLearn);
		lnLearn.setOnClickListener(this);
		lnVocabulary = (LinearLayout) findViewById(R.id.lnVocabulary);
		lnVocabulary.setOnClickListener(this);
		lnLearnHeart = (LinearLayout) findViewById(R.id.lnLearnHeart);
		lnLearnHeart.setOnClickListener(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_youtube_step2);
		KunKunInfo.getInstance().setAppContext(getApplicationContext());
		KunKunInfo.getInstance().setActivityContext(this);

		// With no extras, or no video in them, the method returns after setting the layout, and
		// none of the init steps run, so no click listeners or billing are set up.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return;
		} else {
			videoDTO = (VideoDTO) bundle.getSerializable("videoDTO");
			if (videoDTO == null) {
				return;
			}
		}

		initHeader();
		initImageVideo();
		initLearningSteps();
		initInAppBilling();
	}

	private void showMenuAction() {
		imMenu = (ImageView) findViewById(R.id.imMenubtn);
		imMenu.setVisibility(View.VISIBLE);
		imMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (quickAction != null) {
					quickAction.show(v);
				}
			}
		});

		// Each ActionItem's id is what onItemClick later receives as actionId.
		ActionItem myword = new ActionItem(MY_WORDS,
				StringUtil.getString(R.string.videolist_menu_myword),
				getResources().getDrawable(R.drawable.ic_action_brain));

		ActionItem addfavItem = new ActionItem(ADD_FAVORITE,
				"Add favorite", getResources()
						.getDrawable(R.drawable.ic_action_favorite));

		ActionItem shareItem = new ActionItem(SHARE, "Share", getResources()
				.getDrawable(R.drawable.ic_action_share));
		
		// Logs one analytics event per screen creation, tagged by whether the video has true or
		// automatic subtitles.
		KunKunUtils.logFBAnalytic(this, videoDTO.truesubs ? "TrueSub" : "AutoSub");

		quickAction = new QuickAction(this, LinearLayout.VERTICAL);
		quickAction.addActionItem(myword);
		quickAction.addActionItem(addfavItem);
		quickAction.addActionItem(shareItem);

		quickAction
				.setOnActionItemClickListener(new OnActionItemClickListener() {

					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						// here we can filter which action item was clicked with
						// pos or actionId parameter
						// Dispatch is by actionId, not by list position, so the menu order can
						// change freely.
						handleMenuAction(actionId);
					}
				});

		quickAction
				.setOnDismissListener(new QuickAction.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
	}

	/**
	 * Unknown ids, including NIGHT_MODE, SHOW_CAPTION and SHOW_NOTES, fall through with no effect.
	 */
	protected void handleMenuAction(int actionID) {
		if (actionID == SHARE) {
			FacebookUtils.shareVideos(videoDTO);
		} else if (actionID == ADD_FAVORITE) {
			addToFavorites();
		} else if (actionID == SHARE_GROUP) {
			// sharing to a group does nothing here
		} else if (actionID == MY_WORDS) {
			Intent intent = new Intent(YoutubeActivitySteps.this,
					YourWordActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Sets isFavorite on the in-memory DTO before createOrUpdate, so the flag is written with the
	 * row. Because createOrUpdate is keyed on the DAO's String id, repeat taps update the same row
	 * instead of adding duplicates. If the DAO is null or an SQLException occurs, no toast is
	 * shown.
	 */
	protected void addToFavorites() {
		try {
			Dao<VideoDTO, String> videoHeartDao = UserDatabaseHelper
					.getInstance(this).getVideoDTODao();
			if (videoHeartDao != null) {
				videoDTO.isFavorite = true;
				videoHeartDao.createOrUpdate(videoDTO);

				Toast.makeText(this,
						StringUtil.getString(R.string.video_add_favorite),
						Toast.LENGTH_LONG).show();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each of the three goto methods logs an analytics label, then sends videoDTO under the
	 * "videoDTO" key, the same key this activity reads in onCreate.
	 */
	public void gotoActivityVocabulary() {
		KunKunUtils.logFBAnalytic(YoutubeActivitySteps.this, "List Vocabulary");
		Intent intent = new Intent(this, ListVocabularyActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("videoDTO", videoDTO);
		intent.putExtras(bundle);
		startActivityForResult(intent, RQ_GO_TO_VOCABULARY);
	}

	public void gotoAnswersActivity() {
		KunKunUtils.logFBAnalytic(YoutubeActivitySteps.this, "List Answers");
		Intent intent = new Intent(this, YTBAnswersActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("videoDTO", videoDTO);
		intent.putExtras(bundle);
		startActivityForResult(intent, RQ_GO_TO_ANSWER_ACTIVITY);
	}

	public void gotoLearnningActivity() {
		KunKunUtils.logFBAnalytic(YoutubeActivitySteps.this, "Learning");
		Intent intent = new Intent(this, YTBLearningActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("videoDTO", videoDTO);
		intent.putExtras(bundle);
		startActivityForResult(intent, RQ_GO_TO_LEARNING_ACTIVITY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		KunKunLog.d(KunKunLog.LOG_TAG, "onActivityResult(" + requestCode + ","
				+ resultCode + "," + data);
		// Only the payment request code is handed to the billing helper; when the helper is null
		// the method returns without calling super.
		if (requestCode == 10001) { // PAYMENT
			if (mInAppBilling.getHelper() == null)
				return;
			if (!mInAppBilling.getHelper().handleActivityResult(requestCode,
					resultCode, data)) {
				// The result is passed to the superclass only when the billing helper did not
				// consume it.
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				KunKunLog.d(KunKunLog.LOG_TAG,
						"onActivityResult handled by IABUtil.");
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Views are matched by identity against the fields set in the init methods. The thumbnail and
	 * the learn tile open the same learning screen.
	 */
	@Override
	public void onClick(View v) {
		if (v == frThumb) {
			gotoLearnningActivity();
			return;
		}

		if (v == lnVocabulary) {
			gotoActivityVocabulary();
			return;
		}
		if (v == lnLearn) {
			gotoLearnningActivity();
			return;
		}
		if (v == lnGuess) {
			return;
		}
		if (v == lnLearnHeart) {
			gotoAnswersActivity();
			return;
		}
		if (v == rlRemoveAds) {
			// The banner is clickable only after initInAppBilling has run, so mInAppBilling is set
			// whenever this branch is reached.
			mInAppBilling.removeAds();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// Drawables under view1 are cleared recursively before billing is torn down, releasing
			// bitmaps held by the layout.
			View childView = findViewById(R.id.view1);
			if (childView != null) {
				KunKunUtils.nullViewDrawablesRecursive(childView);
			}
			// Null-checked because onCreate may have returned before initInAppBilling.
			if (mInAppBilling != null)
				mInAppBilling.destroy();
			System.gc();
			System.runFinalization();

			super.onDestroy();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume brings the count to 1, so ads are requested on the 4th, 8th and later
		// resumes, not on first display.
		numAdsDisplay++;
		// show an interstitial ad on every fourth resume
		if (numAdsDisplay % 4 == 0) {
			AdsUtil.getInstance(this).loadFBInterestialAdWithListerner(
					R.string.inters_main, new OnCompositeControlListener() {

						@Override
						public void onEvent(int action, View view, Object data) {
							// When the ad listener fires, the remove-ads banner is shaken again to
							// point the user at it.
							AnimateUtils.shakeAnimation(
									YoutubeActivitySteps.this,
									findViewById(R.id.rl_bottom_remove_ads));
						}

						@Override
						public void onSoftKeyboardShown(boolean isShowing) {
						}
					});
		}

	}

	@Override
	public void receivedBroadcast() {
		// Callback from the billing broadcast receiver; it re-queries the purchase inventory
		// through the InAppBilling instance created in initInAppBilling.
		mInAppBilling.queryInventoryAsyn();
	}
}
