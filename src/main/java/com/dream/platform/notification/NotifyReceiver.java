/*
 * Receives the broadcast of a scheduled notification's alarm and posts the notification. The
 * extras carry the id, title, text and activity class name. The id serves as both the tap
 * PendingIntent's request code and the notification id, so a later alarm with the same id replaces
 * the earlier notification. From API 26 a channel is created before building, since
 * Notification.Builder needs a channel there.
 */
package com.dream.platform.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Fired by the alarm of a scheduled notification (see NotifyMgr): shows it; tapping it opens the activity it names.
 */
public class NotifyReceiver extends BroadcastReceiver
{
    static final String EXTRA_ID = "notify_id";
    static final String EXTRA_TITLE = "notify_title";
    static final String EXTRA_TEXT = "notify_text";
    static final String EXTRA_ACTIVITY = "notify_activity";

    private static final String CHANNEL = "notify";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        int id = intent.getIntExtra(EXTRA_ID, 0);
        Intent open = new Intent().setClassName(context, intent.getStringExtra(EXTRA_ACTIVITY));
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT lets a reused request code carry the new intent; FLAG_IMMUTABLE is
        // required for PendingIntents from API 31.
        PendingIntent tap = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26)
        {
            // Creating an existing channel again leaves it in place, so doing this on each alarm
            // is allowed.
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        }
        else
        {
            builder = new Notification.Builder(context);
        }
        // The manifest gives the app no icon, so the platform's default app icon stands in.
        builder.setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(intent.getStringExtra(EXTRA_TITLE))
                .setContentText(intent.getStringExtra(EXTRA_TEXT))
                .setContentIntent(tap)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
