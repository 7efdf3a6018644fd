/*
 * Sets up app-wide state when the process starts. It keeps a static reference to itself,
 * initializes the Facebook SDK and app-event logging, then creates and registers the WeChat API
 * with the configured app id. It also holds the current user info, which updateUserInfo refreshes
 * from the server asynchronously.
 */
package com.zh.sdx.activity;

import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.squareup.okhttp.Request;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.bean.UserInfo;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.util.Constant;
import com.zh.sdx.util.SharePreferencesUtil;

public class MyApplication extends MultiDexApplication {
    /**
     * Assigned during onCreate, so it stays null until the application object has been created.
     */
    public static MyApplication myApplication;

    public UserInfo userInfo;
    public boolean isAlive = false;


    public IWXAPI mWxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
        registToWX();
    }


    private void init() {
        myApplication = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
    }


    private void registToWX(){
        // The API object is created before registerApp is called on it with the same app id.
        mWxApi = WXAPIFactory.createWXAPI(this,Constant.WX_APP_ID,false);
        mWxApi.registerApp(Constant.WX_APP_ID);
    }


    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Posts the stored token and replaces userInfo with the server's answer. Errors are ignored,
     * so userInfo keeps its previous value.
     */
    public void updateUserInfo() {
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_USER_INFO),
                new BaseRequest(token), OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<UserInfo>() {
                    @Override
                    public void onResponse(UserInfo response) {
                        setUserInfo(response);
                    }

                    @Override
                    public void onError(Request request, Exception e) {

                    }
                });
    }


}
