package com.zh.sdx.net.bean.requst;

/**
 * Same body as an email registration: email, new password and code.
 */
public class FindPasswordEmailRequest extends RegisterEmailRequest {
    public FindPasswordEmailRequest(String email, String password, String code) {
        super(email, password, code);
    }
}
