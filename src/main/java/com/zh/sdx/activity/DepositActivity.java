/*
 * Shows the user's current deposit and tops it up through Alipay when it is below the required
 * amount. Data arrives as intent extras, the recharge info and optionally a price whose deposit is
 * the target; when the recharge info is missing it comes from a network request handled by
 * handleDepositInfo. startDeposit compares the two amounts, keeps the target in requiredDeposit
 * and asks the server for an order for the difference. A successful reply goes to the Alipay
 * PayTask on a worker thread, whose result is posted to mHandler to report success or failure and
 * show the new deposit on the main thread. The needDeposit flag, set by the deposit button, lets a
 * fetched response start payment without a price extra, taking the target from the operator's
 * deposit.
 */
package com.zh.sdx.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.GetRechargeInfoRequest;
import com.zh.sdx.net.bean.requst.RechargeRequest;
import com.zh.sdx.net.bean.response.GetPriceResponse;
import com.zh.sdx.net.bean.response.GetRechargeInfoResponse;
import com.zh.sdx.net.bean.response.RechargeResponse;
import com.zh.sdx.util.PayResult;
import com.zh.sdx.util.SharePreferencesUtil;

import java.util.Map;

public class DepositActivity extends AppCompatActivity {

    /**
     * Extra key for a GetRechargeInfoResponse; when present, its deposit is shown without a
     * request.
     */
    public static final String TAG_DEPOSIT_DATA = "TAG_DEPOSIT_DATA";
    /**
     * Extra key for a GetPriceResponse whose price.deposit is the amount to reach.
     */
    public static final String TAG_DEPOSIT_NEED = "TAG_DEPOSIT_NEED";

    /**
     * Message.what tag that mHandler matches to recognize an Alipay result.
     */
    private static final int SDK_PAY_FLAG = 1;

    private TextView tv_my_deposit;

    private GetRechargeInfoResponse getRechargeInfoResponse;
    private GetPriceResponse getPriceResponse;
    /**
     * Set only by the deposit button and never cleared; it lets handleDepositInfo start payment
     * when no price extra was given.
     */
    private boolean needDeposit = false;
    /**
     * The deposit the user holds once the payment started by startDeposit succeeds.
     */
    private double requiredDeposit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        initView();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        TextView tv_area = findViewById(R.id.fre_area);
        tv_area.setText(getResources().getText(R.string.lable_name_deposit));

        tv_my_deposit = findViewById(R.id.my_deposit);

        Intent intent = getIntent();
        if (intent != null) {
            getPriceResponse = (GetPriceResponse) intent.getSerializableExtra(TAG_DEPOSIT_NEED);
        }


        // A missing intent or missing info extra triggers a fetch; the fetched response is shown
        // but not stored in getRechargeInfoResponse.
        if (intent != null) {
            getRechargeInfoResponse = (GetRechargeInfoResponse) intent.getSerializableExtra(TAG_DEPOSIT_DATA);
            if (getRechargeInfoResponse != null) {
                tv_my_deposit.setText(getRechargeInfoResponse.user.deposit);
            } else {
                getMyDeposit();
            }
        } else {
            getMyDeposit();
        }

