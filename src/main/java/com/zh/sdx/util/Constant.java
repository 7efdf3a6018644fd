/*
 * Holds app-wide string constants: a WeChat app id and a log tag.
 */
package com.zh.sdx.util;

public class Constant {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public final static String TAG_LOG="TAG_LOG";
}
