// Stands in for the payment service, which is not rebuilt: it answers unpaid unless a test calls setPaid(true).
package com.payservice;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PayService {

	public interface Callback {
		void onResult(boolean paid);
	}

	private static boolean paid = false;

	/** For tests only; the app never calls it. */
	public static void setPaid(boolean p) {
		paid = p;
	}

	/** Answers later on the main thread. */
	public static void pay(Activity activity, String order, String money,
			final Callback callback) {
		final boolean result = paid;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
