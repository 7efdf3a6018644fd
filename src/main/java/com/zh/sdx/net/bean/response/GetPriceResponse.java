/*
 * Response wrapping one Price record with a status code, a message and a seller value.
 */
package com.zh.sdx.net.bean.response;

import com.zh.sdx.net.bean.response.price.Price;

import java.io.Serializable;

public class GetPriceResponse implements Serializable {
    public int              code;
    public String           msg;
    public Price            price;
    public int              seller;
}
