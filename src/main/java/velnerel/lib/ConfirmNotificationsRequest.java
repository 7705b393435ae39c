/*
 * Sends a CONFIRM_NOTIFICATIONS billing request with the given notification ids through the shared
 * BillingService.marketService and returns the request id from the reply.
 */
package velnerel.lib;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * The {@code CONFIRM_NOTIFICATIONS} request. Confirms receipt of the
 * notifications with the given ids.
 */
final class ConfirmNotificationsRequest extends BillingRequest {
    final BillingService service;
    final String[] notifyIds;

    public ConfirmNotificationsRequest(BillingService service, int startId,
            String[] notifyIds) {
        super(service, startId);
        this.service = service;
        this.notifyIds = notifyIds;
    }

    @Override
    protected final long execute() throws RemoteException {
        Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
        request.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle response = BillingService.marketService.sendBillingRequest(request);
        checkResponse(response);
        // A reply without REQUEST_ID yields BillingState.lastTime instead.
        return response.getLong("REQUEST_ID", BillingState.lastTime);
    }

}
