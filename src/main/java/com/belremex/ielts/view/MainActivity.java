package com.belremex.ielts.view;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.belremex.ielts.common.KunKunInfo;
import com.belremex.ielts.fragment.MainTabFragment2;
import com.belremex.ielts.inAppBilling.InAppBilling;
import com.belremex.ielts.inAppBilling.util.IabBroadcastReceiver.IabBroadcastListener;
import com.belremex.ielts.listener.OnEventListener;
import com.belremex.ielts.model.DatabaseHelper;
import com.belremex.ielts.model.S3DbManager;
import com.belremex.ielts.utils.KunKunUtils;

/**
 * The launcher: the pages of videos. The bundled content database is copied on first start, and
 * the catalogue is then updated from the data server in the background. The remove-ads purchase
 * hides the pages' ads.
 */
public class MainActivity extends BaseActivity implements IabBroadcastListener {
	private static final String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.RECORD_AUDIO };

	private InAppBilling mInAppBilling;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KunKunInfo.getInstance().setActivityContext(this);
		DatabaseHelper.getInstance(this).copyDataBase(this);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, MainTabFragment2.newInstance(), MainTabFragment2.TAG).commit();
		}
		if (!KunKunUtils.hasPermissions(this, PERMISSIONS)) {
			ActivityCompat.requestPermissions(this, PERMISSIONS, 0);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				DatabaseHelper.getInstance(MainActivity.this).insertAllData(MainActivity.this,
						S3DbManager.getInstance().readFromSDcard());
			}
		}).start();

		mInAppBilling = new InAppBilling(this);
		mInAppBilling.setListener(new OnEventListener() {
			@Override
			public void onEventListener(int action, int id, Object data) {
				// Pages made after the answer read KunKunInfo.NO_ADS, which InAppBilling has set.
				MainTabFragment2 tabs = (MainTabFragment2) getSupportFragmentManager()
						.findFragmentByTag(MainTabFragment2.TAG);
				if (tabs != null && tabs.getView() != null) {
					tabs.enableNativeAds((Boolean) data);
				}
			}
		});
		mInAppBilling.initBilling();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// back from another screen, where the ads may have been removed
		mInAppBilling.queryInventoryAsyn();
	}

	@Override
	public void receivedBroadcast() {
		mInAppBilling.queryInventoryAsyn();
	}

	@Override
	protected void onDestroy() {
		mInAppBilling.destroy();
		super.onDestroy();
	}
}
