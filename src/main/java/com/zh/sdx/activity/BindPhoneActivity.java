/*
 * Lets the user ask for a texted code for a phone number, then link that number to the account or
 * unlink it, depending on the type read from the launching intent. onClick routes each tap by view
 * id. The code button checks the number, starts a 60-second countdown on the main-looper handler
 * and posts SmsCodeRequest. The submit button checks the token, the number and the code before it
 * posts BindPhoneRequest. countryCode is set from the device's default country and changed by the
 * picker, and both requests send it beside the number.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sahooz.library.Country;
import com.sahooz.library.CountryPicker;
import com.sahooz.library.OnPick;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.net.bean.requst.SmsCodeRequest;
import com.zh.sdx.net.bean.response.SmsCodeResponse;
import com.zh.sdx.net.retrofit.base.BaseResponse;
import com.zh.sdx.util.SharePreferencesUtil;
import com.zh.sdx.util.StringUtil;

/**
 * One screen both links a phone number (type 1) and unlinks it (any other type). Both actions need
 * the texted code. Started with no type, as after lease code 6, it links.
 */
public class BindPhoneActivity extends AppCompatActivity {
    /**
     * Intent key shared by start() and onCreate, so both sides must use this same constant.
     */
    private static final String EXTRA_TYPE = "extra_type";
    EditText mPhone, mCode;
    private Button btn_getsms;
    private ImageView img_country;
    private TextView tv_country;
    /**
     * Dialling code without a plus sign, as it is sent to the server; "1" stays only when no
     * default country is found, while the label shows the code with a leading plus.
     */
    private String countryCode = "1";
    private String secondsStr; //秒数
    private int type = 1;// 1 绑定  其他 解绑

    /**
     * Pass 1 to link and any other value to unlink; the value rides in the intent under
     * EXTRA_TYPE.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);

        // The custom action bar layout is applied only when the theme provides an action bar.
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setCustomView(R.layout.actionbar_base);
        }
        type = getIntent().getIntExtra(EXTRA_TYPE, 1);

        mPhone = findViewById(R.id.edt_phonenum);
        mCode = findViewById(R.id.edt_sms_register);
        btn_getsms = findViewById(R.id.btn_get_sms);
        tv_country = findViewById(R.id.tv_country);
        img_country = findViewById(R.id.img_country);
        Country country;
        // A null default country leaves countryCode at "1" and the flag and label as the layout
        // defines them.
        if ((country = Country.getDefaultCountry(this)) != null) {
            // A flag id of 0 means the country has no flag resource, so the layout's image is kept
            // here.
            if (country.flag != 0) {
                img_country.setImageResource(country.flag);
            }
            tv_country.setText("+" + country.code);
            countryCode = String.valueOf(country.code);
        }
        if (1 == type) {
            ((TextView) findViewById(R.id.fre_area)).setText(getResources().getText(R.string.lable_name_account_binding));
        } else {
            ((TextView) findViewById(R.id.fre_area)).setText("Unlink Account");
            // Unlink mode fills in the number on record and locks the field, so the code goes to
            // that number.
            mPhone.setText(MyApplication.myApplication.userInfo.getUser().getMobile());
            // With the field locked, the phone that onClick reads in this mode is always the
            // stored number, trimmed.
            mPhone.setEnabled(false);
        }
        // Unit text put after the count on the code button, for example "60 " followed by this
        // string.
        secondsStr = getResources().getString(R.string.tag_second);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null token removes every pending countdown runnable and tick message, so no tick
        // touches the button after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Opens the country picker dialog; the choice replaces both the flag and label and
     * countryCode.
     */
    private void chooseCountry() {
        CountryPicker.newInstance(null, new OnPick() {
            @Override
            public void onPick(Country country) {
                // Unlike onCreate, a pick with no flag clears the image, so the previous country's
                // flag is not left showing.
                if (country.flag != 0) {
                    img_country.setImageResource(country.flag);
                } else {
                    img_country.setImageDrawable(null);
                }
                tv_country.setText("+" + country.code);
                // Stored without the plus: a code of 44 shows "+44" on the label but sends "44".
                countryCode = String.valueOf(country.code);
            }
        }).show(getSupportFragmentManager(), "country");
    }

