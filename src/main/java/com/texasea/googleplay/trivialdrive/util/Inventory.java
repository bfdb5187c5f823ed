package com.texasea.googleplay.trivialdrive.util;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchase cache written before the purchase flow (SP1), keyed by Google SKU. Process-wide singleton.
 */
public class Inventory {
    private Map<String, CachePurchase> mPurchaseMap = new HashMap<>();

    Inventory() {
    }

    public static Inventory getInventory() {
        return CREATOR.INS;
    }

    private static final class CREATOR {
        private static final Inventory INS = new Inventory();
    }

    public Map<String, CachePurchase> getmPurchaseMap() {
        return mPurchaseMap;
    }

    public void setmPurchaseMap(Map<String, CachePurchase> purchaseMap) {
        mPurchaseMap = purchaseMap;
    }

    public CachePurchase getPurchase(String key) {
        return mPurchaseMap.get(key);
    }

    public void addPurchase(String key, CachePurchase purchase) {
        mPurchaseMap.put(key, purchase);
    }

    /**
     * The cached purchase as JSON, or "" when there is none.
     */
    public String getOneOfPurchase(String key) {
        CachePurchase purchase = mPurchaseMap.get(key);
        return purchase != null ? new Gson().toJson(purchase) : "";
    }
}
