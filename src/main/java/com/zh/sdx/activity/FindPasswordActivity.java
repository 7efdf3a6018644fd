/*
 * Lets a user reset a forgotten password by phone or by email: they first request a verification
 * code, then submit a new password together with that code. The isPhone flag, set by updateView,
 * decides the validator, the request class, the endpoint and whether countryCode is sent, both for
 * the code request and for the reset. Requesting a code starts a one-second countdown on a
 * main-looper Handler, which keeps the code button unclickable until smsSeconds reaches zero.
 * Editing the address or a network error zeroes the countdown early. Both requests go through
 * OkHttpClientManager.postAsyn and report results with toasts, and a successful reset closes the
 * activity.
 */
package com.zh.sdx.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.zh.sdx.net.bean.requst.EmailCodeRequest;
import com.zh.sdx.net.bean.requst.FindPasswordEmailRequest;
import com.zh.sdx.net.bean.requst.FindPasswordRequest;
import com.zh.sdx.net.bean.requst.SmsCodeRequest;
import com.zh.sdx.net.bean.response.FindPasswordResponse;
import com.zh.sdx.net.bean.response.SmsCodeResponse;
import com.zh.sdx.util.Helper;
import com.zh.sdx.util.StringUtil;

public class FindPasswordActivity extends AppCompatActivity {
    private EditText edt_phonenum;
    private EditText edt_setnewpwd;
    private EditText edt_setnewpwd_again;
    private EditText edt_sms;
    private Button btn_getsms;

    /**
     * Seconds left on the code-button countdown, where zero or less means idle. It is written by
     * the tap handler, the Handler, the address text watcher and the network-error callback.
     */
    private int smsSeconds = 0;
    private static final int MSG_SMS_TIMER = 100;
    private final int smsWait = 60;
    private String secondsStr;
    /**
     * True for phone mode, the starting mode. It is flipped only by updateView and read by both
     * validation and both request builders.
     */
    private boolean isPhone = true;
    private TextView btn_login_phone;
    private TextView btn_login_email;

    private LinearLayout ll_country;
    private ImageView img_country;
    private TextView tv_country;
    /**
     * Sent only with phone requests. Set from the default country in initView and from the
     * country picked in chooseCountry.
     */
    private String countryCode = "1";

    /**
     * Copies of the field contents, refreshed on each tap so the request methods send the values
     * read at that moment.
     */
    private String userphone;
    private String password;
    private String password_again;
    private String verifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown runnables and messages so no tick runs after destroy and touches
        // the button.
        handler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        TextView fre_area = findViewById(R.id.fre_area);
        fre_area.setText(getResources().getText(R.string.lable_name_find_my_password));

        edt_phonenum = findViewById(R.id.edt_phonenum);
        edt_sms = findViewById(R.id.edt_sms);
        edt_setnewpwd = findViewById(R.id.edt_setnewpwd);
        edt_setnewpwd_again = findViewById(R.id.edt_setnewpwd_again);
        btn_getsms = findViewById(R.id.btn_getsms);
        secondsStr = getResources().getString(R.string.tag_second);

        btn_login_phone = findViewById(R.id.btn_login_phone);
        btn_login_email = findViewById(R.id.btn_login_email);

        tv_country = findViewById(R.id.tv_country);
        img_country = findViewById(R.id.img_country);
        ll_country = findViewById(R.id.ll_country);
        // If the picker library finds no default country, countryCode keeps "1" and the flag and
        // label stay as laid out.
        Country country = Country.getDefaultCountry(this);
        if (country != null) {
            // A flag of 0 means no image resource, so the layout's image is left in place.
            if (country.flag != 0) {
                img_country.setImageResource(country.flag);
            }
            tv_country.setText("+" + country.code);
            countryCode = String.valueOf(country.code);
        }

