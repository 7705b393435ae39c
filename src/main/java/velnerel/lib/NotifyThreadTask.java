/*
 * Carries one purchase notification onto its own thread. run holds the PurchaseDispatcher class
 * lock while it checks the static listener and forwards the details to notifyPurchase; with no
 * listener set, nothing happens.
 */
package velnerel.lib;

final class NotifyThreadTask implements Runnable {
    private final PurchaseState state;
    private final String productId;
    private final long time;
    private final String payload;

    NotifyThreadTask(PurchaseState state, String productId, long time, String payload) {
        this.state = state;
        this.productId = productId;
        this.time = time;
        this.payload = payload;
    }

    public final void run() {
        synchronized (PurchaseDispatcher.class) {
            if (PurchaseDispatcher.listener != null)
	            PurchaseDispatcher.listener.notifyPurchase(state, productId, time, payload);
        }
    }
}
