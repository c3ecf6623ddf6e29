/*
 * Checks the study-steps screen of one video: each step opens its screen with the video passed on,
 * the menu's words, favorite and share actions, the remove-ads banner with its billing flow, an
 * interstitial on every fourth resume, and what destroying the screen releases. Each test starts
 * from TestApp.start and a screen built with the ieltsTS0029 video, idled briefly so posted work
 * such as the purchase query runs. The open helper checks the intent a click starts, then builds
 * the target screen from that intent and waits for its list.
 */
package com.belremex.ielts;

import static org.junit.Assert.*;
import static com.belremex.ielts.TestApp.menu;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PlayBilling;
import com.belremex.ielts.common.KunKunInfo;
import com.belremex.ielts.dto.TranslateDTO;
import com.belremex.ielts.dto.VideoDTO;
import com.belremex.ielts.inAppBilling.InAppBilling;
import com.belremex.ielts.inAppBilling.util.IabBroadcastReceiver;
import com.belremex.ielts.model.UserDatabaseHelper;
import com.belremex.ielts.view.*;
import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The study-steps screen of one video, reached with the extra "videoDTO". */
@RunWith(RobolectricTestRunner.class)
public class StepsScreenTest {
	ActivityController<YoutubeActivitySteps> c;
	YoutubeActivitySteps a;
	View banner;

	@Before
	public void setUp() throws Exception {
		TestApp.start();
		c = Robolectric.buildActivity(YoutubeActivitySteps.class, new Intent().putExtra("videoDTO", TestApp.video("ieltsTS0029"))).setup();
		a = c.get();
		// Brief real idling runs the callbacks the screen posts to the main looper at start.
		TestApp.idle(50);
		banner = a.findViewById(R.id.rl_bottom_remove_ads);
	}

	/** Clicks the view, checks the screen it opens, and returns that screen's list. */
	ListView open(View v, Class<?> screen) throws Exception {
		v.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		// Only the words screen gets no videoDTO.
		if (screen != YourWordActivity.class)
			assertEquals("ieltsTS0029", ((VideoDTO) i.getSerializableExtra("videoDTO")).videoId);
		// The learning screen is not built here; callers get null.
		if (screen == YTBLearningActivity.class)
			return null;
		// The target is built from the very intent the click started, so it sees the same extras.
		Activity s = Robolectric.buildActivity((Class<Activity>) screen, i).setup().get();
		ViewGroup content = s.findViewById(android.R.id.content);
		// Up to 100 waits of 50 ms, about five seconds; if no ListView appears by then, the cast
		// below fails and so does the test.
		for (int n = 0; n < 100 && !(content.getChildAt(0) instanceof ListView); n++)
			TestApp.idle(50); // the list loads off the main thread
		return (ListView) content.getChildAt(0);
	}

	@Test
	public void showsTheVideoAndOpensEachStep() throws Exception {
		assertEquals("Lesson", ((TextView) a.findViewById(R.id.txtTitle)).getText().toString());
		// The thumbnail takes three tenths of the screen height with integer division: 1920 pixels
		// give 576.
		assertEquals(a.getResources().getDisplayMetrics().heightPixels * 3 / 10,
				a.findViewById(R.id.imVideoThumb).getHeight());
		open(a.findViewById(R.id.frThumb), YTBLearningActivity.class);
		open(a.findViewById(R.id.lnLearn), YTBLearningActivity.class);
		ListView words = open(a.findViewById(R.id.lnVocabulary), ListVocabularyActivity.class);
		// The vocabulary list shows each entry as word, colon, translation.
		assertEquals("complex: phức tạp", words.getItemAtPosition(2));
		ListView lines = open(a.findViewById(R.id.lnLearnHeart), YTBAnswersActivity.class);
		assertEquals(25, lines.getCount());
		assertTrue(lines.getItemAtPosition(0).toString().startsWith("Welcome back, today"));

		// Without the videoDTO extra the title is empty, Learn starts nothing and the banner is
		// hidden.
		YoutubeActivitySteps empty = Robolectric.buildActivity(YoutubeActivitySteps.class).setup().get();
		assertEquals("", ((TextView) empty.findViewById(R.id.txtTitle)).getText().toString());
		empty.findViewById(R.id.lnLearn).performClick();
		assertNull(shadowOf(empty).getNextStartedActivity());
		assertEquals(View.GONE, empty.findViewById(R.id.rl_bottom_remove_ads).getVisibility());
	}

