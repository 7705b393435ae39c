package velnerel.lib;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * One request to the old billing service. Subclasses build their bundle with makeRequestBundle,
 * send it in execute and pass the answer to checkResponse.
 */
abstract class BillingRequest {
    final int startId;
    BillingResult responseCode = BillingResult.RESULT_ERROR;

    public BillingRequest(BillingService service, int startId) {
        this.startId = startId;
    }

    protected abstract long execute() throws RemoteException;

    protected void onError(RemoteException e) {
    }

    protected Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        return request;
    }

    protected void checkResponse(Bundle response) {
        responseCode = BillingResult.fromResponseCode(response.getInt("RESPONSE_CODE", -1));
    }
}
