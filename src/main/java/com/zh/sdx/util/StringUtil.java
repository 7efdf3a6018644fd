package com.zh.sdx.util;

import android.util.Patterns;

public class StringUtil {

    /**
     * A phone number without its country code: digits only.
     */
    public static boolean isPhone(String phone) {
        return phone.matches("[0-9]{5,15}");
    }

    public static boolean isEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
