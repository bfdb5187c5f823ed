/*
 * Stores the login cache as one JSON string in private shared preferences and rewrites the whole
 * string on each change. saveLoginData and removeLoginData read the current array, build a new
 * one, and write it with apply.
 */
package com.alritra.alonesdk.internal.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.alritra.alonesdk.internal.config.Configs;
import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.internal.data.server.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

/**
 * The local cache of the accounts logged in on this install, most recent first, as a JSON array
 * of {"userId","loginType","Token","userName"}.
 */
public class AloneLoginDataManager {
    private static final String KEY = "login_data";

    public static AloneLoginDataManager get() {
        return CREATOR.INS;
    }

    private static final class CREATOR {
        private static final AloneLoginDataManager INS = new AloneLoginDataManager();
    }

    private SharedPreferences prefs() {
        // A separate preferences file from the guest install id, which lives in "alone_sdk".
        return Configs.ctx().getSharedPreferences("alone_login_data", Context.MODE_PRIVATE);
    }

    public Observable<String> getLoginData(boolean isCache) {
        // Observable.just takes a value already computed, so the preferences are read when
        // getLoginData is called, not when it is subscribed.
        return Observable.just(getLoginDataSync(isCache));
    }

    public String getLoginDataSync(boolean isCache) {
        // An empty cache reads as "[]".
        return prefs().getString(KEY, "[]");
    }

    private JSONArray accounts() {
        try {
            return new JSONArray(getLoginDataSync(true));
        } catch (JSONException e) {
            // Unparseable stored data is treated as an empty cache, so the next save overwrites
            // it.
            return new JSONArray();
        }
    }

    /**
     * Puts the account first, in place of its earlier entry.
     */
    public void saveLoginData(LoginInfo info) {
        // For example, with a cache [A, B], saving B gives [B, A], and saving a new C gives [C, A,
        // B].
        JSONArray accounts = accounts();
        JSONArray saved = new JSONArray();
        try {
            saved.put(new JSONObject().put("userId", info.userId).put("loginType", info.loginType)
                    .put("Token", info.token).put("userName", info.userName));
        } catch (JSONException e) {
            // Turns JSONException into an unchecked exception, so saveLoginData declares no
            // checked exception.
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < accounts.length(); i++) {
            // Every earlier entry with the same userId is dropped, so each user appears once.
            if (!info.userId.equals(accounts.optJSONObject(i).optString("userId"))) {
                saved.put(accounts.optJSONObject(i));
            }
        }
        prefs().edit().putString(KEY, saved.toString()).apply();
    }

    /**
     * The cached entry of uid, or null.
     */
    public JSONObject getAccount(String uid) {
        JSONArray accounts = accounts();
        for (int i = 0; i < accounts.length(); i++) {
            // The first entry with that userId wins.
            if (accounts.optJSONObject(i).optString("userId").equals(uid)) {
                return accounts.optJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The cache changes at call time; the returned Observable only carries the outcome.
     */
    public Observable<Result<Void>> removeLoginData(String uid) {
        JSONArray accounts = accounts();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < accounts.length(); i++) {
            if (!accounts.optJSONObject(i).optString("userId").equals(uid)) {
                kept.put(accounts.optJSONObject(i));
            }
        }
        // An unchanged length means no entry matched, so nothing is written and code "1" comes
        // back.
        if (kept.length() == accounts.length()) {
            return Observable.just(new Result<Void>("1", "no cached account " + uid, null));
        }
        prefs().edit().putString(KEY, kept.toString()).apply();
        return Observable.just(new Result<Void>("0", "ok", null));
    }
}
