/*
 * Response with a status code, info text and the list of saved cards. It is Serializable so it can
 * pass through Java serialization together with its cards.
 */
package com.zh.sdx.net.bean.response;

import java.io.Serializable;
import java.util.List;

public class BankCardListResponse implements Serializable {
    public int code;
    public String info;
    public List<Card> list;

    /**
     * Card is a non-static inner class, so Java serialization of a Card also writes its enclosing
     * BankCardListResponse, which implements Serializable as well.
     */
    public class Card implements Serializable{
            public long update_time;
            public int id;
            public int oid;
            public String last_name;
            public String first_name;
            public String address;
            public String state;
            public String mobile;
            public String credit_card;
            public String expiration_date;
            public String credit_email;
            public String zip;
            public String city;
            public String country;
            public String company;
            public String identity;
            public String bank;
            public long create_time;
            public String remark;

    }
}
