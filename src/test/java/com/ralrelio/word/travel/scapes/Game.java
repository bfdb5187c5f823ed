package com.ralrelio.word.travel.scapes;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alritra.alonesdk.Callback;
import com.alritra.alonesdk.Response;
import com.alritra.alonesdk.internal.login.AloneLoginStatus;
import com.alritra.server.AloneServer;
import com.facebook.FacebookActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game's side in tests: the server stand-in, the launched MainActivity, and the
 * messages that the app sends to Unity.
 */
public class Game {
    public final AloneServer server = AloneServer.start();
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    private int seen;

    public Game() {
        // The SDK's singletons outlive a test; each test starts logged out.
        AloneLoginStatus.get().setLoginInfo(null);
    }

    public MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /**
     * Launches the app and starts the SDK against the server stand-in.
     */
    public MainActivity start() {
        launch();
        activity.InitAloneSDK(server.baseUrl(), "true");
        return activity;
    }

    public static List<String> messages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Runs the main looper until the game gets its next message for method, and returns that
     * message's text.
     */
    public String await(String method) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> messages = messages();
            for (; seen < messages.size(); seen++) {
                String message = messages.get(seen);
                String prefix = ", " + method + ", ";
                if (message.contains(prefix)) {
                    seen++;
                    return message.substring(message.indexOf(prefix) + prefix.length(), message.length() - 1);
                }
            }
            if (System.currentTimeMillis() > end) {
                fail("the game got no " + method + "; it got " + messages);
            }
            sleep();
        }
    }

    /**
     * Waits until the server has received count requests at path.
     */
    public void awaitRequests(final String path, final int count) {
        until("the server got fewer than " + count + " requests at " + path, new Condition() {
            @Override
            public boolean met() {
                return server.requests(path).size() >= count;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a test waits for. */
    public interface Condition {
        boolean met();
    }

    /**
     * Runs the main looper until the condition is met; fails with what after 10 s.
     */
    public static void until(String what, Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail(what);
            }
            sleep();
        }
    }

    /** Catches one SDK answer; await runs the main looper until it has come. */
    public static class Answer<T> implements Callback<T> {
        int status;
        Response<T> response;

        @Override
        public void call(int status, Response<T> response) {
            this.status = status;
            this.response = response;
        }

        Response<T> await() {
            until("no answer", new Condition() {
                @Override
                public boolean met() {
                    return response != null;
                }
            });
            return response;
        }
    }

    /**
     * Runs the Facebook login screen that the app started and hands its result back.
     */
    public void runStartedLogin() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent intent = started.intent;
        ActivityController<FacebookActivity> login = Robolectric.buildActivity(FacebookActivity.class, intent).setup();
        shadowOf(activity).receiveResult(intent, shadowOf(login.get()).getResultCode(), shadowOf(login.get()).getResultIntent());
    }

    public void stop() {
        server.stop();
    }

    static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