        // With both extras, payment starts as soon as the screen opens, without a button press;
        // with only the price extra, the fetch above starts it once the info arrives.
        if (getPriceResponse != null && getRechargeInfoResponse != null) {
            startDeposit(getPriceResponse, getRechargeInfoResponse);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.start_deposit:
                needDeposit = true;
                depositClick();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the stored token to the recharge-info endpoint; with no token it only shows the
     * not-logged-in toast. Errors are only logged, so a failed fetch leaves the deposit text
     * unchanged and starts no payment.
     */
    private void getMyDeposit() {
        Log.d("TAG_LOG", "API_GET_RECHARGE_INFO start");
        final String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(DepositActivity.this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        String url = ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_RECHARGE_INFO);
        OkHttpClientManager.postAsyn(url, new GetRechargeInfoRequest(token), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetRechargeInfoResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_RECHARGE_INFO e ==" + e.getMessage());
            }

            @Override
            public void onResponse(GetRechargeInfoResponse response) {
                Log.d("TAG_LOG", "API_GET_RECHARGE_INFO response");
                if (response != null) {
                    Log.d("TAG_LOG", "API_GET_RECHARGE_INFO response ==" + new Gson().toJson(response));
                    handleDepositInfo(response);
                }
            }
        });
    }

    /**
     * A user with an empty deposit string counts as unparseable data and starts nothing. Otherwise
     * the price extra, when present, wins over the operator's deposit as the target; with neither
     * a price nor a button press the deposit is only displayed.
     */
    private void handleDepositInfo(GetRechargeInfoResponse response) {
        if (response.user != null && !TextUtils.isEmpty(response.user.deposit)) {
            tv_my_deposit.setText(response.user.deposit);
            if (getPriceResponse != null) {
                startDeposit(getPriceResponse, response);
            } else if (needDeposit) {
                startDeposit(null, response);
            }
        } else {
            Toast.makeText(DepositActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Because a fetched response is not kept in the field, each press without both extras fetches
     * again and then pays through handleDepositInfo.
     */
    private void depositClick() {
        if (getPriceResponse != null && getRechargeInfoResponse != null) {
            startDeposit(getPriceResponse, getRechargeInfoResponse);
        } else {
            getMyDeposit();
        }
    }

    // pays the part of the required deposit that the user's deposit does not cover
    private void startDeposit(GetPriceResponse getPriceResponse, GetRechargeInfoResponse getRechargeInfoResponse) {
        try {
            // Example: a user deposit of "99" and a target of 299 send a payment of 200 and set
            // requiredDeposit to 299; a user deposit of 299 or more sends no request and shows no
            // message.
            double userDeposit = Double.parseDouble(getRechargeInfoResponse.user.deposit);
            double deposit;
            if (getPriceResponse != null) {
                deposit = getPriceResponse.price.deposit;
            } else {
                deposit = Double.parseDouble(getRechargeInfoResponse.operator.deposit);
            }
            if (userDeposit < deposit) {
                requiredDeposit = deposit;
                alipayRequest(deposit - userDeposit);
            }
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
            Toast.makeText(DepositActivity.this, getResources().getString(R.string.toast_start_recharge_init), Toast.LENGTH_SHORT).show();
        }
    }

    private void alipayRequest(double deposit) {
        final String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(DepositActivity.this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        String url = ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_RECHARGE_REQUEST);
        // The amount is the shortfall computed by startDeposit, not the full target.
        RechargeRequest rechargeRequest = new RechargeRequest(token, 2, deposit, 1);
        OkHttpClientManager.postAsyn(url, rechargeRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<RechargeResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_RECHARGE_REQUEST e ==" + e.getMessage());
            }

            @Override
            public void onResponse(RechargeResponse response) {
                Log.d("TAG_LOG", "API_RECHARGE_REQUEST response");
                if (response != null) {
                    Log.d("TAG_LOG", "API_RECHARGE_REQUEST response ==" + new Gson().toJson(response));
                    handleAlipayRequest(response);
                }
            }
        });
    }

    private void handleAlipayRequest(final RechargeResponse rechargeResponse) {
        // Any code other than the success code shows the server's info text after the failure
        // prefix and stops; on success the info field is the order string handed to payV2.
        if (!ApiUrlUtIL.API_CALLBACK_SUCCESS.equals(rechargeResponse.code)) {
            Toast.makeText(DepositActivity.this, getResources().getString(R.string.toast_start_recharge) + rechargeResponse.info, Toast.LENGTH_SHORT).show();
            return;
        }
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(DepositActivity.this);
                // payV2 blocks until the Alipay flow ends, which is why this runs on its own
                // thread; true asks the SDK to show its loading indicator.
                Map<String, String> result = alipay.payV2(rechargeResponse.info, true);
                Log.i("msp", result.toString());

                // The result is handed to mHandler so the toast and text update run on the main
                // thread, not on this worker.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(DepositActivity.this, getResources().getString(R.string.toast_deposit_success), Toast.LENGTH_SHORT).show();
                        // Shows the target kept by startDeposit, e.g. 299 after paying 200 on top
                        // of 99, without refetching from the server.
                        tv_my_deposit.setText("" + requiredDeposit);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(DepositActivity.this, getResources().getString(R.string.toast_deposit_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };
}
