/*
 * Base class whose subclasses implement onFinished. NotifyThreadTask calls notifyPurchase from a
 * worker thread, and notifyPurchase posts a NotifyRunnable to handler, so onFinished runs on the
 * handler's thread instead of the worker.
 */
package velnerel.lib;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

public abstract class PurchaseNotifier {
    private Handler handler;

    private static final Class[] signature = new Class[] {
            IntentSender.class, Intent.class, int.class, int.class, int.class
    };

    public PurchaseNotifier() {
        super();
    }

    public abstract void onFinished();

    final void notifyPurchase(
            PurchaseState purchaseState, String orderId, long purchaseTime, String developerPayload) {
        handler.post(new NotifyRunnable(this,
                purchaseState, orderId, purchaseTime, developerPayload));
    }
}
