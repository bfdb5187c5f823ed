/*
 * A payment error raised when a query is repeated.
 */
package com.alritra.alonesdk.internal.exception;

public class PayQueryRepeatError extends PayError {
    public PayQueryRepeatError(String message) {
        super(message);
    }
}
