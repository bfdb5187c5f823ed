/*
 * A login that could not start, such as switching to an uncached account.
 */
package com.alritra.alonesdk.internal.exception;

public class LoginError extends Exception {
    public LoginError(String message) {
        super(message);
    }
}
