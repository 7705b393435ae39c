package velnerel.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import billing.iab.util.BillingHelper;

import com.chartboost.sdk.Chartboost;
import com.tapjoy.TapjoyConnect;

import java.util.UUID;

/**
 * The game's activity: runs the handler codes GameView posts, owns the dialogs, the in-app
 * billing flow and the ad services. The subclass sets gameView in its onCreate.
 */
public class ArmActivity extends Activity {
	protected Handler handler;
	public GameView gameView;
	public static boolean debugMode = false;
	/** Points to add to the player's store; MainGameScene saves and clears them. */
	public static long spentPoints = 0;
	String confirmMessage;
	String freeTrialMessage;
	Chartboost chartboost;

	public static String errorMessage = "";
	/** The purchase in progress, set by processMessage. */
	public static PurchaseInfo pendingPurchase;
	BillingHelper billingHelper;
	final PurchaseFinishedListener purchaseObserver = new PurchaseFinishedListener(this);
	final PurchaseResultListener restoreObserver = new PurchaseResultListener(this);

	boolean prepared = false;
	boolean closed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new ArmActivityHandler(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		billingHelper = new BillingHelper(this, BillingState.storeKey);
		billingHelper.startSetup(new BillingSetupListener(this));

		chartboost = new Chartboost(this, new ChartboostListener(this));
		chartboost.cacheInterstitial("Default");

		TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume loads the game before the first frame thread starts.
		if (!prepared) {
			prepared = true;
			gameView.onPrepare();
		}
		gameView.startThread();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// startThread does nothing behind the keyguard, so it is tried again once unlocked.
		if (hasFocus && prepared)
			gameView.startThread();
	}

	@Override
	protected void onPause() {
		super.onPause();
		gameView.pauseScene();
	}

	/**
	 * Closes the game. The exit dialog and handler code 1000 call it directly: that finishes the
	 * activity, whose onPause saves and stops the frame thread. When Android calls it after
	 * finishing, the thread is stopped and the sound released, once.
	 */
	@Override
	protected void onDestroy() {
		if (!isDestroyed()) {
			finish();
			return;
		}
		if (!closed) {
			closed = true;
			if (gameView != null) {
				gameView.stopThread();
				gameView.releaseSound();
			}
			super.onDestroy();
		}
	}

	/**
	 * Back goes to the game view (ToyDefender forwards keys the activity leaves unhandled), which
	 * asks with dialog 999.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Starts buying a PurchaseInfo (handler code 1): it becomes the pending purchase with a fresh
	 * payload, and the inventory is checked first.
	 */
	public void processMessage(Object o) {
		pendingPurchase = (PurchaseInfo) o;
		pendingPurchase.payload = UUID.randomUUID().toString();
		errorMessage = "The purchase could not be completed.";
		billingHelper.queryInventory(new InventoryListener(this));
	}

	/** Drops the pending purchase and records it as failed, so TD.kills reads 2. */
	public void clearPendingPurchase() {
		pendingPurchase = null;
		PurchaseInfo.setPurchaseOutcome(false);
	}

	public void showInterstitialAd() {
		chartboost.showInterstitial("Default");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 999:
			return new AlertDialog.Builder(this).setMessage("Do you want to quit the game?")
					.setPositiveButton("Yes", new ExitActivityListener(this))
					.setNegativeButton("No", new CancelClickListener(this)).create();
		case 998:
			return new AlertDialog.Builder(this).setMessage(confirmMessage)
					.setPositiveButton("OK", new RemoveDialog998Listener(this)).create();
		case 900:
			return new AlertDialog.Builder(this).setMessage(freeTrialMessage)
					.setPositiveButton("OK", new RemoveDialog900Listener(this)).create();
		case 1:
			return new AlertDialog.Builder(this).setMessage(errorMessage)
					.setPositiveButton("OK", new RemoveDialog1Listener(this)).create();
		case 3:
			return new AlertDialog.Builder(this).setMessage(errorMessage)
					.setPositiveButton("OK", null).create();
		}
		return super.onCreateDialog(id);
	}

	/** Dialog 3 is kept between uses, so it is given the latest error text each time. */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 3)
			((AlertDialog) dialog).setMessage(errorMessage);
	}
}
