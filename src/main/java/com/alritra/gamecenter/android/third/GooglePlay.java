/*
 * Runs in-app purchases through the Play Billing library and reconciles them with the game server.
 * A payment fetches a product-id-to-SKU map from the server, queries the SKU's details, saves a
 * purchase record keyed by SKU to a first preferences cache (SP1) and starts the billing flow.
 * When the purchase result arrives, the record is copied into a second cache (SP2) keyed by
 * purchase token, and the purchase goes to the server as an order and is consumed. Later purchase
 * queries, tagged with request codes, resend unconsumed purchases the same way. The static
 * subscriber and command callback, billingMap, both caches and a token set are shared across these
 * paths, and init must run first so billingManager exists.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.texasea.googleplay.trivialdrive.util.BillingManager;
import com.texasea.googleplay.trivialdrive.util.CachePurchase;
import com.texasea.googleplay.trivialdrive.util.Inventory;
import com.texasea.googleplay.trivialdrive.util.InventoryNew;
import com.texasea.googleplay.trivialdrive.util.OurSkuDetails;
import com.texasea.googleplay.trivialdrive.util.ReportJsonManager;
import com.texasea.googleplay.trivialdrive.util.Utils;
import com.alritra.alonesdk.Callback;
import com.alritra.alonesdk.Response;
import com.alritra.alonesdk.internal.config.Configs;
import com.alritra.alonesdk.internal.data.info.OrderInfo;
import com.alritra.alonesdk.internal.data.server.Result;
import com.alritra.alonesdk.internal.exception.PayCancel;
import com.alritra.alonesdk.internal.exception.PayError;
import com.alritra.alonesdk.internal.exception.PayFailed;
import com.alritra.alonesdk.internal.exception.PayItemAlreadyOwnedError;
import com.alritra.alonesdk.internal.exception.PayNoBillingPointError;
import com.alritra.alonesdk.internal.exception.PayPurchaseGoogleServiceError;
import com.alritra.alonesdk.internal.exception.PayQuerySkuFailedError;
import com.alritra.alonesdk.internal.exception.PayQuerySkuGoogleServiceError;
import com.alritra.alonesdk.internal.login.AloneLoginStatus;
import com.alritra.alonesdk.internal.pay.PayResult;
import com.alritra.alonesdk.pay.PayReq;
import com.alritra.gamecenter.android.networkUtil.GooglePayReqManager;
import com.alritra.gamesdk.util.CMacAddr2;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.AlriTraUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * 谷歌SDK
 */
public class GooglePlay implements BillingManager.BillingUpdatesListener {
    /**
     * The subscriber of the most recent thirdSDKPay subscription. Each new subscription replaces
     * it, so every purchase update, including ones from an older payment, is delivered to
     * whichever subscriber is current. It is static so the static callPaySubscriberMethod, reached
     * through PayCallbackHandle, can report to it.
     */
    private static Subscriber<? super PayResult> mPaySubscriber;
    /**
     * Replaced on every successful command() parse, whatever the action, so replies from
     * getGoogleSkuDetails and request code 1117 go to the callback of the latest command, not
     * necessarily the one that started the query.
     */
    private static Callback<String> commandCallback;

    /**
     * The two values of the "action" field that command() recognises; any other action stores the
     * callback and does nothing else.
     */
    private static final String ACTION_GET_SKU_DETAILS_LIST = "ACTION_GET_SKU_DETAILS_LIST";
    private static final String ACTION_GOOGLEPLAY_QUERY_PURCHASE = "ACTION_GOOGLEPLAY_QUERY_PURCHASE";
    /**
     * Null until init runs; pay and command paths check it and report errors instead of querying.
     */
    private BillingManager billingManager;
    /**
     * SP1: purchase records keyed by Google SKU, written by googlePayStart just before the billing
     * flow starts.
     */
    private Inventory inventory;//sp缓存
    /**
     * SP2: purchase records keyed by purchase token, filled in onPurchasesUpdated by copying the
     * SP1 record for the purchase's SKU.
     */
    private InventoryNew inventoryNew;//sp2缓存

    /**
     * Sets up in a fixed order: starts a callback-less billing map fetch (getType 3), creates the
     * BillingManager with this object as its listener, connects it, resets the token set and loads
     * both caches from preferences. The fetch only assigns billingMap, so it does not depend on
     * billingManager existing yet. Calling init again replaces the token set, so tokens remembered
     * from earlier orders can be sent again.
     */
    public void init(final Activity activity) {
        getGoogleSkus(null, "初始化:init");
        billingManager = new BillingManager(activity, this);
        billingManager.startServiceConnection();
        mPurchaseTokenMap = new HashMap<>();
        refreshInventory();
    }

    /**
     * 刷新缓存
     */
    private void refreshInventory() {
        //获取SP
        inventory = Inventory.getInventory();
        // An empty suffix makes the preferences file name just the package name; this is SP1.
        inventory.setmPurchaseMap(jsonToPurchaseMap(""));
        //获取SP2
        inventoryNew = InventoryNew.getInventory();
        // The same suffix is passed to savePurchaseCache for SP2, so reads and writes use one
        // file.
        inventoryNew.setmPurchaseMap(jsonToPurchaseMap(PAY_AFTER_SP));
    }