    /**
     * Turns the code-request reply into one toast: the success text when code equals the success
     * constant, otherwise the failure text followed by errmsg. Any exception is only printed.
     */
    private void handleSmsInfo(SmsCodeResponse sendCodeResp) {
        try {
            if (ApiUrlUtIL.API_CALLBACK_SUCCESS.equals(sendCodeResp.code)) {
                Toast.makeText(BindPhoneActivity.this, getResources().getString(R.string.toast_get_sms_code_success),
                        Toast.LENGTH_SHORT).show();
            } else {
                if (!TextUtils.isEmpty(sendCodeResp.errmsg)) {
                    Toast.makeText(BindPhoneActivity.this, getResources().getString(R.string.toast_get_sms_code_fail)
                            + sendCodeResp.errmsg, Toast.LENGTH_SHORT).show();
                } else {
                    // When errmsg is empty or null the raw code is appended instead, so a null
                    // code shows as "null".
                    Toast.makeText(BindPhoneActivity.this, getResources().getString(R.string.toast_get_sms_code_fail_unknown)
                            + sendCodeResp.code, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single click entry for the screen. The phone is trimmed and read once, up front, for both
     * the code path and the submit path.
     */
    public void onClick(View v) {
        int viewId = v.getId();
        final String phone = mPhone.getText().toString().trim();
        if (viewId == R.id.arrow_finish) {
            finish();
        } else if (viewId == R.id.ll_country) {
            chooseCountry();
        } else if (viewId == R.id.btn_get_sms) {
            // Only the number is checked here; countryCode plays no part in the check.
            if (!StringUtil.isPhone(phone)) {
                Toast.makeText(this, getResources().getString(R.string.toast_login_mobile_mistake), Toast.LENGTH_SHORT).show();
                return;
            }
            // The countdown starts at 60 before the request is sent. A network error zeroes it,
            // so the next tick restores the button.
            smsSeconds = smsWait;
            btn_getsms.setText(smsSeconds + " " + secondsStr);
            // The button is locked before the request goes out, so taps during the countdown do
            // not send another code.
            btn_getsms.setClickable(false);
            Log.d("TAG_LOG", "API_GET_SMS start");
            handlerSchedule();
            // Sent without a token, because SmsCodeRequest calls BaseRequest's no-argument
            // constructor; the JSON body holds the number and countryCode.
            OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_SMS), new SmsCodeRequest(phone, countryCode), OkHttpClientManager.RequestType.JSON,
                    new OkHttpClientManager.ResultCallback<SmsCodeResponse>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            Log.d("TAG_LOG", "API_GET_SMS e ==" + e.getMessage());
                            Toast.makeText(BindPhoneActivity.this, getResources().getString(R.string.toast_api_fail_net),
                                    Toast.LENGTH_SHORT).show();
                            // Runs on the main thread, where OkHttpClientManager posts its
                            // callbacks, so this write cannot race the handler's decrement.
                            smsSeconds = 0;
                        }

                        @Override
                        public void onResponse(SmsCodeResponse response) {
                            Log.d("TAG_LOG", "API_GET_SMS response");
                            // A null reply, such as one parsed from an empty body, is only logged
                            // and shows no toast.
                            if (response != null) {
                                Log.d("TAG_LOG", "API_GET_SMS response ==" + new Gson().toJson(response));
                                handleSmsInfo(response);
                            }
                        }
                    });
        } else if (R.id.btn_binding == viewId) {
            // Checks run in order: token, then phone, then code. Each failure shows its own toast
            // and sends nothing.
            if (TextUtils.isEmpty(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN))) {
                Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
                return;
            }
            // Because phone is trimmed, a field holding only spaces counts as empty.
            if (phone.isEmpty()) {
                Toast.makeText(this, R.string.lable_input_phone, Toast.LENGTH_SHORT).show();
                return;
            }
            // The code is checked and later sent untrimmed, unlike the phone.
            if (mCode.getText().toString().isEmpty()) {
                Toast.makeText(this, R.string.lable_input_sms_code, Toast.LENGTH_SHORT).show();
                return;
            }
            // Relative paths that ApiUrlUtIL.getFullUrl joins to the base; type alone picks
            // between them.
            String url = 1 == type ? "user/user/binding" : "user/user/unbind";
            // Built from the same trimmed phone and the current countryCode; the request
            // constructor reads the stored token at this moment.
            OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(url), new BindPhoneRequest(phone, mCode.getText().toString(), countryCode),
                    OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BaseResponse>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            Log.d("TAG_LOG", "API_BIND_PHONE e ==" + e.getMessage());
                            Toast.makeText(BindPhoneActivity.this, getResources().getString(R.string.toast_api_fail_net),
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(BaseResponse response) {
                            // Linking accepts 1, and 2, which asks for a login password next.
                            // Unlinking accepts only 1 and empties the number held in memory.
                            if (response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT || (1 == type && response.code == 2)) {
                                // phone is the value captured when submit was tapped, not the
                                // field's text when the reply arrives.
                                MyApplication.myApplication.userInfo.getUser().setMobile(1 == type ? phone : "");
                                if (response.code == 2) {
                                    PwdSetActivity.start(BindPhoneActivity.this);
                                }
                                // finish runs after PwdSetActivity has been started, so the
                                // password screen takes this one's place.
                                finish();
                            }
                            // The server's info text is shown for every code, including failures.
                            Toast.makeText(BindPhoneActivity.this, response.info, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Body of the link and unlink requests: the number, its dialling code and the texted code,
     * sent with the stored login token.
     */
    static class BindPhoneRequest extends BaseRequest {
        /**
         * These field names become the JSON keys Gson writes, so renaming one changes the request
         * body.
         */
        public String mobile;
        public String code;
        public String country_code;

        BindPhoneRequest(String mobile, String code, String countryCode) {
            // The token is read from preferences at construction; the submit path has already
            // checked that it is not empty.
            super(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN));
            this.mobile = mobile;
            this.code = code;
            this.country_code = countryCode;
        }
    }

    /**
     * Seconds left on the countdown; the handler gives the button back once a tick takes it to 0
     * or below.
     */
    private int smsSeconds = 0;
    /**
     * Full countdown length: 60 one-second ticks pass before the button is usable again.
     */
    private final int smsWait = 60;
    /**
     * Message code for countdown ticks; handleMessage ignores any other what value.
     */
    private final static int MSG_SMS_TIMER = 100;
    /**
     * The handler is tied to the main looper, so the button updates below run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // Each tick subtracts one. From 60 the label reads 59 after one second, and on the 60th
        // tick the count reaches 0 and the button comes back. Only the branch above 0 schedules
        // another tick, so the chain ends itself.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SMS_TIMER) {
                smsSeconds--;
                if (smsSeconds <= 0) {
                    btn_getsms.setClickable(true);
                    btn_getsms.setText(getResources().getString(R.string.lable_get_sms_code));
                } else {
                    btn_getsms.setText(smsSeconds + " " + secondsStr);
                    handlerSchedule();
                }
            }
        }
    };

    /**
     * Queues a single tick one second ahead; each tick keeps the button disabled until the count
     * reaches 0.
     */
    private void handlerSchedule() {
        // Each tick takes two hops on the same handler, a delayed runnable and then a message, and
        // onDestroy clears both.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The button is locked again just before the tick message is handled; on the last
                // tick handleMessage then unlocks it.
                btn_getsms.setClickable(false);
                Message message = handler.obtainMessage();
                message.what = MSG_SMS_TIMER;
                message.sendToTarget();
            }
        }, 1000);
    }
}
