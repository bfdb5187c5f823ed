package com.alritra.alonesdk.internal.exception;

public class PayCancel extends PayError {
    public final String orderId;
    public final String channel;

    public PayCancel(String orderId, String channel, String message) {
        super(channel + " " + message);
        this.orderId = orderId;
        this.channel = channel;
    }
}
