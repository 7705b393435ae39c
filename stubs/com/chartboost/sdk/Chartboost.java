// Stand-in for the Chartboost ad SDK (the SDK can't be had here): nothing is loaded or shown.
package com.chartboost.sdk;

import android.app.Activity;

/**
 * No ad is ever cached or shown, so the delegate is never called back.
 */
public class Chartboost {
	public Chartboost(Activity activity, ChartboostDelegate delegate) {
	}

	public void cacheInterstitial(String location) {
	}

	/**
	 * Does nothing here, unlike Chartboost, which displays a cached interstitial.
	 */
	public void showInterstitial(String location) {
	}
}
