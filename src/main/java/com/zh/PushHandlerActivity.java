/*
 * Shows a push message body either as an in-app dialog or by deferring it: start() carries the
 * body in the "body" extra, and onCreate() branches on MyApplication.myApplication.isAlive. When
 * that flag is false, the body is saved under "push_body" and LauncherActivity is started;
 * "push_body" is the value PushBroadCast reads when its broadcast lacks a "body" extra.
 */
package com.zh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zh.sdx.activity.LauncherActivity;
import com.zh.sdx.activity.MyApplication;
import com.zh.sdx.dialog.PushMessageDialog;
import com.zh.sdx.util.SharePreferencesUtil;

public class PushHandlerActivity extends AppCompatActivity {

    public static void start(Context context, String body){
        Intent intent = new Intent(context, PushHandlerActivity.class);
        // NEW_TASK is required because PushBroadCast calls this with a receiver Context, not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("body", body);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String body = getIntent().getStringExtra("body");
        if(MyApplication.myApplication.isAlive){
            PushMessageDialog pushMessageDialog = PushMessageDialog.newInstance(body);
            pushMessageDialog.setListener(()->{
                finish();
            });
            pushMessageDialog.show(getSupportFragmentManager(), null);
            Log.d("POWERSHAREPUSH", "show push dialog");
        } else {
            SharePreferencesUtil.saveStringData("push_body", body);
            LauncherActivity.start(this);
            Log.d("POWERSHAREPUSH", "receive push message start app");
        }
    }
}
