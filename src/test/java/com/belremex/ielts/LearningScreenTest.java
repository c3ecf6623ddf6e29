/*
 * Opens YTBLearningActivity on a video passed as the "videoDTO" extra. It moves Robolectric's
 * looper and system clock forward to play the video, then checks the subtitle highlight, the
 * scrolling, the expanded rows, the toolbar toggles, the menu, the learned record and the subtitle
 * parsing. open closes any previous controller first, so one test can open several videos in turn,
 * and close runs again after each test. video, player, menu and idle come from the TestApp static
 * import.
 */
package com.belremex.ielts;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static com.belremex.ielts.TestApp.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.*;
import android.widget.*;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belremex.ielts.common.KunKunInfo;
import com.belremex.ielts.dto.TextTrackImpl;
import com.belremex.ielts.dto.VideoDTO;
import com.belremex.ielts.model.*;
import com.belremex.ielts.utils.KunKunUtils;
import com.belremex.ielts.view.*;
import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 5: the learning screen, the video and its subtitles (ieltsTS0029: 25 lines, 1-6 s, 6-11 s, ...). */
@RunWith(RobolectricTestRunner.class)
public class LearningScreenTest {
	static final String TS = "ieltsTS0029";
	/**
	 * The text colour of a toolbar toggle when on (WHITE) and when off (GREEN), as the toggle
	 * checks expect.
	 */
	static final int WHITE = Color.WHITE, GREEN = 0xff2e7d32;
	Application app;
	ActivityController<YTBLearningActivity> c;
	YTBLearningActivity a;
	ListView lv;

