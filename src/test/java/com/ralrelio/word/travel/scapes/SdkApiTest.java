/*
 * Calls the SDK API's account, profile, locale and permission methods directly and checks the code
 * and data that each Game.Answer receives. Most tests log in as a guest first. facebookLogin then
 * binds a "facebook" identity to that guest, and loginAsAnotherGuest uses loginByIdentity with a
 * different install value to create a second cached account for the switch tests. After each call,
 * AloneLoginStatus shows which user is current.
 */
package com.ralrelio.word.travel.scapes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import com.alritra.alonesdk.AloneApi;
import com.alritra.alonesdk.AloneSdk;
import com.alritra.alonesdk.internal.config.Configs;
import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.internal.data.info.UserListInfo;
import com.alritra.alonesdk.internal.login.AloneLoginStatus;
import com.alritra.alonesdk.login.IdentityInfo;
import com.facebook.FacebookActivity;
import com.ralrelio.word.travel.scapes.Game.Answer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkApiTest {
    private final Game game = new Game();
    private final AloneApi api = AloneSdk.getAloneApi();
    /**
     * Saved so that tearDown can undo Locale.setDefault, which is JVM-wide.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        game.stop();
    }

    private String guestLogin() {
        game.start().Login("tyGuest");
        game.await("onLoginSuccess");
        // The uid is read from AloneLoginStatus only after the login success event, when it refers
        // to the new guest.
        return AloneLoginStatus.get().getUid();
    }

    // A Facebook login after a guest one binds the Facebook identity to the guest's account.
    private String facebookLogin() {
        String guest = guestLogin();
        game.activity.Login("facebook");
        // runStartedLogin runs between starting the login and awaiting success; switchThirdAccount
        // needs the same step below.
        game.runStartedLogin();
        game.await("onLoginSuccess");
        return guest;
    }

    private IdentityInfo guest(String install) {
        IdentityInfo identity = new IdentityInfo();
        identity.type = "tyGuest";
        identity.snsType = "guest";
        // Only the install value differs between guests, so each distinct value names a different
        // guest identity.
        identity.indentity = install;
        return identity;
    }

    private String loginAsAnotherGuest() {
        Answer<LoginInfo> other = new Answer<LoginInfo>();
        api.loginByIdentity(guest("another-install"), other);
        return other.await().data.userId;
    }

    @Test
    public void checkIdentityTellsWhetherAnIdentityIsBound() {
        guestLogin();
        Answer<IdentityInfo> identity = new Answer<IdentityInfo>();
        api.getIdentity("tyGuest", null, identity);
        Answer<Boolean> bound = new Answer<Boolean>();
        Answer<Boolean> unbound = new Answer<Boolean>();

        api.checkIdentity(identity.await().data, bound);
        api.checkIdentity(guest("no-such-install"), unbound);

        // Both calls answer code 5, so whether the identity is bound is read from data: true for
        // the logged-in guest, false for the unknown install.
        assertEquals(5, bound.await().code);
        assertTrue(bound.response.data);
        assertEquals(5, unbound.await().code);
        assertFalse(unbound.response.data);
    }

    @Test
    public void switchAccountLogsInAsACachedAccountAndSwitchThirdAccountAsTheFacebookOne() {
        String guest = facebookLogin();
        String other = loginAsAnotherGuest();
        // The other guest is now current, so the switches below must move back to the first guest.
        assertEquals(other, AloneLoginStatus.get().getUid());

        Answer<LoginInfo> switched = new Answer<LoginInfo>();
        api.switchAccount(guest, switched);
        // switchAccount to a cached user answers 15 and makes that user current.
        assertEquals(15, switched.await().code);
        assertEquals(guest, switched.response.data.userId);
        assertEquals(guest, AloneLoginStatus.get().getUid());

        loginAsAnotherGuest();
        Answer<LoginInfo> third = new Answer<LoginInfo>();
        api.switchThirdAccount("facebook", null, third);
        game.runStartedLogin();
        assertEquals(15, third.await().code);
        // The "facebook" identity was bound to the first guest by facebookLogin, so the
        // third-party switch also lands on that guest.
        assertEquals(guest, third.response.data.userId);
        assertEquals(guest, AloneLoginStatus.get().getUid());
    }

    @Test
    public void switchThirdAccountToAFacebookAccountBoundToNoUserFails() {
        String guest = guestLogin();
        Answer<LoginInfo> third = new Answer<LoginInfo>();

        api.switchThirdAccount("facebook", null, third);
        game.runStartedLogin();

        // Without a binding, the switch answers 16 with null data and leaves the current user
        // unchanged.
        assertEquals(16, third.await().code);
        assertNull(third.response.data);
        assertEquals(guest, AloneLoginStatus.get().getUid());
    }

    @Test
    public void getSnsUserInfoGivesTheFacebookAccountThatLoggedInAndLogoutDropsTheAccount() {
        String guest = facebookLogin();
        Answer<HashMap<String, String>> facebook = new Answer<HashMap<String, String>>();
        Answer<HashMap<String, String>> google = new Answer<HashMap<String, String>>();

        api.getSnsUserInfo("facebook", facebook);
        api.getSnsUserInfo("google", google);

        // The "facebook" answer (code 21) carries the identity and the bound userId. "google" was
        // never logged in and answers 22.
        assertEquals(21, facebook.await().code);
        assertEquals(FacebookActivity.USER_ID, facebook.response.data.get("identity"));
        assertEquals(guest, facebook.response.data.get("userId"));
        assertEquals(22, google.await().code);

        api.logoutAccount("facebook");
        // Logging out clears the login info; exitGame then finishes the activity.
        assertNull(AloneLoginStatus.get().getLoginInfo());
        api.exitGame("bye");
        assertTrue(game.activity.isFinishing());
    }

    @Test
    public void removeLoginDataTakesTheAccountOutOfTheCache() {
        String guest = guestLogin();
        // getLoginDataSync(true) returns the cached accounts as JSON. After removal only "[]" is
        // left, since the guest was the only cached account.
        assertTrue(api.getLoginDataSync(true).contains("\"userId\":\"" + guest + "\""));
        Answer<Void> removed = new Answer<Void>();

        api.removeLoginData(guest, removed);

        assertEquals(13, removed.await().code);
        assertEquals("[]", api.getLoginDataSync(true));
    }

    @Test
    public void theProfileCallsChangeTheAccountAndRefreshReadsIt() throws Exception {
        String guest = guestLogin();
        File file = File.createTempFile("avatar", ".png");
        // The file holds three bytes, enough for a real path to upload. Adding ".gone" to that
        // path gives one that does not exist, which answers 29.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        Answer<LoginInfo> set = new Answer<LoginInfo>();
        Answer<LoginInfo> uploaded = new Answer<LoginInfo>();
        Answer<LoginInfo> missing = new Answer<LoginInfo>();
        Answer<LoginInfo> fields = new Answer<LoginInfo>();
        Answer<UserListInfo> refreshed = new Answer<UserListInfo>();
        HashMap<String, String> extend = new HashMap<String, String>();
        extend.put("nickname", "Ann");

        api.setAvatar("https://img.example/a.png", set);
        assertEquals(30, set.await().code);
        assertEquals("https://img.example/a.png", set.response.data.avatar);
        api.uploadAvatar(file.getPath(), uploaded);
        assertEquals(30, uploaded.await().code);
        // The uploaded avatar's URL is built from the server's base URL, the avatar path and the
        // guest's user id plus ".png".
        assertEquals(game.server.baseUrl() + "open/v5/user/avatar/" + guest + ".png", uploaded.response.data.avatar);
        api.uploadAvatar(file.getPath() + ".gone", missing);
        assertEquals(29, missing.await().code);
        api.setUserInfo(guest, extend, fields);
        assertEquals(34, fields.await().code);
        assertEquals("Ann", fields.response.data.extend.get("nickname"));
        api.refreshUserInfo(refreshed);

        assertEquals(0, refreshed.await().code);
        LoginInfo info = refreshed.response.data.userList.get(0);
        // The upload came after setAvatar, so refresh reads back the uploaded URL rather than the
        // one that was set.
        assertEquals(uploaded.response.data.avatar, info.avatar);
        assertEquals("Ann", info.extend.get("nickname"));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void theLocaleComesFromTheServerAndTheGameMaySetIt() {
        game.start();
        Context app = Configs.ctx();
        Answer<String> server = new Answer<String>();
        Answer<String> set = new Answer<String>();

        api.getLocaleLanguage(app, server);
        assertEquals(0, server.await().code);
        // The answer for the zh-TW resource qualifier is "zh-TW", and it is also stored under
        // "language" in the "alone_locale" preferences.
        assertEquals("zh-TW", server.response.data);
        assertEquals("zh-TW", app.getSharedPreferences("alone_locale", 0).getString("language", null));

        api.setLocaleLanguage(app, "fr", set);
        assertEquals("fr", set.await().data);
        // setLocaleLanguage changes the application's configuration locale as well as answering
        // the new language.
        assertEquals("fr", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void checkPermissionsAsksForTheMissingOnesWithTheReason() {
        MainActivity activity = game.start();
        // Only CAMERA is granted, so RECORD_AUDIO is the one missing permission in the second
        // check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        assertTrue(api.checkPermissions(activity, new String[] {Manifest.permission.CAMERA}, "photo"));
        assertFalse(api.checkPermissions(activity,
                new String[] {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, "to talk"));

        // Only the missing permission is requested, and the reason passed in is shown as a toast.
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals("to talk", ShadowToast.getTextOfLatestToast());
    }
}
