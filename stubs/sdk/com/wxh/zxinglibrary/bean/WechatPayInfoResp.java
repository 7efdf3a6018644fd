// Stand-in for the zxing library's WechatPayInfoResp bean: the server's answer to a WeChat recharge, parsed by Gson.
package com.wxh.zxinglibrary.bean;

public class WechatPayInfoResp {

    private int code;
    private String info;

    public int getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }
}
