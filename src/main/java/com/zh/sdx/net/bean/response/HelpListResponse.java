/*
 * A service phone number plus an ordered list of question-and-answer HelpItem entries.
 */
package com.zh.sdx.net.bean.response;

import com.zh.sdx.net.bean.response.helpList.HelpItem;

import java.util.List;

public class HelpListResponse {
    public String servicephone;
    public List<HelpItem> help;
}
