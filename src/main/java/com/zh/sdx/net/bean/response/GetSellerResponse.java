/*
 * Serializable shop entry; latitude and longitude are doubles here, while the opening and closing
 * hours stay strings.
 */
package com.zh.sdx.net.bean.response;

import java.io.Serializable;

public class GetSellerResponse implements Serializable {
    public int    id;
    public String name;
    public String addr;
    public String phone;
    public double latitude;
    public double longitude;
    public String shopstart;   // 营业开始 如 930
    public String shopend;     // 营业结束 如 2200
}
