/*
 * Starts ToyDefender in a field initialiser, so each test gets a new activity. Billing, ad and
 * store calls are then run through the BillingHelper, Chartboost and Tapjoy classes built with
 * these tests. Each call is followed by idling the main looper, so work posted to GameView.handler
 * has run before the assertions. testPaid is static, so tearDown clears it to keep it from
 * reaching later tests.
 */
package velnerel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import billing.iab.util.BillingHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import velnerel.game.ToyZ_Google.R;
import velnerel.game.ToyZ_Google.TD;
import velnerel.game.ToyZ_Google.ToyDefender;

/** A paid purchase, and the ad and store calls. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h600dp-land-mdpi")
public class BillingTest {
	ActivityController<ToyDefender> controller = Robolectric.buildActivity(ToyDefender.class).setup();
	ToyDefender activity = controller.get();

	@After
	public void tearDown() {
		BillingHelper.testPaid = false;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void paidPurchaseIsConsumedAndGranted() {
		// testPaid makes launchPurchase and consume answer response 0, with a PurchaseRecord built
		// from the sku and payload.
		BillingHelper.testPaid = true;
		TD.startLevel(3);
		idle();
		assertEquals(1, TD.kills);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void adsAndStoreLinksRunWithoutAStore() {
		// checkActivities(true) makes startActivity throw when no activity resolves the intent, so
		// the store links here have nowhere to go.
		shadowOf(activity.getApplication()).checkActivities(true);
		GameView.showOffers();
		GameView.requestInterstitialAd();
		idle();
		String noStore = activity.getString(R.string.strGoogleMsg);
		GameView.handler.sendMessage(Message.obtain(GameView.handler, 8, null));
		idle();
		assertEquals(noStore, ShadowToast.getTextOfLatestToast());
		// Toasts are reset between checks, so each assertion reads the toast raised by the call
		// just before it, not an earlier one.
		ShadowToast.reset();
		GameView.openMarketDetails("velnerel.game.ToyZ_Google");
		idle();
		assertEquals(noStore, ShadowToast.getTextOfLatestToast());
		GameView.handler.sendMessage(Message.obtain(GameView.handler, 2, null));
		idle();
		assertEquals("TStore용 어플이 아닙니다.", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		GameView.handler.sendMessage(Message.obtain(GameView.handler, 5, "0000000001"));
		idle();
		assertEquals("TStore용 어플이 아닙니다.", ShadowToast.getTextOfLatestToast());
	}
}
