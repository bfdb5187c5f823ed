/*
 * An account as the server returns it, plus extra fields.
 */
package com.alritra.alonesdk.internal.data.info;

import java.util.HashMap;

public class LoginInfo {
    public String userId;
    public String token;
    public String loginType;
    public String userName;
    public String avatar;
    public HashMap<String, String> extend;

    public LoginInfo() {
    }
}
