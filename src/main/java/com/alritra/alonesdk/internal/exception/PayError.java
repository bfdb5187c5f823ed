package com.alritra.alonesdk.internal.exception;

/**
 * A failed payment. The message starts with the error's class name, which is how the pay call
 * tells the errors apart.
 */
public class PayError extends Exception {

    public PayError(String message) {
        super(message);
    }

    @Override
    public String getMessage() {
        return getClass().getName() + ": " + super.getMessage();
    }
}
