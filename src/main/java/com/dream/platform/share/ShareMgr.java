/*
 * Opens the system share chooser titled obj.title with a plain-text ACTION_SEND intent that
 * carries obj.subject and obj.text, started from the given activity.
 */
package com.dream.platform.share;

import android.app.Activity;
import android.content.Intent;

public class ShareMgr
{
    public static void share(Activity activity, ShareObject obj)
    {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, obj.subject);
        send.putExtra(Intent.EXTRA_TEXT, obj.text);
        activity.startActivity(Intent.createChooser(send, obj.title));
    }
}
