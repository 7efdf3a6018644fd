/*
 * One help entry: a question string and its answer string.
 */
package com.zh.sdx.net.bean.response.helpList;

public class HelpItem {
    public String question;
    public String answer;
}
