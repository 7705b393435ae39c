// Stand-in for the in-app billing helper library's purchase record (store billing can't be had here).
package billing.iab.util;

public class PurchaseRecord {
	String sku;
	String developerPayload;

	public PurchaseRecord(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
