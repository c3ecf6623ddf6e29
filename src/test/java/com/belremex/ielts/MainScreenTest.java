/*
 * Each test starts the app, launches MainActivity and waits for the background catalogue update
 * before checking the main screen. The update counts as done once ieltsTS0029's playlistId ends
 * with PLgrammar01. The tests cover the three pages, the lists and their ads, the Topics
 * drill-down, the ad switch, the remove-ads purchase and the permission request. Ad rows in a list
 * are items that are View objects, which ads counts.
 */
package com.belremex.ielts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.android.vending.billing.PlayBilling;
import com.belremex.ielts.constants.Constants;
import com.belremex.ielts.dto.PlaylistDTO;
import com.belremex.ielts.dto.VideoDTO;
import com.belremex.ielts.fragment.MainTabFragment2;
import com.belremex.ielts.fragment.MyPagerAdapter;
import com.belremex.ielts.inAppBilling.InAppBilling;
import com.belremex.ielts.model.DatabaseHelper;
import com.belremex.ielts.model.S3DbManager;
import com.belremex.ielts.stubs.DataServer;
import com.belremex.ielts.utils.KunKunUtils;
import com.belremex.ielts.view.MainActivity;
import com.belremex.ielts.view.YoutubeActivitySteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileWriter;
import java.util.List;

