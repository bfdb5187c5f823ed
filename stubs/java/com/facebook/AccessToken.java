// Stand-in for the Facebook SDK's com.facebook.AccessToken (the signed-in Facebook account and its token).
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String userId;
    private final String token;

    public AccessToken(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
