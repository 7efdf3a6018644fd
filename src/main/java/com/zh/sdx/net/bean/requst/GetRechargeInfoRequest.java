/*
 * Token-only body with the same constructor as GetBalanceAndDepositRequest.
 */
package com.zh.sdx.net.bean.requst;

public class GetRechargeInfoRequest extends BaseRequest {
    public GetRechargeInfoRequest(String token) {
        super(token);
    }
}
