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
}
