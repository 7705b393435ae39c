// Stand-in for the Metaps exchanger SDK (the SDK can't be had here): no overlay is shown.
package com.metaps;

import android.app.Activity;

/**
 * The finish screen is dismissed at once and the activity finished, as its exit choice would.
 */
public class Exchanger {
	public static void start(Activity activity, String appId, int mode, boolean test) {
	}

	public static void showFinishScreen(Activity activity, ExchangerListener listener, boolean test) {
		listener.onDismiss(activity, 0);
		activity.finish();
	}
}
