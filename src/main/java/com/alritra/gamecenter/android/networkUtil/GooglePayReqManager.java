/*
 * Builds and sends the server requests around a Google Play purchase: creating an order, querying
 * billing records for verification, and reporting a purchase token back. Each method returns an
 * Observable that does nothing until it is subscribed. When subscribed, it fills a parameter map
 * from the Configs, login and device helpers and waits on ApiHelper.getString on an io thread. The
 * response is delivered on the Android main thread. Callers reach the one shared instance through
 * get().
 */
package com.alritra.gamecenter.android.networkUtil;

import com.alritra.alonesdk.internal.AlriTraClientID;
import com.alritra.alonesdk.internal.config.Configs;
import com.alritra.alonesdk.internal.data.info.OrderInfo;
import com.alritra.alonesdk.internal.data.server.ApiHelper;
import com.alritra.alonesdk.internal.data.server.Result;
import com.alritra.alonesdk.internal.login.AloneLoginStatus;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.util.CMacAddr2;
import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GooglePayReqManager {
    /**
     * Private, so the only instance is the one held by CREATOR.
     */
    private GooglePayReqManager() {
    }

    /**
     * The instance is built when CREATOR is first loaded, which the JVM does once, on the first
     * call here.
     */
    public static GooglePayReqManager get() {
        return CREATOR.INS;
    }

    /**
     * Creates an order. The shared context fields below are written into the given infos map
     * itself, so a caller key with the same name, such as appId, is replaced. The response string
     * is turned into a Result<OrderInfo> by Result.parseOrderInfo before it is emitted.
     */
    public Observable<Result<OrderInfo>> order(final HashMap<String,String> infos){
        return Observable.create(new Observable.OnSubscribe<Result<OrderInfo>>(){

            @Override
            public void call(Subscriber<? super Result<OrderInfo>> subscriber) {
                try{
                    String url = Configs.pkg().getServer() + "open/v5/pay/order";

                    // A null infos gets an empty map, so the request still carries every context
                    // field.
                    HashMap<String,String> params = infos != null ? infos : new HashMap<String, String>();
                    params.put("tyGameName", Configs.string().getSubGameName());
                    params.put("clientId", Configs.pkg().getClientId());
                    params.put("tySubGameName", Configs.string().getSubChannel());
                    params.put("tyChannelName", Configs.string().getMainChannel());
                    params.put("tyVersionName", Configs.device().getVersionName());
                    params.put("packageName", Configs.device().getPackageName());
                    params.put("authorCode", AloneLoginStatus.get().getAuthCode());
                    params.put("appId", Configs.pkg().getAppId());
                    params.put("cloudId", Configs.string().getCloudId());
                    // A missing login track id is sent as an empty string instead of a null value.
                    params.put("sdk_login_track_id",CMacAddr2.get().getLoginTrackId() != null ?
                            CMacAddr2.get().getLoginTrackId() : "");
                    // chargeType is whatever ThirdSDKManager maps the Google Play client id to on
                    // the backend side.
                    params.put("chargeType", ThirdSDKManager.get().getBackendPayType(AlriTraClientID.googlePlay));

                    SDKLog.i("====order:====");
                    // toBlocking().first() holds the io thread until the first response string
                    // arrives; the fixed 3 sits where getGoogleBillings passes its retryTimes.
                    String jsonString =  ApiHelper.get().getString(url, params, true, 3).toBlocking().first();
                    subscriber.onNext(Result.parseOrderInfo(jsonString));
                }catch (Exception ex){
                    subscriber.onError(ex);
                }finally{
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Queries the server's Google billing records with action verify and isNew 1. retryTimes is
     * handed straight to ApiHelper.getString, and the raw JSON string is emitted without parsing.
     * Only the request itself sits inside the try; the parameters are built before it.
     */
    public Observable<String> getGoogleBillings(final int retryTimes){
        return Observable.create(new Observable.OnSubscribe<String>(){

            @Override
            public void call(Subscriber<? super String> subscriber) {
                String url = Configs.pkg().getServer() + "open/v4/pay/querygoogleBillings";
                HashMap<String,String> params = new HashMap<String, String>();
                params.put("appId", Configs.pkg().getAppId());
                params.put("clientId", Configs.pkg().getClientId());
                params.put("packageName", Configs.device().getPackageName());
                params.put("gameId", Configs.string().getGameId());
                params.put("cloudId", Configs.string().getCloudId());
                params.put("buildNumber", Configs.string().getBuildNumber());

                params.put("tyGameName", Configs.string().getSubGameName());
                params.put("tySubGameName", Configs.string().getSubChannel());
                params.put("tyChannelName", Configs.string().getMainChannel());
                params.put("tyVersionName", Configs.device().getVersionName());

                params.put("action","verify");
                params.put("isNew","1");
                try {
                    String jsonString = ApiHelper.get().getString(url, params, true,retryTimes).toBlocking().first();
                    subscriber.onNext(jsonString);
                }catch (Exception ex){
                    subscriber.onError(ex);
                }finally{
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Reports a purchase token to the server callback, together with the current user id from
     * AloneLoginStatus, and emits the raw response string unparsed.
     */
    public Observable<String> payCallback(final String purchaseToken){
        return Observable.create(new Observable.OnSubscribe<String>(){

            @Override
            public void call(Subscriber<? super String> subscriber) {
                String url = Configs.pkg().getServer() + "open/vg/pay/googleiabv2/callback";
                HashMap<String,String> params = new HashMap<String, String>();
                // The token is stored as given; HashMap keeps a null value as well.
                params.put("purchaseToken", purchaseToken);

                params.put("packageName", Configs.device().getPackageName());
                params.put("appId", Configs.pkg().getAppId());
                params.put("clientId", Configs.pkg().getClientId());

                params.put("gameId", Configs.string().getGameId());
                params.put("cloudId", Configs.string().getCloudId());
                params.put("buildNumber", Configs.string().getBuildNumber());

                params.put("tyGameName", Configs.string().getSubGameName());
                params.put("tySubGameName", Configs.string().getSubChannel());
                params.put("tyChannelName", Configs.string().getMainChannel());
                params.put("tyVersionName", Configs.device().getVersionName());
                params.put("userId", AloneLoginStatus.get().getUid());
                try {
                    String jsonString = ApiHelper.get().getString(url, params, true, 3).toBlocking().first();
                    subscriber.onNext(jsonString);
                }catch (Exception ex){
                    subscriber.onError(ex);
                }finally{
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
    /**
     * Holder for the single instance, first touched by get().
     */
    private static final class CREATOR {
        private static final GooglePayReqManager INS = new GooglePayReqManager();
    }
}
