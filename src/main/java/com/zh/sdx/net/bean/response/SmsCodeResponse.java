/*
 * BindPhoneActivity toasts errmsg on failure, or the code when errmsg is empty.
 */
package com.zh.sdx.net.bean.response;

public class SmsCodeResponse {
    public String code;      // "1" 为成功
    public String errmsg;
}
