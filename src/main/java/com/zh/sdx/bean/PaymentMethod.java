/*
 * Pairs a drawable resource id with a display name for one payment option.
 */
package com.zh.sdx.bean;

public class PaymentMethod {

    public PaymentMethod(int iconRes, String name) {
        this.iconRes = iconRes;
        this.name = name;
    }

    public String name;
    public int iconRes;

}
