// Stand-in for the in-app billing helper library's purchase callback.
package billing.iab.util;

public interface PurchaseFinishedCallback {
	void onPurchaseFinished(HelperResult result, PurchaseRecord purchase);
}
