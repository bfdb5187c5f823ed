/*
 * A payment error from the Google service during a purchase.
 */
package com.alritra.alonesdk.internal.exception;

public class PayPurchaseGoogleServiceError extends PayError {
    public PayPurchaseGoogleServiceError(String message) {
        super(message);
    }
}
