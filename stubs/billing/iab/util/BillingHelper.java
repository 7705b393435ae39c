// Stand-in for the in-app billing helper that talks to the store: no store here, so it answers unpaid.
package billing.iab.util;

import android.app.Activity;
import android.content.Context;

/**
 * Setup succeeds, the inventory is empty, a purchase finishes with "Billing unavailable" (3) and a
 * consume fails. Only a test may set testPaid, which makes purchases and consumes succeed.
 */
public class BillingHelper {
	public static boolean testPaid = false;
	public boolean verbose = false;

	public BillingHelper(Context context, String publicKey) {
	}

	public void startSetup(SetupFinishedCallback listener) {
		listener.onSetupFinished(new HelperResult(0, "Setup successful."));
	}

	public void queryInventory(InventoryCallback listener) {
		listener.onInventoryLoaded(new HelperResult(0, "Inventory refresh successful."), new PurchaseInventory());
	}

	/**
	 * Without testPaid every purchase fails here with response 3, where a real store helper would
	 * start the store's purchase flow.
	 */
	public void launchPurchase(Activity act, String sku, PurchaseFinishedCallback listener, String payload) {
		if (testPaid)
			listener.onPurchaseFinished(new HelperResult(0, "Success"), new PurchaseRecord(sku, payload));
		else
			listener.onPurchaseFinished(new HelperResult(3, "Billing unavailable"), null);
	}

	public void consume(PurchaseRecord purchase, ConsumeFinishedCallback listener) {
		if (testPaid)
			listener.onConsumeFinished(new HelperResult(0, "Successful consume of sku " + purchase.getSku()));
		else
			listener.onConsumeFinished(new HelperResult(3, "Billing unavailable"));
	}
}
