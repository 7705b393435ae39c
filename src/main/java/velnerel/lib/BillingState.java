/*
 * Shared static billing values; the strings start empty and lastTime starts at -1.
 */
package velnerel.lib;

public final class BillingState {
	static public String storeKey   = "";
	static public String sessionKey = "";
	static public String receiptData       = "";
	static public long   lastTime   = -1;
}
