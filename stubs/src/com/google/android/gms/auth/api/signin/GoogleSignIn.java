// Stand-in for Google Sign-In's GoogleSignIn entry point. The device has no Google account unless a test puts one
// in deviceAccount: then silent sign-in and the sign-in screen's result give that account, otherwise both fail.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static GoogleSignInAccount deviceAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return GoogleSignInClient.account();
    }
}
