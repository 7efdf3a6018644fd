/*
 * The int type picks the document; no token is passed.
 */
package com.zh.sdx.net.bean.requst;

public class PolicyRequest extends BaseRequest {
    public PolicyRequest(int type) {
        this.type = type;
    }

    public int type; //3 用户协议 4 隐私政策
}
