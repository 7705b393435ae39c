package velnerel.lib;

import billing.iab.util.ConsumeFinishedCallback;
import billing.iab.util.HelperResult;
import velnerel.game.ToyZ_Google.TD;

final class PurchaseResultListener implements ConsumeFinishedCallback {
	final BillingActivity activity;
	PurchaseResultListener(BillingActivity activity_) {
		activity = activity_;
	}

	/**
	 * A successful consume marks the pending purchase purchased and reports it. A failure shows
	 * dialog 3 and clears the pending purchase.
	 */
	@Override public final void onConsumeFinished(HelperResult result) {
		boolean succ = result.isSuccess();
		if (succ) {
			if (BillingActivity.pendingPurchase != null) {
				BillingActivity.pendingPurchase.purchased = true;
				BillingActivity.pendingPurchase.setPurchaseOutcome(true);
				// Errors from recording are swallowed so they cannot block the outcome.
				try {
					PurchaseRecorder agent = new PurchaseRecorder();
					agent.record(TD.spawnCount);
				} catch (Exception e) { }
				BillingActivity.pendingPurchase.setPurchaseOutcome(true);
			}
		} else {			
    		if (activity.billingHelper.verbose)
    			BillingActivity.errorMessage = "Error purchasing: " + result;
    		activity.showDialog(3);
    		activity.clearPendingPurchase();
		}
	}
	 
}
