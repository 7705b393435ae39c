/*
 * dispatch starts a fresh thread for each call, running a NotifyThreadTask that passes the details
 * to the static listener when one is set.
 */
package velnerel.lib;

public class PurchaseDispatcher {
    static PurchaseNotifier listener;

    public static void dispatch(PurchaseState purchaseState, String orderId,
            long purchaseTime, String developerPayload) {
        final NotifyThreadTask thread = new NotifyThreadTask(
                purchaseState, orderId, purchaseTime, developerPayload);
        new Thread(thread).start();
    }
}
