/*
 * Handles Firebase push messages found in the launch intent or in later intents, and runs commands
 * that set the language or log Firebase Analytics events. init stores the Activity, checks the
 * launch intent and gets the FirebaseAnalytics instance, so it must run before command, which uses
 * both. For a push with alert and payload, parsePushMsg builds a PushMessage and a feedback JSON.
 * It then polls the login state every 10 seconds and sends one 602 feedback once a user is logged
 * in or the poll count runs out, roughly three minutes later. The shared instance comes from
 * getInstance.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.alritra.alonesdk.internal.AlriTraClientID;
import com.alritra.alonesdk.internal.login.AloneLoginStatus;
import com.alritra.alonesdk.internal.notify.TYPushManager;
import com.alritra.alonesdk.internal.notify.model.PushMessage;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.Util;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class FirebasePush {
    /**
     * Set in init. parsePushMsg fills packageName only when it is set, and command passes it to
     * Util.setLanguage.
     */
    private Activity mActivity;
    private static final String ACTION_GET_LANGUAGE = "ACTION_GET_LANGUAGE";
    private static final String ACTION_SEND_LOG = "ACTION_SEND_LOG";
    /**
     * Null until init runs; command's event logging goes through it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;


    private static FirebasePush ins;

    /**
     * Created on the first call and returned on every later call.
     */
    public static FirebasePush getInstance() {
        if (ins == null) {
            ins = new FirebasePush();
        }
        return ins;
    }

    public void init(Activity act) {

        mActivity = act;

        // The launch intent is checked for push extras here, and onNewIntent does the same for
        // later intents.
        Intent intent = act.getIntent();
        if ( intent != null ) {
            parsePushMsg(intent);
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
    }

    public void onPause(Activity act) {

    }

    public void onResume(Activity act) {

    }

    public void onNewIntent(Intent intent) {
        SDKLog.i("----onNewIntent-");
        parsePushMsg(intent);
    }

    private void parsePushMsg(final Intent intent) {

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Every extra is logged as a key and value pair before any checks.
            if (bundle.size() > 0) {
                Set<String> set = bundle.keySet();
                for (String k : set) {
                    SDKLog.i("===============>" + "k:" + k + "，v:" + bundle.get(k));
                }

                // Only extras with both alert and payload count as a push. typushid and the
                // reporting ids may be absent, in which case getString gives null.
                if (bundle.containsKey("alert") && bundle.containsKey("payload")){
                    final PushMessage msg = new PushMessage();
                    msg.alert = bundle.getString("alert");
                    msg.typushid = bundle.getString("typushid");
                    msg.payload = bundle.getString("payload");
                    // state defaults to 0 when the extra is absent.
                    msg.state = bundle.getInt("state",0);

                    if (mActivity != null) {
                        msg.packageName = Util.getPackageName(mActivity);
                    }

                    try {

                        final JSONObject tyJson = new JSONObject();
                        tyJson.put("pushType","firebasepush");
                        tyJson.put("olapId",bundle.getString("olapId"));
                        tyJson.put("docmId",bundle.getString("docmId"));
                        tyJson.put("typushid",msg.typushid);
                        tyJson.put("pushTime",bundle.getString("pushTime"));
                        // Each push polls with a count of its own, so a new push leaves a running
                        // poll's count alone.
                        final int[] index = {1};
                        // 每 10 秒检查一次登录状态，登录后或超过 18 次时上报推送反馈
                        Observable.interval(0L, 10L, TimeUnit.SECONDS)
                                .flatMap(new Func1<Long, Observable<String>>() {
                                    // Each tick reads the current uid. The first tick fires at
                                    // once because the initial delay is 0.
                                    @Override
                                    public Observable<String> call(Long aLong) {
                                        return Observable.just(AloneLoginStatus.get().getUid());
                                    }
                                }).takeUntil(new Func1<String, Boolean>() {
                            // An empty uid or "0" counts as not logged in. Polling stops when a
                            // real uid appears or index passes 18. The 602 feedback with tyJson is
                            // sent only on that stopping tick, so each push reports once.
                            @Override
                            public Boolean call(String token) {
                                if (!(TextUtils.isEmpty(token) || token.equals("0")) || !(index[0] <= 18)) {
                                    TYPushManager.get().feedbackJson(msg.typushid, "602", tyJson);
                                }
                                return !(TextUtils.isEmpty(token) || token.equals("0") ) || !(index[0] <= 18);
                            }
                        }).subscribe(new Subscriber<String>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                SDKLog.e(e.getMessage(), e);
                            }

                            @Override
                            public void onNext(String token) {
                                // The post-increment here is what advances the count that the stop
                                // check reads.
                                SDKLog.i("feedbackJson tryToFeedToken index " + index[0]++);
                            }
                        });
                    }
                    catch (Exception e) {
                        // A JSONException while filling tyJson skips the feedback polling for this
                        // push.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 处理设置语言和上报 Firebase 事件的指令，由参数中的 action 决定
     *
     * @param command 命令
     * @param params  参数 json 格式string
     */
    public void command(String command, String params) {

        // If params is not valid JSON, the JSONException is printed and the command is ignored. An
        // action that matches neither constant does nothing.
        try {
            JSONObject json = new JSONObject(params);
            String action = json.optString("action");
            // optString returns an empty string for a missing action, so equals is never called on
            // null.
            if (action.equals(ACTION_GET_LANGUAGE)) {
                // A missing localLanguage reaches setLanguage as an empty string.
                String languageStr = json.optString("localLanguage");
                Util.setLanguage(mActivity, AlriTraClientID.firebasepush, languageStr);
                SDKLog.i(" language is :" + languageStr);
            }
            // A send-log command without logData, or without an event name, logs nothing.
            JSONObject logData = json.optJSONObject("logData");
            if (action.equals(ACTION_SEND_LOG) && logData != null) {
                String eventName = null;
                // An eventName that is absent or empty stays null. The params are still written to
                // SDKLog in that case.
                if (logData.optString("eventName") != null && logData.optString("eventName").length() != 0) {
                    eventName = logData.optString("eventName");
                }
                JSONObject eventParams = new JSONObject();
                Bundle bundle = new Bundle();

                // Without an eventParams object, the event carries an empty Bundle.
                if (logData.optJSONObject("eventParams") != null) {
                    eventParams = logData.optJSONObject("eventParams");
                }

                // Each value goes through getString, so numbers become text; for example, {level:
                // 5} puts level "5" in the Bundle.
                for (Iterator<String> keysItr = eventParams.keys(); keysItr != null && keysItr.hasNext(); ) {
                    String key = keysItr.next();
                    String value = eventParams.getString(key);
                    bundle.putString(key, value);
                }

                SDKLog.i(" Log ======>>>> eventName: " + eventName + "\n params : " + bundle.toString());
                if (eventName != null) {
                    mFirebaseAnalytics.logEvent(eventName, bundle);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
