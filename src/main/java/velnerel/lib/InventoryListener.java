/*
 * Inventory callback for the purchase held in ArmActivity.pendingPurchase, which must be set
 * before the query. A failed query shows dialog 3 and clears the pending purchase. If the
 * inventory already holds that SKU, the purchase is consumed through restoreObserver. Otherwise
 * the purchase flow is launched with the SKU and payload.
 */
package velnerel.lib;

import billing.iab.util.HelperResult;
import billing.iab.util.InventoryCallback;
import billing.iab.util.PurchaseInventory;

final class InventoryListener implements InventoryCallback {
	final ArmActivity activity;
	InventoryListener(ArmActivity activity_) {
		activity = activity_;
	}

	@Override public final void onInventoryLoaded(HelperResult result, PurchaseInventory inventory) {
		if (result.isFailure()) {
    		if (activity.billingHelper.verbose)
    			ArmActivity.errorMessage = "Error purchasing: " + result;
    		activity.showDialog(3);
    		activity.clearPendingPurchase();        	
        }
        else if (inventory.hasPurchase(ArmActivity.pendingPurchase.sku)) {
        	activity.billingHelper.consume(inventory.getPurchase(ArmActivity.pendingPurchase.sku), activity.restoreObserver);
        }
    	else
            activity.billingHelper.launchPurchase(activity, ArmActivity.pendingPurchase.sku, activity.purchaseObserver, ArmActivity.pendingPurchase.payload);
		
	}
}
