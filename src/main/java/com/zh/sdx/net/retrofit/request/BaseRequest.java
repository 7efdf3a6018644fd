package com.zh.sdx.net.retrofit.request;

/**
 * The request base JsonRequestBodyConverter checks for, the same as the app's request base.
 */
public class BaseRequest extends com.zh.sdx.net.bean.requst.BaseRequest {
}
