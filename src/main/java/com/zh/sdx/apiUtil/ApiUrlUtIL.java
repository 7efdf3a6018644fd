/*
 * Holds the server's endpoint paths as constants and turns them into full URLs by joining them to
 * DOMAIN_NOW. It also provides two shared helpers: one posts a help-list request and reports
 * through an ApiCallback, and one builds a request that carries the stored token. The joining
 * helper adds no separator, so each path omits a leading slash and the domain must end with '/'.
 * Screens compare reply codes with the success constants here, as WithdrawActivity does with the
 * int form. Paths are sent exactly as written, mixed letter case included.
 */
package com.zh.sdx.apiUtil;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.net.bean.response.HelpListResponse;
import com.zh.sdx.util.ApiCallback;
import com.zh.sdx.util.SharePreferencesUtil;

/**
 * api工具类，包括所有url，以及公用参数方便获得参数
 */

public class ApiUrlUtIL {

    /**
     * Default domain, used when the system property api.domain is unset; its trailing slash is
     * what getFullUrl relies on.
     */
    public static final String DOMAIN_PROCUCE = "https://api.chargebox.example/";
    /**
     * Every full URL is built from DOMAIN_NOW, so changing the target server only means changing
     * this constant, or setting the system property api.domain.
     */
    public static final String DOMAIN_NOW = System.getProperty("api.domain", DOMAIN_PROCUCE);

    //  登录API
    //手机登录
    public static final String API_LOGIN = "user/user/login";
    //邮箱登录
    public static final String API_LOGIN_EMAIL = "user/Email/login";
    //facebook登录
    public static final String API_LOGIN_FACEBOOK = "user/Facebook/login";
    //微信登录
    public static final String API_LOGIN_WECHAT = "user/Appwechat/login";
    //get 邮箱验证码
    public static final String API_GET_EMAIL_CODE = "user/Email/sendemail";
    //  注册API
    public static final String API_REGISTER = "user/user/register";
    // 邮箱注册
    public static final String API_REGISTER_EMAIL = "user/Email/register";
    //get谷歌登录
    public static final String API_LOGIN_GOOGLE = "user/Google/login";
    //findbackpassword
    public static final String API_FIND_MY_PASSWORD = "user/user/find_back";
    // set邮箱找回密码
    public static final String API_FIND_MY_PASSWORD_EMAIL = "user/Email/find_back";
    //get missing,             推广员或代理商扫码获取设备编码DjCode
    public static final String API_QR_CODE_ID = "boxid";
    //get getUserInfo,         用户信息
    public static final String API_GET_USER_INFO = "user/user/getinfo";
    //get sendSms,             获取验证码
    public static final String API_GET_SMS = "user/Verificationcode/sendsmscode";
    //get about and body,      获取关于我们的信息
    public static final String API_ABOUT_PLATFORM = "user/user/getabout";
    //set getBalanceAndDeposit,获取余额及押金信息
    public static final String API_GET_BALANCE_AND_DEPOSIT = "user/user/getbalance";
    //is missing,              获取充值明细信息
    public static final String API_GET_RECHARGE_INFO = "user/user/rechargeinfo";
    //set doRecharge,          实发充值请求
    public static final String API_RECHARGE_REQUEST = "user/user/dorecharge";
    // set,return money         提现
    public static final String API_WITHDRAW = "user/user/returnbalance";
    //get 获取信用卡列表
    public static final String API_CARD_LIST = "user/CreditCard/creditCardList";
    //set 添加信用卡信息
    public static final String API_CARD_ADD = "user/CreditCard/addcreditcard";
    //set 提交卡片验证
    public static final String API_CARD_AUTH = "user/CreditCard/docreditauth";
    //set 修改信用卡
    public static final String API_CARD_MODIFY = "user/CreditCard/modifyCreditCard";
    //set 删除信用卡
    public static final String API_CARD_DELETE = "user/CreditCard/deleteCreditCard";
    //get 获取协议
    public static final String API_PROTOCOL = "user/Operator/getprotocol";
    //get getSeller,           推广员或代理商扫码获取设备编码
    public static final String API_GET_SELLER = "user/getseller";
    // 获取推广员商户信息
    public static final String API_GET_SELLER_INFO = "user/getseller/info";
    //中间库存界面硬件状态信息
    public static final String API_GET_SELLER_STOCK = "user/getseller/stock";
    // getPrice,                获取租借价格
    public static final String API_GET_PRICE = "user/leaseorder/getprice";
    // begin rent,              开始租借
    public static final String API_START_BORROW = "user/LeaseOrder/to_lease";
    //get getOrderList,        获取租借历史
    public static final String API_BORROW_HISTORY = "user/Leaseorder/leaseorderlist";
    //get getOrderInfo,        获取租借详细记录
    public static final String API_BORROW_INFO = "user/leaseorder/leaseorderinfo";
    //get getHelpList,         帮助列表
    public static final String API_GET_HELP_LIST = "user/help/helplist";
    //get getMonthlyCardList,  月卡列表
    public static final String API_GET_MONTHLY_CARD_LIST = "user/user/getMouthCardList";
    //get getMyMonthlyCard,    我的月卡
    public static final String API_GET_MY_MONTHLY_CARD = "user/user/getMyMouthCard";
    //set buyMonthlyCard,        购买月卡
    public static final String API_BUY_MONTHLY_CARD = "user/user/buyMouthCard";
    //确认是否服务器返回回调信息，关键是成功判断是否使用code处理
    public static final String API_CALLBACK_SUCCESS = "1";
    /**
     * Int form of API_CALLBACK_SUCCESS for replies whose code field is numeric.
     */
    public static final int API_CALLBACK_SUCCESS_INT = 1;
    //校验验证码
    public static final String API_CHECK_CODE = "user/verificationcode/checkcode";

