package com.alritra.gamesdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The encoding of the stored purchase caches: URL-safe Base64 of UTF-8, so "" stays "".
 */
public class AlriTraUtil {

    public static String encode(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static String decode(String value) {
        return new String(Base64.decode(value, Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
