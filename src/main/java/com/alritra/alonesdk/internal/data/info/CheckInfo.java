package com.alritra.alonesdk.internal.data.info;

public class CheckInfo {
    /**
     * 1 when the identity is bound to an account.
     */
    public int exist;
}
