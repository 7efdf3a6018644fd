/*
 * Pairs the userInfo User with the recharge package's Operator, not the userInfo one.
 */
package com.zh.sdx.net.bean.response;

import com.zh.sdx.net.bean.response.recharge.Operator;
import com.zh.sdx.net.bean.response.userInfo.User;

public class GetRechargeInfoResponse {
    public User user;
    public Operator operator;
}
