/*
 * Token plus a string cabinet id; the id is sent exactly as given, with no parsing.
 */
package com.zh.sdx.net.bean.requst;

public class GetPriceRequest extends BaseRequest {
    public GetPriceRequest(String token, String cabinetid) {
        super(token);
        this.cabinetid = cabinetid;
    }

    public String cabinetid; //扫码得到的设备id
}
