// Stand-in for the in-app billing helper library's consume callback.
package billing.iab.util;

public interface ConsumeFinishedCallback {
	void onConsumeFinished(HelperResult result);
}
