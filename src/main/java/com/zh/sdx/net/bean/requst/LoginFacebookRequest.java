package com.zh.sdx.net.bean.requst;

import com.zh.sdx.util.SharePreferencesUtil;

/**
 * Logs in with a Facebook account, or binds it to the logged-in user named by the stored token.
 */
public class LoginFacebookRequest extends BaseRequest {
    public LoginFacebookRequest(String facebook_id, String facebook_email, String facebook_picture, String facebook_name, String first_name, String last_name) {
        super(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
        this.facebook_id = facebook_id;
        this.facebook_email = facebook_email;
        this.facebook_picture = facebook_picture;
        this.facebook_name = facebook_name;
        this.first_name = first_name;
        this.last_name = last_name;
    }

    public String facebook_email;   // 不占用 email，email 登录的用户靠它识别
    public String facebook_picture;
    public String facebook_name;
    public String first_name;
    public String last_name;
}
