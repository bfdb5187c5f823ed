/*
 * Mail fields read from JSON by fromJSON. optString turns a missing key into "", so no field is
 * null, and EmailMgr passes them into its send intent.
 */
package com.dream.platform.email;

import org.json.JSONObject;

/**
 * {"to":"support@example.com","subject":"Feedback","body":"Hello"}
 */
public class EmailObject
{
    public String to;
    public String subject;
    public String body;

    public static EmailObject fromJSON(JSONObject json)
    {
        EmailObject obj = new EmailObject();
        obj.to = json.optString("to");
        obj.subject = json.optString("subject");
        obj.body = json.optString("body");
        return obj;
    }
}
