/*
 * Holds deposit, prepaid amount, recharge amount and currency symbol, all as strings.
 */
package com.zh.sdx.net.bean.response.recharge;

public class Operator  {
    public String deposit;              // 押金；
    public String prepaidamount;        // 预存款；
    public String rechargeamount;       // 充值金额；
    public String currency_symbol;      // 货币符号；
}
