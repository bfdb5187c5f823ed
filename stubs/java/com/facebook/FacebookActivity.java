// Stand-in for the Facebook SDK's login screen com.facebook.FacebookActivity. It answers at once for one local
// account: RESULT_OK with the account's user id and a fresh token, or RESULT_CANCELED when a test has set
// cancelNextLogin.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public class FacebookActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "token";

    public static final String USER_ID = "1000000001";
    public static final String USER_NAME = "Local Player";

    // Set by a test to make the next login a cancel; the login resets it.
    public static boolean cancelNextLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("FacebookActivity", "login " + USER_NAME + " (" + USER_ID + ") permissions "
                + getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS) + (cancelNextLogin ? ": cancelled" : ""));
        if (cancelNextLogin) {
            cancelNextLogin = false;
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_USER_ID, USER_ID)
                    .putExtra(EXTRA_TOKEN, UUID.randomUUID().toString()));
        }
        finish();
    }
}
