package com.belremex.ielts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.belremex.ielts.common.KunKunInfo;
import com.belremex.ielts.stubs.DataServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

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
		DataServer.start();
		Application app = RuntimeEnvironment.getApplication();
		KunKunInfo.getInstance().setAppContext(app);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		new File(com.belremex.ielts.constants.Constants.PATH_FOLDER_DATA).mkdirs();
		return app;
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
