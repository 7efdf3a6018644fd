/*
 * Lets the user pick one of up to four preset top-up amounts and pay for it. initView loads the
 * amounts and optional bonus rewards from shared preferences as pipe-separated lists, labels the
 * radio buttons and seeds the current amount and reward. The two radio groups act as one choice
 * because each listener clears the other group. startRecharge branches on the stored payment
 * method: 1 hands off to BorrowUtil's WeChat flow, and any other value loads the card list and
 * opens the card payment dialog. WeChat results arrive over EventBus only while the screen is
 * started, and success sets the static refresh flags of UserCenterActivity and RemainingActivity.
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.apiUtil.BorrowUtil;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BaseTokenRequest;
import com.zh.sdx.net.bean.requst.RechargeRequest;
import com.zh.sdx.net.bean.response.BankCardListResponse;
import com.zh.sdx.net.bean.response.RechargeResponse;
import com.zh.sdx.util.ApiCallback;
import com.zh.sdx.util.PayResult;
import com.zh.sdx.util.SharePreferencesUtil;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RechargeActivity extends AppCompatActivity {

    private RadioGroup group_1;
    private RadioGroup group_2;
    private RadioButton recharge_100;
    private RadioButton recharge_50;
    private RadioButton recharge_10;
    private RadioButton recharge_1;
    /**
     * Amount sent with the next payment. It is set from index 0 at startup and by the radio
     * listeners. It is 0.0 when that entry failed to parse, which startRecharge rejects.
     */
    private double currentRechargeNumber;
    private String currencySymble;
    /**
     * Preset amounts indexed by position, whatever the button names suggest: 0 goes to
     * recharge_100, 1 to recharge_50, 2 to recharge_10 and 3 to recharge_1. initView replaces them
     * with the stored list when one is present.
     */
    private double[] rechargeAmount = new double[]{10, 5, 3, 1};
    /**
     * Bonus per preset, parallel to rechargeAmount by index; a value of 0 leaves the " Get" part
     * off that button's label.
     */
    private double[] rechargeReward = new double[]{0, 0, 0, 0};
    /**
     * Bonus for the selected preset, handed to the card payment dialog together with the amount.
     */
    private double currentRechargeReward;
    private Button mBtnSumit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        initView();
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
        tvName.setText(getResources().getText(R.string.lable_name_recharge));
        findViewById(R.id.iv_action).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_action)).setImageResource(R.drawable.ic_charge_history);

        group_1 = findViewById(R.id.group_1);
        group_2 = findViewById(R.id.group_2);
        group_1.setOnCheckedChangeListener(new OnMyManholeStateOneCheckedChangeListener());
        group_2.setOnCheckedChangeListener(new OnMyManholeStateTwoCheckedChangeListener());

        recharge_100 = findViewById(R.id.recharge_100);
        recharge_50 = findViewById(R.id.recharge_50);
        recharge_10 = findViewById(R.id.recharge_10);
        recharge_1 = findViewById(R.id.recharge_1);
        // Checks the first preset before the stored lists are read, so its listener copies the
        // built-in defaults at index 0. The assignments after the label setup overwrite those
        // values once the real lists are loaded.
        recharge_100.performClick();

        // Falls back to the string resource when no currency symbol is stored.
        currencySymble = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_CURRENCY);
        if (TextUtils.isEmpty(currencySymble)) {
            currencySymble = getResources().getString(R.string.tag_currency_symble);
        }
        String recharge = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_RECHARGE);
        String storedRewards = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_RECHAGRE_REWARD);
        if (!TextUtils.isEmpty(storedRewards)) {
            // The pipe is escaped because split takes a regex, and a bare | is an empty
            // alternation that splits between every character. An entry that fails to parse is
            // logged and stays 0.0, the array default, so "5|x" gives {5.0, 0.0}.
            String[] reward = storedRewards.split("\\|");
            // A value made only of separators splits to an empty array, so this guard keeps the
            // defaults rather than installing a zero-length array.
            if (reward.length > 0) {
                rechargeReward = new double[reward.length];
                for (int i = 0; i < reward.length; i++) {
                    try {
                        rechargeReward[i] = Double.parseDouble(reward[i]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(recharge)) {
            String[] strings = recharge.split("\\|");
            Log.d("TAG_LOG", "strings==" + new Gson().toJson(strings));
            if (strings.length > 0) {
                // Sized to the stored list so the label switch below sees its true count.
                rechargeAmount = new double[strings.length];
                for (int i = 0; i < strings.length; i++) {
                    try {
                        rechargeAmount[i] = Double.parseDouble(strings[i]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d("TAG_LOG", "rechargeAmount==" + new Gson().toJson(rechargeAmount));
            // Shows one button per stored amount and hides buttons starting from recharge_1. For
            // example, "100|50|20" with a stored symbol of $ has length 3, so recharge_1 is hidden
            // and the others read "Add $100.0", "Add $50.0" and "Add $20.0", because
            // String.valueOf on a double keeps the ".0". A reward of 5 at index 1 would make the
            // second read "Add $50.0 Get $5.0". Lengths above four fall to default and keep the
            // layout's text.
            switch (rechargeAmount.length) {
                case 1:
                    recharge_1.setVisibility(View.GONE);
                    recharge_10.setVisibility(View.GONE);
                    recharge_50.setVisibility(View.GONE);
                    recharge_100.setText("Add " + currencySymble + String.valueOf(rechargeAmount[0]) + (rechargeReward[0] == 0 ? "" : (" Get " + currencySymble + rechargeReward[0])));
                    break;
                case 2:
                    recharge_1.setVisibility(View.GONE);
                    recharge_10.setVisibility(View.GONE);
                    recharge_100.setText("Add " + currencySymble + String.valueOf(rechargeAmount[0]) + (rechargeReward[0] == 0 ? "" : (" Get " + currencySymble + rechargeReward[0])));
                    recharge_50.setText("Add " + currencySymble + String.valueOf(rechargeAmount[1]) + (rechargeReward[1] == 0 ? "" : (" Get " + currencySymble + rechargeReward[1])));
                    break;
                case 3:
                    recharge_1.setVisibility(View.GONE);
                    recharge_100.setText("Add " + currencySymble + String.valueOf(rechargeAmount[0]) + (rechargeReward[0] == 0 ? "" : (" Get " + currencySymble + rechargeReward[0])));
                    recharge_50.setText("Add " + currencySymble + String.valueOf(rechargeAmount[1]) + (rechargeReward[1] == 0 ? "" : (" Get " + currencySymble + rechargeReward[1])));
                    recharge_10.setText("Add " + currencySymble + String.valueOf(rechargeAmount[2]) + (rechargeReward[2] == 0 ? "" : (" Get " + currencySymble + rechargeReward[2])));
                    break;
                case 4:
                    recharge_100.setText("Add " + currencySymble + String.valueOf(rechargeAmount[0]) + (rechargeReward[0] == 0 ? "" : (" Get " + currencySymble + rechargeReward[0])));
                    recharge_50.setText("Add " + currencySymble + String.valueOf(rechargeAmount[1]) + (rechargeReward[1] == 0 ? "" : (" Get " + currencySymble + rechargeReward[1])));
                    recharge_10.setText("Add " + currencySymble + String.valueOf(rechargeAmount[2]) + (rechargeReward[2] == 0 ? "" : (" Get " + currencySymble + rechargeReward[2])));
                    recharge_1.setText("Add " + currencySymble + String.valueOf(rechargeAmount[3]) + (rechargeReward[3] == 0 ? "" : (" Get " + currencySymble + rechargeReward[3])));
                    break;
                default:
                    break;
            }
        }
        // Resyncs the selection with the loaded list, since the earlier performClick copied the
        // built-in defaults. recharge_100 is still the checked button, so index 0 is the matching
        // entry.
        currentRechargeNumber = rechargeAmount[0];
        currentRechargeReward = rechargeReward[0];
        mBtnSumit = findViewById(R.id.btn_submit_recharge);
        mChangePaymentButton = findViewById(R.id.btnChangePayment);
        // PaymentMethodActivity stores the choice, and onResume reads it back when this screen
        // returns to the front.
        mChangePaymentButton.setOnClickListener(view -> PaymentMethodActivity.start(this));
    }

    /**
     * Assigned in initView, which runs in onCreate before the first onResume, so
     * updatePaymentButton can rely on it being set.
     */
    private Button mChangePaymentButton;

    /**
     * Re-reads the stored payment method on every resume, so a change made on another screen shows
     * up in both button labels.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int payment = BorrowUtil.getPayment(this);
        updatePaymentButton(payment);
    }

    /**
     * Bottom-sheet alternative to PaymentMethodActivity. It stores 0 for credit card or 1 for
     * WeChat through BorrowUtil, relabels the buttons at once and closes. Cancel closes without
     * storing anything.
     */
    private void changePayment() {
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.dialog_pay_method);
        dialog.findViewById(R.id.btnCreditCard).setOnClickListener(view -> {
            BorrowUtil.setPayment(this, 0);
            updatePaymentButton(0);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.btnWechat).setOnClickListener(view -> {
            BorrowUtil.setPayment(this, 1);
            updatePaymentButton(1);
            dialog.dismiss();
        });
        dialog.findViewById(R.id.btnCancel).setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Only 1 gets the WeChat label. Every other value, including 0 and any unexpected number, is
     * labelled credit card, which matches startRecharge, where every value except 1 takes the card
     * flow.
     */
    private void updatePaymentButton(int payment) {
        if (payment == 1) {
            mChangePaymentButton.setText("Change payment method      >");
            mBtnSumit.setText(String.format("%s%s", this.getResources().getString(R.string.lable_name_recharge_now), "(Wechat pay)"));
        } else {
            mChangePaymentButton.setText("Change payment method      >");
            mBtnSumit.setText(String.format("%s%s", this.getResources().getString(R.string.lable_name_recharge_now), "(Credit card)"));
        }
    }

    /**
     * Dispatches clicks by view id. Submit starts payment, the back arrow closes the screen, the
     * action icon opens BillActivity, and the policy link opens PolicyActivity with the recharge
     * policy type.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit_recharge:
                startRecharge();
                break;
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.iv_action:
                BillActivity.start(this);
                break;
            case R.id.tv_recharge_policy: {
                Intent intent = new Intent(RechargeActivity.this, PolicyActivity.class);
                intent.putExtra(PolicyActivity.TAG_POLICY_TYPE, PolicyActivity.TAG_RECHARGE);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Despite its parameter name, this receives the selected recharge amount from startRecharge.
     * It needs a stored login token, posts that token to the card-list API and, when at least one
     * card comes back, opens BorrowUtil's payment dialog with the amount and the current reward.
     */
    private void getCardList(double balance) {
        Log.d("TAG_LOG", "getCardList start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(RechargeActivity.this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        BaseTokenRequest baseRequest = new BaseTokenRequest(token);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_CARD_LIST), baseRequest, OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<BankCardListResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_GET_SELLER e ==" + e.getMessage());
                        try {
                            Toast.makeText(RechargeActivity.this, getResources().getString(R.string.toast_load_more_fail), Toast.LENGTH_SHORT).show();
                        } catch (Resources.NotFoundException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(BankCardListResponse baseListResponse) {
                        Log.d("TAG_LOG", "API_GET_SELLER response");
                        try {
                            // There are three outcomes. If cards are present, the dialog opens. A
                            // null response shows the data-parse toast. An empty or missing list
                            // with the success code sends the user to add a card, while any other
                            // code shows the server's info text.
                            if (baseListResponse != null && baseListResponse.list != null && baseListResponse.list.size() > 0) {
                                Log.d("TAG_LOG", "API_GET_SELLER response ==" + new Gson().toJson(baseListResponse));
                                new BorrowUtil().paymentDialog(RechargeActivity.this, baseListResponse, balance, 0, false, currentRechargeReward, new ApiCallback<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        // Marks both screens stale; RemainingActivity refetches
                                        // its balance in onResume while its flag is set.
                                        UserCenterActivity.needRefresh = true;
                                        RemainingActivity.needRefresh = true;
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                    }
                                });
                            } else if (baseListResponse == null) {
                                Toast.makeText(RechargeActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                            } else {
                                if (baseListResponse.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                                    Toast.makeText(RechargeActivity.this, "you need to add a credit card", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(RechargeActivity.this, BankCardAddActivity.class);
                                    startActivity(intent);
                                } else {
                                    // Appending "" makes the toast text "null" when info is
                                    // absent.
                                    Toast.makeText(RechargeActivity.this, baseListResponse.info + "", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends a PayReq with no fields set through the WeChat API object held by MyApplication.
     */
    private void wechatPay() {
        PayReq request = new PayReq();
        MyApplication.myApplication.mWxApi.sendReq(request);
    }

    /**
     * Rejects an amount of zero or below, which is what a preset that failed to parse leaves
     * behind. It then routes by the stored payment method: 1 starts WeChat pay through BorrowUtil,
     * and anything else goes through getCardList.
     */
    private void startRecharge() {
        if (currentRechargeNumber <= 0) {
            Toast.makeText(RechargeActivity.this, getResources().getString(R.string.toast_choose_recharge_number), Toast.LENGTH_SHORT).show();
            return;
        }
        if (BorrowUtil.getPayment(this) == 1) {
            BorrowUtil.startWechatPay(this, currentRechargeNumber);
        } else {
            getCardList(currentRechargeNumber);
        }
    }

    /**
     * 微信支付结果回调
     *
     * @param resp 微信返回的结果信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatLoginResp(BaseResp resp) {
        // Only these four codes give feedback, and any other code falls to default silently.
        // ERR_OK also flags the balance screens for refresh.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "auth denied", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "user cancel", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_OK:
                Toast.makeText(RechargeActivity.this, getResources().getString(R.string.toast_deposit_success), Toast.LENGTH_SHORT).show();
                UserCenterActivity.needRefresh = true;
                RemainingActivity.needRefresh = true;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                Toast.makeText(this, "nonsupport error", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with onStop. EventBus throws if the same subscriber registers twice, and
        // unregistering stops a stopped screen from receiving WeChat results or being kept by the
        // bus.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Posts the token and the selected amount to the recharge API and passes any non-null response
     * to handleAlipayRequest. A failed call or a null response shows the network-failure toast,
     * and errors from showing the toast are swallowed.
     */
    private void requestRecharge() {
        Log.d("TAG_LOG", "API_GET_USER_INFO start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(RechargeActivity.this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_RECHARGE_REQUEST),
                new RechargeRequest(token, 2, currentRechargeNumber, 1), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<RechargeResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_GET_USER_INFO e ==" + e.getMessage());
                        try {
                            Toast.makeText(RechargeActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                        } catch (Exception e1) {
                        }
                    }

                    @Override
                    public void onResponse(RechargeResponse response) {
                        Log.d("TAG_LOG", "API_GET_USER_INFO response");
                        if (response != null) {
                            Log.d("TAG_LOG", "API_GET_USER_INFO response ==" + new Gson().toJson(response));
                            handleAlipayRequest(response);
                        } else {
                            try {
                                Toast.makeText(RechargeActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
    }

    /**
     * Message tag that links the Alipay result posted by the pay thread to its branch in mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //修改数据并提示界面
                        Toast.makeText(RechargeActivity.this, getResources().getString(R.string.toast_deposit_success), Toast.LENGTH_SHORT).show();
                        // Same refresh flags as the WeChat and card success paths.
                        UserCenterActivity.needRefresh = true;
                        RemainingActivity.needRefresh = true;
                    } else {
                        Toast.makeText(RechargeActivity.this, getResources().getString(R.string.toast_deposit_fail), Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Handles recharge_100 and recharge_50, at indexes 0 and 1. Clearing group_2 fires that
     * group's listener with id -1, which falls to its default and leaves the new selection intact.
     * The isChecked test skips a callback for a button that is not actually checked.
     */
    private class OnMyManholeStateOneCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.recharge_100:
                    if (recharge_100.isChecked()) {
                        currentRechargeNumber = rechargeAmount[0];
                        currentRechargeReward = rechargeReward[0];
                        group_2.clearCheck();//取消第二组的选中
                    }
                    break;
                case R.id.recharge_50:
                    if (recharge_50.isChecked()) {
                        currentRechargeNumber = rechargeAmount[1];
                        currentRechargeReward = rechargeReward[1];
                        group_2.clearCheck();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Mirror of the first listener for recharge_10 and recharge_1, at indexes 2 and 3, clearing
     * group_1 instead.
     */
    private class OnMyManholeStateTwoCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.recharge_10:
                    if (recharge_10.isChecked()) {
                        currentRechargeNumber = rechargeAmount[2];
                        currentRechargeReward = rechargeReward[2];
                        group_1.clearCheck();
                    }
                    break;
                case R.id.recharge_1:
                    if (recharge_1.isChecked()) {
                        currentRechargeNumber = rechargeAmount[3];
                        currentRechargeReward = rechargeReward[3];
                        group_1.clearCheck();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A response whose code is not the success value shows its info text after the start-recharge
     * message and stops. On success, info is passed to payV2 as the order string.
     */
    private void handleAlipayRequest(RechargeResponse response) {
        if (!ApiUrlUtIL.API_CALLBACK_SUCCESS.equals(response.code)) {
            //获取orderInfo出错
            Toast.makeText(RechargeActivity.this, getResources().getString(R.string.toast_start_recharge) + response.info, Toast.LENGTH_SHORT).show();
            return;
        }
        /*
         * 签名好的订单字符串由服务端返回
         */
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow finishes, so it runs on its own thread and
                // hands the result map back through mHandler. The true argument asks Alipay to
                // show its loading indicator.
                PayTask alipay = new PayTask(RechargeActivity.this);
                Map<String, String> result = alipay.payV2(response.info, true);
                Log.i("msp", result.toString());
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
}
