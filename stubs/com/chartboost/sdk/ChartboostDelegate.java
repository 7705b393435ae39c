// Stand-in for the Chartboost ad SDK's delegate interface (the SDK can't be had here).
package com.chartboost.sdk;

public interface ChartboostDelegate {
	boolean shouldRequestInterstitial(String location);
	boolean shouldDisplayInterstitial(String location);
	boolean shouldRequestMoreApps();
	boolean shouldDisplayMoreApps();
	boolean shouldDisplayLoadingViewForMoreApps();
	boolean shouldRequestInterstitialsInFirstSession();
	void didFailToLoadInterstitial(String location);
	void didFailToLoadMoreApps();
	void didCacheInterstitial(String location);
	void didCacheMoreApps();
	void didShowInterstitial(String location);
	void didShowMoreApps();
	void didDismissInterstitial(String location);
	void didDismissMoreApps();
	void didCloseInterstitial(String location);
	void didCloseMoreApps();
	void didClickInterstitial(String location);
	void didClickMoreApps();
}