/** The main screen: its pages, their lists and ads, and the catalogue update behind them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	ActivityController<MainActivity> c;
	MainActivity activity;
	MainTabFragment2 main;
	DatabaseHelper db;

	@Before
	public void launch() throws Exception {
		TestApp.start();
		start();
		db = DatabaseHelper.getInstance(activity);
		// the background catalogue update ends with ieltsTS0029 joining PLgrammar01
		for (int i = 0; i < 100 && !db.getVideoDTODao().queryForId("ieltsTS0029").playlistId.endsWith("PLgrammar01"); i++) {
			TestApp.idle(100);
		}
	}

	void start() {
		c = Robolectric.buildActivity(MainActivity.class).setup();
		activity = c.get();
		main = (MainTabFragment2) activity.getSupportFragmentManager().findFragmentByTag(MainTabFragment2.TAG);
	}

	ViewPager pager() {
		return (ViewPager) activity.findViewById(R.id.viewpager);
	}

	View page(int i) {
		// getRegisteredFragment gives the fragment the adapter has created for that page index.
		return ((MyPagerAdapter) pager().getAdapter()).getRegisteredFragment(i).getView();
	}

	ListView list(int i) {
		return (ListView) page(i).findViewById(R.id.list);
	}

	static String id(Object video) {
		return ((VideoDTO) video).videoId;
	}

	static int ads(ListView l) {
		int n = 0;
		for (int i = 0; i < l.getCount(); i++) {
			n += l.getItemAtPosition(i) instanceof View ? 1 : 0;
		}
		return n;
	}

	VideoDTO opened() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Checks that the started activity is YoutubeActivitySteps and returns the video passed in
		// its "videoDTO" extra.
		assertEquals(YoutubeActivitySteps.class.getName(), intent.getComponent().getClassName());
		return (VideoDTO) intent.getSerializableExtra("videoDTO");
	}

	@Test
	public void launcherShowsPagesAndNewListFromBundledDatabase() {
		assertEquals(3, pager().getAdapter().getCount());
		assertEquals("New", pager().getAdapter().getPageTitle(0));
		assertEquals("Topics", pager().getAdapter().getPageTitle(1));
		assertEquals("Category", pager().getAdapter().getPageTitle(2));
		ListView l = list(0);
		// The New page holds ten videos, from ieltsTS0029 down to ieltsTS0020, and one ad at
		// position 3, so it has 11 rows; clicking row 1 opens ieltsTS0028.
		assertEquals(11, l.getCount());
		assertEquals("ieltsTS0029", id(l.getItemAtPosition(0)));
		assertEquals("ieltsTS0020", id(l.getItemAtPosition(10)));
		assertTrue(l.getItemAtPosition(3) instanceof View);
		shadowOf(l).performItemClick(1);
		assertEquals("ieltsTS0028", opened().videoId);
	}

	@Test
	public void catalogueUpdateFollowsLastModifiedAndFallsBackToAssets() throws Exception {
		// After the update, ieltsTS0037 exists, PLgrammar01 holds four videos, and ieltsTS0029's
		// playlistId still starts with PLielts06wr followed by a semicolon.
		assertTrue(db.getVideoDTODao().idExists("ieltsTS0037"));
		PlaylistDTO grammar = new PlaylistDTO();
		grammar.playlistId = "PLgrammar01";
		assertEquals(4, db.getVideosByPlaylists(grammar).size());
		assertTrue(db.getVideoDTODao().queryForId("ieltsTS0029").playlistId.startsWith("PLielts06wr;"));
		// unchanged Last-Modified: the cached copy is read; changed: the server's
		try (FileWriter w = new FileWriter(Constants.PATH_FOLDER_DATA + "/ielts_data.data")) {
			w.write("{\"categories\":[{\"title\":\"Cached\"}],\"playlists\":[],\"videos\":[]}");
		}
		// The one-category stub is read while the server date is unchanged. A date 5 s ahead
		// brings the server's six categories, and an unreachable host falls back to the five in
		// assets.
		assertEquals(1, new S3DbManager().readFromSDcard().getCategories().size());
		DataServer.setCatalogueLastModified(System.currentTimeMillis() + 5000);
		assertEquals(6, new S3DbManager().readFromSDcard().getCategories().size());
		// The server's base URL is kept so DATA_HOST can be restored in finally for later tests.
		String url = DataServer.start();
		Constants.DATA_HOST = url + "/none";
		try {
			assertEquals(5, new S3DbManager().readFromSDcard().getCategories().size());
		} finally {
			Constants.DATA_HOST = url;
		}
	}

	@Test
	public void trueSubsPagingStartsAt29AndResetsAtListSize() {
		// Pages hold ten videos counting down from ieltsTS0029, so page 2 runs from ieltsTS0019 to
		// ieltsTS0010. A stored index of 38 restarts the list at ieltsTS0029 and stores 30 for the
		// next call.
		List<Object> page2 = db.getListTrueSubsVideos(2);
		assertEquals(10, page2.size());
		assertEquals("ieltsTS0019", id(page2.get(0)));
		assertEquals("ieltsTS0010", id(page2.get(9)));
		KunKunUtils.putValuePreference("index_get_video", 38);
		assertEquals("ieltsTS0029", id(db.getListTrueSubsVideos(1).get(0)));
		assertEquals(30, KunKunUtils.getValuePreference("index_get_video", 0));
		assertEquals("ieltsTS0030", id(db.getListTrueSubsVideos(1).get(0)));
	}

	@Test
	public void topicsDrillsDownToVideoWithBanner() {
		assertEquals(View.VISIBLE, page(1).findViewById(R.id.banner).getVisibility());
		ListView l = list(1);
		int speaking = 0;
		// Topic rows are plain strings: an upper-case header followed by its items, each indented
		// with four spaces.
		while (!"    Speaking Part 1".equals(l.getItemAtPosition(speaking))) {
			speaking++;
		}
		assertEquals("SPEAKING", l.getItemAtPosition(speaking - 1));
		// Clicking a topic shows its header row and playlist; clicking the playlist lists its five
		// videos, ieltsTS0005 to ieltsTS0009.
		shadowOf(l).performItemClick(speaking);
		assertEquals(2, l.getCount());
		assertEquals("Speaking Part 1: Work, Study and Hobbies", l.getItemAtPosition(1));
		shadowOf(l).performItemClick(1);
		assertEquals(5, l.getCount());
		assertEquals("ieltsTS0005", id(l.getItemAtPosition(0)));
		shadowOf(l).performItemClick(4);
		assertEquals("ieltsTS0009", opened().videoId);
	}

	@Test
	public void nativeAdsOfLivePagesHideAndComeBack() {
		// Passing false shows the ads and passing true removes them: New drops from 11 rows to 10,
		// and the Topics banner goes.
		main.enableNativeAds(false);
		assertEquals(1, ads(list(0)));
		main.enableNativeAds(true);
		assertEquals(0, ads(list(0)));
		assertEquals(10, list(0).getCount());
		assertEquals(View.GONE, page(1).findViewById(R.id.banner).getVisibility());
		main.enableNativeAds(false);
		assertTrue(list(0).getItemAtPosition(3) instanceof View);
		assertEquals(View.VISIBLE, page(1).findViewById(R.id.banner).getVisibility());
		// Category is made current so that its list is built; it holds 44 rows, with an ad at
		// position 3.
		pager().setCurrentItem(2, false);
		ListView cat = list(2);
		assertEquals(44, cat.getCount());
		assertTrue(cat.getItemAtPosition(3) instanceof View);
		main.enableNativeAds(true);
		assertEquals(0, ads(list(2)));
	}

	/** Ads on New and Category, and the Topics banner: as many as shown. */
	int adsShown() throws Exception {
		TestApp.idle(50);
		int n = ads(list(0)) + (page(1).findViewById(R.id.banner).getVisibility() == View.VISIBLE ? 1 : 0);
		// Switches to Category to count its ads, then back to New so the next call starts from the
		// same page.
		pager().setCurrentItem(2, false);
		n += ads(list(2));
		pager().setCurrentItem(0, false);
		return n;
	}

	@Test
	public void removeAdsPurchaseHidesAdsOnComingBackAndAtTheNextStart() throws Exception {
		// After a full lifecycle round there are three ads shown: New's, the Topics banner and
		// Category's.
		c.pause().stop().restart().start().resume();
		assertEquals(3, adsShown());
		PlayBilling.setPurchased(InAppBilling.SKU_REMOVE_ADS);
		c.pause().stop().restart().start().resume();
		assertEquals(0, adsShown());
		c.pause().stop().destroy();
		// After a fresh start with the purchase set before launch, no ads appear at all.
		TestApp.start();
		PlayBilling.setPurchased(InAppBilling.SKU_REMOVE_ADS);
		start();
		assertEquals(0, adsShown());
	}

	@Test
	public void launcherAsksForMissingPermissionsOnly() throws Exception {
		// Both missing permissions are requested in one call; once RECORD_AUDIO is granted, a new
		// launch makes no request.
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO },
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		start();
		assertNull(shadowOf(activity).getLastRequestedPermission());
	}
}
