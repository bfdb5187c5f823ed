/*
 * Exposes device queries and system actions to a Unity caller: notifications, sharing, email,
 * store rating, locale, device id and the list of installed user apps. Most actions take a JSON
 * string, convert it with the matching fromJSON helper and hand the result, with the held
 * Activity, to a manager class. The constructor stores itself in a static field so other code can
 * reach the latest instance. JSON parsing failures are caught and logged rather than reported back
 * to the caller.
 */
package com.dream.platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.dream.platform.email.EmailMgr;
import com.dream.platform.email.EmailObject;
import com.dream.platform.notification.NotifyMgr;
import com.dream.platform.notification.NotifyObject;
import com.dream.platform.share.ShareMgr;
import com.dream.platform.share.ShareObject;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Platform
{
    /**
     * Holds the most recently constructed instance; each new Platform overwrites it.
     */
    public static Platform platform = null;

    private Activity activity = null;
    private UnityCallAgent agent = null;

    public Platform(Activity a, UnityCallAgent u)
    {
        platform = this;

        activity = a;
        agent = u;
    }

    public void scheduleNotifications(String message)
    {
        Log.d("Unity", message);

        // Cancelling first makes each call a full replacement, so an empty list, or one that fails
        // to parse at its first entry, leaves nothing scheduled.
        NotifyMgr.cancelAllNotifications(activity);
        List<NotifyObject> nList = new ArrayList<NotifyObject>();
        try{
            JSONObject jsonObj = new JSONObject(message);
            JSONArray jsonList = jsonObj.getJSONArray("list");
            for (int i = 0; i < jsonList.length(); ++i)
            {
                NotifyObject obj = NotifyObject.fromJSON(jsonList.getJSONObject(i));
                // Entries that fromJSON rejects as null are skipped; since nList lives outside the
                // try, items parsed before a later failure are still scheduled.
                if (obj != null)
                {
                    obj.activityClass = activity.getClass();
                    nList.add(obj);
                }
            }
            Log.e("Unity", "total "+nList.size()+" notify object");
        }  
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (nList.size() > 0)
        {
            NotifyMgr.scheduleNotifications(activity, nList);
        }
    }

    public void cancelAllNotifications()
    {
        Log.e("Unity", "cancelAllNotifications");
        NotifyMgr.cancelAllNotifications(activity);
    }

    public void share(String param)
    {
        Log.d("Unity", param);
        try
        {
            JSONObject jsonObj = new JSONObject(param);
            ShareObject obj = ShareObject.fromJSON(jsonObj);
            ShareMgr.share(activity, obj);
            Log.d("Unity", "share completed.");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void sendEmail(String param)
    {
        Log.d("Unity", param);
        try
        {
            JSONObject jsonObj = new JSONObject(param);
            EmailObject obj = EmailObject.fromJSON(jsonObj);
            EmailMgr.send(activity, obj);
            Log.d("Unity", "send email completed.");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public String getUDID(String udid)
    {
        // The argument is only a fallback for when no Activity is held; otherwise the system
        // ANDROID_ID is returned and the argument ignored.
        if (activity != null)
        {
            return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        else
        {
            return udid;
        }
    }

    public String getDeviceName()
    {
        return Build.MODEL;
    }

    public String getLanguage()
    {
        Locale loc = Locale.getDefault();
        String lang = loc.getLanguage();
        // Only Chinese is remapped: CN and any region besides TW, HK and MO give "zhs", while
        // those three keep "zh"; e.g. zh-SG yields "zhs" and en-US stays "en".
        if (lang.equals("zh"))
        {
            String country = loc.getCountry();
            if (country.equals("CN"))
            {
                lang = "zhs";
            }
            else if (country.equals("TW") || country.equals("HK") || country.equals("MO"))
            {
                lang = "zh";
            }
            else
            {
                lang = "zhs";
            }
        }

        return lang;
    }

    public String getCountryCode()
    {
        Locale loc = Locale.getDefault();
        return loc.getCountry();
    }

    public String getOSVersion()
    {
        return Build.VERSION.RELEASE;
    }

    public void rateApp(String applicationId)
    {
        try
        {
            // The market scheme opens the store app; if nothing handles it, the
            // ActivityNotFoundException passing out of the wrapper below is caught and the web
            // store page is tried instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + applicationId));
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
        }
        catch (ActivityNotFoundException anfe)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + applicationId));
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
        }
    }

    /**
     * Returns {"code":0,"packages":[...]} as text, or null if building the JSON fails.
     */
    public String getAppList()
    {
        PackageManager pm = activity.getPackageManager();
        List <PackageInfo> packinfos = pm.getInstalledPackages(0);
        JSONObject jsonObj = null;
        try
        {
            jsonObj = new JSONObject();
            jsonObj.put("code", 0);
            JSONArray jsonList = new JSONArray();
            for (PackageInfo pinfo : packinfos)
            {
                ApplicationInfo appInfo = pinfo.applicationInfo;
                // Keeps packages without FLAG_SYSTEM, so preinstalled system apps are left out
                // even when they have been updated.
                if ((appInfo.flags&ApplicationInfo.FLAG_SYSTEM) == 0)
                {
                    jsonList.put(pinfo.packageName);
                }
            }
            jsonObj.put("packages", jsonList);
        }
        catch(Exception e)
        {
            Log.d("Unity", "get app list exception.");
            return null;
        }
        return jsonObj.toString();
    }

    /**
     * Logs the call, returns quietly for a null intent, and otherwise starts the activity;
     * exceptions from startActivity pass through to the caller.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        activity.startActivity(intent);
    }
}
