/*
 * Token plus a double amount; Gson writes whole values with a trailing .0, so 500 becomes 500.0.
 */
package com.zh.sdx.net.bean.requst;

public class WithdrawRequest extends BaseRequest {
    public WithdrawRequest(String token, double amount) {
        super(token);
        this.amount = amount;
    }

    public double amount; //提现金额，单位分
}
