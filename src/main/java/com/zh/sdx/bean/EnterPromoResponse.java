/*
 * Server reply to a submitted referral code, with status code, message and recommender.
 */
package com.zh.sdx.bean;

public class EnterPromoResponse {
    public int code;
    public String info;
    public String recommender;
}
