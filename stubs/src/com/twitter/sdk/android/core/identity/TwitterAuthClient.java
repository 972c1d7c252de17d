// Stand-in for Twitter Kit's TwitterAuthClient: the authorize screen is an activity started for a result; its result
// gives deviceSession (the device's Twitter login: none unless a test sets one), and fails when there is none.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;
    public static TwitterSession deviceSession;
    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        activity.startActivityForResult(new Intent("stand-in.twitter.AUTHORIZE"), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) return;
        if (resultCode == Activity.RESULT_OK && deviceSession != null) callback.success(new Result<>(deviceSession));
        else callback.failure(new TwitterException("Authorization failed, request was canceled."));
    }
}
