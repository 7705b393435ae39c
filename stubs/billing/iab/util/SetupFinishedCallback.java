// Stand-in for the in-app billing helper library's setup callback.
package billing.iab.util;

public interface SetupFinishedCallback {
	void onSetupFinished(HelperResult result);
}
