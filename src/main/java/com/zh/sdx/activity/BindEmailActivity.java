/*
 * Binds an email address to the account or unlinks it, depending on the type extra passed to
 * start. In both modes the user first asks for an emailed code. That starts a one-second handler
 * countdown that keeps the code button disabled; the user then submits the email and code. Success
 * updates the email cached in MyApplication's user info and closes the screen. onDestroy drops
 * pending countdown messages so that no tick touches the button after the screen is gone.
 */
package com.zh.sdx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.bean.UnbindEmailRequeset;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.EmailCodeRequest;
import com.zh.sdx.net.bean.response.SmsCodeResponse;
import com.zh.sdx.net.retrofit.base.BaseResponse;
import com.zh.sdx.util.SharePreferencesUtil;

public class BindEmailActivity extends AppCompatActivity {
    /**
     * Intent key for the mode; start always supplies it.
     */
    private static final String EXTRA_TYPE = "extra_type";
    EditText mEmail, mCode;
    private Button btn_getsms, btn_binding;
    private String secondsStr; //秒数
    private int type = 0;// 1 绑定  0 解绑

    /**
     * Mode 1 opens the bind screen; any other value opens the unlink screen.
     */
    public static void start(Context context,int type) {
        Intent intent = new Intent(context, BindEmailActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_email);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.actionbar_base);
        }
        // getInt returns 0 when the key is absent, which selects unlink mode. getExtras itself is
        // null if the activity is started with no extras at all.
        type = getIntent().getExtras().getInt(EXTRA_TYPE);

        mEmail = findViewById(R.id.edit_email);
        mCode = findViewById(R.id.edt_sms_register);

        btn_getsms = findViewById(R.id.btn_get_sms);
        btn_binding = findViewById(R.id.btn_binding);
        if (1 == type) {
            ((TextView) findViewById(R.id.fre_area)).setText(getResources().getText(R.string.lable_name_account_binding));//title_content
        } else {
            ((TextView) findViewById(R.id.fre_area)).setText("Unlink Account");
            // In unlink mode the field is filled from the cached user and locked, so requests name
            // the address already on the account. This needs userInfo and its user to be loaded.
            mEmail.setText(MyApplication.myApplication.userInfo.getUser().getEmail());
            mEmail.setEnabled(false);
        }
        // Unit text placed after the number on the code button, so it reads, for example, "60 "
        // plus this string.
        secondsStr = getResources().getString(R.string.tag_second);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending Runnable and any MSG_SMS_TIMER message. Without this, the countdown
        // would keep posting and writing to the destroyed screen's button.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Success is recognised by matching the string code against API_CALLBACK_SUCCESS. On failure
     * the toast adds errmsg when present, otherwise the raw code. Any exception while showing a
     * toast is printed and ignored.
     */
    private void handleSmsInfo(SmsCodeResponse sendCodeResp) {
        try {
            if (ApiUrlUtIL.API_CALLBACK_SUCCESS.equals(sendCodeResp.code)) {
                Toast.makeText(BindEmailActivity.this, getResources().getString(R.string.toast_get_sms_code_success),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (!TextUtils.isEmpty(sendCodeResp.errmsg)) {
                    Toast.makeText(BindEmailActivity.this, getResources().getString(R.string.toast_get_sms_code_fail)
                            + sendCodeResp.errmsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BindEmailActivity.this, getResources().getString(R.string.toast_get_sms_code_fail_unknown)
                            + sendCodeResp.code, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.arrow_finish) {
            finish();
        } else if (viewId == R.id.btn_get_sms) {
            Log.e("TAG_LOG", "Click====================");
            // The countdown starts at 60 before the request is sent. A network error zeroes it,
            // so the next tick restores the button.
            smsSeconds = smsWait;
            btn_getsms.setText(smsSeconds + " " + secondsStr);
            btn_getsms.setClickable(false);
            Log.d("TAG_LOG", "API_GET_SMS start");
            // The code is requested for whatever the email field holds at tap time; nothing here
            // checks for an empty or malformed address.
            EmailCodeRequest emailCodeRequest = new EmailCodeRequest(mEmail.getText().toString());
            // The button is unclickable from the tap, so a second tap starts no second chain.
            handlerSchedule();
            OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_EMAIL_CODE), emailCodeRequest, OkHttpClientManager.RequestType.JSON,
                    new OkHttpClientManager.ResultCallback<SmsCodeResponse>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            Log.d("TAG_LOG", "API_GET_SMS e ==" + e.getMessage());
                            Toast.makeText(BindEmailActivity.this, getResources().getString(R.string.toast_api_fail_net),
                                    Toast.LENGTH_SHORT).show();
                            smsSeconds = 0;
                        }

                        @Override
                        public void onResponse(SmsCodeResponse response) {
                            Log.d("TAG_LOG", "API_GET_SMS response");
                            // A null response is ignored, so no toast appears, and the countdown
                            // keeps running.
                            if (response != null) {
                                Log.d("TAG_LOG", "API_GET_SMS response ==" + new Gson().toJson(response));
                                handleSmsInfo(response);
                            }
                        }
                    });
        } else if (R.id.btn_binding == viewId) {
            if (1 == type) {//绑定
                // The fields are checked in the order token, email, code. The first missing one
                // shows its toast and returns before any request is sent.
                String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
                if (TextUtils.isEmpty(token)) {
                    Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mEmail.getText().toString().isEmpty()) {
                    Toast.makeText(this, R.string.lable_input_email,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mCode.getText().toString().isEmpty()) {
                    Toast.makeText(this, R.string.lable_input_sms_code,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/binding"),
                        new UnbindEmailRequeset(mEmail.getText().toString(), mCode.getText().toString()), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT e ==" + e.getMessage());
                                try {
                                    Toast.makeText(BindEmailActivity.this, getResources().getString(R.string.toast_api_fail_net),
                                            Toast.LENGTH_SHORT).show();
                                } catch (Exception e1) {
                                }
                            }

                            @Override
                            public void onResponse(String responseBody) {
                                Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response");
                                // The body is parsed into BaseResponse here, and only code and
                                // info are read.
                                BaseResponse bindResponse = new Gson().fromJson(responseBody, BaseResponse.class);
                                // Success stores the new email and closes. Code 2 also stores it,
                                // then opens PwdSetActivity and closes. Any other code keeps the
                                // screen open. The server's info is shown as a toast in every
                                // case.
                                if (bindResponse.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                                    finish();
                                    MyApplication.myApplication.userInfo.getUser().setEmail(mEmail.getText().toString());
                                } else if (bindResponse.code == 2) {
                                    MyApplication.myApplication.userInfo.getUser().setEmail(mEmail.getText().toString());
                                    PwdSetActivity.start(BindEmailActivity.this);
                                    finish();
                                }
                                Toast.makeText(BindEmailActivity.this, bindResponse.info, Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {// 解绑
                OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/unbind"),
                        new UnbindEmailRequeset(mEmail.getText().toString(), mCode.getText().toString()), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT e ==" + e.getMessage());
                                try {
                                    Toast.makeText(BindEmailActivity.this, getResources().getString(R.string.toast_api_fail_net),
                                            Toast.LENGTH_SHORT).show();
                                } catch (Exception e1) {
                                }
                            }

                            @Override
                            public void onResponse(String responseBody) {
                                Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response");
                                // Success clears the cached email to an empty string and closes.
                                // The info toast shows whatever the code.
                                BaseResponse unbindAccountResponse = new Gson().fromJson(responseBody, BaseResponse.class);
                                if (unbindAccountResponse.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                                    MyApplication.myApplication.userInfo.getUser().setEmail("");
                                    finish();
                                }
                                Toast.makeText(BindEmailActivity.this, unbindAccountResponse.info, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }
    }

    /**
     * Countdown state shared by the click handler, the error callback and handleMessage. It starts
     * at smsWait, and the button comes back once it reaches zero or below.
     */
    private int smsSeconds = 0;
    private final int smsWait = 60;
    private final static int MSG_SMS_TIMER = 100;
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and can update the button
     * directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SMS_TIMER:
                    // Each tick decrements first. From 60, the first tick shows 59, and the
                    // sixtieth reaches 0 and restores the button, about 60 seconds after the tap.
                    // A count already zeroed by onError drops to -1, which the same test catches.
                    smsSeconds--;
                    if (smsSeconds <= 0) {
                        btn_getsms.setClickable(true);
                        btn_getsms.setText(getResources().getString(R.string.lable_get_sms_code));
                    } else {
                        btn_getsms.setText(smsSeconds + " " + secondsStr);
                        // Only this branch reschedules, so the chain ends by itself once the count
                        // is used up.
                        handlerSchedule();
                    }
                    break;
            }
        }
    };

    /**
     * Posts one delayed step. Its Runnable keeps the button unclickable and sends MSG_SMS_TIMER,
     * and handleMessage then decides whether to schedule the next step.
     */
    private void handlerSchedule() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                btn_getsms.setClickable(false);
                Message message = handler.obtainMessage();
                message.what = MSG_SMS_TIMER;
                message.sendToTarget();
            }

        }, 1 * 1000);
    }
}
