package com.zh.sdx.net.bean.response.userInfo;

import java.io.Serializable;

/**
 * The operator object the server sends with the user info and the about page.
 */
public class Operator implements Serializable {
    public String servicephone;      // 客服电话
    public String email;
    public String domain;
    public String is_recommend;      // "1": 推广
    public String is_monthly_card;   // "1": 月卡
    public String recommender_money;
    public String downurl;
    public String down_url;
    public String logo;
    public String introduce;
}
