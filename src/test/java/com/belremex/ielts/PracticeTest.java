/*
 * Runs the video learning screen under Robolectric with native graphics, against the server that
 * DataServer.start brings up, and checks sentence and word translation, listening and speaking
 * practice, and the prompt of test mode. Each test gets a fresh app and a learning activity opened
 * on the video ieltsTS0029, idled until its caption list is filled. Rows are clicked through views
 * built by the list's adapter. Sound effects are checked through the last media player the shadow
 * reports as created, and the video position through the YouTubePlayer read by reflection.
 * tearDown puts API_HOST back on a running server before destroying the activity, since one test
 * points it at a failing path.
 */
package com.belremex.ielts;

import static org.junit.Assert.*;
import static android.view.View.*;
import static com.belremex.ielts.TestApp.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.app.*;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Layout;
import android.view.*;
import android.widget.*;

import com.belremex.ielts.constants.Constants;
import com.belremex.ielts.dto.*;
import com.belremex.ielts.dto.TextTrackImpl.Line;
import com.belremex.ielts.model.UserDatabaseHelper;
import com.belremex.ielts.stubs.DataServer;
import com.belremex.ielts.utils.KunKunUtils;
import com.belremex.ielts.view.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.*;

/** Issue 6: translation, pronunciation and practice on the learning screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PracticeTest {
	/**
	 * Captions of rows 0 and 1 as the tests expect the server to give them for this video; L1 is
	 * also the sentence the practice screens use.
	 */
	final String L0 = "Welcome back, today we are looking at complex sentences for your writing.";
	final String L1 = "Examiners want to see a range of grammar, not only simple sentences.";
	ActivityController<YTBLearningActivity> c;
	YTBLearningActivity a;
	ListView lv;
	/**
	 * Set by the create listener in setUp to the shadow of the media player made last, so it
	 * follows the newest sound effect or recording playback.
	 */
	ShadowMediaPlayer sound;

	@Before
	public void setUp() throws Exception {
		TestApp.start();
		// the host's player plays any sound; the last one made is heard
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((p, s) -> sound = s);
		// video("ieltsTS0029") marks the video truesubs because its id contains TS; setup runs
		// create, start and resume.
		c = Robolectric.buildActivity(YTBLearningActivity.class, new Intent().putExtra("videoDTO", video("ieltsTS0029"))).setup();
		a = c.get();
		// Real-time idling lets the caption download finish off the main thread and post the list
		// back before lv is looked up.
		TestApp.idle(1500);
		lv = a.findViewById(R.id.lv_caption);
	}

	@After
	public void tearDown() throws Exception {
		// API_HOST is static and outlives the test, so restoring it here undoes the failing path
		// that translateSentence sets.
		Constants.API_HOST = DataServer.start();
		c.pause().stop().destroy();
	}

	static String text(View v, int i) {
		return ((TextView) ((ViewGroup) v).getChildAt(i)).getText().toString();
	}

	/**
	 * Child i of the group at index row, for button bars nested one level inside a panel.
	 */
	static View button(View v, int row, int i) {
		return ((ViewGroup) ((ViewGroup) v).getChildAt(row)).getChildAt(i);
	}

	void click(int row, int id) {
		// A row view made by the adapter instead of a visible child, so rows far down the list,
		// such as 13, can be clicked; the click reaches whatever listener the adapter set on that
		// view.
		lv.getAdapter().getView(row, null, lv).findViewById(id).performClick();
	}

	void idleFor(long ms) {
		// Moves the paused main looper's clock forward and runs what falls due, with no real
		// sleeping, unlike TestApp.idle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void translateSentence() throws Exception {
		View pop = a.findViewById(R.id.popupTranslateView);
		click(0, R.id.translate_buttun);
		// The first translation asks for a language with a list dialog; item 0 picks the one whose
		// result the asserts below expect.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(0); // Vietnamese
		TestApp.idle(1000);
		assertEquals(VISIBLE, pop.getVisibility());
		assertEquals(L0, text(pop, 0));
		// The expected translation differs from L0 in just two words, and the video is expected
		// paused while the popup shows it.
		assertEquals(L0.replace("complex", "phức tạp").replace("writing", "viết"), text(pop, 1));
		assertFalse(player(a).isPlaying());
		// the language is asked only once
		click(1, R.id.translate_buttun);
		TestApp.idle(1000);
		// No new dialog: the language chosen for row 0 is reused for row 1.
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(L1, text(pop, 0));
		// Each translation is stored under the video id and row index, so row 0 is kept as
		// ieltsTS0029_0 with its source text.
		assertEquals(L0, UserDatabaseHelper.getInstance(a).getTranslateDTODao().queryForId("ieltsTS0029_0").text);
		View words = Robolectric.setupActivity(YourWordActivity.class).findViewById(android.R.id.content);
		// The words screen lists saved entries as sentence, newline, translation; row 1 holds the
		// second translation, the one of L1.
		assertTrue(((ListView) ((ViewGroup) words).getChildAt(0)).getItemAtPosition(1).toString().startsWith(L1 + "\n"));
		// the API is down and the fallback has no key
		Constants.API_HOST = DataServer.start() + "/down";
		click(2, R.id.translate_buttun);
		TestApp.idle(1000);
		assertEquals("The translation failed, please try again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void translateWordByLongPressThenPronounceIt() throws Exception {
		// A language set in advance skips the dialog for word translations.
		KunKunUtils.putValuePreference("lang_trans", "vi");
		TextView t = lv.getChildAt(0).findViewById(R.id.subtitle_text);
		// Two characters into complex, so the touch falls inside the word rather than on its edge.
		int off = L0.indexOf("complex") + 2;
		Layout l = t.getLayout();
		float x = l.getPrimaryHorizontal(off) + t.getTotalPaddingLeft();
		// The touch lands one pixel below the top of the text line holding that offset, with
		// padding added to turn layout coordinates into view coordinates; no UP event follows, so
		// the press stays down.
		t.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, l.getLineTop(l.getLineForOffset(off)) + t.getTotalPaddingTop() + 1, 0));
		// Advancing the clock past the long-press timeout fires the long press; the real idling
		// after it lets the word translation post back.
		idleFor(1000);
		TestApp.idle(1000);
		View pop = a.findViewById(R.id.popupTranslateView);
		assertEquals("complex", text(pop, 0));
		assertEquals("phức tạp", text(pop, 1));
		assertEquals(true, KunKunUtils.getValuePreference("used_translate_word", false));
		// Row 2 of the popup holds its buttons; the first speaks the word through TextToSpeech.
		button(pop, 2, 0).performClick();
		assertEquals("complex", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
	}

	@Test
	public void practiceListening() throws Exception {
		ShadowChoreographer.setPaused(true); // the video's clock moves only when the test moves it
		View list = a.findViewById(R.id.ln_learning_view), quiz = a.findViewById(R.id.practiceListening);
		click(13, R.id.listen_buttun); // no vocabulary: simply played
		assertEquals(GONE, quiz.getVisibility());
		// The video jumps to row 13's start, give or take 100 ms.
		assertEquals(((Line) lv.getItemAtPosition(13)).from, player(a).getCurrentTimeMillis(), 100);
		assertTrue(player(a).isPlaying());
		// Row 1 has vocabulary, so listening opens the fill-in quiz in place of the list.
		click(1, R.id.listen_buttun);
		assertEquals(GONE, list.getVisibility());
		assertEquals(VISIBLE, quiz.getVisibility());
		String q = text(quiz, 0);
		ViewGroup choices = (ViewGroup) ((ViewGroup) quiz).getChildAt(1);
		View right = null, wrong = null;
		for (int i = 0; i < choices.getChildCount(); i++) {
			TextView b = (TextView) choices.getChildAt(i);
			// A choice is right when putting it in the blank gives L1, ignoring case; of the
			// others, the last one is kept as wrong.
			if (q.replace("_____", b.getText()).equalsIgnoreCase(L1)) right = b; else wrong = b;
		}
		wrong.performClick();
		// A wrong answer adds no point and plays spannung; the right one adds a point, plays pling
		// and fills the blank.
		assertEquals(0, get(a, "learningPoint"));
		assertEquals(R.raw.spannung, sound.getSourceResId());
		right.performClick();
		assertEquals(1, get(a, "learningPoint"));
		assertEquals(R.raw.pling, sound.getSourceResId());
		assertEquals(L1, text(quiz, 0));
		// Listen seeks the player to 6000 ms and plays; after going back to the list it is still
		// expected there and playing once the clock has moved.
		button(quiz, 2, 0).performClick(); // listen
		assertEquals(6000, player(a).getCurrentTimeMillis());
		assertTrue(player(a).isPlaying());
		idleFor(500);
		button(quiz, 2, 1).performClick(); // back
		assertEquals(VISIBLE, list.getVisibility());
		idleFor(1000);
		assertEquals(6000, player(a).getCurrentTimeMillis());
		assertTrue(player(a).isPlaying());
	}

	@Test
	public void practiceSpeaking() throws Exception {
		// Recording opens the speaking panel for row 1, showing L1.
		click(1, R.id.record_buttun);
		View rec = a.findViewById(R.id.practiceRecord);
		assertEquals(VISIBLE, rec.getVisibility());
		assertEquals(L1, text(rec, 0));
		button(rec, 1, 0).performClick();
		// The recorder is read by reflection from the activity's recordUtils object, so its state
		// can be followed through the shadow.
		ShadowMediaRecorder r = shadowOf((MediaRecorder) get(get(a, "recordUtils"), "recorder"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, r.getState());
		button(rec, 1, 1).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, r.getState());
		File f = new File(r.getOutputPath());
		assertTrue(f.createNewFile()); // the host's recorder writes nothing
		// Button 2 plays the file back through a new media player and button 3 deletes it, ending
		// that player.
		button(rec, 1, 2).performClick();
		assertEquals(DataSource.toDataSource(f.getPath()), sound.getDataSource());
		assertEquals(STARTED, sound.getState());
		button(rec, 1, 3).performClick();
		assertEquals(END, sound.getState());
		assertFalse(f.exists());
		// An answer far from L1 scores 0%, adds no point and plays spannung.
		PopupWindow p = speak(rec, "I like cats");
		assertEquals("Sentence: " + L1, text(p.getContentView(), 0));
		assertEquals("You said: I like cats", text(p.getContentView(), 1));
		assertEquals("Score: 0%", text(p.getContentView(), 2));
		assertEquals(0, get(a, "learningPoint"));
		assertEquals(R.raw.spannung, sound.getSourceResId());
		// Back closes the result popup first and leaves the panel open.
		a.onBackPressed();
		assertFalse(p.isShowing());
		assertEquals(VISIBLE, rec.getVisibility());
		// Lower case and missing punctuation still score 100%, so scoring is expected to ignore
		// both.
		p = speak(rec, "examiners want to see a range of grammar not only simple sentences");
		assertEquals("Score: 100%", text(p.getContentView(), 2));
		assertEquals(1, get(a, "learningPoint"));
		assertEquals(R.raw.pling, sound.getSourceResId());
		button(p.getContentView(), 3, 0).performClick(); // close
		assertFalse(p.isShowing());
		// With no popup left, back closes the panel and shows the list again.
		a.onBackPressed();
		assertEquals(GONE, rec.getVisibility());
		assertEquals(VISIBLE, a.findViewById(R.id.ln_learning_view).getVisibility());
	}

	PopupWindow speak(View rec, String heard) {
		// Button 1 in row 2 of the panel asks for speech recognition with L1 as prompt; the heard
		// text is fed back as the activity's result and the popup it opens is returned.
		button(rec, 2, 1).performClick();
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, i.getAction());
		assertEquals(L1, i.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
		shadowOf(a).receiveResult(i, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(heard))));
		return shadowOf(a.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void testModePromptsPractice() throws Exception {
		ShadowChoreographer.setPaused(true);
		// Test mode picks the line after which a speaking practice comes and keeps it in
		// index_practice_mode.
		a.findViewById(R.id.tvPracticeSkills).performClick();
		int p = (Integer) get(a, "index_practice_mode");
		p = p == 0 ? 5 : p; // the practice comes when line p is reached, on line p - 1
		// Moves the clock to 100 ms past the start of line p, counted from the player's current
		// position.
		idleFor(((Line) lv.getItemAtPosition(p)).from + 100 - player(a).getCurrentTimeMillis());
		// Fifty steps of 20 ms real sleep and 2 ms of looper time give about one real second for
		// work off the main thread while the clock gains only 100 ms.
		for (int i = 0; i < 50; i++, Thread.sleep(20)) idleFor(2); // let the scroll task look
		View rec = a.findViewById(R.id.practiceRecord);
		assertEquals(VISIBLE, rec.getVisibility());
		assertEquals(((Line) lv.getItemAtPosition(p - 1)).text, text(rec, 0));
		// The Speak now prompt comes only a second after the panel, and the microphone button is
		// then animated.
		assertNotEquals("Speak now", ShadowToast.getTextOfLatestToast());
		idleFor(1000);
		assertEquals("Speak now", ShadowToast.getTextOfLatestToast());
		assertNotNull(button(rec, 2, 1).getAnimation());
	}
}
