// Stand-in for Google Play Billing's com.android.billingclient.api.Purchase: a purchase the stand-in store made
// (see BillingClient), with its token, Google order id and the app's obfuscated ids.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String sku;
    private final String purchaseToken;
    private final String orderId;
    private final AccountIdentifiers accountIdentifiers;

    Purchase(String sku, String purchaseToken, String orderId, AccountIdentifiers accountIdentifiers) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.orderId = orderId;
        this.accountIdentifiers = accountIdentifiers;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    // The stand-in store only makes paid purchases; pending ones never happen.
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    // The purchase flow takes no developer payload.
    public String getDeveloperPayload() {
        return "";
    }

    // Nothing here signs purchase data.
    public String getSignature() {
        return "";
    }

    public String getOriginalJson() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderId", orderId);
        data.put("productId", sku);
        // In Google's purchase data 0 is purchased.
        data.put("purchaseState", 0);
        data.put("purchaseToken", purchaseToken);
        return new JSONObject(data).toString();
    }

    public static class PurchasesResult {

        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
