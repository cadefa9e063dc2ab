// Stand-in for Play Billing: a purchase, read from its JSON.
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public static class PurchasesResult {
        private final List<Purchase> purchases;

        /**
         * Drops billingResult, which Play Billing keeps.
         */
        public PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    private final String originalJson;
    private final String purchaseToken;

    /**
     * Drops signature, which Play Billing's Purchase keeps.
     */
    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.purchaseToken = new JSONObject(originalJson).getString("purchaseToken");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
