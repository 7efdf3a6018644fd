/*
 * Uploads this device's Firebase push token to the server, paired with the user's login token. The
 * token comes either from shared preferences, where MyFirebaseMessagingService stores it under
 * "fire_base_token", or from a fresh asynchronous request to Firebase. Both paths end in the same
 * POST, whose result is only logged.
 */
package com.zh.sdx.firbase;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.squareup.okhttp.Request;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.bean.PushRequest;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.retrofit.base.BaseResponse;
import com.zh.sdx.util.SharePreferencesUtil;

public class CloudMessage {

    private static final String TAG = CloudMessage.class.getSimpleName();

    /**
     * Re-sends the last token that onNewToken saved.
     */
    public static void sendToken() {
        String localToken = SharePreferencesUtil.getStringData("fire_base_token");
        sendToken(localToken);
    }

    public static void sendToken(final String token) {
        // The login token is read at send time, so the device token is tied to whoever is logged
        // in at that moment.
        String userToken = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        PushRequest pushRequest = new PushRequest(userToken, token);
        // Failures are ignored, and success is only logged.
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/androidDeviceToken"), pushRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BaseResponse>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(BaseResponse response) {
                Log.d(TAG, "send token success");
            }
        });
    }

    /**
     * Asks Firebase for the current instance token; on failure it logs a warning and uploads
     * nothing.
     */
    public static void fetchTokenToUpload() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("TAG", "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        sendToken(token);
                    }
                });
    }
}