	@Test
	public void menuOpensMyWordsAddsFavoriteOnceAndShares() throws Exception {
		UserDatabaseHelper db = UserDatabaseHelper.getInstance(a);
		TranslateDTO t = new TranslateDTO();
		t.text = "complex";
		t.text_trans = "phức tạp";
		db.getTranslateDTODao().create(t);
		// Menu row 0 opens My words, which shows an entry inserted straight into the database as
		// text, newline, translation.
		assertEquals("complex\nphức tạp", open(menu(a, R.id.imMenubtn, 0), YourWordActivity.class).getItemAtPosition(0));

		Dao<VideoDTO, String> videos = db.getVideoDTODao();
		// Menu row 1 stores the video as favorite and shows a toast.
		menu(a, R.id.imMenubtn, 1).performClick();
		VideoDTO fav = videos.queryForId("ieltsTS0029");
		assertTrue(fav.isFavorite);
		assertEquals("Added to your favorites", ShadowToast.getTextOfLatestToast());
		fav.isFavorite = false;
		videos.update(fav);
		menu(a, R.id.imMenubtn, 1).performClick(); // a second tap updates the stored video
		// Still one stored video, favorite again, and two toasts in all.
		assertEquals(1, videos.countOf());
		assertTrue(videos.queryForId("ieltsTS0029").isFavorite);
		assertEquals(2, ShadowToast.shownToastCount());

		menu(a, R.id.imMenubtn, 2).performClick();
		// Menu row 2 starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent; its text
		// ends with the video id.
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("=ieltsTS0029"));
	}

	@Test
	public void unpaidKeepsBannerAndAdsPurchaseHidesThem() throws Exception {
		// TestApp.start sets NO_ADS false, so an unpaid start shows the banner with one animation.
		assertFalse(KunKunInfo.NO_ADS);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(1, shadowOf(banner).getAnimations().size());
		banner.performClick();
		// Tapping the banner starts the purchase flow with RC_REQUEST; a canceled result keeps the
		// ads.
		IntentForResult flow = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(InAppBilling.RC_REQUEST, flow.requestCode);
		shadowOf(a).receiveResult(flow.intent, Activity.RESULT_CANCELED, null);
		assertFalse(KunKunInfo.NO_ADS);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(2, shadowOf(banner).getAnimations().size()); // the answer reached the banner

		PlayBilling.setPurchased(InAppBilling.SKU_REMOVE_ADS);
		// Once the SKU is marked purchased, the billing broadcast makes the screen query again;
		// the answer is posted, so idling lets it land.
		a.sendBroadcast(new Intent(IabBroadcastReceiver.ACTION));
		TestApp.idle(50);
		assertTrue(KunKunInfo.NO_ADS);
		assertEquals(View.GONE, banner.getVisibility());
		int shown = ShadowDialog.getShownDialogs().size();
		// Four pause and resume cycles, enough for an interstitial while ads show, open no dialog
		// once ads are removed.
		for (int i = 0; i < 4; i++)
			c.pause().resume();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void everyFourthResumeShowsAnInterstitialThenShakesTheBanner() throws Exception {
		int shown = ShadowDialog.getShownDialogs().size(); // the start's random one, if any
		// setUp's resume is the first; the loop's three cycles reach the fourth, and only then
		// does a dialog appear.
		for (int i = 2; i <= 4; i++) {
			assertEquals(shown, ShadowDialog.getShownDialogs().size());
			c.pause().resume();
		}
		Dialog ad = ShadowDialog.getLatestDialog();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
		assertTrue(ad.isShowing());
		// Dismissing the ad makes the banner shake once after idling.
		shadowOf(banner).clearAnimations();
		ad.dismiss();
		TestApp.idle(50);
		assertEquals(1, shadowOf(banner).getAnimations().size());
	}

	@Test
	public void leavingDestroysBillingAndClearsDrawables() throws Exception {
		// Before destroy, the billing receiver is registered and the root view has a background.
		View root = a.findViewById(R.id.view1);
		Intent billing = new Intent(IabBroadcastReceiver.ACTION);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(billing));
		assertNotNull(root.getBackground());
		// Destroying clears both backgrounds and unregisters the receiver.
		c.pause().stop().destroy();
		assertNull(root.getBackground());
		assertNull(a.findViewById(R.id.imVideoThumb).getBackground());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(billing));
	}
}
