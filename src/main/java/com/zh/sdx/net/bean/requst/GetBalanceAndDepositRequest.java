/*
 * Token-only body, built the same way as BaseTokenRequest and GetUserInfoRequest.
 */
package com.zh.sdx.net.bean.requst;

public class GetBalanceAndDepositRequest extends BaseRequest {
    public GetBalanceAndDepositRequest(String token) {
        super(token);
    }
}
