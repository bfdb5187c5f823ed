/*
 * Cancelled payment; the message joins the channel and the text with a space.
 */
package com.alritra.alonesdk.internal.exception;

public class PayCancel extends PayError {
    public PayCancel(String orderId, String channel, String message) {
        super(channel + " " + message);
    }
}
