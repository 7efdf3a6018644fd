/*
 * The email goes into the inherited field and the password into this class; no token is passed.
 */
package com.zh.sdx.net.bean.requst;

public class LoginEmailRequest extends BaseRequest {
    public LoginEmailRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String password;
}
