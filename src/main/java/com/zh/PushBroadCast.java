package com.zh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zh.sdx.util.SharePreferencesUtil;

public class PushBroadCast extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getExtras();

        // The body is the broadcast's "body" extra; without one it is read from the stored
        // "push_body" value, which PushHandlerActivity writes when the app is not alive.
        String body = intent.getStringExtra("body");
        if (body == null) {
            body = SharePreferencesUtil.getStringData("push_body");
        }
        Log.d("POWERSHAREPUSH", "PushBroadCast received message " + body);

        PushHandlerActivity.start(context, body);
    }
}
