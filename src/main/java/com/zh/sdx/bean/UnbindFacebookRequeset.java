package com.zh.sdx.bean;

import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.util.SharePreferencesUtil;

/**
 * Unbinds a Facebook account from the logged-in user.
 */
public class UnbindFacebookRequeset extends BaseRequest {

    public UnbindFacebookRequeset(String facebook_id) {
        super(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
        this.facebook_id = facebook_id;
    }
}
