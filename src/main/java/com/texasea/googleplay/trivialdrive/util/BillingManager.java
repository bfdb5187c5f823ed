/*
 * Wraps one BillingClient for an activity. querySkuDetailsAsync, queryAllSkuDetailsAsync and
 * initiatePurchaseFlow reach the client only while isReady is true; otherwise each sends its own
 * what code (1111, 1117, 1112) through sendServiceDisconnected and returns. Purchase updates and
 * consume results arrive on the client's callbacks and go on to the BillingUpdatesListener, and
 * queryPurchases hands its INAPP result straight to it. startServiceConnection opens the
 * connection and destroy ends it.
 */
package com.texasea.googleplay.trivialdrive.util;

import android.app.Activity;
import android.os.Message;
import android.text.TextUtils;

import com.alritra.alonesdk.internal.login.AloneLoginStatus;
import com.alritra.alonesdk.pay.PayReq;
import com.alritra.gamecenter.android.third.GooglePlay;
import com.alritra.gamesdk.util.SDKLog;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Google Play billing for GooglePlay: each answer of the billing service goes to the BillingUpdatesListener. A
 * request that needs the service while it is not connected is answered through GooglePlay.PayCallbackHandle.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Built with this manager as its PurchasesUpdatedListener, so every purchase update comes back
     * through onPurchasesUpdated below.
     */
    private final BillingClient mBillingClient;

    public interface BillingUpdatesListener {
        void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);

        void onQueryPurchasesFinished(Purchase.PurchasesResult purchasesResult, int requestCode);

        void onConsumeFinished(String token, BillingResult result, String platformOrderId, String googleOrderId,
                               String action);
    }

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = new BillingClient(this);
    }

    public void startServiceConnection() {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // The setup result is only logged; callers learn whether the client is usable
                // through the isReady checks of the later calls.
                SDKLog.i("billing setup finished, code:" + result.getResponseCode() + ",msg:"
                        + result.getDebugMessage());
            }
        });
    }

    public void destroy() {
        mBillingClient.endConnection();
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Forwards result and list unchanged; a null list is passed on as null.
        mBillingUpdatesListener.onPurchasesUpdated(result, purchases);
    }

    public void querySkuDetailsAsync(String skuType, List<String> skuList, SkuDetailsResponseListener listener) {
        if (!mBillingClient.isReady()) {
            sendServiceDisconnected(1111);
            return;
        }
        mBillingClient.querySkuDetailsAsync(skuType, skuList, listener);
    }

    /**
     * Same as querySkuDetailsAsync except for the code 1117 it reports when the client is not
     * ready.
     */
    public void queryAllSkuDetailsAsync(String skuType, List<String> skuList, SkuDetailsResponseListener listener) {
        if (!mBillingClient.isReady()) {
            sendServiceDisconnected(1117);
            return;
        }
        mBillingClient.querySkuDetailsAsync(skuType, skuList, listener);
    }

    /**
     * The purchase carries the pay user id (the request's, else the logged-in uid) as its obfuscated account
     * id and the request's cpOrderId as its obfuscated profile id, both encoded with Utils.encode.
     */
    public void initiatePurchaseFlow(SkuDetails skuDetails, PayReq req) {
        if (!mBillingClient.isReady()) {
            sendServiceDisconnected(1112);
            return;
        }
        // The login uid is read at call time, so it is the user logged in when the purchase
        // starts.
        String userId = !TextUtils.isEmpty(req.userId) ? req.userId : AloneLoginStatus.get().getUid();
        // TextUtils.isEmpty is also true for null, so a null cpOrderId is encoded as the empty
        // string rather than passed on as null.
        String profiledId = !TextUtils.isEmpty(req.cpOrderId) ? req.cpOrderId : "";
        mBillingClient.launchBillingFlow(mActivity, skuDetails, Utils.encode(userId), Utils.encode(profiledId));
    }

    /**
     * The query itself does not use what; it only travels to onQueryPurchasesFinished so the
     * caller can tell its requests apart.
     */
    public void queryPurchases(int what) {
        mBillingUpdatesListener.onQueryPurchasesFinished(mBillingClient.queryPurchases(BillingClient.SkuType.INAPP),
                what);
    }

    /**
     * Only token goes to the client; the two order ids and action are captured for the callback so
     * the listener can match the consume result to its order.
     */
    public void consumeAsync(String token, final String platformOrderId, final String googleOrderId,
                             final String action) {
        mBillingClient.consumeAsync(token, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                // The token passed on is the one the client reports, purchaseToken, not the token
                // argument.
                mBillingUpdatesListener.onConsumeFinished(purchaseToken, result, platformOrderId, googleOrderId,
                        action);
            }
        });
    }

    /**
     * Logs what and posts a pooled Message carrying it to a new GooglePlay.PayCallbackHandle,
     * which answers the request that could not reach the client.
     */
    private void sendServiceDisconnected(int what) {
        SDKLog.i("billing service disconnected, what:" + what);
        Message msg = Message.obtain();
        msg.what = what;
        new GooglePlay.PayCallbackHandle().sendMessage(msg);
    }
}
