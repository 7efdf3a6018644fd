/*
 * Token-only body, built like GetRechargeInfoRequest and GetBalanceAndDepositRequest.
 */
package com.zh.sdx.net.bean.requst;

public class GetUserInfoRequest extends BaseRequest {
    public GetUserInfoRequest(String token) {
        super(token);
    }
}
