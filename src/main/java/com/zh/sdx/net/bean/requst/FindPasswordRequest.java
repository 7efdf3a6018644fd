package com.zh.sdx.net.bean.requst;

/**
 * Same body as a registration: phone, new password, code and country code.
 */
public class FindPasswordRequest extends RegisterRequest {
    public FindPasswordRequest(String mobile, String password, String code, String country_code) {
        super(mobile, password, code, country_code);
    }
}
