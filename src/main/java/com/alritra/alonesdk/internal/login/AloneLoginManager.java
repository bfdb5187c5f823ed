/*
 * Runs the SDK's account flows as Observables. A login turns an identity into a token through
 * ThirdSDKManager, exchanges that token with AloneLoginReqManager, then records the account in
 * AloneLoginStatus and the login cache of AloneLoginDataManager. Switching, logout and binding all
 * go through these same shared stores. A refused token or a refused bind becomes an Observable
 * error. A failed token exchange instead comes back as a non-ok Result.
 */
package com.alritra.alonesdk.internal.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.alritra.alonesdk.Callback;
import com.alritra.alonesdk.internal.AlriTraClientID;
import com.alritra.alonesdk.internal.config.Configs;
import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.info.UserListInfo;
import com.alritra.alonesdk.internal.data.server.ApiHelper;
import com.alritra.alonesdk.internal.data.server.Result;
import com.alritra.alonesdk.internal.exception.BindSnsError;
import com.alritra.alonesdk.internal.exception.LoginError;
import com.alritra.alonesdk.internal.exception.TokenError;
import com.alritra.alonesdk.login.IdentityInfo;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.util.CMacAddr2;
import com.alritra.gamesdk.util.SDKLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Func1;

/**
 * Identities, logins and the account calls of the SDK.
 */
public class AloneLoginManager {

    public static AloneLoginManager get() {
        return CREATOR.INS;
    }

    private static final class CREATOR {
        private static final AloneLoginManager INS = new AloneLoginManager();
    }

    /**
     * tyGuest is the guest of this install; other types go to the bridge that handles them.
     */
    public Observable<IdentityInfo> getIdentity(String loginType, HashMap<String, String> extras) {
        // Every login type except tyGuest is handled by the third-party bridge.
        if (!AlriTraClientID.tyGuest.equals(loginType)) {
            return ThirdSDKManager.get().getIdentity(loginType, extras);
        }
        // The install id is made once and stored, so every later guest call returns the same
        // identity until the app's data is cleared.
        SharedPreferences prefs = Configs.ctx().getSharedPreferences("alone_sdk", Context.MODE_PRIVATE);
        String installId = prefs.getString("install_id", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", installId).apply();
        }
        IdentityInfo identity = new IdentityInfo();
        identity.type = loginType;
        identity.snsType = "guest";
        identity.indentity = installId;
        identity.extras = extras;
        // A guest carries no third-party ids, which keeps the map copy in loginByIdentity from
        // failing.
        identity.ids = new HashMap<String, String>();
        return Observable.just(identity);
    }

    /**
     * Trades the identity for a token, then logs in with it. A third-party account that logs in
     * is kept for getSnsUserInfo.
     */
    public Observable<Result<LoginInfo>> loginByIdentity(final IdentityInfo identity) {
        return ThirdSDKManager.get().getToken(identity)
                .flatMap(new Func1<Result<TokenInfo>, Observable<Result<LoginInfo>>>() {
                    @Override
                    public Observable<Result<LoginInfo>> call(Result<TokenInfo> token) {
                        if (!token.isOk()) {
                            // A refused token becomes a non-ok Result with the same code and info,
                            // not an error. getCode parses the code, so that code has to be
                            // numeric.
                            return Observable.just(new Result<LoginInfo>(String.valueOf(token.getCode()), token.getInfo(), null));
                        }
                        // The token is marked as new and carries the identity's type, which
                        // becomes the account's loginType.
                        return loginByTokenAndSync(new TokenInfo(token.getData().token, identity.type, true));
                    }
                })
                .map(new Func1<Result<LoginInfo>, Result<LoginInfo>>() {
                    @Override
                    public Result<LoginInfo> call(Result<LoginInfo> result) {
                        // Only after a successful non-guest login, the identity's ids plus
                        // snsType, identity and userId go to the invoker, stored under the
                        // identity type. The ids are copied first, so the identity's own map is
                        // left unchanged.
                        if (result.isOk() && !AlriTraClientID.tyGuest.equals(identity.type)) {
                            HashMap<String, String> userInfo = new HashMap<String, String>(identity.ids);
                            userInfo.put("snsType", identity.snsType);
                            userInfo.put("identity", identity.indentity);
                            userInfo.put("userId", result.getData().userId);
                            ThirdSDKManager.get().getInvoker().putUserInfo(identity.type, userInfo);
                        }
                        return result;
                    }
                });
    }

    /**
     * Logs in with the token; the account becomes the logged-in one and is stored in the login
     * cache. A token the server refuses ends in a TokenError.
     */
    public Observable<Result<LoginInfo>> loginByTokenAndSync(final TokenInfo tokenInfo) {
        // Called before every token login, including logins made by switching accounts.
        CMacAddr2.get().setLoginTrackId();
        return AloneLoginReqManager.get().loginByToken(tokenInfo.token)
                .map(new Func1<Result<LoginInfo>, Result<LoginInfo>>() {
                    @Override
                    public Result<LoginInfo> call(Result<LoginInfo> result) {
                        if (!result.isOk() || result.getData() == null) {
                            // Func1 cannot throw a checked exception, so propagate wraps the
                            // TokenError. It reaches onError as a RuntimeException whose cause is
                            // the TokenError, and nothing is stored.
                            throw Exceptions.propagate(new TokenError(result));
                        }
                        // The server's loginType is replaced before the account is stored, so both
                        // the status and the cache keep the caller's type.
                        result.getData().loginType = tokenInfo.type;
                        AloneLoginStatus.get().setLoginInfo(result.getData());
                        AloneLoginDataManager.get().saveLoginData(result.getData());
                        return result;
                    }
                });
    }

