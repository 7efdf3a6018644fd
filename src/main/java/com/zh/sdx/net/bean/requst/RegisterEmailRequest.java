/*
 * Email sign-up body that FindPasswordEmailRequest reuses, so a field change here alters both
 * requests.
 */
package com.zh.sdx.net.bean.requst;

public class RegisterEmailRequest extends BaseRequest {
    public RegisterEmailRequest(String email, String password, String code) {
        this.email = email;
        this.password = password;
        this.code = code;
    }

    public String password;
    public String code;         //邮箱验证码
}
