/*
 * Both counts are ints, so a key missing from the reply reads as 0.
 */
package com.zh.sdx.net.bean.response;

public class GetSellerStockResponose {
    public int stock;     // 可借数量
    public int surplus;   // 可还空位
}
