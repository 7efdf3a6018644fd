/*
 * Small static helpers: a null check, opening the dialer with a number, and asking whether a
 * package is installed.
 */
package com.zh.sdx.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class Helper {

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    /**
     * Opens the dialer with the number filled in.
     */
    public static void callPhone(Context context, String phone) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static boolean checkApkExist(Context context, String packageName) {
        try {
            // The lookup throws NameNotFoundException for an unknown package, and that is turned
            // into false instead of being rethrown.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
