/*
 * A payment error for an item that is already owned.
 */
package com.alritra.alonesdk.internal.exception;

public class PayItemAlreadyOwnedError extends PayError {
    public PayItemAlreadyOwnedError(String message) {
        super(message);
    }
}
