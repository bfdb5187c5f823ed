/*
 * Reads the file named by the "calls" system property line by line and invokes each call
 * reflectively, printing the call and any return value. A method is found by name and argument
 * count, and only int parameters are converted from text. After each call, settle lets the app's
 * looper and rx io work finish, and startedActivities plays out any activities the app started, so
 * the next line sees their results. When the file ends, the activity is taken down and the server
 * stopped, in that order.
 */
package com.ralrelio.word.travel.scapes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alritra.server.AloneServer;
import com.dream.adbox.Adbox;
import com.dream.platform.Platform;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start (see README): launches the app as Android does, against the server stand-in, then plays the game's
 * Unity scripts: each line of the file named by -Dcalls is a call of MainActivity, Platform.platform or an Adbox.
 * Not a test: surefire runs it only when asked for by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Throwable {
        // The server starts first so that "${server}" in a line can be replaced with its base URL.
        AloneServer server = AloneServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.ralrelio.word.travel.scapes", MainActivity.class.getName());
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, launch).create().start().resume().visible();
        MainActivity main = controller.get();
        Adbox adbox = new Adbox();
        // Settling once before the first line lets the startup requests finish.
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            // "${server}" is replaced before splitting, so the URL ends up inside whatever
            // argument held it.
            List<String> words = split(line.replace("${server}", server.baseUrl()));
            String name = words.remove(0);
            Object target = main;
            if (name.startsWith("Platform.")) {
                target = Platform.platform;
            } else if (name.startsWith("Adbox.")) {
                target = adbox;
            }
            // A name with no dot gives indexOf = -1 and substring(0), so "Login tyGuest" keeps
            // "Login", while "Platform.share" becomes "share".
            name = name.substring(name.indexOf('.') + 1);
            Method method = null;
            for (Method m : target.getClass().getMethods()) {
                // Matching is by name and argument count only; if two overloads have the same
                // count, the later one in getMethods order is used.
                if (m.getName().equals(name) && m.getParameterTypes().length == words.size()) method = m;
            }
            if (method == null) throw new NoSuchMethodException(name + " with " + words.size() + " arguments");
            Object[] args = words.toArray();
            for (int i = 0; i < args.length; i++) {
                // Only int parameters are converted; every other argument is passed as the String
                // from the line.
                if (method.getParameterTypes()[i] == int.class) args[i] = Integer.valueOf(words.get(i));
            }
            Object result;
            try {
                result = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                // Rethrowing the cause shows the app's own exception instead of the reflection
                // wrapper.
                throw e.getCause();
            }
            if (method.getReturnType() != void.class) System.out.println("=> " + result);
            settle();
            // Started activities are handled after settling, so that starts made in callbacks have
            // been recorded.
            startedActivities(main);
        }
        controller.pause().stop().destroy();
        settle();
        server.stop();
    }

    /** Does what Android does with the activities the app started: runs its own for their result, shows the rest. */
    private static void startedActivities(MainActivity main) throws Exception {
        ShadowActivity shadow = shadowOf(main);
        for (ShadowActivity.IntentForResult started; (started = shadow.getNextStartedActivityForResult()) != null; ) {
            shadow.getNextStartedActivity(); // the same start, in the other list
            Intent intent = started.intent;
            // startActivity records a negative request code. Such starts, implicit intents and
            // intents no activity resolves are only printed.
            if (started.requestCode < 0 || intent.getComponent() == null
                    || main.getPackageManager().resolveActivity(intent, 0) == null) {
                System.out.println("started: " + describe(intent));
                continue;
            }
            ActivityController<? extends Activity> other = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            settle();
            ShadowActivity answer = shadowOf(other.get());
            shadow.receiveResult(intent, answer.getResultCode(), answer.getResultIntent());
            other.pause().stop().destroy();
            settle();
        }
    }

    private static String describe(Intent intent) {
        StringBuilder extras = new StringBuilder();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Nested intents, such as a chooser's EXTRA_INTENT, are described recursively, and
                // arrays are printed by content.
                if (value instanceof Intent) value = "(" + describe((Intent) value) + ")";
                if (value instanceof String[]) value = Arrays.toString((String[]) value);
                extras.append(extras.length() == 0 ? "" : ", ").append(key).append('=').append(value);
            }
        }
        return "action=" + intent.getAction() + " data=" + intent.getData() + " extras={" + extras + "}"
                + (intent.getComponent() == null ? "" : " component=" + intent.getComponent().getClassName());
    }

    /**
     * Lets the app finish a call's work: its requests run on rx io threads and answer on the main looper, so this
     * runs the main looper until neither has had anything to do for 1.5 s (15 s at most). The clock is not advanced.
     */
    private static void settle() throws InterruptedException {
        long start = System.currentTimeMillis(), last = start;
        // The loop ends once 1.5 s pass with no work, or 15 s after it began, even if work
        // continues.
        while (System.currentTimeMillis() - last < 1500 && System.currentTimeMillis() - start < 15000) {
            // Any looper task or running rx io thread resets the quiet timer.
            if (!shadowOf(Looper.getMainLooper()).isIdle() || ioBusy()) {
                shadowOf(Looper.getMainLooper()).idle();
                last = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    private static boolean ioBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only RUNNABLE threads count, so io threads that are parked waiting for work leave
            // the app idle.
            if (thread.getName().startsWith("RxIoScheduler") && thread.getState() == Thread.State.RUNNABLE) return true;
        }
        return false;
    }

    /** Splits a call on whitespace; a JSON argument ({..} or [..]) or a quoted "..." stays one argument. */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            // For example, `share {"a":"b c"} "x y" 5` splits into `share`, `{"a":"b c"}`, `x y`
            // and `5`.
            char c = line.charAt(i);
            int end = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            } else if (c == '"') {
                // A quoted argument ends at the next quote and loses its quotes; backslashes are
                // not special here.
                end = line.indexOf('"', i + 1);
                words.add(line.substring(i + 1, end));
                i = end + 1;
                continue;
            } else if (c == '{' || c == '[') {
                int depth = 0;
                boolean quoted = false;
                // Depth starts at 0 and the first character raises it to 1. Inside JSON strings,
                // brackets are ignored and a backslash skips the next character. The scan stops
                // when the depth returns to 0 or the line ends.
                do {
                    char d = line.charAt(end++);
                    if (quoted) {
                        if (d == '\\') end++;
                        else if (d == '"') quoted = false;
                    } else if (d == '"') {
                        quoted = true;
                    } else if (d == '{' || d == '[') {
                        depth++;
                    } else if (d == '}' || d == ']') {
                        depth--;
                    }
                } while (depth > 0 && end < line.length());
            } else {
                while (end < line.length() && !Character.isWhitespace(line.charAt(end))) end++;
            }
            words.add(line.substring(i, end));
            i = end;
        }
        return words;
    }
}
