/*
 * Pricing record nested in GetPriceResponse. amount and ceiling are strings, while deposit,
 * balance and revenue are doubles, so the strings need parsing before arithmetic.
 */
package com.zh.sdx.net.bean.response.price;

import java.io.Serializable;

public class Price implements Serializable {
    public int    id;              // 价格表id
    public int    billingunit;     // 计费单位；1：小时  2：天
    public int    billingtime;     // 计费时长；如billing_unit为1，billing_time为1，计费单位为小时；
    public double deposit;         // 押金；
    public String amount;          // 价格；
    public String ceiling;         // 封顶价；
    public int    freetime;        // 免费时长；计费单位：天；
    public double balance;         // 预存款；正数为可用的预存款额度，负数为欠费额度；
    public double revenue;         // 商家收益；
    public String currency_symbol; // 货币符号
    /**
     * Is false when the JSON omits it.
     */
    public boolean       enough;          // 是否已预租：true则可免押金租借，否则需扣押金；
}
