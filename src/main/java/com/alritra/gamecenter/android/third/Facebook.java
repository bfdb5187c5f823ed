/*
 * Wraps the Facebook SDK login flow and exposes it as an Observable of IdentityInfo.
 * onActivityCreate must run first: it stores the Activity, creates the CallbackManager and
 * registers a callback on the shared LoginManager. getIdentity saves the login type, extras and
 * subscriber in fields, then starts the login. The host Activity must forward onActivityResult
 * here so the CallbackManager can fire that callback, which reads the saved fields to emit an
 * identity or an error. getToken then exchanges that identity with the server.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.server.Result;
import com.alritra.alonesdk.internal.exception.LoginError;
import com.alritra.alonesdk.internal.login.AloneLoginReqManager;
import com.alritra.alonesdk.login.IdentityInfo;
import com.alritra.gamesdk.util.SDKLog;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;

/**
 * Facebook
 */
public class Facebook {


    /**
     * Null until onActivityCreate; while null, onActivityResult drops every result.
     */
    private CallbackManager callbackManager;

    private Activity act;
    /**
     * Subscriber of the latest getIdentity call. The registered callback reports to whichever
     * subscriber is stored here when it fires.
     */
    private Subscriber<? super IdentityInfo> loginSub;

    /**
     * Copied into each IdentityInfo that the success callback builds.
     */
    private String loginType;
    private HashMap<String, String> loginExtras;


    public void onActivityCreate(Activity act) {

        this.act = act;
        callbackManager = CallbackManager.Factory.create();

        try {
            // Logs the SHA digest of each signing certificate, Base64-encoded, after "KeyHash:". A
            // failure here is only logged and does not stop the callback setup below.
            PackageInfo info = act.getPackageManager().getPackageInfo(
                    act.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                SDKLog.i("KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            SDKLog.e(e.getMessage(), e);
        }

        // Registered on the LoginManager singleton each time onActivityCreate runs.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                SDKLog.i("facebook login success");
                // The Facebook user id becomes indentity, and the access token goes into ids under
                // snsToken with snsType fb.
                if (loginSub != null) {

                    AccessToken authToken = loginResult.getAccessToken();
                    IdentityInfo identity = new IdentityInfo();
                    identity.type = loginType;
                    identity.extras = loginExtras;
                    identity.snsType = "fb";
                    identity.indentity = authToken.getUserId();

                    HashMap<String, String> ids = new HashMap<String, String>();
                    ids.put("snsToken", authToken.getToken());
                    identity.ids = ids;

                    loginSub.onNext(identity);
                }
            }
            @Override
            public void onCancel() {
                SDKLog.i("facebook login cancel");
                // A cancelled login reaches the subscriber as a LoginError.
                if (loginSub != null) {
                    loginSub.onError(new LoginError("\u767b\u5f55\u53d6\u6d88"));
                }
            }
            @Override
            public void onError(FacebookException e) {
                SDKLog.i("facebook login failed");
                // The Facebook session is cleared before the failure is reported.
                logoutAccount();
                if (loginSub != null) {
                    loginSub.onError(new LoginError("\u767b\u5f55\u5931\u8d25"));
                }
                if (loginSub != null) {
                    SDKLog.e(e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Makes no Facebook call; it passes the identity from getIdentity to getToken4Sns to obtain a
     * server token.
     */
    public Observable<Result<TokenInfo>> getToken(IdentityInfo identity, HashMap<String, String> accountInfo) {
        return AloneLoginReqManager.get().getToken4Sns(identity, accountInfo);
    }

    public void logoutAccount() {
        LoginManager.getInstance().logOut();
    }

    // 发起 Facebook 登录，登录结果通过回调传给订阅者
    public Observable<IdentityInfo> getIdentity(final String type, final HashMap<String, String> extras) {
        // The login starts only on subscribe and uses act, so onActivityCreate must already have
        // run. The result arrives later through the registered callback, not from this call.
        return Observable.create(new Observable.OnSubscribe<IdentityInfo>() {
            @Override
            public void call(Subscriber<? super IdentityInfo> subscriber) {

                loginType = type;
                loginExtras = extras;
                loginSub = subscriber;

                // fb_extra_permissions holds one permission name that is requested along with
                // public_profile; for example, extras {fb_extra_permissions: user_friends} asks
                // for public_profile and user_friends.
                if (extras!=null && extras.containsKey("fb_extra_permissions")) {
                    SDKLog.i("======="+extras.get("fb_extra_permissions"));
                    LoginManager.getInstance().logInWithReadPermissions(act, Arrays.asList("public_profile", extras.get("fb_extra_permissions")));
                } else {
                    LoginManager.getInstance().logInWithReadPermissions(act, Arrays.asList("public_profile"));
                }
            }
        });
    }


    /**
     * 转发登录回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 登录、分享、消息
        if ((requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode())
                || (requestCode == CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode())
                || (requestCode == CallbackManagerImpl.RequestCodeOffset.Message.toRequestCode())) {
            // Only the login, share and message request codes reach the CallbackManager; any other
            // result is ignored.
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    /**
     * Only logs; nothing is released or unregistered.
     */
    public void onDestroy() {
        SDKLog.i("----onDestroy---");
    }
}
