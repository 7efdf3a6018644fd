package com.zh.sdx.bean;

import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.util.SharePreferencesUtil;

/**
 * Unbinds a Google account from the logged-in user.
 */
public class UnbindGoogleRequeset extends BaseRequest {

    public UnbindGoogleRequeset(String google_id) {
        super(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
        this.google_id = google_id;
    }
}
