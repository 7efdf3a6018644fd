/*
 * Request body that submits a referral code as recommend_code, sent with the login token read from
 * shared preferences.
 */
package com.zh.sdx.bean;

import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.util.SharePreferencesUtil;

public class EnterPromoCode extends BaseRequest{

    public EnterPromoCode(String recommend_code) {
        super(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
        this.recommend_code = recommend_code;
    }

    public String recommend_code;
}
