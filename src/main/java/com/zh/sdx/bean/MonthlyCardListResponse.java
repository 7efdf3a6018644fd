/*
 * Gson model for the list of monthly cards offered for sale: a status code, a message and one
 * entry per card. The amounts are strings, and the counts, types and times are integers.
 */
package com.zh.sdx.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MonthlyCardListResponse {

    @SerializedName("code")
    public int code;
    @SerializedName("info")
    public String info;
    /**
     * The JSON key must match the server's spelling exactly, or Gson leaves the list null.
     */
    @SerializedName("mouthCardList")
    public List<MouthCardListBean> mouthCardList;

    public static class MouthCardListBean {

        @SerializedName("id")
        public int id;
        @SerializedName("oid")
        public int oid;
        @SerializedName("describe")
        public String describe;
        @SerializedName("card_type")
        public int cardType;
        /**
         * Both prices arrive as strings, so callers must parse them before doing arithmetic.
         */
        @SerializedName("amount")
        public String amount;
        @SerializedName("discount_amount")
        public String discountAmount;
        @SerializedName("time_type")
        public int timeType;
        /**
         * Read as int here, while MonthlyCardResponse reads the same key as long.
         */
        @SerializedName("add_time")
        public int addTime;
        @SerializedName("remark")
        public String remark;
        @SerializedName("discount_time")
        public int discountTime;
        @SerializedName("discount_count")
        public int discountCount;
        @SerializedName("is_delete")
        public int isDelete;
    }
}
