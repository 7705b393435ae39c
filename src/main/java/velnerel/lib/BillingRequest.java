/*
 * Base for one request to the billing service: makeRequestBundle starts each bundle with the
 * method name and API_VERSION 1, and subclasses add their own keys before sending it from execute.
 */
package velnerel.lib;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * One request to the old billing service. Subclasses build their bundle with makeRequestBundle,
 * send it in execute and pass the answer to checkResponse.
 */
abstract class BillingRequest {
    public BillingRequest(BillingService service, int startId) {
    }

    protected abstract long execute() throws RemoteException;

    protected void onError(RemoteException e) {
    }

    protected Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        // Every request carries its method under the BILLING_REQUEST key, so subclasses only pass
        // the method name and then add their own fields.
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        return request;
    }

    protected void checkResponse(Bundle response) {
    }
}
