/*
 * Exposes the SDK's public API through one shared instance, forwarding each request to the login,
 * login-data, pay, third-party and language helpers and turning their reactive results into
 * Callback calls. Most asynchronous methods subscribe to an rx stream; onError reports status 1
 * with a Response built from the throwable, while onNext checks the server Result and usually
 * reports status 0 with a success or failure code. Purchases also hold a pay lock in
 * AlonePayStatus: it is set before the purchase stream starts and cleared on either outcome, and
 * analytics events are reported around it. The remaining methods pass straight through to their
 * helpers.
 */
package com.alritra.alonesdk.internal;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alritra.alonesdk.AloneApi;
import com.alritra.alonesdk.AloneSdk;
import com.alritra.alonesdk.Callback;
import com.alritra.alonesdk.Response;
import com.alritra.alonesdk.TYResultSubscriber;
import com.alritra.alonesdk.TYSubscriber;
import com.alritra.alonesdk.internal.data.info.CheckInfo;
import com.alritra.alonesdk.internal.data.info.ConsumeInfo;
import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.internal.data.info.TokenInfo;
import com.alritra.alonesdk.internal.data.info.UserListInfo;
import com.alritra.alonesdk.internal.data.server.Result;
import com.alritra.alonesdk.internal.exception.BindSnsError;
import com.alritra.alonesdk.internal.exception.ErrorUtil;
import com.alritra.alonesdk.internal.exception.PayCancel;
import com.alritra.alonesdk.internal.exception.PayFailed;
import com.alritra.alonesdk.internal.exception.PayItemAlreadyOwnedError;
import com.alritra.alonesdk.internal.exception.PayNoBillingPointError;
import com.alritra.alonesdk.internal.exception.PayPurchaseGoogleServiceError;
import com.alritra.alonesdk.internal.exception.PayQueryRepeatError;
import com.alritra.alonesdk.internal.exception.PayQuerySkuFailedError;
import com.alritra.alonesdk.internal.exception.PayQuerySkuGoogleServiceError;
import com.alritra.alonesdk.internal.exception.TokenError;
import com.alritra.alonesdk.internal.login.AloneLoginDataManager;
import com.alritra.alonesdk.internal.login.AloneLoginManager;
import com.alritra.alonesdk.internal.login.AloneLoginReqManager;
import com.alritra.alonesdk.internal.login.AloneLoginStatus;
import com.alritra.alonesdk.internal.pay.AlonePayManager;
import com.alritra.alonesdk.internal.pay.AlonePayStatus;
import com.alritra.alonesdk.internal.pay.PayResult;
import com.alritra.alonesdk.login.IdentityInfo;
import com.alritra.alonesdk.pay.PayReq;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.util.CMacAddr2;
import com.alritra.gamesdk.util.LanguageUtil;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.Util;

import java.util.HashMap;

import org.json.JSONObject;

import rx.Subscriber;

public class AloneApiImpl implements AloneApi {

    /**
     * Returns the one instance, which is created when the nested holder class is first loaded, so
     * the first call to get() builds it.
     */
    public static AloneApiImpl get() {
        return CREATOR.INS;
    }

    /**
     * Holder class: the JVM initializes it once, on first access, which gives lazy creation
     * without explicit locking.
     */
    private static final class CREATOR {
        private static final AloneApiImpl INS = new AloneApiImpl();
    }

    @Override
    public void getIdentity(String loginType, HashMap<String, String> thirdUserInfo, Callback<IdentityInfo> identityInfo) {
        // Fetches the identity for a login type and third-party user data, then maps it to
        // Callback codes 3 (found) or 4 (missing or error).
        AloneLoginManager.get().getIdentity(loginType, thirdUserInfo).subscribe(new TYSubscriber<IdentityInfo>() {
            @Override
            public void onStart1() {

            }

            @Override
            public void onError1(Throwable e) {
                // Errors use code 4 with status 1; a null identity also uses code 4 but with
                // status 0, so callers tell them apart by the status.
                Response fail = Response.fromThrowable(4, e);
                identityInfo.call(1, fail);
                ErrorUtil.printStacktrace(e);
            }

            @Override
            public void onNext1(IdentityInfo info) {
                if (info != null) {
                    identityInfo.call(0, Response.fromData(3, info));
                } else {
                    // A null identity gets a fixed message text and null data.
                    identityInfo.call(0, Response.fromData(4,
                            "获取登录身份标识失败", null));
                }
            }
        });
    }

