/*
 * Lets the user withdraw money from a balance that the opening screen passes in as a string extra.
 * onCreate builds the views, then initData parses that balance, shows it and fills the input with
 * it, or closes the screen if it is missing. A submit click runs checkSubmitInfo, which rounds the
 * input and stores it in inputDouble. Only then does submitWithdraw post it with the stored token.
 * The async callback hands a non-null reply to handleWithdrawResponse, which closes the screen on
 * success.
 */
package com.zh.sdx.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.WithdrawRequest;
import com.zh.sdx.net.bean.response.WithdrawResponse;
import com.zh.sdx.util.Helper;
import com.zh.sdx.util.SharePreferencesUtil;

import java.util.Locale;

public class WithdrawActivity extends AppCompatActivity {

    /**
     * Intent extra key for the starting balance; callers must put it as a String, because initData
     * reads it with getStringExtra.
     */
    public static final String TAG_MY_BALANCE = "TAG_MY_BALANCE";
    private TextView tv_current_balance;
    private EditText edit_number;
    private double myBanlance;
    /**
     * Raw text and parsed amount from the last checkSubmitInfo run; submitWithdraw reads
     * inputDouble, so validation must come first.
     */
    private String inputNumber;
    private double inputDouble;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        initView();
        initData();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        // Action bar elevation is cleared only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        TextView tv_title = findViewById(R.id.fre_area);
        tv_title.setText(getResources().getText(R.string.lable_name_withdraw));

        tv_current_balance = findViewById(R.id.tv_current_balance);
        edit_number = findViewById(R.id.edit_number);
    }

    private void initData() {
        // A missing or empty extra shows a toast and finishes the activity, so no balance is ever
        // left unset for the checks below.
        String myBalance = getIntent().getStringExtra(TAG_MY_BALANCE);
        if (TextUtils.isEmpty(myBalance)) {
            Toast.makeText(this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            this.myBanlance = Double.valueOf(myBalance);
            // The raw extra string is shown and prefilled as is, so by default the whole balance
            // is offered for withdrawal.
            tv_current_balance.setText(myBalance);
            edit_number.setText(myBalance);

        }
    }

    /**
     * Dispatches on the clicked view's id; ids not listed here are ignored.
     */
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.arrow_finish:
                this.finish();
                break;
            case R.id.ll_out:
                closeInputMethod();
                break;
            case R.id.btn_submit_withdraw:
                if (checkSubmitInfo())
                    submitWithdraw();
                break;
        }
    }


    private void closeInputMethod() {
        try {
            // The keyboard is hidden only when some view has focus; any exception is printed and
            // ignored.
            if (Helper.isNotNull(getCurrentFocus()))
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false after showing a toast for empty, unparseable, non-positive or over-balance
     * input; otherwise it leaves the rounded amount in inputDouble.
     */
    private boolean checkSubmitInfo() {
        inputNumber = edit_number.getText().toString();
        if (TextUtils.isEmpty(inputNumber)) {
            Toast.makeText(this, getResources().getString(R.string.toast_withdraw_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        try {
            inputDouble = Double.valueOf(inputNumber);
        } catch (NumberFormatException e) {
            Toast.makeText(this, getResources().getString(R.string.toast_withdraw_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Round to two decimals; a fixed locale keeps the '.' separator parseable
        inputDouble = Double.valueOf(String.format(Locale.US, "%.2f", inputDouble));
        // The field is rewritten with the rounded value, e.g. input "5" becomes "5.0" and "3.456"
        // becomes "3.46".
        edit_number.setText(String.valueOf(inputDouble));

        // Runs after rounding, so an input like "0.001" becomes 0.0 and is rejected here too.
        if (inputDouble <= 0) {
            Toast.makeText(this, getResources().getString(R.string.toast_withdraw_empty), Toast.LENGTH_SHORT).show();
            return false;
        }
        // Equal to the balance passes, so the full balance can be withdrawn.
        if (inputDouble > myBanlance) {
            Toast.makeText(this, getResources().getString(R.string.toast_withdraw_over_range), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void submitWithdraw() {
        Log.d("TAG_LOG", "API_WITHDRAW start");
        // Without a stored token, a toast is shown and no request is made.
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        // The request carries the amount times 100, e.g. 5.0 is sent as 500.0.
        WithdrawRequest request = new WithdrawRequest(token, inputDouble * 100);
        String url = ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_WITHDRAW);
        OkHttpClientManager.postAsyn(url, request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<WithdrawResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_WITHDRAW e ==" + e.getMessage());
                // Any exception from building or showing the toast is swallowed so it does not
                // escape the callback.
                try {
                    Toast.makeText(WithdrawActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onResponse(WithdrawResponse response) {
                Log.d("TAG_LOG", "API_WITHDRAW response");
                // A null reply gets the same network-failure toast as onError.
                if (null != response) {
                    Log.d("TAG_LOG", "API_WITHDRAW response ==" + new Gson().toJson(response));
                    handleWithdrawResponse(response);
                } else {
                    try {
                        Toast.makeText(WithdrawActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                }
            }
        });

    }

    private void handleWithdrawResponse(WithdrawResponse response) {
        // Success is decided only by the numeric code; on success the static
        // UserCenterActivity.needRefresh flag is set before the screen closes.
        if (response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
            UserCenterActivity.needRefresh = true;
            Toast.makeText(this, getResources().getString(R.string.toast_withdraw_success), Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            // On failure the server's info text is appended to the toast and the screen stays
            // open, so the user can submit again.
            Toast.makeText(this, getResources().getString(R.string.toast_withdraw_fail) + response.info, Toast.LENGTH_SHORT).show();
        }
    }

}
