/*
 * Builds the signed-in user's account page and runs its account actions. It first fills the header
 * from the cached application user object and shared preferences. It then posts token-based
 * requests for user info, balance/deposit and recharge info, writing the results to labels and
 * preferences. onCreate runs initView and then initData, and it still requests user info if setup
 * throws. The static needRefresh flag is cleared on create and, when set elsewhere, makes onResume
 * fetch user info again. onClick routes taps by view id to other screens, a phone call, the promo
 * dialog or a logout confirmation that clears stored credentials and social sign-in sessions
 * before finishing.
 */
package com.zh.sdx.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.GetBalanceAndDepositRequest;
import com.zh.sdx.net.bean.requst.GetRechargeInfoRequest;
import com.zh.sdx.net.bean.requst.GetUserInfoRequest;
import com.zh.sdx.net.bean.response.GetBalanceAndDepositResponse;
import com.zh.sdx.net.bean.response.GetRechargeInfoResponse;
import com.zh.sdx.net.bean.response.GetUserInfoResponse;
import com.zh.sdx.net.bean.response.HelpListResponse;
import com.zh.sdx.uiPlugin.CircleButton;
import com.zh.sdx.util.ApiCallback;
import com.zh.sdx.util.Helper;
import com.zh.sdx.util.SharePreferencesUtil;

import java.util.Timer;
import java.util.TimerTask;

