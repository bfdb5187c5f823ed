// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient, the app's connection to the
// Play Store's billing service. The service can't be had here, so this is a plain store that answers unpaid:
// it lists the products of billing/catalogue.json (on the class path), and its purchase flow ends
// USER_CANCELED unless a test approved the purchase beforehand with approveNextPurchase(). An approved purchase
// is PURCHASED and stays owned (queryPurchases returns it) until consumeAsync consumes it. As on a device, the
// store's state is process-wide, and it answers later, on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final Map<String, SkuDetails> catalogue = loadCatalogue();
    // Owned purchases by purchase token.
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static int approvedPurchases;
    private static int orders;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    public BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * For tests: the next purchase flow is paid instead of cancelled. Each call approves one purchase.
     */
    public static void approveNextPurchase() {
        approvedPurchases++;
    }

    /**
     * For tests: forgets owned purchases and approvals, which would otherwise outlive a test.
     */
    public static void reset() {
        owned.clear();
        approvedPurchases = 0;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    // Asked for skus it does not list, the store leaves them out of the answer.
    public void querySkuDetailsAsync(String skuType, final List<String> skuList,
                                     final SkuDetailsResponseListener responseListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> skuDetailsList = new ArrayList<>();
                for (String sku : skuList) {
                    if (catalogue.containsKey(sku)) {
                        skuDetailsList.add(catalogue.get(sku));
                    }
                }
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), skuDetailsList);
            }
        });
    }

    public void launchBillingFlow(Activity activity, final SkuDetails skuDetails, final String obfuscatedAccountId,
                                  final String obfuscatedProfileId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Purchase purchase : owned.values()) {
                    if (purchase.getSku().equals(skuDetails.getSku())) {
                        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED,
                                "Item is already owned"), null);
                        return;
                    }
                }
                if (approvedPurchases == 0) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED,
                            "User canceled the purchase"), null);
                    return;
                }
                approvedPurchases--;
                Purchase purchase = new Purchase(skuDetails.getSku(), UUID.randomUUID().toString(),
                        String.format(Locale.US, "GPA.0000-0000-0000-%05d", ++orders),
                        new AccountIdentifiers(obfuscatedAccountId, obfuscatedProfileId));
                owned.put(purchase.getPurchaseToken(), purchase);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                        Collections.singletonList(purchase));
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED,
                    "Billing service is not connected"), null);
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""),
                new ArrayList<>(owned.values()));
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener responseListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED,
                            "Billing service is not connected"), purchaseToken);
                } else if (owned.remove(purchaseToken) != null) {
                    responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), purchaseToken);
                } else {
                    responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED,
                            "Item is not owned"), purchaseToken);
                }
            }
        });
    }

    private static Map<String, SkuDetails> loadCatalogue() {
        InputStream in = BillingClient.class.getClassLoader().getResourceAsStream("billing/catalogue.json");
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            JSONArray products = new JSONArray(scanner.useDelimiter("\\A").next());
            Map<String, SkuDetails> skus = new HashMap<>();
            for (int i = 0; i < products.length(); i++) {
                SkuDetails skuDetails = new SkuDetails(products.getJSONObject(i).toString());
                skus.put(skuDetails.getSku(), skuDetails);
            }
            return skus;
        } catch (JSONException e) {
            throw new IllegalStateException("billing/catalogue.json", e);
        }
    }
}
