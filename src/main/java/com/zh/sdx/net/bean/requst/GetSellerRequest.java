package com.zh.sdx.net.bean.requst;

public class GetSellerRequest extends BaseRequest {
    public GetSellerRequest() {
    }

    public GetSellerRequest(String name) {
        this.name = name;
    }

    public double latitude;
    public double longitude;
    public String name;   // 搜索的商家名
    public int page;      // page number from 0, sent with pagesize by the shop list
    public int pagesize;  // 0 (the map) asks for every shop
}
