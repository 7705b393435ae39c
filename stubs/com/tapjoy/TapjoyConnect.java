// Stand-in for the Tapjoy offer-wall SDK (the SDK can't be had here): no offer wall is shown.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
	static TapjoyConnect instance;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect();
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	/**
	 * Empty here, unlike Tapjoy, which opens its offer wall.
	 */
	public void showOffers() {
	}
}
