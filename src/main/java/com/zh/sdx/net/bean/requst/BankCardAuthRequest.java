/*
 * Request body for a card authorization. BaseRequest resolves the token first, then the ids, the
 * amount and the code are stored exactly as passed.
 */
package com.zh.sdx.net.bean.requst;

public class BankCardAuthRequest extends BaseRequest {
    public BankCardAuthRequest(String token, int sid, int creditid, double amount, String code) {
        super(token);
        this.sid = sid;
        this.creditid = creditid;
        this.amount = amount;
        this.code = code;
    }

    public int sid;
    public int creditid;
    public double amount;
    public String code;
}
