// Stand-in for Google Sign-In: opens SignInActivity and reads the account it returns.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        // Opens SignInActivity, which reads a device account, not Google's sign-in screen.
        return new Intent(client.getContext(), SignInActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) return new GoogleSignInResult(null);
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"), data.getStringExtra("displayName")));
    }
}
