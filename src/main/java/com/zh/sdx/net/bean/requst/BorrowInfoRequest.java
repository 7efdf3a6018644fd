/*
 * Order id sent as a string, with no token passed to BaseRequest.
 */
package com.zh.sdx.net.bean.requst;

public class BorrowInfoRequest extends BaseRequest {
    public BorrowInfoRequest(String id) {
        this.id = id;
    }

    public String id; //订单id
}
