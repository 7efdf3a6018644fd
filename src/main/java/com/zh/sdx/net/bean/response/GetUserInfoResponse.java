/*
 * Response carrying a status code, info text, the user and operator records, and a reward string.
 */
package com.zh.sdx.net.bean.response;

import com.zh.sdx.net.bean.response.userInfo.Operator;
import com.zh.sdx.net.bean.response.userInfo.User;

import java.io.Serializable;

public class GetUserInfoResponse implements Serializable {

    public int code;
    public String info;
    public User user;

    public Operator operator;
    public String reward;
}
