package com.zh.sdx.net.bean.response;

import com.google.gson.annotations.SerializedName;
import com.zh.sdx.net.bean.response.login.LoginToken;

public class LoginResponse {
    public String code;                        // 状态码 为200 是成功 其它状况都是失败
    public String info;                        // 状态信息
    public String facebook_id;                 // facebook 登陆 id
    public String google_id;                 // google 登陆 id
    public String wechat_id;                 // wechat 第三方登陆id

    @SerializedName("0")
    public LoginToken loginToken;
}
