/*
 * A separate reply type holding a string status code plus an info text.
 */
package com.zh.sdx.net.bean.response;

public class FindPasswordResponse {
    public String code;      // "1" 为成功
    public String info;
}
