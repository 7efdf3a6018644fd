/*
 * Holds the cached user and operator records behind private fields with getters only; of the two
 * types, only the nested UserBean has setters. Screens change the cached copy through those
 * setters, as BindPhoneActivity does with setMobile after it links or unlinks a number.
 */
package com.zh.sdx.bean;

import com.zh.sdx.net.bean.response.userInfo.Operator;

/**
 * The user/user/getinfo reply, as cached in MyApplication.userInfo.
 */
public class UserInfo {

    private UserBean user;
    /**
     * The same Operator type that AboutPlatformResponse carries.
     */
    private Operator operator;

    public UserBean getUser() {
        return user;
    }

    public Operator getOperator() {
        return operator;
    }

    /**
     * Mixes public fields with private ones behind accessors; the linked-account fields (email,
     * mobile, Facebook and Google) go through the accessors.
     */
    public static class UserBean {
        public String recommender;      // "0": 未填写推广码
        public String recommend_code;
        public String app_nickname;
        public String app_headimgurl;
        private String email;
        private String mobile;
        private String facebook_id;
        private String facebook_name;
        private String google_id;
        private String google_display_name;

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getMobile() {
            return mobile;
        }

        /**
         * BindPhoneActivity stores an empty string here after unlinking, not null.
         */
        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getFacebook_id() {
            return facebook_id;
        }

        public void setFacebook_id(String facebook_id) {
            this.facebook_id = facebook_id;
        }

        public String getFacebook_name() {
            return facebook_name;
        }

        public void setFacebook_name(String facebook_name) {
            this.facebook_name = facebook_name;
        }

        public String getGoogle_id() {
            return google_id;
        }

        public void setGoogle_id(String google_id) {
            this.google_id = google_id;
        }

        public String getGoogle_display_name() {
            return google_display_name;
        }

        public void setGoogle_display_name(String google_display_name) {
            this.google_display_name = google_display_name;
        }
    }
}
