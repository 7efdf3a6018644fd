/*
 * Asks for a texted code; BindPhoneActivity sends it with the trimmed number and no token.
 */
package com.zh.sdx.net.bean.requst;

public class SmsCodeRequest extends BaseRequest {
    public SmsCodeRequest(String mobile, String country_code) {
        this.mobile = mobile;
        this.country_code = country_code;
    }

    public String mobile;
    public String country_code; //国家区号，不带+
}
