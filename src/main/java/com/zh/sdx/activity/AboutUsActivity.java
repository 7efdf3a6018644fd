/*
 * Shows the app's version, an operator logo and an introduction text. initView() fills the views
 * at once from values cached in SharePreferencesUtil, then initData() posts an empty BaseRequest
 * to the about-platform API. A non-null response goes to updateLogo(), which caches any non-empty
 * logo or introduction and redraws the matching view. The cache therefore carries the last server
 * values across launches, so the screen has content before the request answers.
 */
package com.zh.sdx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.net.bean.response.AboutPlatformResponse;
import com.zh.sdx.util.SharePreferencesUtil;

public class AboutUsActivity extends AppCompatActivity {

    private ImageView img_logo;
    private TextView tv_app_version, tv_introduce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_us);
        initView();
        initData();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        TextView tv_title = findViewById(R.id.fre_area);
        tv_title.setText(getResources().getText(R.string.lable_name_about_us));

        tv_app_version = findViewById(R.id.tv_app_version);
        // getVersionName may return null, which would show as "Vnull"; a version name such as
        // 1.7.8 shows as "V1.7.8".
        tv_app_version.setText("V" + getVersionName(this));

        img_logo = findViewById(R.id.img_logo);
        String logo = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_LOGO);
        // An empty cache leaves the layout's default image and text in place until the network
        // response arrives.
        if(!TextUtils.isEmpty(logo)){
            // Exceptions thrown while starting the Glide load are swallowed, leaving the default
            // image.
            try{
                Glide.with(this)
                        .load(logo)
                        .into(img_logo);
            }catch (Exception e){
            }
        }
        tv_introduce = findViewById(R.id.tv_introduce);
        String introduce = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_INTRODUCE);
        if(!TextUtils.isEmpty(introduce)){
            tv_introduce.setText(introduce);
        }
    }

    private void initData() {
        Log.d("TAG_LOG", "API_ABOUT_PLATFORM start");
        // Failures are only logged; the cached values shown by initView() stay on screen.
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_ABOUT_PLATFORM), new BaseRequest(), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<AboutPlatformResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_ABOUT_PLATFORM e ==" + e.getMessage());
            }

            @Override
            public void onResponse(AboutPlatformResponse response) {
                Log.d("TAG_LOG", "API_ABOUT_PLATFORM response");
                if (response != null) {
                    // Serializes the whole response again only for this log line.
                    Log.d("TAG_LOG", "API_ABOUT_PLATFORM response ==" + new Gson().toJson(response));
                    updateLogo(response);
                }
            }
        });
    }

    private void updateLogo(AboutPlatformResponse response){
        // Each field is updated independently: an empty or missing value from the server clears
        // neither the cache nor the view, so the previous value survives.
        if(response.operator != null && !TextUtils.isEmpty(response.operator.logo)){
            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_LOGO, response.operator.logo);
            try{
                Glide.with(this)
                        .load(response.operator.logo)
                        .into(img_logo);
            }catch (Exception e){
            }
        }

        if(response.operator != null && !TextUtils.isEmpty(response.operator.introduce)){
            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_INTRODUCE, response.operator.introduce);
            tv_introduce.setText(response.operator.introduce);
        }
    }

    /**
     * Public with a single View parameter, the signature Android's android:onClick layout
     * attribute requires; both policy links open PolicyActivity and differ only in the
     * TAG_POLICY_TYPE extra.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user:
                Intent intent = new Intent(this, PolicyActivity.class);
                intent.putExtra(PolicyActivity.TAG_POLICY_TYPE, PolicyActivity.TAG_USER);
                startActivity(intent);
                break;
            case R.id.tv_pravicy:
                intent = new Intent(this, PolicyActivity.class);
                intent.putExtra(PolicyActivity.TAG_POLICY_TYPE, PolicyActivity.TAG_PRAVICY);
                startActivity(intent);
                break;
            case R.id.arrow_finish:
                finish();
                break;
        }
    }

    //获取应用程序的版本名字
    public static String getVersionName(Context context) {
        // Reads versionName from the installed package info; on NameNotFoundException the trace is
        // printed and null is returned.
        PackageManager pm = context.getPackageManager();
        String versionName = null;
        try {
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
