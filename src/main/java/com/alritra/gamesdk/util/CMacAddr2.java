package com.alritra.gamesdk.util;

import java.util.UUID;

/**
 * Track ids that tie the BI reports of one login, and of one order, together.
 */
public class CMacAddr2 {
    private String orderTrackId;
    private String loginTrackId;

    public static CMacAddr2 get() {
        return CREATOR.INS;
    }

    private static final class CREATOR {
        private static final CMacAddr2 INS = new CMacAddr2();
    }

    public void setOrderTrackId() {
        orderTrackId = UUID.randomUUID().toString();
    }

    public String getOrderTrackId() {
        return orderTrackId;
    }

    public void setLoginTrackId() {
        loginTrackId = UUID.randomUUID().toString();
    }

    public String getLoginTrackId() {
        return loginTrackId;
    }
}
