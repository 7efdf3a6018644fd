package com.zh.sdx.net.bean.response;

public class GetBalanceAndDepositResponse {

    /**
     * code : 200
     * info : success
     * balance : 25.0
     * reward : 0
     * deposit : 0.0
     */

    public int code;
    public String info;
    public String balance;
    public String reward;
    public String deposit;
}
