// Stand-in for the Metaps exchanger SDK's listener interface (the SDK can't be had here).
package com.metaps;

import android.app.Activity;

public interface ExchangerListener {
	void onShow(Activity activity);
	boolean onShowNotPossible(Activity activity, int reason);
	void onStartWaiting(Activity activity);
	void onDismiss(Activity activity, int reason);
}
