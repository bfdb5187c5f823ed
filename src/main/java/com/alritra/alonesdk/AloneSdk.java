/*
 * Static holders of the SDK's single config, its lifecycle hooks and its BI logger, all created
 * when the class loads. getAloneApi hands out AloneApiImpl's instance instead of one kept here.
 */
package com.alritra.alonesdk;

import com.alritra.alonesdk.internal.AloneApiImpl;

public class AloneSdk {
    private static final AloneConfig CONFIG = new AloneConfig();
    private static final ActivityInjector ACT_INJECTOR = new ActivityInjector();
    private static final ApplicationInjector APP_INJECTOR = new ApplicationInjector();
    private static final BiLogger BI_LOGGER = new BiLogger();

    public static AloneConfig getConfigs() {
        return CONFIG;
    }

    public static ActivityInjector getActInjector() {
        return ACT_INJECTOR;
    }

    public static ApplicationInjector getAppInjector() {
        return APP_INJECTOR;
    }

    public static AloneApi getAloneApi() {
        return AloneApiImpl.get();
    }

    public static BiLogger getBiLogger() {
        return BI_LOGGER;
    }
}
