// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. As on a phone, a login starts the login screen
// (here com.facebook.FacebookActivity) for result; its answer comes back through the app's onActivityResult and
// the CallbackManager.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK && data != null) {
                            AccessToken accessToken = new AccessToken(
                                    data.getStringExtra(FacebookActivity.EXTRA_USER_ID),
                                    data.getStringExtra(FacebookActivity.EXTRA_TOKEN));
                            AccessToken.setCurrentAccessToken(accessToken);
                            callback.onSuccess(new LoginResult(accessToken));
                        } else if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onCancel();
                        } else {
                            callback.onError(new FacebookException("login failed, result " + resultCode));
                        }
                        return true;
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The permissions go unchecked here, while the SDK throws a FacebookException when a
        // publish permission is passed to this read-permission login.
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void logOut() {
        // Only the access token is cleared here; the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
