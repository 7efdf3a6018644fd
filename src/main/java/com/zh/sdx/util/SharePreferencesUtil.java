/*
 * Static wrapper around the app's default SharedPreferences, keyed by the TAG constants declared
 * here. The preferences and a single Editor are created lazily on first use from
 * MyApplication.myApplication, which must already be set. Both are then cached in static fields
 * shared by all callers. Empty strings and false booleans are saved by removing the key, so reads
 * fall back to the defaults "" and false.
 */
package com.zh.sdx.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zh.sdx.activity.MyApplication;

/**
 * SharedPreferences相关操作
 */
public class SharePreferencesUtil {
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;
    public static String TAG_BIND_PHONE="TAG_BIND_PHONE";
    public static String TAG_GOOGLE="TAG_GOOGLE_";
    public static String TAG_FB="TAG_FB_";
    public static String TAG_CARD="TAG_CARD";
    public static String TAG_RECHAGRE_REWARD="TAG_RECHARGE_REWARD";
    public static final String TAG_WECHAT="TAG_WECHAT";

    public static String TAG_LOGO="TAG_LOGO";
    public static String TAG_PHONE="TAG_PHONE";
    public static String TAG_TOKEN="TAG_TOKEN";
    public static String TAG_NAME="TAG_NAME";
    public static String TAG_INTRODUCE="TAG_INTRODUCE";
    public static String TAG_PICTURE="TAG_PICTURE";
    public static String TAG_RECHARGE="TAG_RECHARGE";
    public static String TAG_CURRENCY="TAG_CURRENCY";
    public static String TAG_POLICY="TAG_PRAVICY_POLICY";
    public static String TAG_AGREE_ITEM="TAG_AGREE_ITEM";

   public static String getStringData(String key){
       return  getSharedPrefrences().getString(key,"");
   }

  public static boolean getBolleanData(String key){
       return  getSharedPrefrences().getBoolean(key,false);
   }

    public static void saveStringData(String key,String content){
        if (!TextUtils.isEmpty(content)){
            // commit writes synchronously and blocks the calling thread until the change is
            // stored.
            getEditor().putString(key, content).commit();
        } else {
            getEditor().remove(key).commit();
        }
    }

    public static void saveBolleanData(String key,boolean content){
        if (content) {
            getEditor().putBoolean(key, content).commit();
        } else {
            getEditor().remove(key).commit();
        }
    }

    private static SharedPreferences getSharedPrefrences(){
        if (sharedPreferences!=null){
            return  sharedPreferences;
        }
        sharedPreferences=PreferenceManager.getDefaultSharedPreferences(MyApplication.myApplication);
        return sharedPreferences;
    }

    private static SharedPreferences.Editor getEditor(){
        if (editor!=null){
           return  editor;
        }
        // Makes sure sharedPreferences is non-null before edit() is called on it.
        getSharedPrefrences();
        // The same Editor is reused for every later write, and each change is committed right
        // away.
        editor=sharedPreferences.edit();
        return  editor;
    }
}
