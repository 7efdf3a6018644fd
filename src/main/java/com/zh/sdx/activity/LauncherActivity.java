/*
 * Splash screen that loads the user's info before moving on. onCreate marks the application as
 * alive and posts the stored token; the success callback caches the reply on the application
 * object, and both callbacks then call launch. launch waits one second on a Timer, then on the UI
 * thread opens either the policy screen or the main screen and finishes itself.
 */
package com.zh.sdx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.apiUtil.LoginUtil;
import com.zh.sdx.bean.UserInfo;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.util.SharePreferencesUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LauncherActivity extends AppCompatActivity {
    private Timer timer;

    public static void start(Context context) {
        Intent intent = new Intent(context, LauncherActivity.class);
        // These flags remove every activity already in the task and start this screen as the root
        // of a fresh one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        MyApplication.myApplication.isAlive = true;
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        // Launch continues whether or not the user info request succeeds
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_USER_INFO), new BaseRequest(token),
                OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<UserInfo>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        launch();
                    }

                    @Override
                    public void onResponse(UserInfo response) {
                        MyApplication.myApplication.setUserInfo(response);
                        launch();
                    }
                });
    }

    private void launch() {
        // A reply that comes after the splash screen was left starts nothing.
        if (isFinishing()) {
            return;
        }
        // Both flags are read before the delay, so the branch below uses their values from this
        // moment.
        final boolean agreeItem = SharePreferencesUtil.getBolleanData(SharePreferencesUtil.TAG_AGREE_ITEM);
        final boolean logined = LoginUtil.isLogined();
        // The TimerTask runs on the timer's own thread, so after the 1000 ms delay the screen
        // switch is posted to the UI thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A logged-in user who has not agreed is sent to the user policy screen
                        // with confirmation required; everyone else, logged out or already agreed,
                        // goes to the main screen.
                        if (!agreeItem && logined) {
                            Intent intent = new Intent(LauncherActivity.this, PolicyActivity.class);
                            intent.putExtra(PolicyActivity.TAG_POLICY_TYPE, PolicyActivity.TAG_USER);
                            intent.putExtra(PolicyActivity.TAG_NEED_COMFIRM, true);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                });
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        // Ends the timer's thread, and its task if the splash screen is left before it runs.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

}
