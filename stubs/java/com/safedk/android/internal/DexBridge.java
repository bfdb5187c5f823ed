// Stand-in for SafeDK's com.safedk.android.internal.DexBridge (an ad-SDK monitor): the hook only logs.
package com.safedk.android.internal;

import android.content.Context;
import android.util.Log;

public class DexBridge {

    public static void appClassOnCreateBefore(Context context) {
        Log.d("SafeDK", "appClassOnCreateBefore " + context.getClass().getName());
    }
}
