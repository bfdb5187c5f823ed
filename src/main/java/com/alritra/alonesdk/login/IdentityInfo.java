package com.alritra.alonesdk.login;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Who the player is for a login type: the guest of this install, or a third-party account.
 */
public class IdentityInfo {
    public String type;
    public String snsType;
    public String indentity;
    public HashMap<String, String> extras;
    public HashMap<String, String> ids;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
