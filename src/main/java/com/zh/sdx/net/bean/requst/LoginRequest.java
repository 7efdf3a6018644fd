/*
 * Phone login body with no token; mobile and country_code travel as two separate fields, as in
 * SmsCodeRequest and RegisterRequest.
 */
package com.zh.sdx.net.bean.requst;

public class LoginRequest extends BaseRequest {
    public LoginRequest(String mobile, String password, String country_code) {
        this.mobile = mobile;
        this.password = password;
        this.country_code = country_code;
    }

    public String mobile;
    public String password;
    public String country_code; //国家区号，不带+
}
