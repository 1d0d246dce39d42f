// Stand-in for Google Play Billing (store service, not rebuilt here): hears the answer to a
// purchase.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /**
     * purchases is null unless responseCode is BillingClient.BillingResponse.OK.
     */
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
