/*
 * Reward summary from the server: totals as strings, with the records in info.
 */
package com.zh.sdx.bean;

import java.util.List;

public class RewardResponse {

    public int code;
    public String total_reward;
    public String consumption;
    public String remainder;
    /**
     * Unlike the other responses, info here is a list of records, not a message.
     */
    public List<ItemReward> info;
}
