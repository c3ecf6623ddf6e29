package com.belremex.ielts.view;

import android.os.Bundle;

import com.belremex.ielts.common.KunKunInfo;
import com.belremex.ielts.fragment.MainTabFragment2;
import com.belremex.ielts.model.DatabaseHelper;
import com.belremex.ielts.model.S3DbManager;

/**
 * The launcher: the pages of videos. The bundled content database is copied on first start, and
 * the catalogue is then updated from the data server in the background.
 */
public class MainActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KunKunInfo.getInstance().setActivityContext(this);
		DatabaseHelper.getInstance(this).copyDataBase(this);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, MainTabFragment2.newInstance(), MainTabFragment2.TAG).commit();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				DatabaseHelper.getInstance(MainActivity.this).insertAllData(MainActivity.this,
						S3DbManager.getInstance().readFromSDcard());
			}
		}).start();
	}
}
