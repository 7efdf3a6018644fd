/*
 * Shows the rental price for a borrow, lets the user choose WeChat pay or credit card, and starts
 * the borrow once a deposit is in place. onCreate reads the price, the id string cid and the
 * seller id from the launching intent. onResume refreshes the payment labels from the stored
 * choice. Pressing start_deposit calls BorrowUtil.getCodeAndRequest when price.enough is set;
 * otherwise it first collects the deposit by WeChat pay or by a card picked from the fetched card
 * list. Each successful deposit path (WeChat event, card dialog, Alipay handler) sets price.enough
 * and re-clicks start_deposit, so the same borrow branch then runs.
 */
package com.zh.sdx.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.apiUtil.BorrowUtil;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BaseTokenRequest;
import com.zh.sdx.net.bean.requst.RechargeRequest;
import com.zh.sdx.net.bean.response.BankCardListResponse;
import com.zh.sdx.net.bean.response.GetPriceResponse;
import com.zh.sdx.net.bean.response.RechargeResponse;
import com.zh.sdx.util.ApiCallback;
import com.zh.sdx.util.PayResult;
import com.zh.sdx.util.SharePreferencesUtil;

import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BorrowTipActivity extends AppCompatActivity {
    /**
     * Intent extra keys: the price extra carries a Serializable GetPriceResponse, the id extra a
     * String cid, and the seller extra an int that reads as 0 when absent.
     */
    public static final String TAG_PRICE_INFO = "TAG_PRICE_INFO";
    public static final String TAG_ID_INFO = "TAG_ID_INFO";
    public static final String TAG_SELLER_INFO = "TAG_SELLER_INFO";

    private TextView taxesDeposit, tv_current_balance, tv_need_recharge, tv_price_borrow, tv_borrow_time_unit, tv_price_deposit, tv_free_minutes, tv_max_price_per_day;
    private LinearLayout ll_need_recharge;
    private Button start_deposit;
    private GetPriceResponse getPriceResponse;
    private String cid;
    private int sellerId;
    private Button mChangePaymentButton;
    /**
     * Blocks a second borrow request while one is in flight; both callbacks of getCodeAndRequest
     * clear it.
     */
    private boolean isBorrowing = false;
    /**
     * Null until a deposit is made, empty after a WeChat deposit, and the id returned by the card
     * dialog after a card deposit; it is passed on to getCodeAndRequest.
     */
    private String auth_transaction_id;//预授权流水号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_borrow_tip);

        // initView must run before initData, because initData writes into the views that initView
        // looks up.
        initView();
        initData();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        TextView fre_area = findViewById(R.id.fre_area);
        fre_area.setText(getResources().getText(R.string.activity_name_borrow));

        TextView tv_currency_symbol = findViewById(R.id.tv_currency_symbol);
        String currency = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_CURRENCY);
        if (!TextUtils.isEmpty(currency)) {
            tv_currency_symbol.setText(currency);
        }
        taxesDeposit = findViewById(R.id.taxesDeposit);
        tv_price_borrow = findViewById(R.id.tv_price_borrow);
        tv_borrow_time_unit = findViewById(R.id.tv_borrow_time_unit);
        tv_price_deposit = findViewById(R.id.tv_price_deposit);
        tv_free_minutes = findViewById(R.id.tv_free_minutes);
        tv_max_price_per_day = findViewById(R.id.tv_max_price_per_day);
        tv_current_balance = findViewById(R.id.tv_current_balance);
        ll_need_recharge = findViewById(R.id.ll_need_recharge);
        tv_need_recharge = findViewById(R.id.tv_need_recharge);
        start_deposit = findViewById(R.id.start_deposit);

        mChangePaymentButton = findViewById(R.id.btnChangePayment);
        // The payment choice made on that screen is read again in onResume.
        mChangePaymentButton.setOnClickListener(v -> PaymentMethodActivity.start(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a method changed on the payment screen is shown when the
        // user comes back.
        int payment = BorrowUtil.getPayment(this);
        updatePaymentButton(payment);
    }

    // payment: 1 = WeChat pay, otherwise credit card
    private void updatePaymentButton(int payment) {
        // Tax is the deposit times the revenue percent: a deposit of 99 with revenue 6 gives 99 ×
        // 6 × 0.01 = 5.94, shown with two decimals. Only the WeChat branch adds the deposit line.
        if (1 == payment) {
            mChangePaymentButton.setText("Change payment method      >");
            start_deposit.setText(String.format("%s%s", getResources().getString(R.string.tag_borrow_now), "(Wechat pay)"));
            // Skipped when no price was read from the intent.
            if (null != getPriceResponse) {
                taxesDeposit.setText(String.format(Locale.getDefault(), "Taxes %s%.2f\nDeposit %s%s",
                        getPriceResponse.price.currency_symbol,
                        getPriceResponse.price.deposit * getPriceResponse.price.revenue * 0.01f,
                        getPriceResponse.price.currency_symbol,
                        getPriceResponse.price.deposit));
            }
        } else {
            mChangePaymentButton.setText("Change payment method      >");
            start_deposit.setText(String.format("%s%s", getResources().getString(R.string.tag_borrow_now), "(Credit card)"));
            if (null != getPriceResponse) {
                taxesDeposit.setText(String.format(Locale.getDefault(), "Taxes %s%.2f",
                        getPriceResponse.price.currency_symbol,
                        getPriceResponse.price.deposit * getPriceResponse.price.revenue * 0.01f));
            }
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // A missing price extra ends the activity before any other field is read.
        getPriceResponse = (GetPriceResponse) intent.getSerializableExtra(TAG_PRICE_INFO);
        if (getPriceResponse == null) {
            Toast.makeText(this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        tv_price_borrow.setText(getPriceResponse.price.amount);

        // Builds the same tax text as updatePaymentButton, so the two must be changed together.
        if (BorrowUtil.getPayment(this) == 1) {
            taxesDeposit.setText(String.format(Locale.getDefault(), "Taxes %s%.2f\nDeposit %s%s",
                    getPriceResponse.price.currency_symbol,
                    getPriceResponse.price.deposit * getPriceResponse.price.revenue * 0.01f,
                    getPriceResponse.price.currency_symbol,
                    getPriceResponse.price.deposit));
        } else {
            taxesDeposit.setText(String.format(Locale.getDefault(), "Taxes %s%.2f",
                    getPriceResponse.price.currency_symbol,
                    getPriceResponse.price.deposit * getPriceResponse.price.revenue * 0.01f));
        }

        // billingunit 1 selects the hour label and 2 the minute label; any other value counts as
        // unreadable data and closes the screen.
        switch (getPriceResponse.price.billingunit) {
            case 1:
                tv_borrow_time_unit.setText(getResources().getString(R.string.tag_hour));
                break;
            case 2:
                tv_borrow_time_unit.setText(getResources().getString(R.string.tag_minute));
                break;
            default:
                Toast.makeText(this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                finish();
                return;
        }

        tv_price_deposit.setText(String.valueOf(getPriceResponse.price.deposit));
        tv_free_minutes.setText(String.valueOf(getPriceResponse.price.freetime));
        // With no free time, the parent view that holds the free-minutes text is hidden, which
        // removes the whole row.
        if (getPriceResponse.price.freetime == 0) {
            View deposit_detail_free = (View) tv_free_minutes.getParent();
            deposit_detail_free.setVisibility(View.GONE);
        }
        tv_max_price_per_day.setText(getPriceResponse.price.ceiling);
        tv_current_balance.setText(String.valueOf(getPriceResponse.price.balance));

        boolean isEnough = getPriceResponse.price.enough;

        cid = intent.getStringExtra(TAG_ID_INFO);
        // cid must be non-empty, while sellerId is not checked and stays 0 when absent.
        sellerId = intent.getIntExtra(TAG_SELLER_INFO, 0);
        if (TextUtils.isEmpty(cid)) {
            Toast.makeText(this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.start_deposit:
                if (getPriceResponse.price.enough) {//已有押金, 直接开始租借
                    Toast.makeText(BorrowTipActivity.this, getResources().getString(R.string.toast_is_processing), Toast.LENGTH_SHORT).show();
                    if (isBorrowing)//防止快速多次点击
                        return;
                    // Set before the asynchronous call and reset in both callbacks, so a failed
                    // borrow can be tried again.
                    isBorrowing = true;
                    BorrowUtil.getCodeAndRequest(this, cid, getPriceResponse, auth_transaction_id, new ApiCallback<String>() {
                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            isBorrowing = false;
                        }

                        @Override
                        public void onResponse(String response) {
                            isBorrowing = false;
                            //操作成功，转到租借成功界面
                            Intent intent = new Intent(BorrowTipActivity.this, BorrowSuccessActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {
                    if (isBorrowing) {
                        Toast.makeText(BorrowTipActivity.this, getResources().getString(R.string.toast_is_processing), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The total charged is the deposit plus tax: a deposit of 99 with revenue 6
                    // gives 99 × 6 × 0.01 + 99 = 104.94.
                    double needPay = getPriceResponse.price.deposit * getPriceResponse.price.revenue * 0.01 + getPriceResponse.price.deposit;
                    // The WeChat result comes back later through onWechatPayResp; card payment
                    // first fetches the user's cards.
                    if (BorrowUtil.getPayment(this) == 1) {
                        BorrowUtil.startWechatPay(BorrowTipActivity.this, needPay);
                    } else {
                        getCardList(needPay);
                    }
                }
                break;
        }
    }

    /**
     * Offers card (0) or WeChat (1), stores the choice through BorrowUtil and relabels the buttons
     * at once.
     */
    private void changePayment() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.dialog_pay_method);
        dialog.findViewById(R.id.btnCreditCard).setOnClickListener(v -> {
            BorrowUtil.setPayment(this, 0);
            updatePaymentButton(0);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.btnWechat).setOnClickListener(v -> {
            BorrowUtil.setPayment(this, 1);
            updatePaymentButton(1);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so the WeChat result event reaches
        // onWechatPayResp only while the screen is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatPayResp(BaseResp res) {
        switch (res.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                getPriceResponse.price.enough = true;
                auth_transaction_id = "";
                tv_current_balance.setText(String.valueOf(getPriceResponse.price.deposit));
                ll_need_recharge.setVisibility(View.GONE);
                start_deposit.setText(getResources().getString(R.string.tag_borrow_now));
                start_deposit.performClick();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "user cancel", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "auth denied", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                Toast.makeText(this, "nonsupport error", Toast.LENGTH_SHORT).show();
                break;
        }

    }



    /**
     * 获取银行卡列表
     */
    private void getCardList(final double money) {
        // Loads the user's cards. With at least one card, it opens BorrowUtil's payment dialog for
        // money. With none and a success code, it sends the user to add a card. Otherwise it shows
        // the server info or a parse-failure toast.
        Log.d("TAG_LOG", "getCardList start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        // Without a stored token, no request is sent.
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        BaseTokenRequest request = new BaseTokenRequest(token);

        OkHttpClientManager.ResultCallback<BankCardListResponse> resultCallback = new OkHttpClientManager.ResultCallback<BankCardListResponse>() {

            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_SELLER e ==" + e.getMessage());
                // A failed resource lookup is caught, so a toast problem does not escape the
                // network callback.
                try {
                    Toast.makeText(BorrowTipActivity.this, getResources().getString(R.string.toast_load_more_fail), Toast.LENGTH_SHORT).show();
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(BankCardListResponse response) {
                Log.d("TAG_LOG", "API_GET_SELLER response");
                try {
                    if (response != null && response.list != null && response.list.size() > 0) {
                        Log.d("TAG_LOG", "API_GET_SELLER response ==" + new Gson().toJson(response));
                        // The dialog's success value becomes auth_transaction_id and, like the
                        // other deposit paths, re-clicks start to run the borrow branch; its
                        // errors are ignored here.
                        new BorrowUtil().paymentDialog(BorrowTipActivity.this, response, money, sellerId, true, new ApiCallback<String>() {
                            @Override
                            public void onResponse(String response) {//response是预授权流水号
                                getPriceResponse.price.enough = true;
                                auth_transaction_id = response;
                                tv_current_balance.setText(String.valueOf(getPriceResponse.price.deposit));
                                ll_need_recharge.setVisibility(View.GONE);
                                start_deposit.setText(getResources().getString(R.string.tag_borrow_now));
                                start_deposit.performClick();
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {

                            }
                        });
                    } else {
                        // An empty list that comes with a success code means the user has no card
                        // yet.
                        if (response != null && response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                            Toast.makeText(BorrowTipActivity.this, "you need to add a credit card", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(BorrowTipActivity.this, BankCardAddActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(BorrowTipActivity.this, response == null ? getResources().getString(R.string.toast_parse_data_fail) : "" + response.info, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        };
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_CARD_LIST), request, OkHttpClientManager.RequestType.JSON, resultCallback);
    }

    /**
     * 调用支付宝
     */
    private void alipayRequest(double money, int sellerID) {
        // Posts a RechargeRequest built from the token, the constant 4, money and sellerID to the
        // card-auth endpoint, then hands any non-null reply to handleAlipayRequest; network errors
        // are only logged.
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        RechargeRequest request = new RechargeRequest(token, 4, money, sellerID);

        OkHttpClientManager.ResultCallback<RechargeResponse> resultCallback = new OkHttpClientManager.ResultCallback<RechargeResponse>() {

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
        };
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_CARD_AUTH), request, OkHttpClientManager.RequestType.JSON, resultCallback);
    }

    /**
     * 调用支付宝请求的处理
     */
    private void handleAlipayRequest(RechargeResponse response) {
        // Only a success code starts payment: response.info goes to PayTask.payV2 on a new thread,
        // and the result map returns through mHandler.
        if (ApiUrlUtIL.API_CALLBACK_SUCCESS.equals(response.code)) {
            Runnable rechargeRunnable = new Runnable() {
                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(BorrowTipActivity.this);
                    // 调用支付接口，获取支付结果
                    Map<String, String> result = alipay.payV2(response.info, true);
                    Log.i("msp", result.toString());

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            // 必须异步调用
            Thread rechargeThread = new Thread(rechargeRunnable);
            rechargeThread.start();
        } else {
            Toast.makeText(this, getResources().getString(R.string.toast_start_recharge) + response.info, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Message code that tags Alipay results posted to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that built the handler, which is the main thread because the
            // field is set up during activity construction, so views can be updated here.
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
                        Toast.makeText(BorrowTipActivity.this, getResources().getString(R.string.toast_deposit_success), Toast.LENGTH_SHORT).show();
                        // Same success steps as the other deposit paths, except that
                        // auth_transaction_id is left unchanged.
                        getPriceResponse.price.enough = true;
                        tv_current_balance.setText(String.valueOf(getPriceResponse.price.deposit));
                        ll_need_recharge.setVisibility(View.GONE);
                        start_deposit.setText(getResources().getString(R.string.tag_borrow_now));
                        start_deposit.performClick();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(BorrowTipActivity.this, getResources().getString(R.string.toast_deposit_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

}
