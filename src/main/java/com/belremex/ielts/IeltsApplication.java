/*
 * Runs once when the app process starts: it stores the application context in the KunKunInfo
 * singleton and sets up the shared image loader with its default settings.
 */
package com.belremex.ielts;

import android.app.Application;

import com.belremex.ielts.common.KunKunInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class IeltsApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		KunKunInfo.getInstance().setAppContext(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
