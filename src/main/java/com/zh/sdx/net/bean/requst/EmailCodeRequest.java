/*
 * Carries only the inherited email field; no token is passed.
 */
package com.zh.sdx.net.bean.requst;

public class EmailCodeRequest extends BaseRequest {
    public EmailCodeRequest(String email) {
        this.email = email;
    }
}
