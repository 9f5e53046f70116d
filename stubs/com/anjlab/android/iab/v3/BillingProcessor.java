// Stand-in for anjlab's in-app billing library (no billing service here): it answers unpaid,
// so a purchase never reports a purchase.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;

public class BillingProcessor {
    private final IBillingHandler handler;
    private boolean initialized;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private BillingProcessor(IBillingHandler handler) {
        this.handler = handler;
    }

    public static BillingProcessor newBillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        return new BillingProcessor(handler);
    }

    /**
     * Reports initialization at once on the caller's thread; the library waits for its billing
     * service to connect.
     */
    public void initialize() {
        initialized = true;
        if (handler != null) handler.onBillingInitialized();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean purchase(Activity activity, String productId) {
        return false;
    }
}
