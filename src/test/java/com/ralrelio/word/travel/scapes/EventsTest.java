/*
 * Robolectric tests of the event calls the game makes: GA reports from the activity and from an
 * Adbox, FirebaseLog, push feedback, and the language stored through thirdExtend. Results are read
 * from ShadowLog tags or from the requests the server records. setUp routes the computation
 * scheduler to a TestScheduler, so push timing moves only when advance moves the clock, and
 * tearDown resets RxJavaHooks so later tests get the normal schedulers.
 */
package com.ralrelio.word.travel.scapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.alritra.alonesdk.AloneSdk;
import com.dream.adbox.Adbox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import rx.Scheduler;
import rx.functions.Func1;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private static final String FEEDBACK = "open/v5/push/feedback";
    /**
     * GA params; the asserts expect them printed back as {level=3, win=true}.
     */
    private static final String EVENT = "{\"level\":3,\"win\":true}";
    private final Game game = new Game();
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        // Adbox.galogsdk is static, so a value left by an earlier test would otherwise remain.
        Adbox.galogsdk = null;
        // From here on every timer on the computation scheduler runs on clock and fires only when
        // advance moves it.
        RxJavaHooks.setOnComputationScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return clock;
            }
        });
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
        game.stop();
    }

    private static List<String> logs(String tag) {
        List<String> logs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logs.add(item.msg);
        }
        return logs;
    }

    /**
     * Moves the poll's clock on; the feedback requests it makes meanwhile run at once, so the server has them all
     * when this returns.
     */
    private void advance(long seconds) {
        RxJavaHooks.setOnIOScheduler(new Func1<Scheduler, Scheduler>() {
            @Override
            public Scheduler call(Scheduler scheduler) {
                return Schedulers.immediate();
            }
        });
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        // Removing the IO hook right after keeps other IO work on its normal scheduler.
        RxJavaHooks.setOnIOScheduler(null);
    }

    private void push(String typushid) {
        // All six extras are set; typushid is what feedbacks reports, so it names the push in the
        // asserts.
        game.controller.newIntent(new Intent().putExtra("alert", "A gift").putExtra("payload", "{}")
                .putExtra("typushid", typushid).putExtra("olapId", "o1").putExtra("docmId", "d1")
                .putExtra("pushTime", "1700000000"));
    }

    private List<String> feedbacks() {
        List<String> feedbacks = new ArrayList<String>();
        for (Map<String, String> request : game.server.requests(FEEDBACK)) {
            // Each request becomes "typushid:code", for example "t1:602".
            feedbacks.add(request.get("typushid") + ":" + request.get("code"));
        }
        return feedbacks;
    }

    @Test
    public void gaReportsFromTheActivityAndAnAdboxAreTrackedForTheProjectAndUser() {
        Adbox adbox = new Adbox();
        adbox.InitGA("p1", "c1", 1);
        adbox.SetGAUserId("u1");

        game.launch().GAReport("level_up", EVENT);
        adbox.GAReport("level_up", EVENT);

        String tracked = "track project=p1 user=u1 event=level_up params={level=3, win=true}";
        // subList(1, 3) skips the first GASDK line and takes exactly the two report lines, one
        // from the activity and one from the Adbox.
        assertEquals(Arrays.asList(tracked, tracked), logs("GASDK").subList(1, 3));
    }

    @Test
    public void gaReportsBeforeInitGaOrWithBadJsonAreDropped() {
        Adbox adbox = new Adbox();
        game.launch().GAReport("level_up", EVENT);
        adbox.GAReport("level_up", EVENT);
        adbox.InitGA("p1", "c1", 1);
        game.activity.GAReport("level_up", "{level");
        adbox.GAReport("level_up", "{level");

        // Exactly one GASDK line: the four reports, two before InitGA and two with broken JSON,
        // add none.
        assertEquals(1, logs("GASDK").size());
    }

    @Test
    public void firebaseLogLogsTheEventWithItsParamsAsTextAndDropsBadJson() {
        game.start().FirebaseLog("level_up", "{\"level\":3,\"mode\":\"hard\"}");
        game.activity.FirebaseLog("level_up", "{level");
        game.activity.FirebaseLog("", "{}");
        // The assert expects only the one logEvent line, so neither the broken JSON, the empty
        // name nor this ACTION_SEND_LOG call adds a FirebaseAnalytics line.
        AloneSdk.getAloneApi().thirdExtend("firebasepush", "{\"action\":\"ACTION_SEND_LOG\"}");

        assertEquals(Arrays.asList("logEvent level_up {level=3, mode=hard}"), logs("FirebaseAnalytics"));
    }

    @Test
    public void aPushIsFedBackOnceAtOnceWhenLoggedInAndOnceAfterTheLoginWhenNot() {
        game.start();
        push("t1");
        advance(30);
        assertTrue(feedbacks().isEmpty());

        game.activity.Login("tyGuest");
        game.await("onLoginSuccess");
        // Feedback comes on a later tick of the clock, not at the login itself, so time is moved
        // once more: 40 s in all, well inside t1's 170 s.
        advance(10);
        assertEquals(Arrays.asList("t1:602"), feedbacks());

        push("t2");
        // advance(0) runs only what is due now, so a push that arrives while logged in is fed back
        // without waiting.
        advance(0);
        List<String> both = Arrays.asList("t1:602", "t2:602");
        assertEquals(both, feedbacks());
        // Another 200 s, past any 170 s limit, adds nothing: each push is fed back once.
        advance(200);
        assertEquals(both, feedbacks());
    }

    @Test
    public void eachPushGivesUpAfterItsOwn170SecondsWhenNobodyLogsIn() {
        game.start();
        push("t1");
        advance(100);
        push("t2");
        advance(70);
        // Clock at 170 s: t1's 170 s are up and it is fed back with 602 though nobody logged in;
        // t2 has had only 70 s.
        assertEquals(Arrays.asList("t1:602"), feedbacks());
        // Clock at 260 s: t2 has had 160 s.
        advance(90);
        assertEquals(Arrays.asList("t1:602"), feedbacks());
        // Clock at 270 s, which is 170 s after t2 arrived at 100 s.
        advance(10);
        assertEquals(Arrays.asList("t1:602", "t2:602"), feedbacks());
    }

    @Test
    public void theLanguageFromThirdExtendIsStoredForFirebasePush() {
        game.start();

        AloneSdk.getAloneApi().thirdExtend("firebasepush", "{\"action\":\"ACTION_GET_LANGUAGE\",\"localLanguage\":\"fr\"}");

        // The null default makes the assert fail if nothing was written under firebasepush.
        assertEquals("fr", game.activity.getSharedPreferences("alone_language", Context.MODE_PRIVATE)
                .getString("firebasepush", null));
    }
}
