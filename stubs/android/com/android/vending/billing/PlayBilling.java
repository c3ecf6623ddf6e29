// Stand-in for the Play Store billing service: it answers "not purchased" for every SKU
// unless a test has marked the SKU purchased with setPurchased.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * launchPurchaseFlow keeps one pending SKU, request code and listener; handleActivityResult acts
 * only on a matching request code, clears that state first, and ignores the result code and
 * intent, answering from the shared purchased set.
 */
public class PlayBilling {
	public interface Listener {
		void onResult(boolean purchased);
	}

	private static final Set<String> purchased = new HashSet<String>();

	private int pendingCode;
	private String pendingSku;
	private Listener pendingListener;

	public PlayBilling(Context context) {
	}

	/** For tests only: marks the SKU as purchased. */
	public static void setPurchased(String sku) {
		synchronized (purchased) {
			purchased.add(sku);
		}
	}

	private static boolean isPurchased(String sku) {
		synchronized (purchased) {
			return purchased.contains(sku);
		}
	}

	public void queryPurchases(final String sku, final Listener l) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onResult(isPurchased(sku));
				}
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, Listener l) {
		pendingCode = requestCode;
		pendingSku = sku;
		pendingListener = l;
		act.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku),
				requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (pendingSku == null || pendingCode != requestCode) {
			return false;
		}
		String sku = pendingSku;
		Listener l = pendingListener;
		dispose();
		if (l != null) {
			l.onResult(isPurchased(sku));
		}
		return true;
	}

	public void dispose() {
		pendingCode = 0;
		pendingSku = null;
		pendingListener = null;
	}
}
