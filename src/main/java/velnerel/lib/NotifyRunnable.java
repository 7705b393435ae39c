/*
 * Runnable that PurchaseNotifier.notifyPurchase posts to its handler; running it calls
 * owner.onFinished on that handler's thread. The constructor stores the purchase details, keeping
 * orderId as productId and resultCode fixed at 1.
 */
package velnerel.lib;

final class NotifyRunnable implements Runnable {
    private final PurchaseState  state;
    private final String         productId;
    private final int            resultCode;
    private final long           time;
    private final String         payload;
    final PurchaseNotifier owner;

    NotifyRunnable(PurchaseNotifier owner, PurchaseState state,
            String orderId, long purchaseTime, String developerPayload) {
        this.owner = owner;
        this.state = state;
        this.productId = orderId;
        this.resultCode = 1;
        this.time = purchaseTime;
        this.payload = developerPayload;
    }

    public final void run() {
        owner.onFinished();
    }
}
