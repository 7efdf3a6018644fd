/*
 * The photo link sits two levels down, at picture.data.url, and the nested Picture and Data
 * classes mirror that path.
 */
package com.zh.sdx.net.bean.response;

/**
 * The Facebook Graph "me" reply.
 */
public class FacebookLoginResponse {
    public String id;
    public String name;
    public String first_name;
    public String last_name;
    public String email;
    public Picture picture;

    public static class Picture {
        public Data data;
    }

    public static class Data {
        public String url;
    }
}
