/*
 * Robolectric tests of Facebook login through the activity: Login or getIdentity starts a login
 * screen that runStartedLogin plays out, and results are read from the messages the game receives.
 * They cover binding to the guest account, the failure texts, getIdentity and LogOutSocail. setUp
 * clears FacebookActivity.cancelNextLogin and the current AccessToken, both static, so neither
 * carries over from an earlier test.
 */
package com.ralrelio.word.travel.scapes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.alritra.alonesdk.internal.login.AloneLoginStatus;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    private final Game game = new Game();

    @Before
    public void setUp() {
        FacebookActivity.cancelNextLogin = false;
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void tearDown() {
        game.stop();
    }

    private String facebookLogin() throws Exception {
        game.activity.Login("facebook");
        game.runStartedLogin();
        // Game.await moves past the message it returns, so the next await looks only at later
        // messages.
        return new JSONObject(game.await("onLoginSuccess")).getString("userId");
    }

    @Test
    public void facebookIsBoundToTheGuestThenLogsInDirectly() throws Exception {
        game.start().Login("tyGuest");
        String guest = new JSONObject(game.await("onLoginSuccess")).getString("userId");

        // The first Facebook login is bound to the guest, one bindSns request carrying the guest's
        // userId, and logs in as that same user.
        assertEquals(guest, facebookLogin());
        assertEquals(guest, game.server.requests("open/v5/user/bindSns").get(0).get("userId"));

        game.activity.Login("tyGuest");
        game.await("onLoginSuccess");
        // The second round gives the same user with no new bindSns, while checkIdentity is asked
        // once more, two requests for the two Facebook logins.
        assertEquals(guest, facebookLogin());
        assertEquals(1, game.server.requests("open/v5/user/bindSns").size());
        assertEquals(2, game.server.requests("open/v5/user/checkIdentity").size());
    }

    @Test
    public void facebookFailsWhenCancelledAndWithNoGuestToBindTo() {
        game.start();
        FacebookActivity.cancelNextLogin = true;
        game.activity.Login("facebook");
        game.runStartedLogin();
        // The cancelled login screen gives this exact failure text.
        assertEquals("socail\u767b\u5f55\u53d6\u6d88", game.await("onLoginFailed"));

        game.activity.Login("facebook");
        game.runStartedLogin();
        // The second attempt, with no guest logged in during this test, fails with the no-guest
        // text.
        assertEquals("socail no Guest login", game.await("onLoginFailed"));
    }

    @Test
    public void getIdentityGivesTheFacebookAccountAndFailsForATypeNoBridgeHandles() throws Exception {
        game.start().getIdentity("facebook");
        game.runStartedLogin();
        JSONObject identity = new JSONObject(game.await("onGetIdentitySuccess"));

        assertEquals("facebook", identity.getString("type"));
        assertEquals("fb", identity.getString("snsType"));
        assertEquals(FacebookActivity.USER_ID, identity.getString("indentity"));
        // snsToken is the access token that the login screen left current.
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), identity.getJSONObject("ids").getString("snsToken"));

        game.activity.getIdentity("google");
        // google has no bridge, so the answer is onGetIdentityFailed; await fails the test after
        // 10 s if it never comes.
        game.await("onGetIdentityFailed");
    }

    @Test
    public void logOutSocailClosesTheFacebookSessionAndTheSdkLogin() throws Exception {
        game.start().Login("tyGuest");
        game.await("onLoginSuccess");
        facebookLogin();

        game.activity.LogOutSocail("facebook");

        // After LogOutSocail no access token is current and the SDK uid is empty, so the next
        // Facebook login starts the login screen again.
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("", AloneLoginStatus.get().getUid());
        game.activity.Login("facebook");
        assertNotNull(shadowOf(game.activity).getNextStartedActivityForResult());
    }
}
