/*
 * Plain holder of one push message's fields, with no behaviour of its own.
 */
package com.alritra.alonesdk.internal.notify.model;

public class PushMessage {
    public String alert;
    public String typushid;
    public String payload;
    public int state;
    public String packageName;
}
