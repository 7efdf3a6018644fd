// Stand-in for Facebook's AccessToken: the sign-in of a device account of type "com.facebook.auth.login".
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;

public class AccessToken {

    private static AccessToken current;

    final AccountManager accountManager;
    final Account account;

    public AccessToken(AccountManager accountManager, Account account) {
        this.accountManager = accountManager;
        this.account = account;
    }

    public String getUserId() {
        return get("id", account.name);
    }

    /** The account's user data under key, or fallback where it is not set. */
    String get(String key, String fallback) {
        String value = accountManager.getUserData(account, key);
        return value != null ? value : fallback;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
