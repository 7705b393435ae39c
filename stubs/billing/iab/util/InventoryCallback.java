// Stand-in for the in-app billing helper library's inventory callback.
package billing.iab.util;

public interface InventoryCallback {
	void onInventoryLoaded(HelperResult result, PurchaseInventory inventory);
}
