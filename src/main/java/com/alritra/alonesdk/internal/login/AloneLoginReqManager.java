/*
 * Builds and sends the SDK's login and binding calls to its server. request() is the one path to
 * the network. It adds the app, client, package and game ids from Configs to the caller's map and
 * sends it through ApiHelper to the configured server plus the path. It then parses the answer
 * into a Result of the given type, doing the work on an io thread and delivering on the main
 * thread. userParams() and identityParams() build the starting maps that the endpoint methods and
 * other managers extend. userParams() reads AloneLoginStatus, so it only carries a real account
 * after a login has been stored.
 */
package com.alritra.alonesdk.internal.login;

import com.alritra.alonesdk.internal.config.Configs;
import com.alritra.alonesdk.internal.data.info.CheckInfo;
import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.server.ApiHelper;
import com.alritra.alonesdk.internal.data.server.Result;
import com.alritra.alonesdk.login.IdentityInfo;

import java.util.HashMap;

import org.json.JSONException;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The SDK's requests to its server. Each runs on an io thread and answers on the main thread.
 */
public class AloneLoginReqManager {

    /**
     * Lazy holder singleton: the nested class is loaded and INS is built on the first call, and
     * the JVM's class initialisation makes that thread-safe.
     */
    public static AloneLoginReqManager get() {
        return CREATOR.INS;
    }

    private static final class CREATOR {
        private static final AloneLoginReqManager INS = new AloneLoginReqManager();
    }

    /**
     * Posts params to the server's path, with the app's own params added, and parses the answer
     * with data of the given type.
     */
    public <T> Observable<Result<T>> request(String path, HashMap<String, String> params, final Class<T> type) {
        // The caller's map is changed in place, and these four keys overwrite any the caller put
        // under the same names.
        params.put("appId", Configs.pkg().getAppId());
        params.put("clientId", Configs.pkg().getClientId());
        params.put("packageName", Configs.device().getPackageName());
        params.put("gameId", Configs.string().getGameId());
        return ApiHelper.get().getString(Configs.pkg().getServer() + path, params, true, 1)
                .map(new Func1<String, Result<T>>() {
                    @Override
                    public Result<T> call(String json) {
                        try {
                            // JSONException is checked, so Exceptions.propagate rethrows it
                            // unchecked and it reaches the subscriber's onError instead of
                            // escaping the map.
                            return Result.parse(json, type);
                        } catch (JSONException e) {
                            throw Exceptions.propagate(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The logged-in account's id and token.
     */
    public HashMap<String, String> userParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", AloneLoginStatus.get().getUid());
        params.put("authorCode", AloneLoginStatus.get().getAuthCode());
        return params;
    }

    private HashMap<String, String> identityParams(IdentityInfo identity) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", identity.type);
        params.put("snsType", identity.snsType);
        params.put("identity", identity.indentity);
        // Without ids, snsToken is left out of the map; with ids but no snsToken entry, the key
        // maps to null.
        if (identity.ids != null) {
            params.put("snsToken", identity.ids.get("snsToken"));
        }
        return params;
    }

    public Observable<Result<CheckInfo>> checkIdentity(IdentityInfo identity) {
        return request("open/v5/user/checkIdentity", identityParams(identity), CheckInfo.class);
    }

    public Observable<Result<TokenInfo>> getToken4Sns(IdentityInfo identity, HashMap<String, String> accountInfo) {
        HashMap<String, String> params = identityParams(identity);
        if (accountInfo != null) {
            // putAll runs after identityParams, so account entries replace identity keys of the
            // same name.
            params.putAll(accountInfo);
        }
        return request("open/v5/user/getToken", params, TokenInfo.class);
    }

    public Observable<Result<LoginInfo>> loginByToken(String token) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        return request("open/v5/user/loginByToken", params, LoginInfo.class);
    }

    public Observable<Result<LoginInfo>> bindSns(String userId, IdentityInfo identity) {
        HashMap<String, String> params = identityParams(identity);
        params.put("userId", userId);
        // The token comes from the current login while userId is the caller's; before a login the
        // token is "".
        params.put("authorCode", AloneLoginStatus.get().getAuthCode());
        return request("open/v5/user/bindSns", params, LoginInfo.class);
    }
}
