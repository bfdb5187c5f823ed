/*
 * Shares one static application context across the SDK. GameStrings reads the game's settings from
 * string resources by name. Device reads package facts from the same context. Every accessor
 * depends on init having run first.
 */
package com.alritra.alonesdk.internal.config;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alritra.alonesdk.AloneConfig;
import com.alritra.alonesdk.AloneSdk;

/**
 * The SDK's settings: the application context, the configured values (pkg), the game's settings
 * from string resources (string) and the app's package facts (device).
 */
public class Configs {
    /**
     * Null until init runs; ApplicationInjector calls init from both attachBaseContext and
     * onCreate.
     */
    private static Context context;

    public static void init(Context application) {
        context = application;
    }

    public static Context ctx() {
        return context;
    }

    public static AloneConfig pkg() {
        return AloneSdk.getConfigs();
    }

    /**
     * A new helper on each call, but every helper reads the same static context.
     */
    public static GameStrings string() {
        return new GameStrings();
    }

    public static Device device() {
        return new Device();
    }

    public static class GameStrings {
        /**
         * The name is looked up as a string resource of the app's own package. A missing name
         * gives id 0, and getString then throws Resources.NotFoundException.
         */
        private String get(String name) {
            return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
        }

        public String getGameId() {
            return get("alone_game_id");
        }

        public String getSubGameName() {
            return get("alone_sub_game_name");
        }

        public String getSubChannel() {
            return get("alone_sub_channel");
        }

        public String getMainChannel() {
            return get("alone_main_channel");
        }

        public String getCloudId() {
            return get("alone_cloud_id");
        }

        public String getBuildNumber() {
            return get("alone_build_number");
        }
    }

    public static class Device {
        public String getPackageName() {
            return context.getPackageName();
        }

        public String getVersionName() {
            try {
                return context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // A package with no info yields an empty version name instead of an error.
                return "";
            }
        }
    }
}
