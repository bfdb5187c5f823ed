/*
 * Holds the platform's order id from a server answer.
 */
package com.alritra.alonesdk.internal.data.info;

public class OrderInfo {
    public String platformOrderId;
}
