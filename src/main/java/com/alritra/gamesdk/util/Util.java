package com.alritra.gamesdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Util {

    /**
     * True when all permissions are granted. Otherwise the player is told the reason, the missing
     * ones are asked for, and false is returned.
     */
    public static boolean checkPermission(Context context, String[] permissions, String reason) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        Toast.makeText(context, reason, Toast.LENGTH_LONG).show();
        if (context instanceof Activity) {
            ((Activity) context).requestPermissions(missing.toArray(new String[0]), 1);
        }
        return false;
    }

    /**
     * Stores the language that a bridge, named by key, is to use.
     */
    public static void setLanguage(Activity activity, String key, String language) {
        activity.getSharedPreferences("alone_language", Context.MODE_PRIVATE).edit().putString(key, language).apply();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
