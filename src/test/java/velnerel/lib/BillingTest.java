package velnerel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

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

/** Buying an item, the exit dialog, and the ad and store calls. */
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

	static CharSequence latestDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
	}

	@Test
	public void purchaseWithoutAStoreFailsWithDialog3() {
		TD.startLevel(0);
		idle();
		// Unpaid: the purchase finishes with "billing unavailable", nothing is granted.
		assertEquals(2, TD.kills);
		assertNull(ArmActivity.pendingPurchase);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(ArmActivity.errorMessage, latestDialogMessage().toString());
	}

	@Test
	public void paidPurchaseIsConsumedAndGranted() {
		BillingHelper.testPaid = true;
		TD.startLevel(3);
		idle();
		assertEquals(1, TD.kills);
		assertNull(ArmActivity.pendingPurchase);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backAsksAndYesClosesTheGame() {
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		// Android's own destroy after finish() runs the close a second time without harm.
		controller.pause().stop().destroy();
	}

	@Test
	public void backThenNoReturnsToTheGame() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void adsAndStoreLinksRunWithoutAStore() {
		shadowOf(activity.getApplication()).checkActivities(true);
		GameView.showOffers();
		GameView.requestInterstitialAd();
		idle();
		String noStore = activity.getString(R.string.strGoogleMsg);
		GameView.handler.sendMessage(Message.obtain(GameView.handler, 8, null));
		idle();
		assertEquals(noStore, ShadowToast.getTextOfLatestToast());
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
