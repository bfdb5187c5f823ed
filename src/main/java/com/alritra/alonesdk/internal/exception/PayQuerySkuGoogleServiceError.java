/*
 * A payment error from the Google service during the SKU query.
 */
package com.alritra.alonesdk.internal.exception;

public class PayQuerySkuGoogleServiceError extends PayError {
    public PayQuerySkuGoogleServiceError(String message) {
        super(message);
    }
}
