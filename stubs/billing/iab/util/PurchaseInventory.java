// Stand-in for the in-app billing helper library's inventory of owned items (always empty here).
package billing.iab.util;

import java.util.HashMap;

public class PurchaseInventory {
	HashMap<String, PurchaseRecord> purchases = new HashMap<String, PurchaseRecord>();

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public PurchaseRecord getPurchase(String sku) {
		return purchases.get(sku);
	}
}