    @Override
    public void checkIdentity(IdentityInfo info, Callback<Boolean> isExist) {
        // Asks the server whether an identity already has an account and passes back a Boolean
        // under code 5, or code 6 on failure.
        AloneLoginReqManager.get().checkIdentity(info).subscribe(new Subscriber<Result<CheckInfo>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Response fail = Response.fromThrowable(6, e);
                isExist.call(1, fail);
                ErrorUtil.printStacktrace(e);
            }

            @Override
            public void onNext(Result<CheckInfo> info) {
                if (info.getData() != null && info.isOk()) {
                    // Only exist == 1 counts as existing; any other value, for example 0 or 2,
                    // gives false.
                    boolean exist = info.getData().exist == 1;
                    isExist.call(0, Response.fromData(5, info.getInfo(), exist));
                } else {
                    isExist.call(0, Response.fromData(6, info.getInfo(), null));
                }
            }
        });
    }

    @Override
    public void loginByIdentity(IdentityInfo info, Callback<LoginInfo> loginInfo) {
        // Logs in with an identity; code 0 carries the LoginInfo, code 1 covers errors and results
        // that are not ok or have no data.
        AloneLoginManager.get().loginByIdentity(info).subscribe(new TYResultSubscriber<LoginInfo>() {
            @Override
            public void onStart1() {

            }

            @Override
            public void onError1(Throwable e) {
                Response fail = Response.fromThrowable(1, e);
                loginInfo.call(1, fail);
                ErrorUtil.printStacktrace(e);
            }

            @Override
            public void onNext1(Result<LoginInfo> info) {
                // Both checks are needed: an ok result with null data still counts as a failure.
                if (info.getData() != null && info.isOk()) {
                    loginInfo.call(0, Response.fromData(0, info.getData()));
                } else {
                    loginInfo.call(0, Response.fromData(1, info.getInfo(), null));
                }
            }
        });
    }

    @Override
    public void refreshUserInfo(Callback<UserListInfo> callback) {
        // Reloads the user list; it uses the same 0/1 codes as loginByIdentity.
        AloneLoginManager.get().refreshUserInfo().subscribe(new Subscriber<Result<UserListInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Response fail = Response.fromThrowable(1, e);
                callback.call(1, fail);
                ErrorUtil.printStacktrace(e);
            }

            @Override
            public void onNext(Result<UserListInfo> info) {
                if (info.getData() != null && info.isOk()) {
                    callback.call(0, Response.fromData(0, info.getData()));
                } else {
                    callback.call(0, Response.fromData(1, info.getInfo(), null));
                }
            }
        });
    }

    @Override
    public void bindSns(String snsType, IdentityInfo info, Callback<LoginInfo> loginInfo) {
        // Links a social account to the identity: code 17 on success, 18 on failure, and 35 for
        // one server error case.
        AloneLoginManager.get().bindSns(snsType, info).subscribe(new Subscriber<Result<LoginInfo>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A BindSnsError whose server code is 2 reaches the caller as code 35, every
                // other error as code 18.
                Response fail = Response.fromThrowable(18, e);
                // The instanceof check guards the cast; fail is only replaced when the wrapped
                // server result is present and its code is 2.
                if (e instanceof BindSnsError) {
                    BindSnsError snsError = (BindSnsError) e;
                    if (snsError != null && snsError.getResult() != null && snsError.getResult().getCode() == 2) {
                        fail = Response.fromThrowable(35, e);
                    }
                }
                loginInfo.call(1, fail);
                ErrorUtil.printStacktrace(e);
            }

            @Override
            public void onNext(Result<LoginInfo> info) {
                if (info.getData() != null && info.isOk()) {
                    loginInfo.call(0, Response.fromData(17, info.getData()));
                } else {
                    loginInfo.call(0, Response.fromData(18, info.getInfo(), null));
                }
            }
        });
    }

    @Override
    public void getSnsUserInfo(String snsType, Callback<HashMap<String, String>> userInfo) {
        // Asks the third-party SDK invoker for the social user's profile map; code 21 on success,
        // 22 on error.
        ThirdSDKManager.get().getInvoker()
                .getUserInfo(snsType)
                .subscribe(new Subscriber<HashMap<String, String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Response fail = Response.fromThrowable(22, e);
                        userInfo.call(1, fail);
                        ErrorUtil.printStacktrace(e);
                    }

                    @Override
                    public void onNext(HashMap<String, String> info) {
                        // A null map triggers no callback at all, so the caller hears nothing for
                        // that emission.
                        if (info != null) {
                            userInfo.call(0, Response.fromData(21, info));
                        }
                    }
                });
    }

    @Override
    public void getLoginData(boolean isCache, Callback<String> data) {
        // Loads stored login data, from cache when isCache is true as passed to the manager; code
        // 11 on success, 12 on error.
        AloneLoginDataManager.get().getLoginData(isCache)
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Response fail = Response.fromThrowable(12, e);
                        data.call(1, fail);
                        ErrorUtil.printStacktrace(e);
                    }

                    @Override
                    public void onNext(String s) {
                        // The string is passed through unchecked, including null or empty values.
                        data.call(0, Response.fromData(11, s));
                    }
                });
    }

    @Override
    public String getLoginDataSync(boolean isCache) {
        // Synchronous counterpart of getLoginData; it returns whatever the data manager returns,
        // without a Response wrapper.
        return AloneLoginDataManager.get().getLoginDataSync(isCache);
    }

    @Override
    public void removeLoginData(String uid, Callback<Void> callback) {
        // Deletes the stored login data for a uid; code 13 on success, 14 on failure.
        AloneLoginDataManager.get().removeLoginData(uid).subscribe(new Subscriber<Result<Void>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Response fail = Response.fromThrowable(14, e);
                callback.call(1, fail);
                ErrorUtil.printStacktrace(e);
            }

            @Override
            public void onNext(Result<Void> result) {
                // Success depends only on isOk; a Void result has no data to check, so code 13
                // carries null.
                if (result.isOk()) {
                    callback.call(0, Response.fromData(13, null));
                } else {
                    callback.call(0, Response.fromData(14, result.getInfo(), null));
                }
            }
        });
    }

    @Override
    public void switchThirdAccount(String loginType, HashMap<String, String> thirdUserInfo, Callback<LoginInfo> data) {
        // Switches to another account using a third-party login type and user data.
        AloneLoginManager.get().switchThirdAccount(loginType, thirdUserInfo).subscribe(new Subscriber<Result<LoginInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Errors share code 16 with failed results; only the status (1 here, 0 in onNext)
                // separates them.
                Response fail = Response.fromThrowable(16, e);
                data.call(1, fail);
                ErrorUtil.printStacktrace(e);
            }

            // A result that is not ok, or has no data, gives code 16 with the server's info text.
            @Override
            public void onNext(Result<LoginInfo> info) {
                if (info.getData() != null && info.isOk()) {
                    data.call(0, Response.fromData(15, info.getData()));
                } else {
                    data.call(0, Response.fromData(16, info.getInfo(), null));
                }
            }
        });
    }

    @Override
    public void switchAccount(String uid, Callback<LoginInfo> data) {
        AloneLoginManager.get().switchAccount(uid).subscribe(new Subscriber<Result<LoginInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // As in switchThirdAccount, errors and failed results both use code 16 and differ
                // only in the status.
                Response fail = Response.fromThrowable(16, e);
                data.call(1, fail);
                ErrorUtil.printStacktrace(e);
            }

            // Same as switchThirdAccount: code 15 only for an ok result with data, else 16.
            @Override
            public void onNext(Result<LoginInfo> info) {
                if (info.getData() != null && info.isOk()) {
                    data.call(0, Response.fromData(15, info.getData()));
                } else {
                    data.call(0, Response.fromData(16, info.getInfo(), null));
                }
            }
        });
    }

    @Override
    public void setAvatar(String file, Callback<LoginInfo> data) {
        // Updates the avatar by calling updateAvatar with false; it shares codes 30 (success) and
        // 29 (failure) with uploadAvatar.
        AloneLoginManager.get().updateAvatar(file, false).subscribe(new Subscriber<Result<LoginInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Response fail = Response.fromThrowable(29, e);
                data.call(1, fail);
                ErrorUtil.printStacktrace(e);
            }

            @Override
            public void onNext(Result<LoginInfo> result) {
                if (result.isOk() && result.getData() != null) {
                    data.call(0, Response.fromData(30, result.getData()));
                } else {
                    data.call(0, Response.fromData(29, result.getInfo(), null));
                }
            }
        });
    }

    @Override
    public void uploadAvatar(String file, Callback<LoginInfo> data) {
        // Same flow as setAvatar, but updateAvatar gets true; callers see the same 30/29 codes
        // from both.
        AloneLoginManager.get().updateAvatar(file, true).subscribe(new Subscriber<Result<LoginInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Response fail = Response.fromThrowable(29, e);
                data.call(1, fail);
                ErrorUtil.printStacktrace(e);
            }

            @Override
            public void onNext(Result<LoginInfo> result) {
                if (result.isOk() && result.getData() != null) {
                    data.call(0, Response.fromData(30, result.getData()));
                } else {
                    data.call(0, Response.fromData(29, result.getInfo(), null));
                }
            }
        });
    }

    @Override
    public void setUserInfo(String uid, HashMap<String, String> extend, Callback<LoginInfo> data) {
        // Sends extra user fields for a uid; code 34 with the updated LoginInfo on success, 33
        // otherwise.
        AloneLoginManager.get().setUserInfo(uid, extend).subscribe(new Subscriber<Result<LoginInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Response fail = Response.fromThrowable(33, e);
                data.call(1, fail);
                ErrorUtil.printStacktrace(e);
            }

            @Override
            public void onNext(Result<LoginInfo> result) {
                // The raw result is logged before it is mapped, including failed results.
                SDKLog.i(result.toString());
                if (result.isOk() && result.getData() != null) {
                    data.call(0, Response.fromData(34, result.getData()));
                } else {
                    data.call(0, Response.fromData(33, result.getInfo(), null));
                }
            }
        });
    }


    @Override
    public void setGlobalCallback(Callback<String> callback) {

    }

    @Override
    public void pay(PayReq payReq, Callback<String> iapInfo) {

        // One JSON object is reused for whichever analytics event this call reports, either the
        // locked event or the start event.
        final JSONObject jsonObject = new JSONObject();

        // A purchase already in progress blocks a new one; the lock stays held until the running
        // purchase's stream reports onError or onNext.
        boolean payLock = AlonePayStatus.get().isPayLocked();
        if (payLock) {
            // With a null callback, a locked call returns silently: neither the failure response
            // nor the analytics event is sent.
            if (iapInfo != null) {
                Response fail = Response.fromData(41,
                        AloneSdk.getConfigs().getLangContent().get("pay_failed"), null);
                iapInfo.call(1, fail);
                try {
                    jsonObject.put("prodId", payReq.prodId);
                    jsonObject.put("orderTrackId", CMacAddr2.get().getOrderTrackId());
                    jsonObject.put("loginTrackId", CMacAddr2.get().getLoginTrackId());
                    jsonObject.put("backendPayType", ThirdSDKManager.get().getBackendPayType(AlriTraClientID.googlePlay));
                    jsonObject.put("msg", "Pay is locked!");
                    jsonObject.put("code", String.valueOf(41));
                    // Reports event "208" with the product, tracking ids, backend pay type, a lock
                    // message and code 41 as a string; JSON errors are only logged.
                    AloneSdk.getBiLogger().reportJsonString("208", jsonObject.toString());
                } catch (Exception e) {
                    SDKLog.i("jsonObject put error");
                }
            }
            // Returns early so the lock and order tracking id of the running purchase are left
            // unchanged.
            return;
        }
        // Takes the lock and records the start time in seconds, for example 12345678 ms becomes
        // 12345.
        AlonePayStatus.get().setPayState(true, System.currentTimeMillis() / 1000);
        // A fresh order tracking id is made before it is read below, so event "206" and the
        // purchase share the new id.
        CMacAddr2.get().setOrderTrackId();

        try {
            jsonObject.put("prodId", payReq.prodId);
            jsonObject.put("orderTrackId", CMacAddr2.get().getOrderTrackId());
            jsonObject.put("loginTrackId", CMacAddr2.get().getLoginTrackId());
            jsonObject.put("backendPayType", ThirdSDKManager.get().getBackendPayType(AlriTraClientID.googlePlay));

            // TextUtils.isEmpty treats both null and "" as empty, so either falls back to the
            // logged-in uid.
            String payUserId = !TextUtils.isEmpty(payReq.userId) ?
                    payReq.userId :
                    AloneLoginStatus.get().getUid();
            // An empty or null cpOrderId is reported as "" under profiledId.
            String profiledId = !TextUtils.isEmpty(payReq.cpOrderId) ?
                    payReq.cpOrderId :
                    "";
            jsonObject.put("accountId", payUserId);
            jsonObject.put("profiledId", profiledId);
            // Reports event "206" when a purchase starts; a JSON failure is only printed and the
            // purchase still goes ahead.
            AloneSdk.getBiLogger().reportJsonString("206", jsonObject.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The purchase result and each error are mapped into the callback; the lock is released in
        // both branches.
        AlonePayManager.get().payNew(payReq)
                .subscribe(new Subscriber<PayResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Releasing the lock first lets a new pay() call start even if the mapping
                        // below throws.
                        AlonePayStatus.get().setPayState(false, 0);
                        SDKLog.i("------e:------" + e.getClass().getName() + "==" + e.getMessage()
                                + "==" + e.toString());
                        Response fail = null;
                        // The error kind is found by searching the message for each exception's
                        // full class name, in this order, and the first match wins; a message with
                        // PayCancel's name gives 25, and a null message or no match gives 24 from
                        // the throwable.
                        if (e.getMessage() == null) {
                            fail = Response.fromThrowable(24, e);
                        } else if (e.getMessage().contains(PayFailed.class.getName())) {
                            fail = Response.fromData(24, e.getMessage(), null);
                        } else if (e.getMessage().contains(PayCancel.class.getName())) {
                            fail = Response.fromData(25, e.getMessage(), null);
                        } else if (e.getMessage().contains(PayNoBillingPointError.class.getName())) {
                            fail = Response.fromData(35, e.getMessage(), null);
                        } else if (e.getMessage().contains(PayQuerySkuFailedError.class.getName())) {
                            fail = Response.fromData(36, e.getMessage(), null);
                        } else if (e.getMessage().contains(PayItemAlreadyOwnedError.class.getName())) {
                            fail = Response.fromData(37, e.getMessage(), null);
                        } else if (e.getMessage().contains(PayPurchaseGoogleServiceError.class.getName())) {
                            fail = Response.fromData(39 ,e.getMessage(),null);
                        } else if (e.getMessage().contains(PayQuerySkuGoogleServiceError.class.getName())) {
                            fail = Response.fromData(38,e.getMessage(),null);
                        } else  if (e.getMessage().contains(PayQueryRepeatError.class.getName())){
                            fail = Response.fromData(41, e.getMessage(), null);
                        } else {
                            fail = Response.fromThrowable(24, e);
                        }
                        // Pay is the only flow here that checks for a null callback before calling
                        // it.
                        if (iapInfo != null) {
                            iapInfo.call(1, fail);
                        }
                        ErrorUtil.printStacktrace(e);
                    }

                    @Override
                    public void onNext(PayResult payResult) {
                        // The lock is cleared before the result is checked, so success and a null
                        // result both unlock.
                        AlonePayStatus.get().setPayState(false, 0);
                        // Success returns code 23 with a localized text and the PayResult
                        // serialized to JSON by Gson.
                        if (payResult != null) {
                            Response ok = Response.fromData(23,
                                    AloneSdk.getConfigs().getLangContent().get("pay_success"),
                                    new Gson().toJson(payResult));
                            if (iapInfo != null) {
                                iapInfo.call(0, ok);
                            }
                        } else {
                            // A null PayResult uses code 24 with the localized cancel text, but
                            // with status 0, unlike errors, which use 1.
                            Response fail = Response.fromData(24,
                                    AloneSdk.getConfigs().getLangContent().get("pay_cancel"),
                                    null);
                            if (iapInfo != null) {
                                iapInfo.call(0, fail);
                            }
                        }
                    }
                });
    }

    @Override
    public void consume(PayReq payReq, Callback<String> iapInfo) {
        // Consumes a purchased item; code 26 with the ConsumeInfo as JSON on success, 27 on a
        // failed result, 24 on error.
        AlonePayManager.get().consume(payReq).subscribe(new Subscriber<Result<ConsumeInfo>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Response fail = Response.fromThrowable(24, e);
                iapInfo.call(1, fail);
                ErrorUtil.printStacktrace(e);
            }

            @Override
            public void onNext(Result<ConsumeInfo> payResult) {

                // A null result is treated the same as one that is not ok.
                if (payResult != null && payResult.isOk()) {
                    Response ok = Response.fromData(26,
                            AloneSdk.getConfigs().getLangContent().get("exchange_success"),
                            new Gson().toJson(payResult.getData()));
                    iapInfo.call(0, ok);
                } else {
                    Response fail = Response.fromData(27,
                            AloneSdk.getConfigs().getLangContent().get("exchange_failed"),
                            null);
                    iapInfo.call(0, fail);
                }
            }
        });
    }

    @Override
    public void exitGame(String text) {
        AloneLoginManager.get().exitGame(text);
    }

    @Override
    public void logoutAccount(String text) {
        AloneLoginManager.get().logoutAccount(text);
    }

    @Override
    public void loginByToken(TokenInfo ti, Callback<LoginInfo> loginInfo) {
        // Logs in with a stored token; code 0 on success, code 40 for one token case, code 1
        // otherwise.
        AloneLoginManager.get().loginByTokenAndSync(ti)
                .subscribe(new TYResultSubscriber<LoginInfo>() {
                    @Override
                    public void onStart1() {

                    }

                    @Override
                    public void onError1(Throwable e) {
                        SDKLog.i("=====" + e.getMessage() + e.getClass().getName());
                        Response fail = null;
                        // The match uses the class name string before the cast.
                        if (e.getClass().getName().contains(TokenError.class.getName())) {
                            TokenError tokenError = (TokenError) e;
                            // Only a token error whose wrapped result has code 17 gives code 40,
                            // and its result data is passed on to the caller.
                            if (tokenError != null && tokenError.getInfoResult() != null
                                && 17 == tokenError.getInfoResult().getCode()) {
                                fail = Response.fromData(40,
                                        e.getMessage(),
                                        tokenError.getInfoResult().getData());
                            } else {
                                fail = Response.fromThrowable(1, e);
                            }
                        } else {
                            fail = Response.fromThrowable(1, e);
                        }
                        loginInfo.call(1, fail);
                        ErrorUtil.printStacktrace(e);
                    }

                    @Override
                    public void onNext1(Result<LoginInfo> info) {
                        if (info != null && info.isOk()) {
                            loginInfo.call(0, Response.fromData(0, info.getData()));
                        } else {
                            // A failed result reports status 1, not 0, with a fixed text and an
                            // empty LoginInfo rather than null.
                            loginInfo.call(1, Response.fromData(1, "登录失败", new LoginInfo()));
                        }
                    }
                });
    }

    /**
     * 设置语言环境
     */
    @Override
    public void setLocaleLanguage(Context context, String language, Callback<String> callback) {
        // Passes the context, language and callback to LanguageUtil, which decides when and how
        // the callback is called.
        LanguageUtil.updateLocale(context, language, callback);
    }

    @Override
    public void getLocaleLanguage(final Context context, final Callback<String> callback) {
        // The device's current locale is sent to the server, which replies with the language value
        // to use.
        String locale = LanguageUtil.getCurrentLocale(context);
        AloneLoginManager.get().getLocaleLanguage(context, locale)
                .subscribe(new Subscriber<Result<Void>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Response response = Response.fromThrowable(1, e);
                        callback.call(1, response);
                        ErrorUtil.printStacktrace(e);
                    }

                    @Override
                    public void onNext(Result<Void> result) {
                        // On an ok result the server's info text is the language value: it is
                        // saved locally and also returned under code 0.
                        if (result != null && result.isOk()) {
                            SDKLog.i("getLocaleLanguage" + result.getInfo());
                            // Saving comes before the callback, so code run from the callback
                            // already sees the new language.
                            LanguageUtil.setLocalLanguage(context, result.getInfo());
                            Response response = Response.fromData(0, result.getInfo());
                            callback.call(0, response);
                        } else {
                            // Failed results use status 1 and empty-string data, not null.
                            callback.call(1, Response.fromData(1, "get format locale language failed", ""));
                        }
                    }
                });
    }

    @Override
    public boolean checkPermissions(Context context, String[] permissions, String reason) {
        // Returns Util's answer directly; the reason text goes along with the permissions list.
        return Util.checkPermission(context, permissions, reason);
    }

    @Override
    public void thirdExtend(String sdkKey, String value) {
        // Forwards a key/value pair to the login manager for third-party SDK extensions, with no
        // result reported.
        AloneLoginManager.get().thirdExtend(sdkKey, value);
    }

    @Override
    public void thirdExtendWithCallback(String sdkKey, String value, Callback<String> callback) {
        // Like thirdExtend, but the login manager gets the callback and decides how it is
        // answered.
        AloneLoginManager.get().thirdExtendWithCallback(sdkKey, value, callback);
    }
}
