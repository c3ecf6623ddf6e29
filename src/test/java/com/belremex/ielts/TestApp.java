package com.belremex.ielts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.vending.billing.PlayBilling;
import com.belremex.ielts.common.KunKunInfo;
import com.belremex.ielts.dto.VideoDTO;
import com.belremex.ielts.stubs.DataServer;
import com.google.android.youtube.player.YouTubePlayer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Set;

/**
 * Test support: a fresh app on the stand-in servers. The app's singletons outlive a test in
 * Robolectric's class loader, so they are dropped here.
 */
public class TestApp {
	public static Application start() throws Exception {
		for (String name : new String[] { "model.DatabaseHelper", "model.UserDatabaseHelper", "model.BeelearnDatabase",
				"model.S3DbManager", "common.KunKunInfo", "utils.HandleAudio", "utils.AdsUtil" }) {
			Field f = Class.forName("com.belremex.ielts." + name).getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		KunKunInfo.NO_ADS = false;
		((Set<?>) get(PlayBilling.class, "purchased")).clear();
		DataServer.start();
		Application app = RuntimeEnvironment.getApplication();
		KunKunInfo.getInstance().setAppContext(app);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		new File(com.belremex.ielts.constants.Constants.PATH_FOLDER_DATA).mkdirs();
		return app;
	}

	/** A private field of the object, or a static one of the class. */
	public static Object get(Object o, String name) throws Exception {
		Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	public static VideoDTO video(String id) {
		VideoDTO v = new VideoDTO();
		v.videoId = id;
		v.title = "Lesson";
		v.truesubs = id.contains("TS");
		return v;
	}

	/** The learning screen's player. */
	public static YouTubePlayer player(Activity a) throws Exception {
		return (YouTubePlayer) get(a, "ytp");
	}

	/** Opens the screen's popup menu with the button and returns the menu's row. */
	public static View menu(Activity a, int button, int row) {
		a.findViewById(button).performClick();
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return ((ViewGroup) p.getContentView()).getChildAt(row);
	}

	/** Runs the main looper until it is idle, waiting for background work to post back. */
	public static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		} while (System.currentTimeMillis() < end);
	}
}
