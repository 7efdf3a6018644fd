/*
 * One lease order as returned by the server. Money values such as amount, per_price and the
 * brokerage fields arrive as strings, while ids, rates, flags and times are numeric.
 */
package com.zh.sdx.net.bean.response;

import java.io.Serializable;

public class Leaseorder implements Serializable {

    public int alipay_auth;
    public int billingunit;
    public int source_type;
    public String plat_brokerage;
    public String per_price;
    public String seller_brokerage;
    public int id;
    /**
     * Typed as Object, so Gson keeps whatever JSON shape arrives (map, number, string or null),
     * and callers must inspect or cast it before use.
     */
    public Object discountamount;
    public String agent_brokerage;
    public String cabinetid;
    public long endtime;
    public String formid;
    public int uid;
    public String order_no;
    public long year_month;
    public long hour;
    public int oid;
    public long day;
    public int saler_id;
    public String name;
    public int sid;
    public String payable_revenue;
    public int agent_id;
    public int status;
    public String deviceid;
    public int agent_rate;
    public String out_order_no;
    public String amount;
    public int plat_rate;
    public long create_time;
    public int seller_rate;
    public String real_amount;
    public String payable_amount;
    public String sellername;
    public long starttime;
    public String date;
    public Object coupon;
    public int billingtime;
    public int is_delete;
    public int is_charge;
    public String remarks;
}
