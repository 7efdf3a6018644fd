/*
 * Shows the user's account balance and links to the recharge screen. The balance comes from the
 * TAG_MY_BALANCE extra when the caller supplies one, otherwise from the balance-and-deposit API,
 * and the string is shown unchanged. The public static needRefresh flag lets other screens, such
 * as RechargeActivity after a successful payment, ask for a refetch on the next onResume.
 */
package com.zh.sdx.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.GetBalanceAndDepositRequest;
import com.zh.sdx.net.bean.response.GetBalanceAndDepositResponse;
import com.zh.sdx.util.SharePreferencesUtil;

/**
 *         充值余额主界面
 */

public class RemainingActivity extends AppCompatActivity {
    private TextView tv_my_balance;
    private String myBalance;
    /**
     * Intent extra key for a balance string that is already known, which lets initData skip the
     * network call.
     */
    public static final String TAG_MY_BALANCE = "TAG_MY_BALANCE";
    /**
     * Set to true by other screens after a payment and cleared only in onCreate, so once set,
     * every later resume of this instance refetches.
     */
    public static boolean needRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remaining);

        initView();
        initData();
        // Cleared after initData so that a flag left by an earlier payment does not trigger a
        // second fetch in the first onResume, right after initData has already filled in the
        // balance.
        needRefresh = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) getMoney();
    }

    private void initView() {
        //替换默认标题栏
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        //Android API21以上才能设置Z轴的值，设置Z轴的值为0（阴影为0）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        TextView tvName = findViewById(R.id.fre_area);
        tvName.setText(getResources().getText(R.string.lable_name_remaining));

        tv_my_balance = findViewById(R.id.tv_my_balance);
        TextView tvCurrency = findViewById(R.id.user_name);

        // Replaces the layout's currency label only when a symbol is stored.
        String currency = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_CURRENCY);
        if (!TextUtils.isEmpty(currency)) {
            tvCurrency.setText(currency);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            myBalance = intent.getStringExtra(TAG_MY_BALANCE);
        }
        // An empty or missing extra falls back to a fetch from the server.
        if (!TextUtils.isEmpty(myBalance)) {
            tv_my_balance.setText(myBalance);
        } else {
            getMoney();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.btn_start_recharge:
                Intent intent = new Intent(RemainingActivity.this, RechargeActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Needs a stored token; without one it shows the not-logged-in toast and leaves the current
     * text. Failures and null responses show the network-failure toast, and errors from showing
     * the toast are swallowed.
     */
    private void getMoney() {
        Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(RemainingActivity.this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_BALANCE_AND_DEPOSIT),
                new GetBalanceAndDepositRequest(token), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetBalanceAndDepositResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT e ==" + e.getMessage());
                        try {
                            Toast.makeText(RemainingActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                        } catch (Exception e1) {
                        }
                    }

                    @Override
                    public void onResponse(GetBalanceAndDepositResponse response) {
                        Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response");
                        if (response != null) {
                            Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response ==" + new Gson().toJson(response));
                            handleMoneyInfo(response);
                        } else {
                            try {
                                Toast.makeText(RemainingActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
    }

    /**
     * An empty balance string shows the parse toast and keeps whatever is already displayed.
     * Otherwise the server's string is shown as given, with no number formatting.
     */
    private void handleMoneyInfo(GetBalanceAndDepositResponse response) {
        try {
            if (TextUtils.isEmpty(response.balance)) {
                Toast.makeText(RemainingActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                return;
            }
            tv_my_balance.setText(response.balance);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
