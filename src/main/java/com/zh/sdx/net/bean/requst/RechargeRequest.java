/*
 * Recharge request body. Each of the three constructors fills a different subset of fields after
 * BaseRequest resolves the token, and unset fields stay 0 or null.
 */
package com.zh.sdx.net.bean.requst;

public class RechargeRequest extends BaseRequest {
    public int pay_mode;                     // 2：微信 3：支付宝 4：现金 5 信用卡支付
    public double  balance;                  // 充值金额
    public int isAlipayAppPay;
    public int creditid;
    public String code;
    public int isWechatAppPay;
    /**
     * Sets the alipay-app flag; creditid stays 0 and code stays null.
     */
    public RechargeRequest(String token, int pay_mode, double balance,int isAlipayAppPay) {
        super(token);
        this.pay_mode = pay_mode;
        this.balance  = balance;
        this.isAlipayAppPay=isAlipayAppPay;
    }

    /**
     * Carries a card id and a code; both app-pay flags stay 0.
     */
    public RechargeRequest(String token, int pay_mode, double balance,int creditid,String code) {
        super(token);
        this.pay_mode = pay_mode;
        this.balance  = balance;
        this.creditid = creditid;
        this.code=code;
    }

    /**
     * Fixes pay_mode to 6 and isWechatAppPay to 1, so the caller supplies only the amount.
     */
    public RechargeRequest(String token,  double balance) {
        super(token);
        this.pay_mode =6;
        this.balance  = balance;
        this.isWechatAppPay=1;
    }

}
