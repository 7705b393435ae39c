/*
 * Sends a GET_PURCHASE_INFORMATION billing request with the given notification ids and a nonce
 * from NonceManager, and returns the reply's request id. execute keeps the nonce in a field, and
 * onError passes that same value to NonceManager.removeNonce after handing the exception to
 * BillingRequest.
 */
package velnerel.lib;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * The {@code GET_PURCHASE_INFORMATION} request for the given notification
 * ids, sent together with a freshly generated nonce.
 */
final class GetPurchaseInfoRequest extends BillingRequest {
    /** The nonce generated for this request. */
    long nonce;

    final BillingService service;
    final String[] notifyIds;

    public GetPurchaseInfoRequest(BillingService service, int startId,
            String[] notifyIds) {
        super(service, startId);
        this.service = service;
        this.notifyIds = notifyIds;
    }

    @Override
    protected final void onError(RemoteException e) {
        super.onError(e);
        NonceManager.removeNonce(nonce);
    }

    @Override
    protected final long execute() throws RemoteException {
        // The nonce is stored before the bundle is built and sent, so if sendBillingRequest
        // throws, the field already holds the value that onError removes.
        nonce = NonceManager.generateNonce();
        Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", nonce);
        request.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        checkResponse(response);
        // A reply without REQUEST_ID yields BillingState.lastTime instead.
        return response.getLong("REQUEST_ID", BillingState.lastTime);
    }
}
