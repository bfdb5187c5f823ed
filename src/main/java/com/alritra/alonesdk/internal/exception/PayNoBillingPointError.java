/*
 * A payment error meaning there is no billing point.
 */
package com.alritra.alonesdk.internal.exception;

public class PayNoBillingPointError extends PayError {
    public PayNoBillingPointError(String message) {
        super(message);
    }
}
