/*
 * Callback for the end of in-app billing setup: on failure it stores a message with the result in
 * ArmActivity.errorMessage and shows dialog 3; on success it does nothing.
 */
package velnerel.lib;

import billing.iab.util.HelperResult;
import billing.iab.util.SetupFinishedCallback;

final class BillingSetupListener implements SetupFinishedCallback {
	final ArmActivity activity;
	BillingSetupListener(ArmActivity activity_) {
		activity = activity_;
	}
	@Override public final void onSetupFinished(HelperResult result) {
		if (!result.isSuccess()) {
			ArmActivity.errorMessage = "Problem setting up in-app billing: " + result;
			activity.showDialog(3);
        }
    }
};
