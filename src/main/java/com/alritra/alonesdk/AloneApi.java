/*
 * The SDK's calls for the game: login, identity and account calls, pay and consume, locale and
 * permission calls, and pass-through commands for third-party SDKs. Nearly every call gives its
 * outcome later through a Callback instead of a return value. The calls reach the game through
 * AloneSdk.getAloneApi.
 */
package com.alritra.alonesdk;

import android.content.Context;

import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.info.UserListInfo;
import com.alritra.alonesdk.login.IdentityInfo;
import com.alritra.alonesdk.pay.PayReq;

import java.util.HashMap;

/**
 * The SDK's calls for the game.
 */
public interface AloneApi {
    void getIdentity(String loginType, HashMap<String, String> thirdUserInfo, Callback<IdentityInfo> identityInfo);

    void checkIdentity(IdentityInfo info, Callback<Boolean> isExist);

    void loginByIdentity(IdentityInfo info, Callback<LoginInfo> loginInfo);

    void refreshUserInfo(Callback<UserListInfo> callback);

    void bindSns(String snsType, IdentityInfo info, Callback<LoginInfo> loginInfo);

    void getSnsUserInfo(String snsType, Callback<HashMap<String, String>> userInfo);

    /**
     * The answer arrives through the callback, unlike getLoginDataSync below, which returns the
     * same kind of login data directly.
     */
    void getLoginData(boolean isCache, Callback<String> data);

    String getLoginDataSync(boolean isCache);

    void removeLoginData(String uid, Callback<Void> callback);

    void switchThirdAccount(String loginType, HashMap<String, String> thirdUserInfo, Callback<LoginInfo> data);

    void switchAccount(String uid, Callback<LoginInfo> data);

    void setAvatar(String file, Callback<LoginInfo> data);

    void uploadAvatar(String file, Callback<LoginInfo> data);

    void setUserInfo(String uid, HashMap<String, String> extend, Callback<LoginInfo> data);

    void setGlobalCallback(Callback<String> callback);

    /**
     * pay and consume both take a PayReq and answer through a Callback carrying a String.
     */
    void pay(PayReq payReq, Callback<String> iapInfo);

    void consume(PayReq payReq, Callback<String> iapInfo);

    void exitGame(String text);

    void logoutAccount(String text);

    void loginByToken(TokenInfo ti, Callback<LoginInfo> loginInfo);

    void setLocaleLanguage(Context context, String language, Callback<String> callback);

    void getLocaleLanguage(Context context, Callback<String> callback);

    /**
     * Answers directly with a boolean instead of through a Callback, like getLoginDataSync.
     */
    boolean checkPermissions(Context context, String[] permissions, String reason);

    /**
     * The two thirdExtend calls differ only in whether an answer comes back through a Callback.
     */
    void thirdExtend(String sdkKey, String value);

    void thirdExtendWithCallback(String sdkKey, String value, Callback<String> callback);
}
