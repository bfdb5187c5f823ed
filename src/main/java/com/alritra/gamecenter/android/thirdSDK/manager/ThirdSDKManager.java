/*
 * Singleton that passes the host activity's lifecycle to the Google Play, Facebook and Firebase
 * push bridges and routes logins, tokens, payments and commands to a bridge by key.
 * onActivityCreate must run first: it stores the activity and initialises the bridges that later
 * calls use. Keys are compared against AlriTraClientID constants. A key with no bridge fails as an
 * error Observable for identities and payments, falls back to the server for tokens, and is
 * ignored for commands. Invoker keeps the user info of third-party logins, and logout drops an
 * entry from it.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alritra.alonesdk.Callback;
import com.alritra.alonesdk.internal.AlriTraClientID;
import com.alritra.alonesdk.internal.config.Configs;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.server.Result;
import com.alritra.alonesdk.internal.exception.LoginError;
import com.alritra.alonesdk.internal.exception.PayFailed;
import com.alritra.alonesdk.internal.login.AloneLoginReqManager;
import com.alritra.alonesdk.internal.pay.PayResult;
import com.alritra.alonesdk.login.IdentityInfo;
import com.alritra.alonesdk.pay.PayReq;
import com.alritra.gamecenter.android.third.Facebook;
import com.alritra.gamecenter.android.third.FirebasePush;
import com.alritra.gamecenter.android.third.GooglePlay;

import java.util.HashMap;

import rx.Observable;

/**
 * Holds the third-party bridges the app uses and hands them the activity, its lifecycle, the
 * identities, the payments and the game's commands.
 */
public class ThirdSDKManager {
    private final GooglePlay googlePlay = new GooglePlay();
    private final Facebook facebook = new Facebook();
    private final Invoker invoker = new Invoker();
    private Activity activity;

    public static ThirdSDKManager get() {
        return CREATOR.INS;
    }

    private static final class CREATOR {
        private static final ThirdSDKManager INS = new ThirdSDKManager();
    }

    public void onActivityCreate(Activity act) {
        // Kept for getActivity; onDestroy does not clear it.
        activity = act;
        googlePlay.init(act);
        facebook.onActivityCreate(act);
        FirebasePush.getInstance().init(act);
    }

    public Activity getActivity() {
        return activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Facebook bridge receives activity results.
        facebook.onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        FirebasePush.getInstance().onNewIntent(intent);
    }

    public void onPause(Activity act) {
        FirebasePush.getInstance().onPause(act);
    }

    public void onResume(Activity act) {
        FirebasePush.getInstance().onResume(act);
    }

    public void onDestroy() {
        googlePlay.onActivityDestroy();
        facebook.onDestroy();
    }

    public Observable<IdentityInfo> getIdentity(String loginType, HashMap<String, String> extras) {
        if (AlriTraClientID.facebook.equals(loginType)) {
            return facebook.getIdentity(loginType, extras);
        }
        // The error travels through the Observable instead of being thrown, so callers handle it
        // in onError.
        return Observable.error(new LoginError("login type " + loginType + " is not supported"));
    }

    public Observable<Result<TokenInfo>> getToken(IdentityInfo identity) {
        if (AlriTraClientID.facebook.equals(identity.type)) {
            return facebook.getToken(identity, null);
        }
        // Non-Facebook identities ask the SDK server directly, with no extra account info.
        return AloneLoginReqManager.get().getToken4Sns(identity, null);
    }

    public void logout(String snsType) {
        if (AlriTraClientID.facebook.equals(snsType)) {
            facebook.logoutAccount();
        }
        // Runs for every type, so logging out of any type forgets its stored user info.
        invoker.userInfos.remove(snsType);
    }

    public Observable<PayResult> pay(PayReq req) {
        if (AlriTraClientID.googlePlay.equals(req.payType)) {
            return googlePlay.thirdSDKPay(req);
        }
        return Observable.error(new PayFailed("", req.payType, "pay type is not supported"));
    }

    public void command(String sdkKey, String value, Callback<String> callback) {
        if (AlriTraClientID.googlePlay.equals(sdkKey)) {
            googlePlay.command(value, callback);
        } else if (AlriTraClientID.firebasepush.equals(sdkKey)) {
            // Firebase push gets the key as well as the value; any other key is dropped and the
            // callback is never called.
            FirebasePush.getInstance().command(sdkKey, value);
        }
    }

    /**
     * The server's charge type for the pay bridge key, from the app's string resources.
     */
    public String getBackendPayType(String key) {
        Context ctx = Configs.ctx();
        // For key "gp" this looks up the string resource backend_pay_type_gp; getIdentifier gives
        // 0 for a missing name, and getString(0) then throws Resources.NotFoundException.
        return ctx.getString(ctx.getResources().getIdentifier("backend_pay_type_" + key, "string", ctx.getPackageName()));
    }

    public Invoker getInvoker() {
        return invoker;
    }

    /**
     * What the SDK holds of the third-party accounts that logged in, by login type.
     */
    public static class Invoker {
        /**
         * Keyed by login type; putUserInfo replaces an earlier entry for the same type.
         */
        private final HashMap<String, HashMap<String, String>> userInfos = new HashMap<String, HashMap<String, String>>();

        public void putUserInfo(String snsType, HashMap<String, String> userInfo) {
            userInfos.put(snsType, userInfo);
        }

        public Observable<HashMap<String, String>> getUserInfo(String snsType) {
            HashMap<String, String> userInfo = userInfos.get(snsType);
            // A type with no stored info yields an error Observable rather than null.
            if (userInfo == null) {
                return Observable.error(new LoginError("no " + snsType + " account logged in"));
            }
            return Observable.just(userInfo);
        }
    }
}
