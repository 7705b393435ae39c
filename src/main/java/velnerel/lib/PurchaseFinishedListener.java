/*
 * Purchase-flow callback that checks the result against ArmActivity.pendingPurchase. Any failure
 * sets TD.kills to 2; for other responses than the one excepted below, it also shows dialog 3 and
 * clears the pending purchase. A success with no pending purchase is ignored. Otherwise the SKU
 * and the developer payload must both equal the pending ones: a match consumes the purchase
 * through restoreObserver, and a mismatch only clears the pending purchase.
 */
package velnerel.lib;

import billing.iab.util.HelperResult;
import billing.iab.util.PurchaseFinishedCallback;
import billing.iab.util.PurchaseRecord;
import velnerel.game.ToyZ_Google.TD;

final class PurchaseFinishedListener implements PurchaseFinishedCallback {
	final ArmActivity activity;
	PurchaseFinishedListener(ArmActivity activity_) {
		activity = activity_;
	}
	@Override public final void onPurchaseFinished(HelperResult result, PurchaseRecord purchase) {
        if (result.isFailure()) {            
        	TD.kills = 2;
        	// Response -1005 is left without an error dialog
        	if (result.getResponse() != -1005) {
        		if (activity.billingHelper.verbose)
        			ArmActivity.errorMessage = "Error purchasing: " + result;
        		activity.showDialog(3);
        		activity.clearPendingPurchase();        		
        	}
            return;
        }
        if (ArmActivity.pendingPurchase == null) {
        	return;
        }
        String validSKU = purchase.getSku();
        String validPID = purchase.getDeveloperPayload();
		if (!validSKU.equals(ArmActivity.pendingPurchase.sku) ||
			!validPID.equals(ArmActivity.pendingPurchase.payload))
			activity.clearPendingPurchase();
		else 
			activity.billingHelper.consume(purchase, activity.restoreObserver);
	}
}
