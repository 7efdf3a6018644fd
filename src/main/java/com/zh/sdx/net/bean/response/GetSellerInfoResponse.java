/*
 * Serializable shop detail; unlike GetSellerResponse, its coordinates arrive as strings, and it
 * adds a picture field.
 */
package com.zh.sdx.net.bean.response;

import java.io.Serializable;

public class GetSellerInfoResponse implements Serializable {
    public int    id;
    public String name;
    public String addr;
    public String phone;
    public String latitude;
    public String longitude;
    public String shopstart;
    public String shopend;
    public String picture;
}
