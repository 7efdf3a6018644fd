/*
 * A reply holding one Operator, the same type UserInfo carries.
 */
package com.zh.sdx.net.bean.response;

import com.zh.sdx.net.bean.response.userInfo.Operator;

public class AboutPlatformResponse {
    public Operator operator;
}
