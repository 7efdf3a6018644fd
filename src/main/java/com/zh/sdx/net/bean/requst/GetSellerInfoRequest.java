/*
 * Int shop id; the no-argument BaseRequest constructor runs, so no token is passed.
 */
package com.zh.sdx.net.bean.requst;

public class GetSellerInfoRequest extends BaseRequest {
    public GetSellerInfoRequest(int sid) {
        this.sid = sid;
    }

    public int sid; //商家id
}