    /**
     * 拼接域名与接口路径，得到完整请求地址
     */
    public static String getFullUrl(String uri) {
        // Plain string concatenation: getFullUrl(API_WITHDRAW) gives the domain followed directly
        // by user/user/returnbalance.
        return DOMAIN_NOW + uri;
    }

    /**
     * 客户服务
     */
    public static void getCustomerService(final Context context, final ApiCallback callback) {
        Log.d("TAG_LOG", "API_GET_HELP_LIST start");
        // Built without a token argument, unlike getBasicRequest.
        BaseRequest request = new BaseRequest();
        String url = getFullUrl(ApiUrlUtIL.API_GET_HELP_LIST);
        OkHttpClientManager.postAsyn(url, request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<HelpListResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_HELP_LIST e ==" + e.getMessage());
                // A network failure is reported as ERR_UNKNOWN with the load-more-failure text;
                // the context is used only to look up strings.
                callback.onError(ApiCallback.ERR_UNKNOWN,
                        context.getResources().getString(R.string.toast_load_more_fail));
            }

            @Override
            public void onResponse(HelpListResponse response) {
                Log.d("TAG_LOG", "API_GET_HELP_LIST response");
                if (null != response) {
                    Log.d("TAG_LOG", "API_GET_HELP_LIST response ==" + new Gson().toJson(response));
                    // The parsed reply is passed to the caller unchanged.
                    callback.onResponse(response);
                } else {
                    // A null reply is also ERR_UNKNOWN, but with the data-parse text, so callers
                    // can show the two failures differently.
                    callback.onError(ApiCallback.ERR_UNKNOWN, context.getResources().getString(R.string.toast_data_parse));
                }
            }
        });

    }

    /**
     * 提供带有当前token的基础请求
     */
    public static BaseRequest getBasicRequest() {
        // The token is read on every call, so each request reflects whatever token is stored at
        // that moment.
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        return new BaseRequest(token);
    }


}
