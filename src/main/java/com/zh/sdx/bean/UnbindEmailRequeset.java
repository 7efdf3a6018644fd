package com.zh.sdx.bean;

import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.util.SharePreferencesUtil;

/**
 * Binds or unbinds an email for the logged-in user, with the code sent to that email.
 */
public class UnbindEmailRequeset extends BaseRequest {

    public UnbindEmailRequeset(String email, String code) {
        // The user is named by the stored token; the email row is locked for email logins, so
        // the email field is free for the address to bind.
        super(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
        this.email = email;
        this.code = code;
    }

    public String code;
}