	@Before
	public void setUp() throws Exception {
		app = TestApp.start();
		// as on a phone: the list holds no selection that would pull it back to the top
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	@After
	public void close() {
		if (c != null) {
			// Pause, stop and destroy run the full lifecycle, so the activity's end-of-screen work
			// happens, such as recording a learned video.
			c.pause().stop().destroy();
		}
		c = null;
	}

	void open(String id) throws Exception {
		close();
		c = Robolectric.buildActivity(YTBLearningActivity.class, new Intent().putExtra("videoDTO", video(id))).setup();
		a = c.get();
		TestApp.idle(1500);
		lv = a.findViewById(R.id.lv_caption);
	}

	/** Plays on by steps of 5 s, so that from the start each step reaches the next line. */
	void play(int steps) throws Exception {
		for (int i = 0; i < steps; i++) {
			// Each step moves the looper clock 5 s; with lines starting at 1 s and 5 s apart, this
			// moves the highlight one line. idle(800) then lets the auto-scroll task run.
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
			TestApp.idle(800);
		}
		// A further 300 ms of looper time runs whatever the last step posted before the checks.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Moves the video's time on at once, then waits for the auto-scroll task to see it. */
	void jump(long ms) throws Exception {
		// advanceBy moves the clock without running looper tasks, so the idle that follows is what
		// lets the polling task see the new time.
		ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
		TestApp.idle(800);
	}

	View v(int id) {
		return a.findViewById(id);
	}

	View row(int pos) {
		// A null convertView makes the adapter build a fresh row from its current state, so the
		// checks do not depend on which rows the ListView has laid out.
		return lv.getAdapter().getView(pos, null, lv);
	}

	boolean expanded(int pos) {
		return row(pos).findViewById(R.id.listen_buttun).getVisibility() == View.VISIBLE;
	}

	int color(int pos) {
		return ((TextView) row(pos).findViewById(R.id.subtitle_text)).getCurrentTextColor();
	}

	void toggle(int text, int icon, int iconId, int textColor) {
		v(text).performClick();
		// getCreatedFromResId identifies which icon resource the toggle now shows.
		assertEquals(iconId, shadowOf(((ImageView) v(icon)).getDrawable()).getCreatedFromResId());
		assertEquals(textColor, ((TextView) v(text)).getCurrentTextColor());
	}

	@Test
	public void openingShowsTitleMenuVideoAndSubtitleLines() throws Exception {
		open(TS);
		assertEquals("Lesson", ((TextView) v(R.id.imTitle)).getText() + "");
		assertEquals(View.VISIBLE, v(R.id.imMenu).getVisibility());
		// The player view's first child shows the video id.
		assertEquals(TS, ((TextView) ((ViewGroup) v(R.id.ytpv)).getChildAt(0)).getText() + "");
		assertTrue(player(a).isPlaying());
		assertEquals(25, lv.getCount());
		assertEquals("Welcome back, today we are looking at complex sentences for your writing.",
				((TextView) lv.getChildAt(0).findViewById(R.id.subtitle_text)).getText() + "");
		// A video with no subtitles shows a toast, but the replay toggle still switches.
		open("ieltsTS0001"); // no subtitle on the server
		assertEquals("This video has no subtitles yet", ShadowToast.getTextOfLatestToast());
		toggle(R.id.tvReplaySentence, R.id.imvReplaySentence, R.drawable.ic_replay_on, WHITE); // no line to replay
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void playingHighlightsAndScrollsToTheSpokenLineAndHintsOnLine3() throws Exception {
		KunKunUtils.putValuePreference("used_translate_word", true);
		open(TS);
		play(4);
		assertEquals(0, ShadowToast.shownToastCount()); // word translation used: no hint
		KunKunUtils.putValuePreference("used_translate_word", false);
		open(TS);
		play(3);
		assertEquals(2, lv.getFirstVisiblePosition());
		assertEquals(Color.RED, color(2));
		assertEquals(Color.GRAY, color(1));
		assertEquals(0, ShadowToast.shownToastCount());
		play(2);
		assertEquals(4, lv.getFirstVisiblePosition());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(a.getString(R.string.msg_handle_word), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTapPlaysFromTheRowsLineAndItsToggleOpensItAndPauses() throws Exception {
		open(TS);
		lv.getChildAt(1).findViewById(R.id.subtitle_text).performClick();
		// A tap seeks to the row's line start, 6 s for row 1, and keeps playing.
		assertEquals(6000, player(a).getCurrentTimeMillis());
		assertTrue(player(a).isPlaying());
		assertEquals(Color.RED, color(1));
		assertFalse(expanded(1));
		lv.getChildAt(1).findViewById(R.id.toggle_icon).performClick();
		assertTrue(expanded(1));
		// Opening a row's toggle pauses the video.
		assertFalse(player(a).isPlaying());
		TestApp.idle(100);
		lv.getChildAt(1).findViewById(R.id.toggle_icon).performClick();
		assertFalse(expanded(1));
		// open: the first row and the rows of more than 15 words (11: 17 words, 18: 19)
		assertTrue(expanded(0) && expanded(11) && expanded(18));
		assertFalse(expanded(12));
	}

	@Test
	public void replayLoopsTheLineAndPracticeSkillsStartsAPracticeWithinFiveLines() throws Exception {
		open(TS);
		toggle(R.id.tvReplaySentence, R.id.imvReplaySentence, R.drawable.ic_replay_on, WHITE);
		assertEquals(1000, player(a).getCurrentTimeMillis());
		jump(5400); // past line 0's end (6 s) and 200 ms: back to its start
		assertEquals(1000, player(a).getCurrentTimeMillis());
		toggle(R.id.tvReplaySentence, R.id.imvReplaySentence, R.drawable.ic_replay_off, GREEN);
		jump(2500);
		toggle(R.id.tvPracticeSkills, R.id.imvPracticeSkills, R.drawable.ic_practice_skills_on, WHITE);
		toggle(R.id.tvPracticeSkills, R.id.imvPracticeSkills, R.drawable.ic_practice_skills_off, GREEN);
	}

	@Test
	public void nightModeColoursTheRowsAndSyncSubtitleStopsTheScroll() throws Exception {
		open(TS);
		toggle(R.id.tvNightMode, R.id.imvNightMode, R.drawable.ic_night_on, WHITE);
		// In night mode the rows get a black background and blue text; turning it off restores
		// white.
		assertEquals(Color.BLACK, ((ColorDrawable) row(0).getBackground()).getColor());
		assertEquals(a.getColor(R.color.daypro_blue), color(0));
		toggle(R.id.tvNightMode, R.id.imvNightMode, R.drawable.ic_night_off, GREEN);
		assertEquals(Color.WHITE, ((ColorDrawable) row(0).getBackground()).getColor());
		toggle(R.id.tvSyncSubtitle, R.id.imvSyncSubtitle, R.drawable.ic_sync_off, GREEN);
		play(3);
		assertEquals(0, lv.getFirstVisiblePosition());
		assertEquals(Color.RED, color(2));
		toggle(R.id.tvSyncSubtitle, R.id.imvSyncSubtitle, R.drawable.ic_sync_on, WHITE);
		play(1);
		assertEquals(3, lv.getFirstVisiblePosition());
	}

	@Test
	public void theHighlightMovesForwardOnlyAndASingleSentenceStopsAtItsEnd() throws Exception {
		open(TS);
		play(3);
		player(a).seekToMillis(7000); // back into line 1
		TestApp.idle(800);
		assertEquals(Color.RED, color(2));
		assertEquals(Color.GRAY, color(1));
		a.onActionClick(8, 5); // line 5: 26.6 s to 32.2 s
		jump(5800);
		assertTrue(player(a).isPlaying());
		jump(100);
		assertFalse(player(a).isPlaying());
		assertEquals(Color.RED, color(5));
		assertEquals(Color.GRAY, color(6));
	}

	@Test
	public void theMenuOpensYourVocabularyAddsTheFavoriteAndShares() throws Exception {
		open(TS);
		for (int i = 0; i < 3; i++) {
			menu(a, R.id.imMenu, i).performClick();
		}
		// The share goes through a chooser, so the ACTION_SEND intent is the chooser's
		// EXTRA_INTENT.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(TS));
		assertEquals(YourWordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(a.getString(R.string.add_favorite_success), ShadowToast.getTextOfLatestToast());
		assertTrue(UserDatabaseHelper.getInstance(a).getVideoDTODao().queryForId(TS).isFavorite);
	}

	@Test
	public void backLeavesAndPastFivePointsRecordsTheVideoLearned() throws Exception {
		Dao<VideoDTO, String> videos = UserDatabaseHelper.getInstance(app).getVideoDTODao();
		open(TS);
		// Five lines earn five points, which is not enough; after six lines, leaving stores "L=1;"
		// as the video's learnedSteps.
		play(5); // 5 lines, 5 points
		v(R.id.imback).performClick();
		assertTrue(a.isFinishing());
		close();
		assertNull(videos.queryForId(TS));
		open(TS);
		play(6);
		a.onBackPressed();
		assertTrue(a.isFinishing());
		close();
		assertEquals("L=1;", videos.queryForId(TS).learnedSteps);
		// With no extra, the screen stays empty: no title, and the learning view is gone.
		c = Robolectric.buildActivity(YTBLearningActivity.class).setup(); // no extra: an empty screen
		a = c.get();
		assertEquals("", ((TextView) v(R.id.imTitle)).getText() + "");
		assertEquals(View.GONE, v(R.id.ln_learning_view).getVisibility());
		List<String> calls = new ArrayList<>();
		// A dynamic proxy records the name of every lifecycle callback; because it is registered
		// after setup, it only sees what close triggers.
		app.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Application.ActivityLifecycleCallbacks.class }, (p, m, args) -> calls.add(m.getName())));
		close();
		assertTrue(calls.contains("onActivityDestroyed")); // the framework's onDestroy ran
	}

	static String line(TextTrackImpl t, int i) {
		TextTrackImpl.Line l = t.getSubs().get(i);
		return l.id + " " + l.from + "-" + l.to + " " + l.text;
	}

	@Test
	public void bothFormatsGiveTheirTimesAndTheCacheIsReadBack() throws Exception {
		KunKunInfo.getInstance().setActivityContext(app);
		S3DbManager m = S3DbManager.getInstance();
		VideoDTO dot = video("ieltsTS0028"), srt = video("ieltsAS0000");
		File f = S3DbManager.getFileSubLocal(dot);
		f.delete();
		// Fetching the first video's subtitles parses its times into milliseconds and writes the
		// local cache file.
		assertEquals("1 6000-10700 A good conclusion summarises your main ideas without adding new arguments.", line(m.getSubtitle(dot), 1));
		assertTrue(f.exists());
		assertEquals("0 500-5500 hi everyone and welcome to another vocabulary lesson for the ielts exam", line(m.getSubtitle(srt), 0));
		for (VideoDTO v : new VideoDTO[] { dot, srt }) {
			// A cached file takes precedence for both videos and accepts a comma or a dot before
			// the milliseconds: 01:02:03,004 gives 3600000 + 120000 + 3000 + 4 = 3723004 ms, and
			// the two text lines are joined with a space.
			Files.write(S3DbManager.getFileSubLocal(v).toPath(), "1\n01:02:03,004 --> 01:02:04.005\nfirst\nsecond\n".getBytes());
			assertEquals("0 3723004-3724005 first second", line(m.getSubtitle(v), 0));
		}
		// Without storage permission, the subtitles are still fetched, eight lines here, but no
		// cache file is written.
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		f = S3DbManager.getFileSubLocal(srt);
		f.delete();
		assertEquals(8, m.getSubtitle(srt).getSubs().size()); // downloaded, not cached
		assertFalse(f.exists());
	}
}
