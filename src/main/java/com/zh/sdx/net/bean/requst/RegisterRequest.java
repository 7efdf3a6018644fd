/*
 * Phone sign-up body that FindPasswordRequest reuses unchanged, so adding or renaming a field here
 * changes both request bodies; no token is passed.
 */
package com.zh.sdx.net.bean.requst;

public class RegisterRequest extends BaseRequest {
    public RegisterRequest(String mobile, String password, String code, String country_code) {
        this.mobile = mobile;
        this.password = password;
        this.code = code;
        this.country_code = country_code;
    }

    public String mobile;
    public String password;
    public String code;         //短信验证码
    public String country_code; //国家区号，不带+
}
