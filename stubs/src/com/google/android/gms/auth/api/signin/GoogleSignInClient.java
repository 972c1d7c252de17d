// Stand-in for Google Sign-In's GoogleSignInClient: it answers with GoogleSignIn.deviceAccount, and fails when the
// device has no Google account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    static Task<GoogleSignInAccount> account() {
        GoogleSignInAccount account = GoogleSignIn.deviceAccount;
        return account != null ? Tasks.forResult(account) : Tasks.forException(new IllegalStateException("Google sign-in required"));
    }

    public Intent getSignInIntent() {
        return new Intent("stand-in.google.SIGN_IN");
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return account();
    }
}
