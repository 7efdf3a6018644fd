/*
 * One reward record from the server; every field is a string except the integer type.
 */
package com.zh.sdx.bean;

public class ItemReward {

    public String id;
    public String user_id;
    public String money;
    public String amount;
    public String recommend_id;
    public String remark;
    public String add_time;
    public String is_delete;
    public String reward;
    public int type;
}
