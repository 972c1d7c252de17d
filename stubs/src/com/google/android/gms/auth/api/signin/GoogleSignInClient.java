// Stand-in for Google Sign-In's GoogleSignInClient: no Google account is ever signed in, so a
// silent sign-in always fails.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return Tasks.forException(new IllegalStateException("Google sign-in required"));
    }
}
