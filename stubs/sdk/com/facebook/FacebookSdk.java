// Stand-in for the Facebook SDK's start-up class: nothing to start, so a no-op.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
