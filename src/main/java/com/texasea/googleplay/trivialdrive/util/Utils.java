package com.texasea.googleplay.trivialdrive.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The encoding of the obfuscated account and profile ids put on a purchase: Base64 of UTF-8.
 */
public class Utils {

    public static String encode(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
