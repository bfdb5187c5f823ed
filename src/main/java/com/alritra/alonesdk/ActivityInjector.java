/*
 * Forwards the activity's lifecycle events to ThirdSDKManager; onCreate also sets up logging and
 * the login track id first.
 */
package com.alritra.alonesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.util.CMacAddr2;
import com.alritra.gamesdk.util.SDKLog;

/**
 * The activity's lifecycle hooks. onCreate starts the SDK with the configured values.
 */
public class ActivityInjector {

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Logging is switched on or off before the first SDKLog call, so that line obeys the
        // configured setting.
        SDKLog.setEnable(AloneSdk.getConfigs().isLogEnable());
        SDKLog.i("AloneSdk start, server " + AloneSdk.getConfigs().getServer());
        CMacAddr2.get().setLoginTrackId();
        // The third-party SDKs start only after the track id is set.
        ThirdSDKManager.get().onActivityCreate(activity);
    }

    /**
     * Only the result values are passed on; the activity is not.
     */
    public void onResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ThirdSDKManager.get().onActivityResult(requestCode, resultCode, data);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        ThirdSDKManager.get().onNewIntent(intent);
    }

    public void onPause(Activity activity) {
        ThirdSDKManager.get().onPause(activity);
    }

    public void onResume(Activity activity) {
        ThirdSDKManager.get().onResume(activity);
    }

    public void onDestroy(Activity activity) {
        ThirdSDKManager.get().onDestroy();
    }

    /**
     * onRestart, onStop and onBackPressed do nothing.
     */
    public void onRestart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onBackPressed(Activity activity) {
    }
}
