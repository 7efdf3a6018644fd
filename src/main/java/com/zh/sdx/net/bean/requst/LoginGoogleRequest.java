package com.zh.sdx.net.bean.requst;

import com.zh.sdx.util.SharePreferencesUtil;

/**
 * Logs in with a Google account, or binds it to the logged-in user named by the stored token.
 */
public class LoginGoogleRequest extends BaseRequest {
    public LoginGoogleRequest(String google_id, String google_email, String google_display_name) {
        super(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
        this.google_id = google_id;
        this.google_email = google_email;
        this.google_display_name = google_display_name;
    }

    public String google_email;     // 不占用 email，email 登录的用户靠它识别
    public String google_display_name;
}
