/*
 * Pending purchase data; setPurchaseOutcome stores 1 in TD.kills for success and 2 otherwise.
 */
package velnerel.lib;

import velnerel.game.ToyZ_Google.TD;

public final class PurchaseInfo {
	public String sku = "";		// Store product ID
	public String payload = "";
	public boolean purchased = false;
	
	public static void setPurchaseOutcome(boolean result) {
		TD.kills = result == true ? 1 : 2;
	}
}
