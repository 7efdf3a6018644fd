package com.zh.sdx.apiUtil;

import android.text.TextUtils;

import com.zh.sdx.util.SharePreferencesUtil;

public class LoginUtil {

    /**
     * Logged in means a login token is stored.
     */
    public static boolean isLogined() {
        return !TextUtils.isEmpty(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
    }
}
