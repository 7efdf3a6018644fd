/*
 * Shows the user's balance and deposit on a wallet screen. initView sets the title, binds both
 * labels and immediately posts the token-based balance/deposit request. handleMoneyInfo fills the
 * labels and keeps the values in fields, and onClick later passes the balance to the remaining
 * screen. Other taps open the deposit or bank-card screens, finish, or show a
 * feature-in-development toast.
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

public class WalletActivity extends AppCompatActivity {
    private TextView tv_my_balance, tv_my_deposit;
    /**
     * Both fields stay null until a response with a non-empty balance arrives. Only myBalance is
     * read later, by onClick.
     */
    private String myBalance, myDeposit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initView();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0.0f);// 标题栏阴影
        }
        TextView fre_area = findViewById(R.id.fre_area);
        fre_area.setText(getResources().getText(R.string.activity_name_wallet));

        tv_my_deposit = findViewById(R.id.tv_my_deposit);
        tv_my_balance = findViewById(R.id.tv_my_balance);

        // The request is sent only from initView, so values load once per creation and are not
        // refreshed on resume.
        getMoney();
    }

    public void onClick(View view) {
        // Stays null for finish and the two toast cases, so only the navigation cases start an
        // activity at the end.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.ll_balance:
                intent = new Intent(this, RemainingActivity.class);
                // The balance extra is added only after a successful load; before that the
                // remaining screen opens without it.
                if(!TextUtils.isEmpty(myBalance)){
                    intent.putExtra(RemainingActivity.TAG_MY_BALANCE, myBalance);
                }
                break;
            case R.id.ll_deposit:
                intent = new Intent(this, DepositActivity.class);
                break;
            case R.id.ll_cards:
                intent = new Intent(this, BankCardListActivity.class);
                break;
            case R.id.ll_coupon:
                Toast.makeText(this, getResources().getString(R.string.toast_function_developing), Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_month_card:
                Toast.makeText(this, getResources().getString(R.string.toast_function_developing), Toast.LENGTH_SHORT).show();
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * 余额和押金接口
     */
    private void getMoney() {
        Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        // No token shows a not-logged-in toast, and no request is sent.
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }

        GetBalanceAndDepositRequest getBalanceAndDepositRequest = new GetBalanceAndDepositRequest(token);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_BALANCE_AND_DEPOSIT), getBalanceAndDepositRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetBalanceAndDepositResponse>() {
            // Failures and null responses are only logged, so the labels keep their layout text.
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT e ==" + e.getMessage());
            }

            @Override
            public void onResponse(GetBalanceAndDepositResponse response) {
                Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response");
                if (response != null) {
                    Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response ==" + new Gson().toJson(response));
                    handleMoneyInfo(response);
                }
            }
        });
    }

    /**
     * 处理余额和押金接口返回的数据
     *
     * @param response
     */
    private void handleMoneyInfo(GetBalanceAndDepositResponse response) {
        // Only balance is checked, so deposit is shown and stored even when it is empty.
        if (TextUtils.isEmpty(response.balance)) {
            Toast.makeText(this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
        } else {
            tv_my_balance.setText(response.balance);
            tv_my_deposit.setText(response.deposit);

            myBalance = response.balance;
            myDeposit = response.deposit;
        }
    }


}
