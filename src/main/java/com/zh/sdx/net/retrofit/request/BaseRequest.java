package com.zh.sdx.net.retrofit.request;

/**
 * The request base of the app's own requests.
 */
public class BaseRequest extends com.zh.sdx.net.bean.requst.BaseRequest {
}
