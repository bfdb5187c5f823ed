package com.texasea.googleplay.trivialdrive.util;

import android.text.TextUtils;

import com.alritra.gamesdk.util.AlriTraUtil;

/**
 * The encoding of the obfuscated account and profile ids put on a purchase: the SDK's data encoding.
 */
public class Utils {

    public static String encode(String value) {
        return AlriTraUtil.encode(value);
    }

    public static String decode(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return AlriTraUtil.decode(value);
    }
}
