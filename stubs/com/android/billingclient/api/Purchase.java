// Stand-in for Google Play Billing (store service, not rebuilt here): a paid product. Only
// BillingClient makes one, when a test has set it paid.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /**
     * The purchase as the store reports it, a JSON object naming the product.
     */
    public String getOriginalJson() {
        try {
            return new JSONObject().put("productId", sku).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
