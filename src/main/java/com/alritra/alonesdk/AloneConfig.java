/*
 * Holds the values the game configures: app and client ids, the server, and the log and BI-log
 * switches. It also reads the localized pay and exchange texts from the app's string resources.
 */
package com.alritra.alonesdk;

import android.content.Context;

import com.alritra.alonesdk.internal.config.Configs;

import java.util.HashMap;

public class AloneConfig {
    /**
     * Each key must name a string resource in the app, or getLangContent fails.
     */
    private static final String[] LANG_KEYS = {"pay_failed", "pay_success", "pay_cancel",
            "exchange_success", "exchange_failed"};

    private String appId;
    private String clientId;
    private String server;
    private boolean logEnable;
    private boolean biLogEnable;
    private String biLogServer;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * The server's base URL, ending with "/".
     */
    public void setServer(String server) {
        this.server = server;
    }

    public String getServer() {
        return server;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    public void setBiLogEnable(boolean biLogEnable) {
        this.biLogEnable = biLogEnable;
    }

    public boolean isBiLogEnable() {
        return biLogEnable;
    }

    public void setBiLogServer(String biLogServer) {
        this.biLogServer = biLogServer;
    }

    public String getBiLogServer() {
        return biLogServer;
    }

    /**
     * The texts of the pay and exchange outcomes, from the app's string resources.
     */
    public HashMap<String, String> getLangContent() {
        // Configs.ctx is set by the application hooks, so this runs only after Configs.init. A key
        // with no resource makes getIdentifier return 0, and getString(0) throws
        // Resources.NotFoundException.
        Context ctx = Configs.ctx();
        HashMap<String, String> content = new HashMap<String, String>();
        for (String key : LANG_KEYS) {
            content.put(key, ctx.getString(ctx.getResources().getIdentifier(key, "string", ctx.getPackageName())));
        }
        return content;
    }
}
