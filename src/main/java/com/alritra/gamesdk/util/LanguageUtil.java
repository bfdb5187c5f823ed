/*
 * Keeps the app's language. setLocalLanguage stores a tag in the alone_locale preferences and
 * applies it, and keepLocale applies the stored tag again, for example after a configuration
 * change resets resources. apply sets the JVM default locale and updates the context's resource
 * configuration.
 */
package com.alritra.gamesdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.alritra.alonesdk.Callback;
import com.alritra.alonesdk.Response;

import java.util.Locale;

/**
 * The app's language: set by the game or the server, stored, and kept over configuration changes.
 */
public class LanguageUtil {
    private static final String PREFS = "alone_locale";

    public static void updateLocale(Context context, String language, Callback<String> callback) {
        setLocalLanguage(context, language);
        // The callback always gets code 0 with the language; nothing here reports a failure.
        callback.call(0, Response.fromData(0, language));
    }

    /**
     * The device's locale, e.g. "en_US".
     */
    public static String getCurrentLocale(Context context) {
        // getLocales needs API 24 or later.
        return context.getResources().getConfiguration().getLocales().get(0).toString();
    }

    public static void setLocalLanguage(Context context, String language) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("language", language).apply();
        apply(context, language);
    }

    /**
     * Applies the stored language again, if there is one.
     */
    public static void keepLocale(Context context) {
        String language = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("language", null);
        if (language != null) {
            apply(context, language);
        }
    }

    private static void apply(Context context, String language) {
        // A tag in the "en_US" form becomes "en-US", the form forLanguageTag parses.
        Locale locale = Locale.forLanguageTag(language.replace('_', '-'));
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        // The update applies to this context's Resources object.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
