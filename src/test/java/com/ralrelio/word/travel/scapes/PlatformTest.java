/*
 * Checks the Platform methods the game calls: notification scheduling, share and mail intents,
 * device facts, language mapping and the rate link. Results are read through Robolectric shadows
 * of AlarmManager, NotificationManager, PackageManager and the activity's started intents. setUp
 * launches the game and takes the static Platform.platform instance. tearDown restores the default
 * Locale, because some tests change it with Locale.setDefault and that setting is JVM-wide.
 */
package com.ralrelio.word.travel.scapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.dream.platform.Platform;

import java.time.Duration;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private final Game game = new Game();
    /**
     * The default locale is captured when the instance is built, before any test changes it.
     */
    private final Locale locale = Locale.getDefault();
    private Platform platform;

    @Before
    public void setUp() {
        // With auto scheduling on, the shadow AlarmManager fires alarms as the looper clock
        // advances. idleFor can then deliver notifications with no manual trigger.
        ShadowAlarmManager.setAutoSchedule(true);
        game.launch();
        platform = Platform.platform;
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        game.stop();
    }

    private int alarms() {
        // Counts the alarms still pending, so the count drops as each one fires or is cancelled.
        return shadowOf((AlarmManager) game.activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) game.activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Intent started() {
        // Each call takes the next intent off the shadow's queue, so two calls return two
        // different starts.
        return shadowOf(game.activity).getNextStartedActivity();
    }

    @Test
    public void scheduledNotificationsShowAtTheirTimeAndOpenTheGame() throws Exception {
        // Of three entries, only two have text, and only two alarms are expected. The entry
        // without text is therefore never scheduled.
        platform.scheduleNotifications("{\"list\":[{\"title\":\"Daily reward\",\"text\":\"Gems\",\"delay\":60},"
                + "{\"title\":\"no text\",\"delay\":1},{\"title\":\"Come back\",\"text\":\"A new level\",\"delay\":3600}]}");
        assertEquals(2, alarms());

        // Advancing 61 s fires the 60 s alarm and leaves the 3600 s one pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, alarms());
        Notification first = notifications().getAllNotifications().get(0);
        assertEquals("Daily reward", shadowOf(first).getContentTitle());
        assertEquals("Gems", shadowOf(first).getContentText());
        // A further 3600 s brings the total to 3661 s, past the second entry's delay of 3600 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3600));
        assertEquals(0, alarms());
        assertEquals(2, notifications().size());
        assertEquals("A new level", shadowOf(notifications().getNotification(1)).getContentText());

        // Sending the first notification's content intent starts MainActivity through the
        // application, which shows that tapping it opens the game.
        first.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewScheduleReplacesTheOldAndCancelLeavesNothing() {
        platform.scheduleNotifications("{\"list\":[{\"title\":\"a\",\"text\":\"b\",\"delay\":1},{\"title\":\"c\",\"text\":\"d\",\"delay\":100}]}");
        // The looper is not advanced between the two calls, so the 1 s alarm never fires. Only "e"
        // shows, because the new schedule drops both older alarms.
        platform.scheduleNotifications("{\"list\":[{\"title\":\"e\",\"text\":\"f\",\"delay\":50}]}");
        assertEquals(1, alarms());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        assertEquals(1, notifications().size());
        assertEquals("e", shadowOf(notifications().getNotification(0)).getContentTitle());

        platform.scheduleNotifications("{\"list\":[{\"title\":\"g\",\"text\":\"h\",\"delay\":10}]}");
        // Cancelling right after scheduling removes the pending 10 s alarm, so nothing is shown
        // even after 200 s.
        platform.cancelAllNotifications();
        assertEquals(0, alarms());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(200));
        assertEquals(0, notifications().size());
    }

    @Test
    public void shareOpensTheShareSheet() {
        // The JSON fields become the chooser's title and the subject and text of the wrapped
        // ACTION_SEND intent.
        platform.share("{\"title\":\"Share with\",\"subject\":\"Word Travel\",\"text\":\"Come and play\"}");

        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Word Travel", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Come and play", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sendEmailOpensTheMailAppAddressed() {
        // The "to" value becomes a one-element EXTRA_EMAIL array on an ACTION_SENDTO intent with a
        // mailto URI.
        platform.sendEmail("{\"to\":\"support@example.com\",\"subject\":\"Feedback\",\"body\":\"Hello\"}");

        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deviceFactsAreTheDevicesValues() throws Exception {
        Settings.Secure.putString(game.activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ShadowBuild.setModel("Pixel 7");
        ShadowBuild.setVersionRelease("14");
        // With the fr-CA locale, getCountryCode must answer "CA".
        Locale.setDefault(new Locale("fr", "CA"));
        shadowOf(game.activity.getPackageManager()).installPackage(pkg("com.example.game", 0));
        // This package carries FLAG_SYSTEM, so getAppList is expected to leave it out.
        shadowOf(game.activity.getPackageManager()).installPackage(pkg("com.example.system", ApplicationInfo.FLAG_SYSTEM));

        assertEquals("a1b2c3", platform.getUDID("fallback"));
        assertEquals("Pixel 7", platform.getDeviceName());
        assertEquals("CA", platform.getCountryCode());
        assertEquals("14", platform.getOSVersion());
        JSONObject apps = new JSONObject(platform.getAppList());
        assertEquals(0, apps.getInt("code"));
        String packages = apps.getJSONArray("packages").toString();
        // Two packages remain: the installed non-system one and the app itself.
        assertEquals(2, apps.getJSONArray("packages").length());
        assertTrue(packages.contains("\"com.example.game\"") && packages.contains("\"com.ralrelio.word.travel.scapes\""));
    }

    /**
     * The flags are set on applicationInfo, the field where the system-app check reads them.
     */
    private static PackageInfo pkg(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        return info;
    }

    @Test
    public void languageIsZhsForChinaAndUnlistedRegionsZhForTaiwanHongKongMacauOthersAsTheyAre() {
        // The array holds pairs of a locale tag and its expected language: zh-CN and zh-SG give
        // "zhs"; zh-TW, zh-HK and zh-MO give "zh"; fr-CA gives "fr".
        String[] expected = {"zh-CN", "zhs", "zh-SG", "zhs", "zh", "zhs", "zh-TW", "zh", "zh-HK", "zh", "zh-MO", "zh", "fr-CA", "fr"};
        for (int i = 0; i < expected.length; i += 2) {
            Locale.setDefault(Locale.forLanguageTag(expected[i]));
            // The tag is the assertion message, so a failure names the locale that mapped wrongly.
            assertEquals(expected[i], expected[i + 1], platform.getLanguage());
        }
    }

    @Test
    public void rateAppOpensTheStoreOrTheWebPageWhenNoAppHandlesTheStore() {
        platform.rateApp("com.ralrelio.word.travel.scapes");
        // Without checkActivities, Robolectric records any started intent, so the market link
        // counts as started.
        assertEquals("market://details?id=com.ralrelio.word.travel.scapes", started().getDataString());

        String web = "https://play.google.com/store/apps/details?id=com.ralrelio.word.travel.scapes";
        // With checkActivities on, starting an intent that no activity resolves throws. Only the
        // web URL is registered, so rateApp has to fall back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(game.activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), new ResolveInfo());
        platform.rateApp("com.ralrelio.word.travel.scapes");
        assertEquals(web, started().getDataString());
    }
}
