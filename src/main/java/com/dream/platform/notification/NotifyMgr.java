package com.dream.platform.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import java.util.List;

/**
 * Each scheduled notification is an alarm that fires NotifyReceiver. The i-th notification of a schedule has the
 * id i, both as its alarm's request code and as its notification id; the size of the schedule is kept in
 * SharedPreferences so that its alarms can be cancelled after the app restarts.
 */
public class NotifyMgr
{
    private static final String PREFS = "notify";
    private static final String COUNT = "count";

    public static void scheduleNotifications(Context context, List<NotifyObject> list)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int i = 0; i < list.size(); ++i)
        {
            NotifyObject obj = list.get(i);
            Intent intent = new Intent(context, NotifyReceiver.class);
            intent.putExtra(NotifyReceiver.EXTRA_ID, i);
            intent.putExtra(NotifyReceiver.EXTRA_TITLE, obj.title);
            intent.putExtra(NotifyReceiver.EXTRA_TEXT, obj.text);
            intent.putExtra(NotifyReceiver.EXTRA_ACTIVITY, obj.activityClass.getName());
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + obj.delay * 1000,
                    alarm(context, i, intent));
        }
        prefs(context).edit().putInt(COUNT, list.size()).apply();
        Log.d("Unity", "scheduled " + list.size() + " notifications");
    }

    public static void cancelAllNotifications(Context context)
    {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int count = prefs(context).getInt(COUNT, 0);
        for (int i = 0; i < count; ++i)
        {
            // Extras play no part in matching a PendingIntent: the receiver and the request code find the alarm.
            alarmManager.cancel(alarm(context, i, new Intent(context, NotifyReceiver.class)));
        }
        prefs(context).edit().remove(COUNT).apply();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    private static PendingIntent alarm(Context context, int id, Intent intent)
    {
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
