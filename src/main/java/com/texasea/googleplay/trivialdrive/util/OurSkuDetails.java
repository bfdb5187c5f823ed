package com.texasea.googleplay.trivialdrive.util;

import com.android.billingclient.api.SkuDetails;

/**
 * What the game is told of a product: its own product id with the store's details of the Google SKU.
 */
public class OurSkuDetails {
    private String prodId;
    private String sku;
    private String price;
    private String priceCurrencyCode;
    private long priceAmountMicros;
    private String title;

    public OurSkuDetails getSkuDetails(SkuDetails skuDetails, String prodId) {
        this.prodId = prodId;
        sku = skuDetails.getSku();
        price = skuDetails.getPrice();
        priceCurrencyCode = skuDetails.getPriceCurrencyCode();
        priceAmountMicros = skuDetails.getPriceAmountMicros();
        title = skuDetails.getTitle();
        return this;
    }
}
