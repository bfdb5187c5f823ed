// Stand-in for Firebase Analytics' com.google.firebase.analytics.FirebaseAnalytics: records each event with its
// params as one log line (tag "FirebaseAnalytics"). The served firebase-analytics 17.4.0 was not used: under
// Robolectric it drops every event unless the app merges its 42 AARs' manifests, grants network permissions (then it
// schedules uploads to Google's servers) and binds Play services' measurement service, a device service.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Map<String, String> sorted = new TreeMap<String, String>();
        for (String key : params.keySet()) {
            sorted.put(key, String.valueOf(params.get(key)));
        }
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + sorted);
    }
}
