/*
 * Reply envelope holding a numeric status code and an info message.
 */
package com.zh.sdx.net.retrofit.base;

public class BaseResponse {
    public int code;
    public String info;
}
