/*
 * Consume callback that ends a purchase. On success with a pending purchase, it marks the purchase
 * purchased, sets the outcome, records TD.spawnCount through PurchaseRecorder (ignoring any
 * exception) and sets the outcome again. On failure it shows dialog 3 and clears the pending
 * purchase.
 */
package velnerel.lib;

import billing.iab.util.ConsumeFinishedCallback;
import billing.iab.util.HelperResult;
import velnerel.game.ToyZ_Google.TD;

final class PurchaseResultListener implements ConsumeFinishedCallback {
	final ArmActivity activity;
	PurchaseResultListener(ArmActivity activity_) {
		activity = activity_;
	}

	@Override public final void onConsumeFinished(HelperResult result) {
		boolean succ = result.isSuccess();
		if (succ) {
			if (ArmActivity.pendingPurchase != null) {
				ArmActivity.pendingPurchase.purchased = true;
				ArmActivity.pendingPurchase.setPurchaseOutcome(true);
				try {
					PurchaseRecorder agent = new PurchaseRecorder();
					agent.record(TD.spawnCount);
				} catch (Exception e) { }
				ArmActivity.pendingPurchase.setPurchaseOutcome(true);
			}
		} else {			
    		if (activity.billingHelper.verbose)
    			ArmActivity.errorMessage = "Error purchasing: " + result;
    		activity.showDialog(3);
    		activity.clearPendingPurchase();
		}
	}
	 
}
