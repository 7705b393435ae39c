/*
 * Answers the ChartboostDelegate callbacks for an activity. Each should... method returns true, so
 * interstitials and the more-apps page may be requested and displayed at any time, including the
 * first session, with a loading view for more apps. Most other callbacks only log under the
 * "Chartboost" tag. Dismissing an interstitial also asks the activity's chartboost instance to
 * cache another one for the same location.
 */
package velnerel.lib;

import android.util.Log;

import com.chartboost.sdk.ChartboostDelegate;

final class ChartboostListener implements ChartboostDelegate {
	final ArmActivity activity;
	ChartboostListener(ArmActivity activity_) {
		activity = activity_;
	}
    @Override
    public final boolean shouldRequestInterstitial(final String location) {
        // Returning true lets the SDK go ahead and request the interstitial for this location.
        Log.i("Chartboost", "SHOULD REQUEST INSTERSTITIAL '" + location + "'?");
        return true;
    }
    @Override
    public final boolean shouldDisplayInterstitial(final String location) {
        Log.i("Chartboost", "SHOULD DISPLAY INTERSTITIAL '" + location + "'?");
        return true;
    }
    /**
     * Unlike the other decision methods, this one answers without logging.
     */
    @Override
    public final boolean shouldRequestMoreApps() {
        return true;
    }
    @Override
    public final boolean shouldDisplayMoreApps() {
        Log.i("Chartboost", "SHOULD DISPLAY MORE APPS?");
        return true;
    }
    @Override
    public final boolean shouldDisplayLoadingViewForMoreApps() {
        return true;
    }
    @Override
    public final boolean shouldRequestInterstitialsInFirstSession() {
        return true;
    }
    @Override
    public final void didFailToLoadInterstitial(final String location) {
        // The failure is only logged; nothing here schedules another request.
        Log.i("Chartboost", "INTERSTITIAL '" + location + "' REQUEST FAILED");
    }
    @Override
    public final void didFailToLoadMoreApps() {
        Log.i("Chartboost", "MORE APPS REQUEST FAILED");
    }
    @Override
    public final void didCacheInterstitial(final String location) {
        Log.i("Chartboost", "INTERSTITIAL '" + location + "' CACHED");
    }
    @Override
    public final void didCacheMoreApps() {
        Log.i("Chartboost", "MORE APPS CACHED");
    }
    @Override
    public final void didShowInterstitial(String location) {
        Log.i("Chartboost", "INTERSTITIAL '" + location + "' SHOWN");
    }
    @Override
    public final void didShowMoreApps() {
        Log.i("Chartboost", "MORE APPS SHOWED");
    }    
    @Override
    public final void didDismissInterstitial(String location) {
        // Caching again right after the dismissal means an interstitial for this location is being
        // loaded before the next display request.
        activity.chartboost.cacheInterstitial(location);
        Log.i("Chartboost", "INTERSTITIAL '" + location + "' DISMISSED");
    }
    @Override
    public final void didDismissMoreApps() {
        Log.i("Chartboost", "MORE APPS DISMISSED");
    }
    @Override
    public final void didCloseInterstitial(String location) {
        Log.i("Chartboost", "INSTERSTITIAL '" + location + "' CLOSED");
    }
    @Override
    public final void didCloseMoreApps() {
        Log.i("Chartboost", "MORE APPS CLOSED");
    }
    @Override
    public final void didClickInterstitial(String location) {
        Log.i("Chartboost", "DID CLICK INTERSTITIAL '" + location + "'");
    }
    @Override
    public final void didClickMoreApps() {
        Log.i("Chartboost", "MORE APPS CLICKED");
    }
}
