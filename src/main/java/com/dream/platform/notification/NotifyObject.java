package com.dream.platform.notification;

import org.json.JSONObject;

/**
 * One notification of the game's schedule: {"title":"Daily reward","text":"Your gems are waiting","delay":3600},
 * shown delay seconds after it is read.
 */
public class NotifyObject
{
    public String title;
    public String text;
    public long delay;
    public Class<?> activityClass;

    /**
     * Returns null when title or text is missing or delay is missing or negative.
     */
    public static NotifyObject fromJSON(JSONObject json)
    {
        if (!json.has("title") || !json.has("text") || json.optLong("delay", -1) < 0)
        {
            return null;
        }
        NotifyObject obj = new NotifyObject();
        obj.title = json.optString("title");
        obj.text = json.optString("text");
        obj.delay = json.optLong("delay");
        return obj;
    }
}
