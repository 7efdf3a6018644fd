// Stand-in for the Google Sign-In screen: returns the device's first "com.google" account, or a cancel when it has none.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountManager manager = AccountManager.get(this);
        Account[] accounts = manager.getAccountsByType("com.google");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            // Takes the first account without asking, where Google's screen lets the user choose
            // among several.
            Account account = accounts[0];
            String id = manager.getUserData(account, "id");
            String displayName = manager.getUserData(account, "displayName");
            setResult(RESULT_OK, new Intent()
                    .putExtra("id", id != null ? id : account.name)
                    .putExtra("email", account.name)
                    .putExtra("displayName", displayName != null ? displayName : account.name.split("@")[0]));
        }
        finish();
    }
}
