/*
 * Application class that forwards app-level events to the SDK app injector and tells Unity's
 * "GameRuntime" object when the app moves to the foreground or background. onCreate runs a
 * DexBridge hook first and then reaches onCreateBody through the static method, and onCreateBody
 * calls super.onCreate itself.
 */
package com.ralrelio.word.travel.scapes;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.alritra.alonesdk.AloneSdk;
import com.unity3d.player.UnityPlayer;

public class MyApplication extends Application {

    /**
     * Only delegates to onCreateBody.
     */
    public static void safedk_MyApplication_onCreate_f0067e6e8c9aea7296272a33aaa0b539(MyApplication application) {
        application.onCreateBody();
    }

    /**
     * super.onCreate is called here rather than in onCreate, so it runs after the DexBridge hook.
     */
    private void onCreateBody() {
        super.onCreate();

        AloneSdk.getAppInjector().onCreate(this);

        InitGA();


        AppFrontBackHelper helper = new AppFrontBackHelper();
        // Both callbacks send an empty string as the message argument.
        helper.register(this, new AppFrontBackHelper.OnAppStatusListener() {
            @Override
            public void onFront() {
                UnityPlayer.UnitySendMessage("GameRuntime","OnApplicationFront","");

            }

            @Override
            public void onBack() {
                UnityPlayer.UnitySendMessage("GameRuntime","OnApplicationBack","");

            }
        });

    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // The SDK sees the base context before MultiDex.install runs.
        AloneSdk.getAppInjector().attachBaseContext(base, this);

        //配置mulitDex,如果没有使用可以不加
        MultiDex.install(this);

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        AloneSdk.getAppInjector().onConfigurationChanged(newConfig);
    }

    /**
     * Empty; onCreateBody calls it right after the SDK injector starts.
     */
    public void InitGA()
    {

    }

    @Override
    public void onCreate() {
        // SafeDK hook before the application body runs
        Logger.d("SafeDK|SafeDK: App> Lcom/ralrelio/word/travel/scapes/MyApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedk_MyApplication_onCreate_f0067e6e8c9aea7296272a33aaa0b539(this);
    }
}
