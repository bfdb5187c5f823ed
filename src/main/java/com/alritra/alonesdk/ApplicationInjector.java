package com.alritra.alonesdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.alritra.alonesdk.internal.config.Configs;
import com.alritra.gamesdk.util.LanguageUtil;

/**
 * The application's hooks: they give the SDK its context and keep its locale.
 */
public class ApplicationInjector {

    public void attachBaseContext(Context base, Application application) {
        Configs.init(application);
    }

    public void onCreate(Application application) {
        Configs.init(application);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        LanguageUtil.keepLocale(Configs.ctx());
    }
}