public class UserCenterActivity extends AppCompatActivity {
    private TextView tv_my_balance, tv_my_deposit, tv_my_reward;
    /**
     * Last accepted user info. It stays null until handleUserInfo receives a response with a
     * non-empty deposit. The withdraw, remaining and contact-us cases in onClick read it.
     */
    private GetUserInfoResponse getUserInfoResponse;
    private TextView user_name;
    private TextView tv_tel;
    private CircleButton user_icon;
    private TextView mRightPromoCode;
    /**
     * Static, so it is shared by every instance and visible to other screens. onCreate clears it
     * and onResume reads it; nothing in this class sets it to true.
     */
    public static boolean needRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        // initView dereferences the cached application user and preferences and may throw. If it
        // fails partway, initData is skipped, so the catch still requests user info.
        try {
            initView();
            initData();
        } catch (Exception e) {
            getUserInfo();
            e.printStackTrace();
        }
        // onResume always follows onCreate. Clearing the flag after the first fetch keeps that
        // first onResume from posting a second user-info request.
        UserCenterActivity.needRefresh = false;
        // Recharge info only updates preferences and touches no view here. A currency symbol saved
        // by it is shown the next time initView runs.
        getRechargeInfo();
    }

    /**
     * 充值信息接口
     */
    private void getRechargeInfo() {
        Log.d("TAG_LOG", "API_GET_RECHARGE_INFO start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        // Without a token it returns silently, unlike getUserInfo and getMoney, which show a
        // not-logged-in toast.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        GetRechargeInfoRequest getRechargeInfoRequest = new GetRechargeInfoRequest(token);
        // A failure is only logged. A null response is ignored, and a non-null one is passed on
        // for storage.
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_RECHARGE_INFO), getRechargeInfoRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetRechargeInfoResponse>() {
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
     * 处理充值信息
     *
     * @param response
     */
    private void handleDepositInfo(GetRechargeInfoResponse response) {
        // Nothing is stored unless operator is present and prepaidamount is non-empty. The reward
        // amount and prepaid amount are saved trimmed.
        if (response.operator == null || TextUtils.isEmpty(response.operator.prepaidamount)) {
            return;
        } else {
            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_RECHAGRE_REWARD, response.operator.rechargeamount.trim());
            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_RECHARGE, response.operator.prepaidamount.trim());
            // The currency symbol is written only when non-empty, so an earlier stored symbol is
            // kept when the server omits it.
            if (!TextUtils.isEmpty(response.operator.currency_symbol)) {
                SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_CURRENCY, response.operator.currency_symbol.trim());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-fetching user info here also re-posts the balance request, because getUserInfo ends
        // by calling getMoney.
        if (UserCenterActivity.needRefresh) {
            getUserInfo();
        }
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_user_center);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Zero elevation removes the action bar shadow; the call is only made on Lollipop and
            // later.
            getSupportActionBar().setElevation(0.0f);// 标题栏阴影
        }
        mRightPromoCode = findViewById(R.id.right_promo_code);
        // The promo code label is set only when recommender is not "0". initPromoCode uses the
        // same check, and the ll_promo case opens the entry dialog only while it equals "0".
        if (!"0".equals(MyApplication.myApplication.userInfo.getUser().recommender)) {
            mRightPromoCode.setText(MyApplication.myApplication.userInfo.getUser().recommender);
        }
        TextView fre_area = findViewById(R.id.fre_area);
        fre_area.setText(getResources().getText(R.string.app_name));
        tv_my_balance = findViewById(R.id.tv_my_balance);
        tv_my_reward = findViewById(R.id.tv_my_reward);
        tv_my_deposit = findViewById(R.id.tv_my_deposit);
        user_name = findViewById(R.id.user_name);
        String userPhone = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_NAME);
        Log.d("TAG_LOG", "userPhone==" + userPhone);
        user_icon = findViewById(R.id.user_icon);
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        // A token containing TAG_WECHAT takes nickname and avatar from the cached application
        // user. Any other token takes the name from TAG_NAME and the avatar from TAG_PICTURE, and
        // each is left as the layout default when its stored value is empty.
        if (token.contains(SharePreferencesUtil.TAG_WECHAT)) {
            Log.d("TAG", "initView: url = " + MyApplication.myApplication.userInfo.getUser().app_headimgurl);
            user_name.setText(MyApplication.myApplication.userInfo.getUser().app_nickname);
            // The basepicture placeholder shows until Glide loads the image.
            Glide.with(this).load(MyApplication.myApplication.userInfo.getUser().app_headimgurl).placeholder(R.drawable.basepicture).into(user_icon);
        } else {
            if (!TextUtils.isEmpty(userPhone)) {
                user_name.setText(userPhone);
            }

            String strPicture = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_PICTURE);
            if (!TextUtils.isEmpty(strPicture)) {
                try {
                    Glide.with(this).load(strPicture).placeholder(R.drawable.basepicture).into(user_icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The currency symbol comes from preferences saved by handleDepositInfo. When none is
        // stored, the layout's own text remains.
        TextView tvCurrencySymbol = findViewById(R.id.tv_currency_symbol);
        String currencySymbol = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_CURRENCY);
        if (!TextUtils.isEmpty(currencySymbol)) {
            tvCurrencySymbol.setText(currencySymbol);
        }

        tv_tel = findViewById(R.id.tv_tel);
        // The service phone is taken from MainActivity's static cache when present. Otherwise it
        // is fetched, written back to that cache for reuse, and shown; errors leave the label
        // unchanged.
        if (MainActivity.helpListResponse != null && !TextUtils.isEmpty(MainActivity.helpListResponse.servicephone)) {
            tv_tel.setText(MainActivity.helpListResponse.servicephone);
        } else {
            ApiUrlUtIL.getCustomerService(this, new ApiCallback<HelpListResponse>() {
                @Override
                public void onResponse(HelpListResponse response) {
                    if (response != null && !TextUtils.isEmpty(response.servicephone)) {
                        MainActivity.helpListResponse = response;
                        tv_tel.setText(MainActivity.helpListResponse.servicephone);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    private void initData() {
        getUserInfo();
    }

    /**
     * A single Intent is shared by the cases that set its class; ll_cards and ll_contack_us build
     * their own instead.
     */
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.btn_withdrad:
                // Withdraw needs loaded user info because it passes the balance string as an
                // extra. Before that, a toast is shown instead.
                if (getUserInfoResponse == null) {
                    Toast.makeText(this, getResources().getString(R.string.toast_balance_not_found), Toast.LENGTH_SHORT).show();
                } else {
                    intent.setClass(this, WithdrawActivity.class);
                    intent.putExtra(WithdrawActivity.TAG_MY_BALANCE, getUserInfoResponse.user.balance);
                    startActivity(intent);
                }
                break;
            case R.id.btn_recharge:
                intent.setClass(this, RechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_lougout:
                showDialog(getResources().getString(R.string.lable_name_confirm), getResources().getString(R.string.lable_name_cancel), getResources().getString(R.string.lable_name_logout) + "?");
                break;
            case R.id.ll_binding:
                intent.setClass(this, BindingActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_borrow_history:
                intent.setClass(this, BorrowHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_remaining:
                intent.setClass(this, RemainingActivity.class);
                // The remaining screen opens even before user info loads, just without the balance
                // extra.
                if (getUserInfoResponse != null) {
                    intent.putExtra(RemainingActivity.TAG_MY_BALANCE, getUserInfoResponse.user.balance);
                }
                startActivity(intent);
                break;
            case R.id.ll_deposit:
                intent.setClass(this, DepositActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_cards:
                startActivity(new Intent(this, BankCardListActivity.class));
                break;
            case R.id.ll_help:
                intent.setClass(this, CustomerServiceActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_contack_us:
                // If user info has not loaded, reading operator throws and the catch swallows it,
                // so nothing opens.
                try {
                    Intent i = new Intent(this, ContactUsActivity.class);
                    i.putExtra(ContactUsActivity.TAG_CONTACTS, getUserInfoResponse.operator);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_how_to_use:
                intent.setClass(this, AppInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_about_us:
                intent.setClass(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_tel:
                // The dialer is started only once the label holds a number, either from the cache
                // or from the customer-service fetch.
                if (!TextUtils.isEmpty(tv_tel.getText().toString())) {
                    Helper.callPhone(this, tv_tel.getText().toString());
                }
                break;
            case R.id.ll_promo:
                // Return and break have the same effect here: the dialog opens only while
                // recommender equals "0".
                if (!"0".equals(MyApplication.myApplication.userInfo.getUser().recommender)) {
                    return;
                }
                EnterPromoCodeDialog fragment = EnterPromoCodeDialog.newInstance();
                fragment.show(getSupportFragmentManager(), null);
                break;
            case R.id.ll_share:
                InviteRewardActivity.start(this);
                break;
            case R.id.ll_monthly_card:
                MonthlyCardActivity.start(this);
                break;

            default:
                break;
        }
    }

    /**
     * Public, so code outside this class can refresh the promo label after a change. It uses the
     * same not-"0" rule as initView.
     */
    public void initPromoCode() {
        if (!"0".equals(MyApplication.myApplication.userInfo.getUser().recommender)) {
            mRightPromoCode.setText(MyApplication.myApplication.userInfo.getUser().recommender);
        }
    }


    /**
     * 获取用户信息接口
     */
    private void getUserInfo() {
        // Without a token it toasts and returns before getMoney. Otherwise getMoney is called
        // right after the request is posted, not after its reply, so both requests run together.
        Log.d("TAG_LOG", "API_GET_USER_INFO start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            try {
                Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            return;
        }

        GetUserInfoRequest getUserInfoRequest = new GetUserInfoRequest(token);
        // Failures and null responses show a network-failure toast; any exception from the toast
        // itself is swallowed.
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_USER_INFO), getUserInfoRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetUserInfoResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_USER_INFO e ==" + e.getMessage());
                try {
                    Toast.makeText(UserCenterActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                } catch (Exception e2) {
                }
            }

            @Override
            public void onResponse(GetUserInfoResponse response) {

                Log.d("TAG_LOG", "API_GET_USER_INFO response");
                // A non-null response updates the labels. Either way the promo, share and
                // monthly-card rows are then set from the cached operator flags.
                if (response != null) {
                    Log.d("TAG_LOG", "API_GET_USER_INFO response ==" + new Gson().toJson(response));
                    handleUserInfo(response);
                } else {
                    try {
                        Toast.makeText(UserCenterActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
                // Row visibility reads the cached application operator flags, not this response.
                // is_recommend "1" hides promo and share, any other value shows them;
                // is_monthly_card "1" shows the monthly card row, any other value hides it.
                if ("1".equals(MyApplication.myApplication.userInfo.getOperator().is_recommend)) {
                    findViewById(R.id.ll_promo).setVisibility(View.GONE);
                    findViewById(R.id.ll_share).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.ll_promo).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_share).setVisibility(View.VISIBLE);
                }

                if ("1".equals(MyApplication.myApplication.userInfo.getOperator().is_monthly_card)) {
                    findViewById(R.id.ll_monthly_card).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_monthly_card).setVisibility(View.GONE);
                }
            }
        });
        getMoney();
    }

    /**
     * 余额和押金接口
     */
    private void getMoney() {
        // Here the balance/deposit response is only logged. The balance label on this screen is
        // filled from user info in handleUserInfo.
        Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }

        GetBalanceAndDepositRequest getBalanceAndDepositRequest = new GetBalanceAndDepositRequest(token);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_BALANCE_AND_DEPOSIT), getBalanceAndDepositRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetBalanceAndDepositResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT e ==" + e.getMessage());
                try {
                    Toast.makeText(UserCenterActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                } catch (Exception e2) {
                }
            }

            @Override
            public void onResponse(GetBalanceAndDepositResponse response) {
                Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response");
                if (response != null) {
                    Log.d("TAG_LOG", "API_GET_BALANCE_AND_DEPOSIT response ==" + new Gson().toJson(response));
                } else {
                    try {
                        Toast.makeText(UserCenterActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * 处理用户信息接口返回的数据
     *
     * @param response
     */
    private void handleUserInfo(GetUserInfoResponse response) {
        try {
            // A response counts as valid only when user is present and deposit is non-empty;
            // otherwise a parse-failure toast is shown and the labels and stored response keep
            // their previous state.
            if (response.user == null || TextUtils.isEmpty(response.user.deposit)) {
                Toast.makeText(this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
            } else {
                getUserInfoResponse = response;
                tv_my_balance.setText(response.user.balance);
                tv_my_reward.setText(response.user.total_reward);
                // The mobile is saved only when it is non-empty and not the literal text "null" or
                // "NULL", so those strings never overwrite a bound phone.
                if (!TextUtils.isEmpty(response.user.mobile) && !TextUtils.equals(response.user.mobile, "null") && !TextUtils.equals(response.user.mobile, "NULL")) {
                    Log.d("TAG_LOG", "mobile==" + response.user.mobile);
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_BIND_PHONE, response.user.mobile);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Arguments are the positive label, the negative label and the dialog title. Confirming signs
     * out of Google and Facebook, clears five stored keys, toasts, and finishes after a 500 ms
     * delay; cancelling only dismisses.
     */
    public void showDialog(String message_positive, String message_negative, String show_string) {
        try {
            AlertDialog.Builder logoutAlert = new AlertDialog.Builder(this).setTitle(show_string).setPositiveButton(message_positive, new DialogInterface.OnClickListener() {
                // Facebook logout failures are caught so the stored keys are still cleared.
                @RequiresApi(api = Build.VERSION_CODES.N)
                public void onClick(DialogInterface dialog, int whichButton) {
                    signOut();
                    dialog.dismiss();
                    try {
                        LoginManager.getInstance().logOut();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Saving null for the token makes later getUserInfo, getMoney and
                    // getRechargeInfo calls take their not-logged-in path.
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, null);
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PHONE, null);
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PICTURE, null);
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_NAME, null);
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_BIND_PHONE, null);
                    Toast.makeText(UserCenterActivity.this, getResources().getString(R.string.toast_name_logoutz_success), Toast.LENGTH_SHORT).show();
                    // TimerTask runs on the Timer's background thread, so finish is posted back to
                    // the UI thread through runOnUiThread.
                    Timer s_timer = new Timer();
                    s_timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });

                        }
                    }, 500);
                }
            }).setNegativeButton(message_negative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            logoutAlert.show();
        } catch (Exception e) {

        }
    }

    /**
     * Builds a Google client with default sign-in options plus email and signs it out. The
     * completion listener does nothing, so the result is not checked.
     */
    private void signOut() {
        // 配置google登录
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());

        mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
            }
        });
    }

}
