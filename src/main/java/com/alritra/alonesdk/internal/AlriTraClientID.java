/*
 * String identifiers for login, push and payment channels; AloneApiImpl passes googlePlay when
 * looking up the backend pay type.
 */
package com.alritra.alonesdk.internal;

public class AlriTraClientID {
    public static final String tyGuest = "tyGuest";
    public static final String facebook = "facebook";
    public static final String firebasepush = "firebasepush";
    public static final String google = "google";
    public static final String googlePlay = "googleplay";
    public static final String googlePlayOld = "googleplayold";
}
