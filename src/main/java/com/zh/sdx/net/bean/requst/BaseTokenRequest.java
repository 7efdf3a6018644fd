/*
 * Adds nothing to BaseRequest except making the token constructor argument required.
 */
package com.zh.sdx.net.bean.requst;

public class BaseTokenRequest extends BaseRequest {
    public BaseTokenRequest(String token) {
        super(token);
    }
}