        edt_phonenum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit of the address ends the countdown early. On the next tick smsSeconds
                // goes to -1, takes the <= 0 branch and re-enables the button, so a code can be
                // requested for the new address within about a second.
                smsSeconds = 0;
            }
        });
    }

    /**
     * Single click entry point for the screen's views, dispatched by id. Ids not listed here are
     * ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.btn_getsms:
                onGetSmsCode();
                break;
            case R.id.btn_certain:
                onFind();
                break;
            case R.id.ll_out:
                closeInputMethod();
                break;
            case R.id.btn_login_phone:
                updateView(true);
                break;
            case R.id.btn_login_email:
                updateView(false);
                break;
            case R.id.ll_country:
                chooseCountry();
                break;
        }
    }

    private void chooseCountry() {
        CountryPicker picker = CountryPicker.newInstance(null, new OnPick() {
            @Override
            public void onPick(Country country) {
                // Unlike initView, a country without a flag clears the image so the previous
                // country's flag is not left showing.
                if (country.flag != 0) {
                    img_country.setImageResource(country.flag);
                } else {
                    img_country.setImageDrawable(null);
                }
                tv_country.setText("+" + country.code);
                // Stored as text because the phone request classes take the code as a String.
                countryCode = String.valueOf(country.code);
            }
        });
        picker.show(getSupportFragmentManager(), "country");
    }

    private void updateView(boolean phone) {
        // Only styling, the country row and the hint change. Typed text and a running countdown
        // carry over to the other mode.
        isPhone = phone;
        if (isPhone) {
            btn_login_phone.setTextColor(getResources().getColor(R.color.my_black));
            btn_login_email.setTextColor(getResources().getColor(R.color.gray_deep));
            ll_country.setVisibility(View.VISIBLE);
            edt_phonenum.setHint(getResources().getString(R.string.lable_input_phone));
        } else {
            btn_login_phone.setTextColor(getResources().getColor(R.color.gray_deep));
            btn_login_email.setTextColor(getResources().getColor(R.color.my_black));
            ll_country.setVisibility(View.GONE);
            edt_phonenum.setHint(getResources().getString(R.string.lable_input_email));
        }
    }

    /**
     * Checks the address against the current mode, then starts the countdown and sends the
     * request. The countdown runs whatever the server replies; a network error ends it.
     */
    private void onGetSmsCode() {
        userphone = edt_phonenum.getText().toString().trim();
        password = edt_sms.getText().toString().trim();
        password_again = edt_setnewpwd_again.getText().toString().trim();

        // The same input field holds a phone number or an email, so the validator is picked by
        // mode. The code field is not checked here.
        if ((isPhone && !StringUtil.isPhone(userphone)) || (!isPhone && !StringUtil.isEmail(userphone))) {
            Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.toast_login_mobile_mistake), Toast.LENGTH_SHORT).show();
        } else {
            Log.e("TAG_LOG", "Click====================");
            // The countdown is set before the request is sent, so the button stays locked for the
            // full wait whether or not the server accepts.
            smsSeconds = smsWait;
            btn_getsms.setText(smsSeconds + " " + secondsStr);
            btn_getsms.setClickable(false);
            getSmsApi();
            // The first tick comes one second after the tap, so the label goes from 60 to 59.
            handlerSchedule();
        }
    }

    /**
     * Each tick posts one runnable one second later, and handleMessage schedules the next while
     * seconds remain. A full wait is 60 ticks, about 60 s. The button is made unclickable at the
     * tap, so a second click cannot send another request or start a second chain.
     */
    private void handlerSchedule() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Re-locks the button on each tick while the countdown runs.
                btn_getsms.setClickable(false);
                Message msg = handler.obtainMessage();
                msg.what = MSG_SMS_TIMER;
                msg.sendToTarget();
            }
        }, 1000);
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread and may update the button.
     * Example: at 60, each tick lowers the count and relabels the button as 59, 58 and so on, and
     * the sixtieth tick reaches 0 and restores the label. A count zeroed early becomes -1 on the
     * next tick, which also restores the button.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SMS_TIMER) {
                smsSeconds--;
                // Using <= rather than == lets an early zeroing end the chain, because the
                // decrement then gives -1.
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
     * Chooses the endpoint and request type from the mode. Both replies are read as
     * SmsCodeResponse. A network error is shown and zeroes the countdown, so the next tick
     * restores the button.
     */
    private void getSmsApi() {
        Log.d("TAG_LOG", "API_GET_SMS start");
        BaseRequest request;
        String url;
        if (isPhone) {
            request = new SmsCodeRequest(userphone,countryCode);
            url = ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_SMS);
        } else {
            request = new EmailCodeRequest(userphone);
            url = ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_EMAIL_CODE);
        }
        OkHttpClientManager.postAsyn(url, request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<SmsCodeResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_SMS e ==" + e.getMessage());
                Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                // The button is not reset here. The next scheduled tick sees the zeroed count and
                // restores it within about a second.
                smsSeconds = 0;
            }

            @Override
            public void onResponse(SmsCodeResponse response) {
                Log.d("TAG_LOG", "API_GET_SMS response");
                // A null response shows no toast at all.
                if (response != null) {
                    Log.d("TAG_LOG", "API_GET_SMS response ==" + new Gson().toJson(response));
                    handleSmsInfo(response);
                }
            }
        });
    }

    private void handleSmsInfo(SmsCodeResponse response) {
        try {
            // On failure, the server's errmsg is shown after the fail text if present; otherwise
            // the raw response code is appended.
            if (ApiUrlUtIL.API_CALLBACK_SUCCESS.equals(response.code)) {
                Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.toast_get_sms_code_success), Toast.LENGTH_SHORT).show();
            } else {
                if (!TextUtils.isEmpty(response.errmsg)) {
                    Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.toast_get_sms_code_fail) + response.errmsg, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.toast_get_sms_code_fail_unknown) + response.code, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onFind() {
        userphone = edt_phonenum.getText().toString().trim();
        password = edt_setnewpwd.getText().toString().trim();
        password_again = edt_setnewpwd_again.getText().toString().trim();
        verifyCode = edt_sms.getText().toString().trim();

        // Submits only when the code is non-empty, the address fits the mode, the password has at
        // least 6 characters after trimming, and the repeat matches exactly.
        if (!TextUtils.isEmpty(verifyCode) && ((isPhone && StringUtil.isPhone(userphone)) || (!isPhone && StringUtil.isEmail(userphone)))
                && !TextUtils.isEmpty(password) && password.length() >= 6 && !TextUtils.isEmpty(password_again) && password.equals(password_again)) {
            submitFindApi();
        } else {
            // When the address is valid, only the first failing rule is reported, in this order:
            // empty password, too short, empty repeat, mismatch, empty code. For example, password
            // "abc12" (5 characters) with an empty code shows only the too-short toast. An invalid
            // address is reported before anything else.
            if ((isPhone && StringUtil.isPhone(userphone)) || (!isPhone && StringUtil.isEmail(userphone))) {
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.toast_login_password_empty), Toast.LENGTH_SHORT).show();
                } else if (password.length() < 6) {
                    Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.toast_login_password_too_short), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password_again)) {
                    Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.toast_input_password_again), Toast.LENGTH_SHORT).show();
                } else if (!password.equals(password_again)) {
                    Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.toast_input_password_again_different), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(verifyCode)) {
                    Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.toast_input_sms_code_empty), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.toast_login_mobile_mistake), Toast.LENGTH_SHORT).show();
            }
        }

        // Hides the keyboard after every attempt, whether it was submitted or rejected.
        closeInputMethod();
    }

    private void closeInputMethod() {
        try {
            // getCurrentFocus is null when no view holds focus, in which case there is no window
            // token and nothing to hide.
            if (Helper.isNotNull(getCurrentFocus())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depends on the userphone, password, verifyCode and isPhone values set in onFind just before.
     */
    private void submitFindApi() {
        Log.d("TAG_LOG", "API_GET_SMS start");
        BaseRequest request;
        String url;
        if (isPhone) {
            // Only the phone request carries countryCode. The email request sends the address, new
            // password and code.
            request = new FindPasswordRequest(userphone, password, verifyCode,countryCode);
            url = ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_FIND_MY_PASSWORD);
        } else {
            request = new FindPasswordEmailRequest(userphone, password, verifyCode);
            url = ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_FIND_MY_PASSWORD_EMAIL);
        }
        OkHttpClientManager.postAsyn(url, request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<FindPasswordResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_SMS e ==" + e.getMessage());
                Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(FindPasswordResponse response) {
                Log.d("TAG_LOG", "API_GET_SMS response");
                if (response != null) {
                    Log.d("TAG_LOG", "API_GET_SMS response ==" + new Gson().toJson(response));
                    handleFindRessult(response);
                }
            }
        });
    }

    private void handleFindRessult(FindPasswordResponse response) {
        // Success shows a toast and finishes this activity. Failure appends the response's info
        // field to the fail text and keeps the screen open for another try.
        if (ApiUrlUtIL.API_CALLBACK_SUCCESS.equals(response.code)) {
            Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.toast_name_find_password_success), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(FindPasswordActivity.this, getResources().getString(R.string.toast_name_find_password_fail) + response.info, Toast.LENGTH_SHORT).show();
        }
    }
}
