package com.dream.platform.share;

import org.json.JSONObject;

/**
 * {"title":"Share with","subject":"Word Travel","text":"Come and play!"}: title heads the share sheet.
 */
public class ShareObject
{
    public String title;
    public String subject;
    public String text;

    public static ShareObject fromJSON(JSONObject json)
    {
        ShareObject obj = new ShareObject();
        obj.title = json.optString("title");
        obj.subject = json.optString("subject");
        obj.text = json.optString("text");
        return obj;
    }
}
