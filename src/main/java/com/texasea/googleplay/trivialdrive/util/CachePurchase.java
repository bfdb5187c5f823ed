/*
 * A plain bean of twelve String fields, each with a getter and setter and no logic. Gson writes
 * and reads it by field name, so the field names are the JSON keys: renaming one makes JSON cached
 * under the old name load with that field null.
 */
package com.texasea.googleplay.trivialdrive.util;

/**
 * What the SDK caches of a purchase before and after Google's purchase flow (Gson JSON in SharedPreferences),
 * so that the order sent to the server carries the game's product and user.
 */
public class CachePurchase {
    private String userId;
    private String sku;
    private String orderTrackId;
    private String developerPayload;
    /**
     * The game's own product id, as opposed to sku, the Google Play one; OurSkuDetails pairs the
     * two the same way.
     */
    private String prodId;
    private String prodCount;
    /**
     * Micros kept as text: a price of 0.99 is stored as "990000", one million micros to a unit of
     * currency.
     */
    private String priceAmountMicros;
    private String skuPrice;
    private String skuPriceCode;
    private String gameId;
    private String proPrice;
    private String prodName;

    public String getUserId() {
        return userId;
    }

    /**
     * No setter checks its value; a null is stored, and Gson by default leaves null fields out of
     * the JSON it writes.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getOrderTrackId() {
        return orderTrackId;
    }

    public void setOrderTrackId(String orderTrackId) {
        this.orderTrackId = orderTrackId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getProdId() {
        return prodId;
    }

    public void setProdId(String prodId) {
        this.prodId = prodId;
    }

    public String getProdCount() {
        return prodCount;
    }

    public void setProdCount(String prodCount) {
        this.prodCount = prodCount;
    }

    public String getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(String priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSkuPrice() {
        return skuPrice;
    }

    public void setSkuPrice(String skuPrice) {
        this.skuPrice = skuPrice;
    }

    public String getSkuPriceCode() {
        return skuPriceCode;
    }

    public void setSkuPriceCode(String skuPriceCode) {
        this.skuPriceCode = skuPriceCode;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getProPrice() {
        return proPrice;
    }

    public void setProPrice(String proPrice) {
        this.proPrice = proPrice;
    }

    public String getProdName() {
        return prodName;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }
}
