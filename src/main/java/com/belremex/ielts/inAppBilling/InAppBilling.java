/*
 * Wraps PlayBilling for the single remove-ads product. initBilling creates the helper, registers
 * the purchases-updated receiver and queries the current purchases; removeAds starts the purchase
 * flow, and both answers go to resultListener. The activity must implement IabBroadcastListener,
 * or initBilling throws ClassCastException. initBilling must run before queryInventoryAsyn,
 * removeAds or destroy, which all use mHelper.
 */
package com.belremex.ielts.inAppBilling;

import android.app.Activity;
import android.content.IntentFilter;

import com.android.vending.billing.PlayBilling;
import com.belremex.ielts.common.KunKunInfo;
import com.belremex.ielts.inAppBilling.util.IabBroadcastReceiver;
import com.belremex.ielts.listener.OnEventListener;

/**
 * The remove-ads purchase; the activity is the IabBroadcastListener of the billing broadcasts.
 * Each answer of the billing service sets KunKunInfo.NO_ADS and calls
 * the listener with action 1.
 */
public class InAppBilling {
	public static final String SKU_REMOVE_ADS = "remove_ads";
	public static final int RC_REQUEST = 10001;
	public static final int ACTION_CHECK_NO_ADS = 1;

	private final Activity activity;
	private OnEventListener listener;
	private PlayBilling mHelper;
	private IabBroadcastReceiver mBroadcastReceiver;

	private final PlayBilling.Listener resultListener = new PlayBilling.Listener() {
		@Override
		public void onResult(boolean purchased) {
			// NO_ADS takes each answer as it comes, so a false result also resets it to false.
			KunKunInfo.NO_ADS = purchased;
			if (listener != null) {
				listener.onEventListener(ACTION_CHECK_NO_ADS, 0, purchased);
			}
		}
	};

	public InAppBilling(Activity activity) {
		this.activity = activity;
	}

	public void setListener(OnEventListener listener) {
		this.listener = listener;
	}

	public void initBilling() {
		mHelper = new PlayBilling(activity);
		mBroadcastReceiver = new IabBroadcastReceiver((IabBroadcastReceiver.IabBroadcastListener) activity);
		activity.registerReceiver(mBroadcastReceiver, new IntentFilter(IabBroadcastReceiver.ACTION));
		queryInventoryAsyn();
	}

	public void queryInventoryAsyn() {
		mHelper.queryPurchases(SKU_REMOVE_ADS, resultListener);
	}

	public void removeAds() {
		mHelper.launchPurchaseFlow(activity, SKU_REMOVE_ADS, RC_REQUEST, resultListener);
	}

	public PlayBilling getHelper() {
		return mHelper;
	}

	public void destroy() {
		if (mBroadcastReceiver != null) {
			activity.unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		// destroy leaves mHelper null, so any later call other than initBilling throws
		// NullPointerException.
		mHelper.dispose();
		mHelper = null;
	}
}
