// Stand-in for the Google Sign-In client: the stand-in keeps no signed-in state, so sign-out completes at once.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public Task<Void> signOut() {
        return new Task<>(null);
    }
}
