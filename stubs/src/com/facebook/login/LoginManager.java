// Stand-in for the Facebook SDK's LoginManager: the login screen is an activity started for a result; its result
// gives AccessToken.getCurrentAccessToken() (the device's Facebook login), and is a cancel when there is none.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((Callbacks) callbackManager).callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("stand-in.facebook.LOGIN"), REQUEST_CODE);
    }

    public static class Callbacks implements CallbackManager {
        FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE || callback == null) return false;
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (resultCode == Activity.RESULT_OK && token != null) callback.onSuccess(new LoginResult(token));
            else callback.onCancel();
            return true;
        }
    }
}
