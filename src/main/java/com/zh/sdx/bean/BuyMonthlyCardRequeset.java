/*
 * Request body for buying the monthly card with the given card_id, sent with the login token
 * stored in shared preferences.
 */
package com.zh.sdx.bean;

import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.util.SharePreferencesUtil;

public class BuyMonthlyCardRequeset extends BaseRequest{

    public BuyMonthlyCardRequeset(int card_id) {
        super(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
        this.card_id = card_id;
    }

    public int card_id;
}
