/*
 * Singleton holding the last LoginInfo stored by setLoginInfo. getUid and getAuthCode read its
 * userId and token, and both fall back to "" while none is stored, so request maps get no null
 * just because no login exists.
 */
package com.alritra.alonesdk.internal.login;

import com.alritra.alonesdk.internal.data.info.LoginInfo;

/**
 * The account logged in now, if any.
 */
public class AloneLoginStatus {
    private LoginInfo loginInfo;

    public static AloneLoginStatus get() {
        return CREATOR.INS;
    }

    private static final class CREATOR {
        private static final AloneLoginStatus INS = new AloneLoginStatus();
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    /**
     * "" before a login.
     */
    public String getUid() {
        return loginInfo != null ? loginInfo.userId : "";
    }

    public String getAuthCode() {
        return loginInfo != null ? loginInfo.token : "";
    }
}
