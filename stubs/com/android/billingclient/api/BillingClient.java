// Stand-in for Google Play Billing (store service, not rebuilt here): there is no store, so every
// purchase is answered "billing unavailable", that is unpaid. Only a test's own call to
// setPurchasedForTest(true) makes it answer paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class BillingClient {
    private static boolean purchasedForTest = false;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * For tests only: true makes the next purchases answer paid, false (the default) unpaid.
     */
    public static void setPurchasedForTest(boolean purchased) {
        purchasedForTest = purchased;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Returns OK when the flow starts; the answer reaches the listener later on the main thread:
     * OK with the purchase when paid, BILLING_UNAVAILABLE and no purchase otherwise.
     */
    public int launchBillingFlow(Activity activity, final BillingFlowParams params) {
        final boolean paid = purchasedForTest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(new Purchase(params.getSku())));
                } else {
                    listener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null);
                }
            }
        });
        return BillingResponse.OK;
    }

    public interface BillingResponse {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