    /**
     * A refused bind becomes an error carrying the server's answer. A successful bind updates
     * neither the status nor the cache.
     */
    public Observable<Result<LoginInfo>> bindSns(String userId, IdentityInfo identity) {
        return AloneLoginReqManager.get().bindSns(userId, identity)
                .map(new Func1<Result<LoginInfo>, Result<LoginInfo>>() {
                    @Override
                    public Result<LoginInfo> call(Result<LoginInfo> result) {
                        if (!result.isOk()) {
                            throw Exceptions.propagate(new BindSnsError(result));
                        }
                        return result;
                    }
                });
    }

    public Observable<Result<UserListInfo>> refreshUserInfo() {
        // Sends the current user's parameters from AloneLoginReqManager to the user info endpoint.
        return AloneLoginReqManager.get().request("open/v5/user/info",
                AloneLoginReqManager.get().userParams(), UserListInfo.class);
    }

    /**
     * Logs in again as another account of the login cache.
     */
    public Observable<Result<LoginInfo>> switchAccount(String uid) {
        JSONObject account = AloneLoginDataManager.get().getAccount(uid);
        if (account == null) {
            // An uncached uid fails without any network call.
            return Observable.error(new LoginError("no cached account " + uid));
        }
        // Reuses the cached token and type, marked as not new. A token the server no longer
        // accepts ends in TokenError.
        return loginByTokenAndSync(new TokenInfo(account.optString("Token"), account.optString("loginType"), false));
    }

    public Observable<Result<LoginInfo>> switchThirdAccount(String loginType, HashMap<String, String> extras) {
        // Gets the identity for the type, for example the install guest for tyGuest, then runs the
        // same login as loginByIdentity.
        return getIdentity(loginType, extras)
                .flatMap(new Func1<IdentityInfo, Observable<Result<LoginInfo>>>() {
                    @Override
                    public Observable<Result<LoginInfo>> call(IdentityInfo identity) {
                        return loginByIdentity(identity);
                    }
                });
    }

    /**
     * Sets the avatar to the URL in file, or, with upload, sends the file's bytes for the server
     * to keep.
     */
    public Observable<Result<LoginInfo>> updateAvatar(String file, boolean upload) {
        HashMap<String, String> params = AloneLoginReqManager.get().userParams();
        if (!upload) {
            params.put("avatar", file);
        } else {
            try {
                // The file is read fully into memory when this method is called, not when the
                // result is subscribed. NO_WRAP keeps the Base64 text free of line breaks.
                byte[] bytes = ApiHelper.readAll(new FileInputStream(file));
                params.put("avatarFile", Base64.encodeToString(bytes, Base64.NO_WRAP));
            } catch (IOException e) {
                // A missing or unreadable file becomes an Observable error instead of a thrown
                // exception.
                return Observable.error(e);
            }
        }
        return AloneLoginReqManager.get().request("open/v5/user/avatar", params, LoginInfo.class);
    }

    public Observable<Result<LoginInfo>> setUserInfo(String uid, HashMap<String, String> extend) {
        HashMap<String, String> params = AloneLoginReqManager.get().userParams();
        params.put("userId", uid);
        // The map is sent as one JSON object string, so {level:"3"} becomes {"level":"3"}.
        params.put("extend", new JSONObject(extend).toString());
        return AloneLoginReqManager.get().request("open/v5/user/setUserInfo", params, LoginInfo.class);
    }

    /**
     * The server's form of locale comes back in the result's info.
     */
    public Observable<Result<Void>> getLocaleLanguage(Context context, String locale) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Only the locale is sent, without the user parameters the other requests carry.
        params.put("locale", locale);
        return AloneLoginReqManager.get().request("open/v5/user/localeLanguage", params, Void.class);
    }

    public void exitGame(String text) {
        SDKLog.i("exitGame " + text);
        // The text is only logged; the activity held by ThirdSDKManager is finished.
        ThirdSDKManager.get().getActivity().finish();
    }

    /**
     * The account also leaves the login cache, so the next login asks for the identity again.
     */
    public void logoutAccount(String snsType) {
        ThirdSDKManager.get().logout(snsType);
        // This uses the uid that is still logged in, so it must run before setLoginInfo(null). The
        // removal takes place even though the returned Observable is not subscribed.
        AloneLoginDataManager.get().removeLoginData(AloneLoginStatus.get().getUid());
        AloneLoginStatus.get().setLoginInfo(null);
    }

    public void thirdExtend(String sdkKey, String value) {
        // Runs without a callback, so no answer comes back.
        ThirdSDKManager.get().command(sdkKey, value, null);
    }

    public void thirdExtendWithCallback(String sdkKey, String value, Callback<String> callback) {
        ThirdSDKManager.get().command(sdkKey, value, callback);
    }
}
