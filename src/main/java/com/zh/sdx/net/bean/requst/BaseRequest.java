/*
 * Base class for request bodies. The token constructor puts one token string into exactly one
 * identity field, then sets login_type from whichever field was filled. Subclasses call
 * super(token) first, so these fields are set before their own.
 */
package com.zh.sdx.net.bean.requst;

import android.text.TextUtils;

import com.zh.sdx.util.SharePreferencesUtil;

public class BaseRequest {
    /**
     * oid starts at 1 for every request unless a caller overwrites it.
     */
    public int    oid          = 1;
    public String facebook_id  = null;
    public String google_id    = null;
    public String wechat_id    = null;//  微信第三方登陆id
    public String token        = null;
    public String email        = null;
    public String login_type;//  1游客，3 token， 4 邮箱，5facebook,6google,7微信(第三方登陆),

    /**
     * Leaves every identity field and login_type null.
     */
    public BaseRequest(){

    }
        /**
         * A null token throws NullPointerException at contains. Tags are checked in the order
         * facebook, google, wechat, so a token holding two tags is treated as the first match, and
         * only that tag is stripped. For a plain token, a non-empty stored phone makes login_type
         * "3"; otherwise the token becomes the email and login_type is "4".
         */
        public BaseRequest(String token) {
        String storedPhone    = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_PHONE);
        if (token.contains(SharePreferencesUtil.TAG_FB)){
            facebook_id = token.replace(SharePreferencesUtil.TAG_FB,"");
        }else if (token.contains(SharePreferencesUtil.TAG_GOOGLE)){
            google_id = token.replace(SharePreferencesUtil.TAG_GOOGLE,"");
        } else if(token.contains(SharePreferencesUtil.TAG_WECHAT)) {
            wechat_id = token.replace(SharePreferencesUtil.TAG_WECHAT,"");
        } else if (!TextUtils.isEmpty(storedPhone)){
            this.token = token;
        }else{
            email = token;
        }
        login_type = String.valueOf(currentLoginType());
    }

    /**
     * Checks fields in a fixed order, token first, and returns 1 when none is set. Because the
     * constructor fills one field only, the order matters only if fields are changed afterwards.
     */
    private int currentLoginType() {
        if    (token !=null) {             return 3;}
        else if (facebook_id !=null) {     return 5;}
        else if (google_id !=null) {       return 6;}
        else if (email !=null) {           return 4;}
        else if (wechat_id !=null) {       return 7;}
        else {                             return 1;}

    }
}
