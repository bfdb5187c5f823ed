/*
 * Robolectric tests of InitAloneSDK and guest login: the server it stores, when SDK logging is on,
 * and how a guest login uses getToken once and loginByToken on every login, from the cache and
 * across an activity restart. Results are counted from the requests the server records per path.
 * game is not final, so one test can replace it with a restarted Game and tearDown then stops that
 * one.
 */
package com.ralrelio.word.travel.scapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alritra.alonesdk.AloneSdk;
import com.alritra.alonesdk.internal.config.Configs;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {
    private Game game = new Game();

    @After
    public void tearDown() {
        game.stop();
    }

    private String userId(String loginInfoJson) throws Exception {
        return new JSONObject(loginInfoJson).getString("userId");
    }

    @Test
    public void initAloneSdkTakesTheValuesAndStartsEachBridgeWithTheActivity() {
        game.start();

        assertEquals(game.server.baseUrl(), Configs.pkg().getServer());
        assertFalse(ShadowLog.getLogsForTag("AloneSDK").isEmpty());
        assertSame(game.activity, ThirdSDKManager.get().getActivity());
        // GooglePlay's init fetches the billing points.
        game.awaitRequests("open/v4/pay/querygoogleBillings", 1);
    }

    @Test
    public void sdkLogStaysOffForAnythingButTheExactTextTrue() {
        game.launch();
        // Clears the lines logged during launch so only what InitAloneSDK logs is counted.
        ShadowLog.clear();

        game.activity.InitAloneSDK(game.server.baseUrl(), "True");

        assertTrue(ShadowLog.getLogsForTag("AloneSDK").isEmpty());
    }

    @Test
    public void aGuestLogsInFreshThenFromTheCacheAlsoAfterARestart() throws Exception {
        game.start().Login("tyGuest");
        String userId = userId(game.await("onLoginSuccess"));

        // getLoginDataSync(true) returns a JSON array; its first entry is the cached tyGuest login
        // with a non-empty Token.
        JSONObject cached = new JSONArray(AloneSdk.getAloneApi().getLoginDataSync(true)).getJSONObject(0);
        assertEquals("tyGuest", cached.getString("loginType"));
        assertFalse(cached.getString("Token").isEmpty());

        game.activity.Login("tyGuest");
        assertEquals(userId, userId(game.await("onLoginSuccess")));

        // Destroying the activity and starting a new one keeps the login cache, so the third login
        // gives the same user.
        game.controller.pause().stop().destroy();
        game.start().Login("tyGuest");
        assertEquals(userId, userId(game.await("onLoginSuccess")));
        // Three logins in all: one getToken for the first and one loginByToken for each of the
        // three.
        assertEquals(1, game.server.requests("open/v5/user/getToken").size());
        assertEquals(3, game.server.requests("open/v5/user/loginByToken").size());
    }

    @Test
    public void aCachedTokenTheServerRefusesFailsThenFallsBackToAFreshGuestLogin() throws Exception {
        game.start().Login("tyGuest");
        game.await("onLoginSuccess");

        // Stopping this server and starting a new Game gives a new server that does not accept the
        // cached token.
        game.stop();
        game.controller.pause().stop().destroy();
        Game restarted = new Game();
        restarted.start().Login("tyGuest");
        // Reassigned before awaiting so tearDown stops the new server.
        game = restarted;

        // The refused cached token gives onLoginFailed first, then the fallback guest login gives
        // onLoginSuccess after one getToken on the new server.
        game.await("onLoginFailed");
        game.await("onLoginSuccess");
        assertEquals(1, game.server.requests("open/v5/user/getToken").size());
    }

    @Test
    public void aLoginTypeNoBridgeHandlesFails() {
        game.start().Login("google");

        // The failure text begins with the login type that no bridge handles.
        assertTrue(game.await("onLoginFailed").startsWith("socaillogin type google"));
    }
}
