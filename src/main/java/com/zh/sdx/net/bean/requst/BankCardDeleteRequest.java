/*
 * A token-bearing body that names one card by its int id.
 */
package com.zh.sdx.net.bean.requst;

public class BankCardDeleteRequest extends BaseRequest {
    public BankCardDeleteRequest(String token, int id) {
        super(token);
        this.id = id;
    }

    public int id; //信用卡id
}
