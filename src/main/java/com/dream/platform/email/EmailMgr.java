package com.dream.platform.email;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class EmailMgr
{
    public static void send(Activity activity, EmailObject obj)
    {
        // A mailto: data keeps the choice to mail apps; the address, subject and body go in the extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{obj.to});
        intent.putExtra(Intent.EXTRA_SUBJECT, obj.subject);
        intent.putExtra(Intent.EXTRA_TEXT, obj.body);
        activity.startActivity(intent);
    }
}
