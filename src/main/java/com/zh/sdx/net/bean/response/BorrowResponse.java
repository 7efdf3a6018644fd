/*
 * Declares nothing beyond BaseResponse; only the base fields are read.
 */
package com.zh.sdx.net.bean.response;

import com.zh.sdx.net.retrofit.base.BaseResponse;

public class BorrowResponse extends BaseResponse {
}
