/*
 * A payment error raised when the SKU query fails.
 */
package com.alritra.alonesdk.internal.exception;

public class PayQuerySkuFailedError extends PayError {
    public PayQuerySkuFailedError(String message) {
        super(message);
    }
}
