/*
 * Login reply in which the token field is named data, next to the email.
 */
package com.zh.sdx.net.bean.response.login;

public class LoginToken {
    public String data;   // token
    public String email;
}
