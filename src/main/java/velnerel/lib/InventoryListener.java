package velnerel.lib;

import billing.iab.util.HelperResult;
import billing.iab.util.InventoryCallback;
import billing.iab.util.PurchaseInventory;

final class InventoryListener implements InventoryCallback {
	final BillingActivity activity;
	InventoryListener(BillingActivity activity_) {
		activity = activity_;
	}

	/**
	 * An owned purchase of the pending SKU is consumed first. Otherwise a new purchase flow starts
	 * with the pending payload.
	 */
	@Override public final void onInventoryLoaded(HelperResult result, PurchaseInventory inventory) {
		if (result.isFailure()) {
    		if (activity.billingHelper.verbose)
    			BillingActivity.errorMessage = "Error purchasing: " + result;
    		activity.showDialog(3);
    		activity.clearPendingPurchase();        	
        }
        else if (inventory.hasPurchase(BillingActivity.pendingPurchase.sku)) {
        	activity.billingHelper.consume(inventory.getPurchase(BillingActivity.pendingPurchase.sku), activity.restoreObserver);
        }
    	else
            activity.billingHelper.launchPurchase(activity, BillingActivity.pendingPurchase.sku, activity.purchaseObserver, BillingActivity.pendingPurchase.payload);
		
	}
}
