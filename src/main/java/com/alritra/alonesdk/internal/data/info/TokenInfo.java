package com.alritra.alonesdk.internal.data.info;

public class TokenInfo {
    public String token;
    public String type;
    /**
     * True for a token the server has just issued, false for one from the login cache.
     */
    public boolean isNew;

    public TokenInfo(String token, String type, boolean isNew) {
        this.token = token;
        this.type = type;
        this.isNew = isNew;
    }
}
