package com.zh.sdx.bean;

import com.zh.sdx.net.bean.requst.BaseRequest;

/**
 * Sends the push token of this device for the logged-in user.
 */
public class PushRequest extends BaseRequest {

    public PushRequest(String token, String device_token) {
        super(token);
        this.device_token = device_token;
    }

    public String device_token;
}
