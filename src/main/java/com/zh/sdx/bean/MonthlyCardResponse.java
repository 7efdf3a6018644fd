/*
 * Gson model for the cards the user already holds. Each entry has the sale fields of
 * MonthlyCardListResponse plus the owner uid, usage amount and count, use time, end time and
 * status. Gson fills the fields from JSON by the keys in the annotations.
 */
package com.zh.sdx.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MonthlyCardResponse {

    @SerializedName("code")
    public int code;
    @SerializedName("info")
    public String info;
    @SerializedName("mouthCardList")
    public List<MouthCardListBean> mouthCardList;

    public static class MouthCardListBean {

        @SerializedName("id")
        public int id;
        @SerializedName("uid")
        public int uid;
        @SerializedName("oid")
        public int oid;
        @SerializedName("describe")
        public String describe;
        @SerializedName("card_type")
        public int cardType;
        @SerializedName("amount")
        public String amount;
        @SerializedName("discount_amount")
        public String discountAmount;
        /**
         * The usage amount is a string like the prices, while the usage count is an integer.
         */
        @SerializedName("use_amount")
        public String useAmount;
        @SerializedName("use_count")
        public int useCount;
        @SerializedName("time_type")
        public int timeType;
        /**
         * end_time and add_time are longs here, so a value beyond the int range still parses,
         * whereas the list response's int add_time would not.
         */
        @SerializedName("end_time")
        public long endTime;
        @SerializedName("add_time")
        public long addTime;
        @SerializedName("status")
        public int status;
        @SerializedName("remark")
        public String remark;
        @SerializedName("discount_time")
        public int discountTime;
        @SerializedName("discount_count")
        public int discountCount;
        @SerializedName("use_time")
        public int useTime;
        @SerializedName("is_delete")
        public int isDelete;
    }
}
