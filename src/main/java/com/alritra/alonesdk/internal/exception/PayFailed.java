/*
 * Failed payment; the message joins the channel and the text with a space.
 */
package com.alritra.alonesdk.internal.exception;

public class PayFailed extends PayError {
    public PayFailed(String orderId, String channel, String message) {
        super(channel + " " + message);
    }
}
