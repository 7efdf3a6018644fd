/*
 * Same shape as GetSellerInfoRequest: one int shop id and no token.
 */
package com.zh.sdx.net.bean.requst;

public class GetSellerStockRequest extends BaseRequest {
    public GetSellerStockRequest(int sid) {
        this.sid = sid;
    }

    public int sid; //商家id
}
