/*
 * Request body for adding a bank card. BaseRequest resolves the token into login identity fields
 * first, and the caller then fills the public card, billing and remark fields directly.
 */
package com.zh.sdx.net.bean.requst;

public class BankCardAddRequest extends BaseRequest {
    public String city;
    public String address;
    public String state;
    public String first_name;
    public String zip;
    public String country;
    public String company;
    public String credit_email;
    public String credit_card ;
    public String identity;
    public String cvv;
    public String expiration_date;
    public String last_name;
    public String remark;
    public int   id;

    public BankCardAddRequest(String token) {
        super(token);
    }
}
