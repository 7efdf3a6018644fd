// Stand-in for the zxing library's WechatOrder bean: the WeChat order inside WechatPayInfoResp's info, parsed by Gson.
package com.wxh.zxinglibrary.bean;

public class WechatOrder {

    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