    /**
     * 支付结果更新回调
     *
     * @param purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Handles the result of a billing flow. With OK and a non-empty list, each purchase is
        // matched to its SP1 record, copied to SP2 and reported; purchased items notify success,
        // then go to startOrder as "verify" and trigger a purchase query with 1112; other states
        // notify failure and query with 1114. Empty lists, non-OK codes and exceptions report the
        // error to the current subscriber and also query with 1114, so anything left unconsumed is
        // picked up by onQueryPurchasesFinished.
        try {
            int code = result.getResponseCode();
            if (code == BillingClient.BillingResponseCode.OK) {
                //支付成功
                if (purchases != null && !purchases.isEmpty()) {
                    // Reloads both caches from disk so the SP1 record saved by googlePayStart is
                    // visible here.
                    refreshInventory();
                    for (Purchase purchase : purchases) {
                        SDKLog.i("----purchases----" + purchase.getDeveloperPayload() + purchase.getSku());
                        String profiledId = "";
                        String accountId = "";
                        if (purchase.getAccountIdentifiers() != null) {
                            // The account identifiers are only passed through Utils.decode for
                            // logging and reports; they take no part in matching purchases to
                            // cache records.
                            profiledId = Utils.decode(purchase.getAccountIdentifiers().getObfuscatedProfileId());
                            accountId = Utils.decode(purchase.getAccountIdentifiers().getObfuscatedAccountId());
                            SDKLog.i("==accountId：==" + accountId);
                            SDKLog.i("==profiledId：==" + profiledId);
                        }
                        // The SP1 lookup key is purchase.getSku(), which only finds the record
                        // when it equals the googleProdId string googlePayStart stored as the SKU.
                        // The SP2 save passes 1114, which savePurchaseCache only writes into
                        // report 242.
                        CachePurchase cachePurchase = inventory.getPurchase(purchase.getSku());
                        if (cachePurchase != null) {
                            inventoryNew.addPurchase(purchase.getPurchaseToken(), cachePurchase);
                            savePurchaseCache(PAY_AFTER_SP, new Gson().toJson(inventoryNew.getmPurchaseMap()), 1114);
                        }
                        // Report 213 is posted for every purchase in the list, whatever its state,
                        // before the state is checked.
                        ReportJsonManager.Builder()
                                .withString("googleOrderId", purchase.getOrderId())
                                .withString("accountId", accountId)
                                .withString("profiledId", profiledId)
                                .withString("purchaseCache", inventory != null ? inventory.getOneOfPurchase(purchase.getSku()) : "")//前面缓存好的
                                .withString("purchaseCache2", inventoryNew.getOneOfPurchase(purchase.getPurchaseToken()))
                                .withString("purchaseData", purchase.getOriginalJson())
                                .withString("purchaseToken", purchase.getPurchaseToken())
                                .withString("dataSignature", purchase.getSignature())
                                .withString("purchaseState", String.valueOf(purchase.getPurchaseState()))
                                .postJsonString("213");
                        // The success signal is an empty PayResult; the order and consume steps
                        // happen afterwards. queryPurchase(1112) makes onQueryPurchasesFinished
                        // call startOrder again for the same token, and the token set in
                        // startOrder stops that from sending a second order.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            //通知支付成功
                            if (mPaySubscriber != null) {
                                mPaySubscriber.onNext(new PayResult());
                                ReportJsonManager.Builder()
                                        .withString("googleOrderId", purchase.getOrderId())
                                        .withString("accountId", accountId)
                                        .withString("profiledId", profiledId)
                                        .withString("purchaseCache", inventory != null ? inventory.getOneOfPurchase(purchase.getSku()) : "")
                                        .withString("purchaseCache2", inventoryNew.getOneOfPurchase(purchase.getPurchaseToken()))
                                        .withString("purchaseData", purchase.getOriginalJson())
                                        .withString("purchaseToken", purchase.getPurchaseToken())
                                        .withString("dataSignature", purchase.getSignature())
                                        .withString("purchaseState", String.valueOf(purchase.getPurchaseState()))
                                        .postJsonString("207");
                            }
                            //订单核实
                            startOrder(purchase, 1112);
                            //补单
                            queryPurchase(1112);
                        } else {
                            //通知支付失败
                            if (mPaySubscriber != null) {
                                // The code here is always OK, so the message carries the OK code
                                // even though the purchase was not in the PURCHASED state.
                                mPaySubscriber.onError(
                                        new PayFailed("",
                                                "googleiab.v3",
                                                "code:" + code + ",msg:" + result.getDebugMessage()));
                                ReportJsonManager.Builder()
                                        .withString("accountId", accountId)
                                        .withString("profiledId",profiledId)
                                        .withString("err_code", String.valueOf(code))
                                        .withString("err_msg", result.getDebugMessage())
                                        .withString("code", String.valueOf(24))
                                        .postJsonString("208");
                            }

                            //SP的清理交给补单
                            queryPurchase(1114);
                        }
                    }
                } else {
                    //返回成功但订单列表为空，直接报个错
                    if (mPaySubscriber != null) {
                        // An OK response with no purchases is still treated as a failure for the
                        // subscriber, followed by report 208 and report 214.
                        mPaySubscriber.onError(new PayFailed("",
                                "googleiab.v3",
                                "code:" + code + ",msg:" + result.getDebugMessage() + ",purchases is null or isEmpty"));
                    }
                    queryPurchase(1114);
                    ReportJsonManager.Builder().withString("msg", "purchases is null or isEmpty")
                            .withString("err_code", String.valueOf(code))
                            .withString("err_msg", result.getDebugMessage())
                            .withString("code", String.valueOf(24))
                            .postJsonString("208");
                    ReportJsonManager.Builder().withString("msg", "purchases is null or isEmpty")
                            .withString("err_code", String.valueOf(code))
                            .withString("err_msg", result.getDebugMessage())
                            .postJsonString("214");
                    SDKLog.i("=============code:" + code + ",msg:" + result.getDebugMessage());
                }
            } else {
                // Cancel, already-owned and other codes map to different exceptions and report
                // codes, and only the last branch is skipped entirely when no subscriber exists;
                // the query and report 214 below run for every non-OK code regardless.
                if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                    //取消支付
                    if (mPaySubscriber != null) {
                        mPaySubscriber.onError(new PayCancel("",
                                "googleiab.v3",
                                "code:" + code + ",msg:" + result.getDebugMessage()));
                        ReportJsonManager.Builder()
                                .withString("err_code", String.valueOf(code))
                                .withString("err_msg", result.getDebugMessage())
                                .withString("code", String.valueOf(25))
                                .postJsonString("208");
                    }
                } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // 已拥有该商品
                    if (mPaySubscriber != null) {
                        mPaySubscriber.onError(new PayItemAlreadyOwnedError(
                                "item already owned,code:" + code + ",msg:" + result.getDebugMessage()));
                        ReportJsonManager.Builder()
                                .withString("err_code", String.valueOf(code))
                                .withString("err_msg", result.getDebugMessage())
                                .withString("code", String.valueOf(37))
                                .postJsonString("208");
                    }
                } else if (mPaySubscriber != null) {
                    mPaySubscriber.onError(new PayFailed("",
                            "googleiab.v3",
                            "支付失败code:" + code + ",msg:" + result.getDebugMessage()));
                    ReportJsonManager.Builder()
                            .withString("err_code", String.valueOf(code))
                            .withString("err_msg", result.getDebugMessage())
                            .withString("code", String.valueOf(24))
                            .postJsonString("208");
                }
                // Queries with 1114 so that any purchase left unconsumed is sent as "redelivery"
                // through startOrder.
                queryPurchase(1114);
                ReportJsonManager.Builder().withString("err_code", String.valueOf(code))
                        .withString("err_msg", result.getDebugMessage())
                        .postJsonString("214");
                SDKLog.i("=============code:" + code + ",msg:" + result.getDebugMessage());
            }
        } catch (Exception e) {
            // Any exception in the handling above becomes a PayFailed with the exception message,
            // followed by the same 1114 query and report 231.
            if (mPaySubscriber != null) {
                mPaySubscriber.onError(
                        new PayFailed("",
                                "googleiab.v3",
                                "pay error:" + e.getMessage()));
            }
            queryPurchase(1114);
            ReportJsonManager.Builder().
                    withString("exceptionMsg", "onPurchasesUpdated exception：" + e.getMessage())
                    .postJsonString("231");
            e.printStackTrace();
        }
    }

    /**
     * 查询google之前历史订单回调
     * 补单服务
     *
     * @param purchasesResult result
     * @param requestCode     请求码
     */
    @Override
    public void onQueryPurchasesFinished(Purchase.PurchasesResult purchasesResult, int requestCode) {
        // Receives the results of queryPurchase. With OK and purchases, each PURCHASED item goes
        // to startOrder with the same request code (1112 gives "verify", the others "redelivery")
        // and every item is posted as report 216. Only request code 1113, the one command() uses,
        // also prunes SP2 against the returned list, including an empty list. A non-OK code or a
        // null result posts report 217 and changes nothing.
        try {
            if (purchasesResult != null) {
                BillingResult billingResult = purchasesResult.getBillingResult();
                List<Purchase> purchaseList = purchasesResult.getPurchasesList();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (purchaseList != null && !purchaseList.isEmpty()) {
                        SDKLog.i("=========" + purchaseList.size());
                        //先刷新数据
                        refreshInventory();
                        //逐个订单处理
                        for (Purchase purchase : purchaseList) {
                            //补款 直接补单
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // Purchases in other states are reported but not sent to the
                                // server.
                                startOrder(purchase, requestCode);
                            }
                            //埋点我们的ID
                            String accountId = "";
                            String profiledId = "";
                            if (purchase.getAccountIdentifiers() != null) {
                                accountId = Utils.decode(purchase.getAccountIdentifiers().getObfuscatedAccountId());
                                profiledId = Utils.decode(purchase.getAccountIdentifiers().getObfuscatedProfileId());
                                SDKLog.i("==accountId：==" + (accountId != null ? accountId : ""));
                                SDKLog.i("==profiledId：==" + (profiledId != null ? profiledId : ""));
                            }

                            ReportJsonManager.Builder()
                                    .withString("googleOrderId", purchase.getOrderId())
                                    .withString("accountId", accountId)
                                    .withString("profiledId",profiledId)
                                    .withString("what", String.valueOf(requestCode))
                                    .withString("purchaseCache", inventory != null ? inventory.getOneOfPurchase(purchase.getSku()) : "")//前面缓存好的
                                    .withString("purchaseCache2", inventoryNew != null ? inventoryNew.getOneOfPurchase(purchase.getPurchaseToken()) : "")//前面缓存好的
                                    .withString("purchaseData", purchase.getOriginalJson())
                                    .withString("purchaseToken", purchase.getPurchaseToken())
                                    .withString("dataSignature", purchase.getSignature())
                                    .withString("purchaseState", String.valueOf(purchase.getPurchaseState()))
                                    .postJsonString("216");
                            SDKLog.i("=========" + purchase.getOriginalJson());
                        }
                        // dealWithSP2 runs after the loop so each startOrder call above can still
                        // read the SP2 record for its token.
                        if (requestCode == 1113) {
                            dealWithSP2(purchaseList, requestCode);
                        } //补单结束
                    } else {
                        ReportJsonManager.Builder().withString("what", String.valueOf(requestCode))
                                .withString("msg", "purchaseList is null or empty")
                                .withString("err_code", String.valueOf(billingResult.getResponseCode()))
                                .withString("err_msg", billingResult.getDebugMessage())
                                .postJsonString("216");
                        if (requestCode == 1113) {
                            // An empty list here means no unconsumed purchases, so dealWithSP2
                            // clears SP2 entirely.
                            dealWithSP2(new ArrayList<Purchase>(), requestCode);
                        }
                    }
                } else {
                    ReportJsonManager.Builder().withString("what", String.valueOf(requestCode))
                            .withString("err_code", String.valueOf(billingResult.getResponseCode()))
                            .withString("err_msg", billingResult.getDebugMessage())
                            .postJsonString("217");
                }
            } else {
                ReportJsonManager.Builder().withString("what", String.valueOf(requestCode))
                        .withString("msg", "purchasesResult is null")
                        .postJsonString("217");
            }
        } catch (Exception e) {
            ReportJsonManager.Builder()
                    .withString("what", String.valueOf(requestCode))
                    .withString("exceptionMsg", "onQueryPurchasesFinished exception:" + e.getMessage())
                    .postJsonString("231");
            e.printStackTrace();
        }
    }

    /**
     * 消耗订单回调
     *
     * @param token        token
     * @param result       result
     * @param platformOrderId
     */
    @Override
    public void onConsumeFinished(final String token, BillingResult result, String platformOrderId, String googleOrderId ,String action) {
        // Called once BillingManager finishes consuming a token. On success the token stays in
        // mPurchaseTokenMap, so startOrder will not send it again in this session. On failure or
        // exception it is removed, so the next purchase query can send the order and consume
        // again.
        SDKLog.i("==token:===" + token);
        try {
            SDKLog.i("----onConsumeFinished----");
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                SDKLog.i("----consume success----");
                ReportJsonManager.Builder()
                        .withString("platformOrderId",platformOrderId)
                        .withString("googleOrderId",googleOrderId)
                        .withString("purchaseToken",token)
                        .postJsonString("222");
            } else {
                //消耗失败
                SDKLog.i("----consume failed----code:" + result.getResponseCode() + ",msg:" + result.getDebugMessage());

                // Removing the token is what allows the retry; without it every later query would
                // skip this unconsumed purchase.
                if (mPurchaseTokenMap != null && mPurchaseTokenMap.containsKey(token)) {
                    SDKLog.i("===> 删除重复下单token： " + token);
                    mPurchaseTokenMap.remove(token);
                }
                ReportJsonManager.Builder()
                        .withString("platformOrderId",platformOrderId)
                        .withString("googleOrderId",googleOrderId)
                        .withString("err_code", String.valueOf(result.getResponseCode()))
                        .withString("err_msg", result.getDebugMessage())
                        .withString("purchaseToken", token)
                        .postJsonString("223");
            }
        } catch (Exception e) {
            if (mPurchaseTokenMap != null && mPurchaseTokenMap.containsKey(token)) {
                SDKLog.i("===> 删除重复下单token： " + token);
                mPurchaseTokenMap.remove(token);
            }
            ReportJsonManager.Builder()
                    .withString("platformOrderId",platformOrderId)
                    .withString("googleOrderId",googleOrderId)
                    .withString("purchaseToken", token)
                    .withString("exceptionMsg", "onConsumeFinished exception:" + e.getMessage())
                    .postJsonString("223");
            e.printStackTrace();
        }
    }

    /**
     * Maps the caller's product id to a Google SKU, queries its details and, with an OK non-empty
     * answer, saves an SP1 record and launches the billing flow; every failure goes to the current
     * subscriber and is reported. userId falls back to the login uid when the request has none,
     * and profiledId takes req.cpOrderId for reports.
     */
    private void googlePayStart(final PayReq req) {
        String userId = (req != null && !TextUtils.isEmpty(req.userId)) ? req.userId :
                AloneLoginStatus.get().getUid();
        String profiledId = (req != null && !TextUtils.isEmpty(req.cpOrderId)) ? req.cpOrderId : "";
        // A null request and a missing billing map are reported with different report codes (229
        // and 228) but the same exception type.
        if (req == null || billingMap == null) {
            if (req == null) {
                if (mPaySubscriber != null) {
                    mPaySubscriber.onError(new PayNoBillingPointError("payReq is null"));
                }
                ReportJsonManager.Builder()
                        .withString("msg", "payReq is null")
                        .postJsonString("229");

            } else {
                if (mPaySubscriber != null) {
                    mPaySubscriber.onError(new PayNoBillingPointError("billingMap is null"));
                }
                ReportJsonManager.Builder()
                        .withString("msg", "billingMap is null")
                        .withString("accountId", userId)
                        .withString("profiledId",profiledId)
                        .withString("prodId", req.prodId)
                        .postJsonString("228");
            }
            return;
        }
        // Example: with billingMap {"p1":"sku_a"} and prodId "p1" the result is "sku_a"; an
        // unknown prodId gives null, which TextUtils.isEmpty treats as empty and reports as a
        // missing billing point.
        final String googleProdId = billingMap.get(req.prodId);
        if (TextUtils.isEmpty(googleProdId)) {
            //上报google计费点不存在
            if (mPaySubscriber != null) {
                mPaySubscriber.onError(new PayNoBillingPointError("google billing point does not exist"));
            }
            ReportJsonManager.Builder()
                    .withString("msg", "google billing point does not exist")
                    .withString("accountId", userId)
                    .withString("profiledId",profiledId)
                    .withString("prodId", req.prodId)
                    .postJsonString("228");
            return;
        }
        if (billingManager == null) {
            mPaySubscriber.onError(new PayError("Pay exception: Please try again later"));
            ReportJsonManager.Builder()
                    .withString("accountId", userId)
                    .withString("profiledId",profiledId)
                    .withString("googleProdId", googleProdId)
                    .withString("msg", "支付：billingManager is null")
                    .postJsonString("227");
            return;
        }
        ReportJsonManager.Builder()
                .withString("accountId", userId)
                .withString("profiledId",profiledId)
                .withString("googleProdId", googleProdId)
                .postJsonString("209");

        // Splits on commas, so "sku_a,sku_b" queries both SKUs, while only the first entry of the
        // answer is bought.
        List<String> skuList = Arrays.asList(googleProdId != null ? googleProdId.split(",") : "".split(","));
        // The anonymous listener can only capture effectively final locals, so the reported ids
        // are copied into these.
        final String finalProfiledId = profiledId;
        final String finalUserId = userId;
        billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP,
                skuList, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                        int code = result.getResponseCode();
                        if (code == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                                // Reloads SP1 before adding, so the save below writes what was on
                                // disk plus the new record.
                                refreshInventory();
                                SkuDetails skuDetails = skuDetailsList.get(0);
                                SDKLog.i("Adding sku: " + skuDetails.toString());
                                // Prices come from the SkuDetails answer, and gameId, prodPrice
                                // and prodName from req.extras when present; startOrder later
                                // reads these fields back into the server order.
                                CachePurchase cachePurchase = new CachePurchase();
                                cachePurchase.setUserId(req.userId);
                                cachePurchase.setSku(googleProdId);
                                cachePurchase.setOrderTrackId(CMacAddr2.get().getOrderTrackId());
                                cachePurchase.setUserId(AloneLoginStatus.get().getUid());
                                cachePurchase.setDeveloperPayload(req.cpOrderId);
                                cachePurchase.setProdId(req.prodId);
                                cachePurchase.setProdCount(req.prodCount);
                                cachePurchase.setPriceAmountMicros(String.valueOf(skuDetails.getPriceAmountMicros()));
                                cachePurchase.setSkuPrice(skuDetails.getPrice());
                                cachePurchase.setSkuPriceCode(skuDetails.getPriceCurrencyCode());
                                if (req.extras != null) {
                                    cachePurchase.setGameId(req.extras.get("gameId"));
                                    cachePurchase.setProPrice(req.extras.get("prodPrice"));
                                    cachePurchase.setProdName(req.extras.get("prodName"));
                                }
                                // The record is saved before initiatePurchaseFlow, so it is
                                // already on disk when onPurchasesUpdated looks it up by SKU. The
                                // 1111 only ends up in report 241.
                                inventory.addPurchase(cachePurchase.getSku(), cachePurchase);
                                savePurchaseCache("", new Gson().toJson(inventory.getmPurchaseMap()), 1111);
                                billingManager.initiatePurchaseFlow(skuDetails, req);
                                ReportJsonManager.Builder()
                                        .withString("accountId", finalUserId)
                                        .withString("profiledId",finalProfiledId)
                                        .withString("googleProdId", googleProdId)
                                        .withString("purchaseCache", inventory != null ? inventory.getOneOfPurchase(googleProdId) : "")
                                        .withString("skuDetails", skuDetails.getOriginalJson())
                                        .postJsonString("210");
                            } else {
                                // An OK code with no details is reported with the same exception
                                // type and report code as a failed query.
                                if (mPaySubscriber != null) {
                                    mPaySubscriber.onError(new PayQuerySkuFailedError("errorCode:" + code + ",msg:" +
                                            result.getDebugMessage()));
                                }
                                ReportJsonManager.Builder().withString("accountId", finalUserId)
                                        .withString("profiledId",finalProfiledId)
                                        .withString("googleProdId", googleProdId)
                                        .withString("err_code", String.valueOf(code))
                                        .withString("err_msg", result.getDebugMessage()
                                                + ",skuDetailsList is null or isEmpty")
                                        .postJsonString("211");
                            }
                        } else {
                            SDKLog.i("Unsuccessful query for type: . Error code: "
                                    + code + ",msg:" + result.getDebugMessage());
                            if (mPaySubscriber != null) {
                                mPaySubscriber.onError(new PayQuerySkuFailedError("errorCode:" + code + ",msg:" +
                                        result.getDebugMessage()));
                            }
                            ReportJsonManager.Builder().withString("accountId", finalUserId)
                                    .withString("profiledId",finalProfiledId)
                                    .withString("googleProdId", googleProdId)
                                    .withString("err_code", String.valueOf(code))
                                    .withString("err_msg", "unsuccessful query: "
                                            + ",msg:" + result.getDebugMessage())
                                    .postJsonString("211");
                        }
                    }
                });

    }

    /**
     * 三方支付
     *
     * @param req
     * @return
     */
    public Observable<PayResult> thirdSDKPay(final PayReq req) {
        // Nothing runs until the Observable is subscribed. Each subscription stores its subscriber
        // in the static field and starts googlePayStart, first fetching the billing map (getType
        // 0) when none has been loaded. Results arrive later through onNext/onError on that
        // subscriber from the billing callbacks.
        return Observable.create(new Observable.OnSubscribe<PayResult>() {
            @Override
            public void call(Subscriber<? super PayResult> subscriber) {
                SDKLog.i("thirdSDKPay start");
                mPaySubscriber = subscriber;
                if (billingMap != null) {
                    googlePayStart(req);
                } else {
                    getGoogleSkus(new Callback<String>() {
                        @Override
                        public void call(int what, Response<String> msg) {
                            // The callback passes 0 only after billingMap was set to a non-null
                            // map; any other value carries the failure code and raw data.
                            if (what == 0) {
                                //获取billingpoint成功
                                googlePayStart(req);
                            } else {
                                if (mPaySubscriber != null) {
                                    mPaySubscriber.onError(
                                            new PayNoBillingPointError
                                                    ("获取商品列表失败:code:"
                                                            + msg.code + ",msg:" + msg.data));
                                }
                            }
                        }
                    }, "支付:thirdSDKPay");
                }
            }
        });
    }

    /**
     * Turns posted messages into subscriber errors: what is a request code and obj must be a
     * BillingResult or null, since it is cast directly.
     */
    public static class PayCallbackHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            callPaySubscriberMethod(msg.what, (BillingResult) msg.obj);
        }
    }

    /**
     * A null result becomes the text "Billing Service Disconnected". Code 1111 gives a SKU-query
     * service error and 1112 a purchase-flow service error for the pay subscriber, 1117 gives
     * command code 38 to the command callback, and any other code does nothing.
     */
    private static void callPaySubscriberMethod(int what, BillingResult result) {
        String msg = result != null ? "errorCode:" + result.getResponseCode() + ",msg:" + result.getDebugMessage()
                : "Billing Service Disconnected";
        if (mPaySubscriber != null) {
            if (what == 1111) {
                mPaySubscriber.onError(new PayQuerySkuGoogleServiceError(msg));
                SDKLog.i("==QUERYSKUDETAILS===");
            } else if (what == 1112) {
                mPaySubscriber.onError(new PayPurchaseGoogleServiceError(msg));
                SDKLog.i("==PURCHASEFLOW===");
            }
        }

        if (commandCallback != null) {
            if (what == 1117) {
                commandCallback.call(1, Response.fromData(38, msg, ""));
            }
        }
    }

    /**
     * 按google返回的未消耗订单清理SP2缓存
     */
    private void dealWithSP2(List<Purchase> purchaseList, int requestCode) {
        // Reloads SP2 from disk first, so the pruning works on saved data rather than on in-memory
        // entries.
        inventoryNew = InventoryNew.getInventory();
        inventoryNew.setmPurchaseMap(jsonToPurchaseMap(PAY_AFTER_SP));
        // Keeps only SP2 entries whose token Google still returns as unconsumed. Example: SP2 {t1,
        // t2} and tokens [t2, t3] give {t2}; sizes 1 and 2 differ, so {t2} is saved. The kept
        // map's keys are a subset of SP2's, so equal sizes mean nothing was dropped and no save
        // happens.
        if (purchaseList != null && purchaseList.size() > 0) {
            Map<String, CachePurchase> mPurchaseMaps = inventoryNew.getmPurchaseMap();
            List<String> serverPurchaseToken = new ArrayList<>();
            Map<String, CachePurchase> filterPurchaseMaps = new HashMap<>(); //用于过滤SP
            for (Purchase purchase : purchaseList) {
                serverPurchaseToken.add(purchase.getPurchaseToken());
                // Entries with a null value are not copied, so a null-valued key also makes the
                // sizes differ and causes a rewrite.
                if (mPurchaseMaps.containsKey(purchase.getPurchaseToken())) {
                    if (mPurchaseMaps.get(purchase.getPurchaseToken()) != null) {
                        filterPurchaseMaps.put(purchase.getPurchaseToken(), mPurchaseMaps.get(purchase.getPurchaseToken()));
                    }
                }
            }
            //有垃圾数据就过滤以下SP2
            if (filterPurchaseMaps.size() != mPurchaseMaps.size()) {
                if (filterPurchaseMaps.size() == 0) {
                    inventoryNew.removeAllPurchase();
                } else {
                    inventoryNew.setmPurchaseMap(filterPurchaseMaps);
                }
                savePurchaseCache(PAY_AFTER_SP, new Gson().toJson(inventoryNew.getmPurchaseMap()), requestCode);
            }
        } else if (purchaseList != null && purchaseList.size() == 0) {
            // Clears and saves an empty string only when SP2 held something, so an already empty
            // cache is not rewritten.
            if (inventoryNew.getmPurchaseMap().size() > 0) {
                inventoryNew.removeAllPurchase();
                savePurchaseCache(PAY_AFTER_SP, "", requestCode);
            }
        }
    }

    /**
     * The suffix that selects the SP2 preferences file; the empty suffix selects SP1.
     */
    private static final String PAY_AFTER_SP = "pay_after_sp";

    /**
     * 保存了购买订单的缓存数据
     *
     * @param googlePlayPurchaseMap
     */
    private static void savePurchaseCache(String spName, String googlePlayPurchaseMap, int requestCode) {
        SDKLog.i("==savePurchaseCache:===name = " + spName + " googleplay_purchase = " + googlePlayPurchaseMap);
        // Each cache is its own preferences file named after the package plus spName. Both store
        // JSON under the key "googleplay_purchase" after AlriTraUtil.encode, and getPurchaseCache
        // reverses that with AlriTraUtil.decode.
        SharedPreferences sp = Configs.ctx().getSharedPreferences(Configs.ctx().getPackageName() + spName,
                Context.MODE_PRIVATE);
        sp.edit().putString("googleplay_purchase", AlriTraUtil.encode(googlePlayPurchaseMap)).apply();
        if (spName.equals("")) {
            ReportJsonManager.Builder().withString("purchaseCache", googlePlayPurchaseMap)
                    .withString("what", String.valueOf(requestCode))
                    .postJsonString("241");
        } else if (spName.equals(PAY_AFTER_SP)) {
            ReportJsonManager.Builder().withString("purchaseCache", googlePlayPurchaseMap)
                    .withString("what", String.valueOf(requestCode))
                    .postJsonString("242");
        }
    }

    /**
     * 获取PurchaseCache
     */
    private static String getPurchaseCache(String spName) {
        SharedPreferences sp = Configs.ctx().getSharedPreferences(Configs.ctx().getPackageName() + spName,
                Context.MODE_PRIVATE);
        String purchaseCache = sp.getString("googleplay_purchase", "");
        SDKLog.i("====getPurchaseCache:===" + AlriTraUtil.decode(purchaseCache));
        return AlriTraUtil.decode(purchaseCache);
    }

    /**
     * 缓存Json转换为map
     *
     * @param spName
     */
    private static Map<String, CachePurchase> jsonToPurchaseMap(String spName) {
        // Empty cache text yields a new empty HashMap; otherwise Gson builds the map from the
        // JSON, for example {"sku_a":{...}} for SP1 or {"token1":{...}} for SP2.
        Map<String, CachePurchase> map;
        String purchaseCache = getPurchaseCache(spName);
        if (!TextUtils.isEmpty(purchaseCache)) {
            Type type = new TypeToken<Map<String, CachePurchase>>() {
            }.getType();
            map = new Gson().fromJson(purchaseCache, type);
        } else {
            map = new HashMap<>();
        }
        return map;
    }

    /**
     * Product id to Google SKU id, from the server. Null until the first fetch that assigns it; a
     * fetch with code "0" replaces it even when the parse yields null, which resets it to null.
     */
    private Map<String, String> billingMap;

    /**
     * 获取商品列表
     */
    private void getGoogleSkus(final Callback<String> callback, final String process) {
        ReportJsonManager.Builder().withString("process", process)
                .postJsonString("203");
        int getType = 0;
        if (callback == null) {
            getType = 3;
        }
        GooglePayReqManager.get().getGoogleBillings(getType).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                SDKLog.e("====e:====" + e.getMessage());
                if (callback != null) {
                    Response<String> response = Response.fromThrowable(1, e);
                    callback.call(1, response);
                }
                ReportJsonManager.Builder().withString("msg", "获取商品列表接口调用失败:" + e.getMessage())
                        .withString("process", process)
                        .postJsonString("230");
            }

            @Override
            public void onNext(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    JSONObject result = jsonObject.optJSONObject("result");
                    // A response without a "result" object makes result null, so this call throws
                    // and the catch below answers with 1 and the raw JSON.
                    if ("0".equals(result.optString("code"))) {
                        // optString returns the billing_point value as text, which Gson then
                        // parses as a string-to-string map, for example {"p1":"sku_a"}.
                        String mapJson = result.optString("billing_point");
                        Type type = new TypeToken<Map<String, String>>() {
                        }.getType();
                        billingMap = new Gson().fromJson(mapJson, type);
                        if (billingMap != null) {
                            if (callback != null) {
                                callback.call(0, Response.fromData(0, mapJson));
                            }
                            ReportJsonManager.Builder().withString("process", process)
                                    .postJsonString("204");
                        } else {
                            if (callback != null) {
                                Response<String> response = Response.fromData(1, jsonStr);
                                callback.call(1, response);
                            }
                            ReportJsonManager.Builder().withString("msg", "billingMap is null:" + jsonStr)
                                    .withString("process", process)
                                    .postJsonString("205");
                        }
                    } else {
                        if (callback != null) {
                            Response<String> response = Response.fromData(1, jsonStr);
                            callback.call(1, response);
                        }
                        ReportJsonManager.Builder().withString("msg", jsonObject.toString())
                                .withString("process", process)
                                .postJsonString("205");
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        Response<String> response = Response.fromData(1, jsonStr);
                        callback.call(1, response);
                    }
                    ReportJsonManager.Builder().withString("msg", jsonStr)
                            .withString("process", process)
                            .withString("exceptionMsg", "querygoogleBillings error :" + e.getMessage())
                            .postJsonString("231");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 处理外部命令
     *
     * @param cmd
     * @param callback
     */
    public void command(String cmd, final Callback<String> callback) {
        // Parses the action and stores the callback before dispatching. Invalid JSON is caught
        // before the assignment, so neither the stored callback nor the given one is called. The
        // SKU details action needs billingManager and fetches the map first when it is missing or
        // empty; the purchase query action only starts queryPurchase(1113) and gives no direct
        // reply.
        try {
            String action = new JSONObject(cmd).optString("action");
            commandCallback = callback;
            if (action.equals(ACTION_GET_SKU_DETAILS_LIST)) {
                if (billingManager == null) {
                    ReportJsonManager.Builder()
                            .withString("msg", "获取google商品详情方法：billingManager is null")
                            .postJsonString("227");
                    if (callback != null) {
                        callback.call(1, Response.fromData(35,
                                "billingManager is null", ""));
                    }
                    return;
                } else {
                    // An empty map also triggers a refetch, because getGoogleSkuDetails would
                    // otherwise query with no SKUs.
                    if (billingMap == null || billingMap.isEmpty()) {
                        getGoogleSkus(new Callback<String>() {
                            @Override
                            public void call(int what, Response<String> response) {
                                if (what == 0) {
                                    getGoogleSkuDetails();
                                } else {
                                    if (callback != null) {
                                        callback.call(1,
                                                Response.fromData(35,
                                                        "", ""));
                                    }
                                }
                            }
                        }, "获取google商品列表:command");
                    } else {
                        getGoogleSkuDetails();
                    }
                }
            } else if (action.equals(ACTION_GOOGLEPLAY_QUERY_PURCHASE)) {
                // 1113 is the only code for which onQueryPurchasesFinished prunes SP2.
                queryPurchase(1113);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both are rebuilt from scratch on every successful details query.
     */
    private Map<String, SkuDetails> skuDetailsMap;
    private List<OurSkuDetails> ourSkuDetailsList;

    /**
     * 查询补单
     */
    private void queryPurchase(int what) {
        // Without a billingManager this is a no-op, so no query result and no redelivery follow.
        // Results arrive in onQueryPurchasesFinished with what as requestCode.
        SDKLog.i("==queryPurchase===");
        if (billingManager != null) {
            billingManager.queryPurchases(what);
        }
    }

    /**
     * 获取商品详情
     */
    private void getGoogleSkuDetails() {
        // Callers ensure billingMap and billingManager are non-null first. Values are copied as
        // they are, so two product ids mapped to one SKU put that SKU in the list twice.
        List<String> googleIds = new ArrayList<>(billingMap.values());
        ReportJsonManager.Builder()
                .postJsonString("235");
        billingManager.queryAllSkuDetailsAsync(
                BillingClient.SkuType.INAPP,
                googleIds, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                        int code = result.getResponseCode();
                        if (code == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                                skuDetailsMap = new HashMap<>();
                                ourSkuDetailsList = new ArrayList<>();
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    if (!TextUtils.isEmpty(skuDetails.getSku())) {

                                        skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                    }
                                }

                                // Iterates the product ids, not the returned details. Example:
                                // billingMap {"p1":"sku_a","p2":"sku_a","p3":"sku_c"} with details
                                // only for sku_a gives two entries, for p1 and p2, and p3 is left
                                // out.
                                for (Map.Entry<String, String> entry : billingMap.entrySet()) {
                                    SkuDetails skuDetails = skuDetailsMap.get(entry.getValue());
                                    if (skuDetails != null) {
                                        OurSkuDetails ours = new OurSkuDetails().getSkuDetails(skuDetails, entry.getKey());
                                        ourSkuDetailsList.add(ours);
                                    }
                                }
                                // The reply goes to the callback of the most recent command()
                                // call.
                                if (commandCallback != null) {
                                    commandCallback.call(0, Response.fromData(0,
                                            "success", new Gson().toJson(ourSkuDetailsList)));
                                }
                                ReportJsonManager.Builder()
                                        .postJsonString("236");
                            } else {
                                if (commandCallback != null) {
                                    commandCallback.call(1, Response.fromData(35,
                                            "code: " + code + ",msg:" +
                                                    result.getDebugMessage() + ",skuDetailsList is null or isEmpty", ""));
                                }
                                ReportJsonManager.Builder()
                                        .withString("err_code", String.valueOf(code))
                                        .withString("err_msg", result.getDebugMessage())
                                        .withString("msg", "skuDetailsList is null or isEmpty")
                                        .postJsonString("237");
                            }
                        } else {
                            //上报google查询失败（code）
                            SDKLog.i("Unsuccessful query for type: . Error code: "
                                    + code + ",msg:" + result.getDebugMessage());
                            if (commandCallback != null) {
                                commandCallback.call(1,
                                        Response.fromData(35,
                                                "unsuccessful query:code: "
                                                        + code + ",msg:" + result.getDebugMessage(), ""));
                            }
                            ReportJsonManager.Builder()
                                    .withString("err_code", String.valueOf(code))
                                    .withString("err_msg", result.getDebugMessage())
                                    .postJsonString("237");
                        }
                    }
                });
    }


    /**
     * Teardown is left to BillingManager.destroy when init has created one.
     */
    public void onActivityDestroy() {
        if (billingManager != null) {
            billingManager.destroy();
        }
    }

    /**
     * Used as a set of purchase tokens (values are always ""). startOrder adds a token before
     * ordering, an order error or failed consume removes it, and a successful consume leaves it,
     * so each token is ordered at most once at a time and not again after success until init
     * replaces the map.
     */
    private HashMap<String, String> mPurchaseTokenMap;

    /**
     * 向服务端下单核实，之后消耗
     */
    private void startOrder(final Purchase purchase, final int requestCode) {
        // A token already in the set returns at once; this blocks the second startOrder that the
        // 1112 query triggers after a purchase.
        if (mPurchaseTokenMap != null && mPurchaseTokenMap.containsKey(purchase.getPurchaseToken())) {
            SDKLog.i("===> 重复下单返回： " + purchase.getPurchaseToken());
            return;
        }
        if (mPurchaseTokenMap == null) {
            mPurchaseTokenMap = new HashMap<>();
        }
        mPurchaseTokenMap.put(purchase.getPurchaseToken(), "");
        // Reloads both caches so records saved by googlePayStart and onPurchasesUpdated are
        // visible.
        refreshInventory();
        String skuPrice = "";
        String skuPriceCode = "";
        String priceAmountMicros = "";
        final HashMap<String, String> orderMap = new HashMap<>();
        //用户填充的已填过的缓存值
        final String SP2 = "sp2", SP1 = "sp1", CURRENT = "current";
        // Order fields come from the first source that has a record: SP2 by purchase token, then
        // SP1 by SKU, then the current login uid and configured game id. userIdPath records which
        // one ("sp2", "sp1" or "current") so reports show where the user came from.
        if (inventoryNew != null && inventoryNew.getPurchase(purchase.getPurchaseToken()) != null) {
            //优先取SP2缓存
            CachePurchase cachePurchase = inventoryNew.getPurchase(purchase.getPurchaseToken());
            skuPrice = cachePurchase.getSkuPrice();
            skuPriceCode = cachePurchase.getSkuPriceCode();
            priceAmountMicros = cachePurchase.getPriceAmountMicros();
            orderMap.put("userId", cachePurchase.getUserId());
            orderMap.put("prodId", cachePurchase.getProdId());
            orderMap.put("prodCount", cachePurchase.getProdCount());
            orderMap.put("prodOrderId", cachePurchase.getDeveloperPayload());
            orderMap.put("prodName", cachePurchase.getProdName());
            orderMap.put("prodPrice", cachePurchase.getProPrice());
            orderMap.put("gameId", cachePurchase.getGameId());
            orderMap.put("skuPrice", skuPrice);
            orderMap.put("skuPriceCode", skuPriceCode);
            orderMap.put("priceAmountMicros", priceAmountMicros);
            orderMap.put("sdk_order_track_id", cachePurchase.getOrderTrackId());
            orderMap.put("userIdPath", SP2);
            SDKLog.i("SP2 ===> " + inventoryNew.getmPurchaseMap().toString());
        } else if (inventory != null && inventory.getPurchase(purchase.getSku()) != null) {
            //其次取SP缓存
            CachePurchase cachePurchase = inventory.getPurchase(purchase.getSku());
            skuPrice = cachePurchase.getSkuPrice();
            skuPriceCode = cachePurchase.getSkuPriceCode();
            priceAmountMicros = cachePurchase.getPriceAmountMicros();
            orderMap.put("userId", cachePurchase.getUserId());
            orderMap.put("prodId", cachePurchase.getProdId());
            orderMap.put("prodCount", cachePurchase.getProdCount());
            orderMap.put("prodOrderId", cachePurchase.getDeveloperPayload());
            orderMap.put("prodName", cachePurchase.getProdName());
            orderMap.put("prodPrice", cachePurchase.getProPrice());
            orderMap.put("gameId", cachePurchase.getGameId());
            orderMap.put("skuPrice", skuPrice);
            orderMap.put("skuPriceCode", skuPriceCode);
            orderMap.put("priceAmountMicros", priceAmountMicros);
            orderMap.put("sdk_order_track_id", cachePurchase.getOrderTrackId());
            orderMap.put("userIdPath", SP1);
            SDKLog.i("SP1 ===> " + inventory.getmPurchaseMap().toString());
        } else {
            // Without a cache record no product fields are sent and the three price values stay
            // "".
            orderMap.put("userId", AloneLoginStatus.get().getUid());
            orderMap.put("userIdPath", CURRENT);
            orderMap.put("sdk_order_track_id", CMacAddr2.get().getOrderTrackId());
            orderMap.put("gameId", Configs.string().getGameId());
            SDKLog.i("other ===> " + AloneLoginStatus.get().getUid());
        }

        String profiledId = "";
        String accountId = "";
        if (purchase.getAccountIdentifiers() != null) {
            profiledId = Utils.decode(purchase.getAccountIdentifiers().getObfuscatedProfileId());
            accountId = Utils.decode(purchase.getAccountIdentifiers().getObfuscatedAccountId());
            SDKLog.i("==accountId：==" + accountId);
            SDKLog.i("==profiledId：==" + profiledId);
        }
        orderMap.put("purchaseData",
                purchase.getOriginalJson());
        orderMap.put("dataSignature",
                purchase.getSignature());
        // Example: a purchase from onPurchasesUpdated or a 1112 query is sent as "verify"; 1113
        // and 1114 queries send "redelivery".
        final String action = (requestCode == 1112) ? "verify" : "redelivery";
        orderMap.put("action", action);
        final String finalUserPath = orderMap.get("userIdPath");
        final String finalPriceAmountMicros = priceAmountMicros;
        final String finalSkuPrice = skuPrice;
        final String finalSkuPriceCode = skuPriceCode;
        // Report 238 is posted before the request, so a request that never answers still leaves a
        // trace.
        orderReportJson("238", "", purchase.getOriginalJson(),
                purchase.getPurchaseToken(), purchase.getSignature(),
                inventory != null ? inventory.getOneOfPurchase(purchase.getSku()) : "",
                inventoryNew != null ? inventoryNew.getOneOfPurchase(purchase.getPurchaseToken()) : "",
                finalPriceAmountMicros, finalSkuPrice, finalSkuPriceCode, "",
                purchase.getOrderId(), requestCode, action, finalUserPath, accountId, profiledId);
        final String finalProfiledId = profiledId;
        final String finalAccountId = accountId;
        // On error the token is removed so a later query can retry. On any answer the purchase is
        // consumed, with or without a platform order id, and consume success or failure then
        // arrives in onConsumeFinished.
        GooglePayReqManager.get().order(orderMap)
                .subscribe(new Subscriber<Result<OrderInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SDKLog.i("====e:====" + e.getMessage());
                        orderReportJson("240", "order:" + e.getMessage(),
                                purchase.getOriginalJson(), purchase.getPurchaseToken(), purchase.getSignature(),
                                inventory != null ? inventory.getOneOfPurchase(purchase.getSku()) : "",
                                inventoryNew != null ? inventoryNew.getOneOfPurchase(purchase.getPurchaseToken()) : "",
                                finalPriceAmountMicros, finalSkuPrice, finalSkuPriceCode,
                                "", purchase.getOrderId(), requestCode, action, finalUserPath, finalAccountId, finalProfiledId);
                        if (mPurchaseTokenMap != null && mPurchaseTokenMap.containsKey(purchase.getPurchaseToken())) {
                            SDKLog.i("===> 删除重复下单token： " + purchase.getPurchaseToken());
                            mPurchaseTokenMap.remove(purchase.getPurchaseToken());
                        }
                    }

                    @Override
                    public void onNext(Result<OrderInfo> result) {
                        try {
                            // A non-empty platformOrderId is passed to consumeAsync and report
                            // 239. Without one the purchase is still consumed, with "", and the
                            // whole result is posted as report 240.
                            if (result.getData() != null && !TextUtils.isEmpty(result.getData().platformOrderId)) {
                                String platformOrderId = result.getData().platformOrderId;
                                SDKLog.i("===platformOrderId:===" + platformOrderId);
                                billingManager.consumeAsync(purchase.getPurchaseToken(), platformOrderId,purchase.getOrderId(),action);
                                orderReportJson("239", "", purchase.getOriginalJson(),
                                        purchase.getPurchaseToken(), purchase.getSignature(),
                                        inventory != null ? inventory.getOneOfPurchase(purchase.getSku()) : "",
                                        inventoryNew != null ? inventoryNew.getOneOfPurchase(purchase.getPurchaseToken()) : "",
                                        finalPriceAmountMicros, finalSkuPrice, finalSkuPriceCode,
                                        platformOrderId, purchase.getOrderId(), requestCode, action, finalUserPath, finalAccountId, finalProfiledId);
                            } else {
                                billingManager.consumeAsync(purchase.getPurchaseToken(), "",purchase.getOrderId(),action);
                                orderReportJson("240", result.toString(),
                                        purchase.getOriginalJson(), purchase.getPurchaseToken(), purchase.getSignature(),
                                        inventory != null ? inventory.getOneOfPurchase(purchase.getSku()) : "",
                                        inventoryNew != null ? inventoryNew.getOneOfPurchase(purchase.getPurchaseToken()) : "",
                                        finalPriceAmountMicros, finalSkuPrice, finalSkuPriceCode,
                                        "", purchase.getOrderId(), requestCode, action, finalUserPath, finalAccountId, finalProfiledId);
                            }
                        } catch (Exception e) {
                            // An exception while handling the answer still consumes the purchase,
                            // so it does not stay unconsumed for the next query.
                            billingManager.consumeAsync(purchase.getPurchaseToken(), "",purchase.getOrderId(),action);
                            ReportJsonManager.Builder()
                                    .withString("what", String.valueOf(requestCode))
                                    .withString("action", action)
                                    .withString("googleOrderId", purchase.getOrderId())
                                    .withString("purchaseCache", inventory != null ? inventory.getOneOfPurchase(purchase.getSku()) : "")
                                    .withString("purchaseCache2", inventoryNew != null ? inventoryNew.getOneOfPurchase(purchase.getPurchaseToken()) : "")
                                    .withString("purchaseData", purchase.getOriginalJson())
                                    .withString("purchaseToken", purchase.getPurchaseToken())
                                    .withString("dataSignature", purchase.getSignature())
                                    .withString("priceAmountMicros", finalPriceAmountMicros)
                                    .withString("skuPrice", finalSkuPrice)
                                    .withString("skuPriceCode", finalSkuPriceCode)
                                    .withString("msg", result.toString())
                                    .withString("exceptionMsg", e.getMessage())
                                    .withString("userIdPath", finalUserPath)
                                    .withString("accountId", finalAccountId)
                                    .withString("profiledId",finalProfiledId)
                                    .postJsonString("240");
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * 订单生产上报
     *
     * @param reportName       上报key
     * @param msg              错误信息
     * @param purchaseData     订单核实json
     * @param purchaseToken    订单核实参数
     * @param dataSignature    订单核实参数
     * @param purchaseCache    sp存储的购买记录
     * @param purchaseCache2   sp2存储的购买记录
     * @param priceAmountMicros sku购买记录
     * @param skuPrice          sku购买记录
     * @param skuPriceCode      sku购买记录
     * @param platformOrderId   sdk返回的平台订单id
     * @param googleOrderId     google 返回的平台订单
     * @param what              请求码
     * @param action            补单还是核实
     */
    private void orderReportJson(String reportName,
                                 String msg,
                                 String purchaseData,
                                 String purchaseToken,
                                 String dataSignature,
                                 String purchaseCache,
                                 String purchaseCache2,
                                 String priceAmountMicros,
                                 String skuPrice,
                                 String skuPriceCode,
                                 String platformOrderId,
                                 String googleOrderId,
                                 int what,
                                 String action,
                                 String userPath,
                                 String accountId,
                                 String profiledId) {
        // Posts one fixed set of fields under reportName; startOrder uses 238 before the request,
        // 239 when a platform order id came back and 240 for failures.
        ReportJsonManager.Builder()
                .withString("platformOrderId", platformOrderId)
                .withString("googleOrderId", googleOrderId)
                .withString("what", String.valueOf(what))
                .withString("action", action)
                .withString("purchaseCache", purchaseCache)
                .withString("purchaseCache2", purchaseCache2)
                .withString("purchaseData", purchaseData)
                .withString("purchaseToken", purchaseToken)
                .withString("dataSignature", dataSignature)
                .withString("priceAmountMicros", priceAmountMicros)
                .withString("skuPrice", skuPrice)
                .withString("skuPriceCode", skuPriceCode)
                .withString("msg", msg)
                .withString("userIdPath", userPath)
                .withString("accountId", accountId)
                .withString("profiledId",profiledId)
                .postJsonString(reportName);
    }

}
