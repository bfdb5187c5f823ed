/*
 * Bridges game code to the GA logging SDK: InitGA builds one SDK client into a static field shared
 * by every Adbox, and SetGAUserId and GAReport then send through it. Event parameters arrive as a
 * flat JSON object whose entries are copied into a ParamsBuilder one by one.
 */
package com.dream.adbox;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.barton.log.GASDKFactory;
import com.barton.log.builder.GAConfiguration;
import com.barton.log.builder.ParamsBuilder;
import com.barton.log.ebarton.BaseUrl;
import com.barton.log.logapi.IGASDK;

import java.util.Iterator;

import org.json.JSONObject;

public class Adbox
{
    /**
     * Static, so one InitGA call serves every Adbox instance; it stays null until InitGA runs.
     */
    public static IGASDK galogsdk;//GA日志sdk

    Activity activity;
    boolean AndriodRewardedVideoShowTimeLoadEnable = false;

    //设置GA用户id
    public void SetGAUserId( String ID )
    {
        // Before InitGA the id is silently dropped, not queued for later.
        if( galogsdk != null)
        {
            galogsdk.setUserId(ID);
        }
    }

    /**
     * Every value is read with getString, so numbers and booleans are sent as text. Bad JSON, or a
     * call before InitGA, throws inside the try; the event is dropped and the failure logged.
     */
    public void GAReport(String eventName, String eventJson) {
        ParamsBuilder builder = ParamsBuilder.newInstance();
        try {
            JSONObject jsonObject = new JSONObject(eventJson);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                Log.i("", "GA add params :" + key + ":" + value);
                builder.append(key, value);
            }
            galogsdk.track(eventName, builder);
            Log.i("", "GA track :" + eventName);
        } catch (Exception e) {
            Log.e("", "GA track failed :" + eventName, e);
        }
    }

    //初始化GA sdk。参数：projectId, clientId, galogtype（1为国际服）。
    public void InitGA( String projectId, String clientId, int galogtype )
    {
        // Only 1 selects the international endpoint; 0, 2 or any other value selects the internal
        // one.
        BaseUrl baseUrl = galogtype==1? BaseUrl.INTERNATIONAL : BaseUrl.INTERNAL;

        // projectId doubles as the game id, and a repeated call replaces the client for all
        // instances at once.
        galogsdk = GASDKFactory.createGASDK(new GAConfiguration.Builder()
                .withContext(activity)
                .withBaseUrl(baseUrl)
                .withProjectId(projectId)
                .withClientId(clientId)
                .withGameId(projectId)
                .build());
    }

    //获取像素密度
    private float getDensity()
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics covers the whole display including system bars; densityDpi is a
        // dots-per-inch value such as 440, not a scale factor such as 2.75.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics.densityDpi;
    }

    //获取sdk版本
    public String GetAdboxVersion()
    {
        return "";
    }
}
