package com.zh.sdx.bean;

import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.util.SharePreferencesUtil;

/**
 * Sets a login password for the logged-in user.
 */
public class PwdSetRequest extends BaseRequest {

    public PwdSetRequest() {
        super(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
    }

    public String password;
}
