package com.zh.sdx.net.bean.response;

public class RegisterResponse {
    public String code;      // 状态码等于 200 为成功
    public String msg;       // 消息体
}
