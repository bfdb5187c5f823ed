package com.alritra.alonesdk.internal.exception;

public class PayFailed extends PayError {
    public final String orderId;
    public final String channel;

    public PayFailed(String orderId, String channel, String message) {
        super(channel + " " + message);
        this.orderId = orderId;
        this.channel = channel;
    }
}
