/*
 * Drives the device rental and card-payment flows against the server. Static methods fetch a
 * device's price and open the borrow screen, send the borrow request and route its error codes to
 * the phone-binding or recharge screens, and start an in-app WeChat payment from an order the
 * server builds. An instance runs a payment sheet: paymentDialog stores the context, card list,
 * amount and callback in fields and registers itself as click listener, and the pay button then
 * reads the CVV and posts either a card authorization or a recharge. Each network call first reads
 * the login token from preferences and stops with a toast when it is empty.
 */
package com.zh.sdx.apiUtil;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.wxh.zxinglibrary.bean.WechatOrder;
import com.wxh.zxinglibrary.bean.WechatPayInfoResp;
import com.zh.sdx.R;
import com.zh.sdx.activity.BindPhoneActivity;
import com.zh.sdx.activity.BorrowTipActivity;
import com.zh.sdx.activity.MyApplication;
import com.zh.sdx.activity.RechargeActivity;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BankCardAuthRequest;
import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.net.bean.requst.BorrowRequest;
import com.zh.sdx.net.bean.requst.GetPriceRequest;
import com.zh.sdx.net.bean.requst.RechargeRequest;
import com.zh.sdx.net.bean.response.BankCardListResponse;
import com.zh.sdx.net.bean.response.BorrowResponse;
import com.zh.sdx.net.bean.response.GetPriceResponse;
import com.zh.sdx.net.bean.response.RechargeResponse;
import com.zh.sdx.uiPlugin.ActionSheetDialog;
import com.zh.sdx.util.ApiCallback;
import com.zh.sdx.util.SharePreferencesUtil;

public class BorrowUtil implements View.OnClickListener {

    /**
     * Server result codes that handleBorrowResponse matches against a failed borrow reply's code;
     * a code outside this set opens no further screen.
     */
    private static final int TAG_DEVICE_ERR = 3;
    private static final int TAG_DEVICE_NOT_ENOUGH = 4;
    private static final int TAG_DEVICE_NET_ERR = 5;
    private static final int TAG_ACCOUNT_ERR = 6;
    private static final int TAG_BANLANCE_LACK = 7;
    private static final int TAG_NEED_DEPOSIT = 9;

    /**
     * Posts the device id with the token to the price endpoint; on success opens BorrowTipActivity
     * with the whole price reply, the id and the seller, otherwise shows a toast. Nothing is
     * returned, so the opened screen is the only result.
     */
    public static void getPriceInfo(final Context context, final String id) {
        final String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        // An empty or missing token stops here, before any request is sent.
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(context, context.getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }

        String url = ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_PRICE);
        GetPriceRequest priceRequest = new GetPriceRequest(token, id);
        OkHttpClientManager.postAsyn(url, priceRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetPriceResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_PRICE e ==" + e.getMessage());
                // Any exception from building the toast is dropped, so the error callback never
                // throws.
                try {
                    Toast.makeText(context, context.getResources().getString(R.string.toast_query_device), Toast.LENGTH_SHORT).show();
                } catch (Exception e1) {

                }
            }

            @Override
            public void onResponse(GetPriceResponse response) {
                Log.d("TAG_LOG", "API_GET_PRICE response");
                if (response != null && response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                    Log.d("TAG_LOG", "API_GET_PRICE response ==" + new Gson().toJson(response));
                    // The symbol is saved trimmed, so " $ " becomes "$", and paymentDialog later
                    // reads it as the currency label; an empty symbol leaves the saved one
                    // unchanged.
                    if (response.price != null && !TextUtils.isEmpty(response.price.currency_symbol)) {
                        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_CURRENCY, response.price.currency_symbol.trim());
                    }

                    Intent intent = new Intent(context, BorrowTipActivity.class);
                    intent.putExtra(BorrowTipActivity.TAG_PRICE_INFO, response);
                    intent.putExtra(BorrowTipActivity.TAG_ID_INFO, id);
                    intent.putExtra(BorrowTipActivity.TAG_SELLER_INFO, response.seller);
                    context.startActivity(intent);
                } else {
                    try {
                        // The server msg is appended straight after the fixed text with no
                        // separator, so a msg X yields the fixed text followed directly by X.
                        String mes = context.getResources().getString(R.string.toast_query_device);
                        if (response != null && !TextUtils.isEmpty(response.msg)) {
                            mes += response.msg;
                        }
                        Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
                    } catch (Exception e1) {

                    }
                }
            }
        });
    }

    /**
     * Sends the borrow request for a device id with the given code and reports through
     * apiCallback: onResponse with the success text, or onError with ERROR_NET_FAIL for a missing
     * token, a network failure or a null reply, and ERR_UNKNOWN for a server error code.
     */
    public static void getCodeAndRequest(final Context context, String id, GetPriceResponse priceResponse, String code, final ApiCallback apiCallback) {
        Log.d("TAG_LOG", "API_START_BORROW start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(context, context.getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            apiCallback.onError(ApiCallback.ERROR_NET_FAIL, context.getResources().getString(R.string.toast_not_logined));
            return;
        }
        // The dialog is shown only after the token check, so the early return never leaves it
        // open; both callbacks below close it.
        DialogUtil.showDialog(context);

        String url = ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_START_BORROW);
        BorrowRequest borrowRequest = new BorrowRequest(token, id, "", code);

        OkHttpClientManager.postAsyn(url, borrowRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BorrowResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_START_BORROW e ==" + e.getMessage());
                DialogUtil.closeDialog();
                try {
                    Toast.makeText(context, context.getResources().getString(R.string.toast_borrow_fail_net), Toast.LENGTH_SHORT).show();
                    apiCallback.onError(ApiCallback.ERROR_NET_FAIL, context.getResources().getString(R.string.toast_borrow_fail_net));
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(BorrowResponse response) {
                Log.d("TAG_LOG", "API_START_BORROW response");
                DialogUtil.closeDialog();
                if (response != null) {
                    Log.d("TAG_LOG", "API_START_BORROW response ==" + new Gson().toJson(response));
                    handleBorrowResponse(context, response, priceResponse, apiCallback);
                } else {
                    try {
                        Toast.makeText(context, context.getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    // This call sits outside the try, so the callback learns of the failure even
                    // when the toast above failed.
                    apiCallback.onError(ApiCallback.ERROR_NET_FAIL, context.getResources().getString(R.string.toast_data_parse));
                }
            }
        });
    }

    /**
     * On the success code it shows a long toast and calls onResponse. Any other code shows the
     * server info, may open a follow-up screen, and always ends with onError carrying the info.
     * Example: code 7 opens RechargeActivity and then onError gets the info text, while a code
     * such as 8 matches no case, so only the toast and onError happen. A null info reaches onError
     * as the text "null".
     */
    private static void handleBorrowResponse(Context context, BorrowResponse response, GetPriceResponse priceResponse, ApiCallback apiCallback) {
        if (response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
            Toast.makeText(context, context.getResources().getString(R.string.toast_borrow_success), Toast.LENGTH_LONG).show();
            apiCallback.onResponse(context.getResources().getString(R.string.toast_borrow_success));
        } else {
            Toast.makeText(context, response.info, Toast.LENGTH_SHORT).show();
            switch (response.code) {
                case TAG_ACCOUNT_ERR:
                    Intent intent = new Intent(context, BindPhoneActivity.class);
                    context.startActivity(intent);
                    break;
                case TAG_DEVICE_ERR:
                case TAG_DEVICE_NET_ERR:
                case TAG_DEVICE_NOT_ENOUGH:
                    break;
                case TAG_BANLANCE_LACK:
                case TAG_NEED_DEPOSIT:
                    Intent intent1 = new Intent(context, RechargeActivity.class);
                    context.startActivity(intent1);
                    break;
            }
            apiCallback.onError(ApiCallback.ERR_UNKNOWN, "" + response.info);
        }
    }

    /**
     * State for the payment sheet. paymentDialog fills these fields, and the click handlers,
     * submitPay and the result handlers read them later, so paymentDialog must run before any
     * click reaches this listener.
     */
    private ActionSheetDialog actionSheetDialog;
    private TextView tv_my_balance;
    private BankCardListResponse bankCardListResponse;
    /**
     * The card the payment will use: it starts as the remembered or the first card and changes
     * when a card is picked from the list sheet.
     */
    private BankCardListResponse.Card card;
    private TextView tv_card;
    private EditText edt_cvv;
    private ApiCallback apiCallback;
    private double balance;
    /**
     * Sent only with the card authorization request.
     */
    private int sid;
    private boolean isAuth;
    private Context context;

    /**
     * Inflates the payment layout, fills in balance, currency and card, and shows it in an action
     * sheet. The sheet is titled Pre-Authorization when the context is a BorrowTipActivity and
     * Purchase otherwise, and the reward line appears only outside BorrowTipActivity and only for
     * a nonzero reward.
     */
    public void paymentDialog(final Context context, final BankCardListResponse bankCardListResponse, final double balance, int sid, boolean isAuth, double reward, final ApiCallback apiCallback) {
        this.context = context;
        this.bankCardListResponse = bankCardListResponse;
        this.balance = balance;
        this.sid = sid;
        this.isAuth = isAuth;
        this.apiCallback = apiCallback;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View view = layoutInflater.inflate(R.layout.layout_payment, null);
        TextView purchaseDesc = view.findViewById(R.id.purchaseDesc);
        tv_card = view.findViewById(R.id.tv_card);
        TextView txt_tip = view.findViewById(R.id.txt_tip);
        if (isAuth) {
            txt_tip.setVisibility(View.VISIBLE);
        }
        TextView txt_currency = view.findViewById(R.id.user_name);

        String currency = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_CURRENCY);
        if (!TextUtils.isEmpty(currency)) {
            txt_currency.setText(currency);
        }
        tv_my_balance = view.findViewById(R.id.tv_my_balance);
        // String.valueOf on a double always shows a decimal point, so a balance of 10 displays as
        // 10.0.
        tv_my_balance.setText(String.valueOf(balance));


        if (context instanceof BorrowTipActivity) {
            // With a saved currency of $ and a balance of 10.0, the text reads "...pre
            // authorization of $10.0  which will be waived...".
            String realString = "By clicking the button below.I hereby agree to and accept the pre authorization of " + currency + String.valueOf(balance) + "  which will be waived after you return the charger";
            String content = String.format("%s", realString);
            purchaseDesc.setText(content);
        }


        edt_cvv = view.findViewById(R.id.edt_cvv);
        LinearLayout linearLayout = view.findViewById(R.id.ll_cards);
        linearLayout.setOnClickListener(this);
        Button btn_start_recharge = view.findViewById(R.id.btn_start_recharge);
        TextView txt_reward = view.findViewById(R.id.txt_reward);
        btn_start_recharge.setOnClickListener(this);

        // The list must hold at least one card, because get(0) throws on an empty list and the
        // sheet is then never shown.
        card = bankCardListResponse.list.get(0);

        // Prefer the card remembered from the last payment, if it is still in the list
        try {
            String saveCard = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_CARD);
            if (!TextUtils.isEmpty(saveCard)) {
                Gson gson = new Gson();
                // The saved card is matched only by its credit_card text, and if several list
                // entries share it the last one wins. With no match the first card stays selected
                // and the saved entry is left as it is.
                BankCardListResponse.Card localCardTemp = gson.fromJson(saveCard, BankCardListResponse.Card.class);
                for (int i = 0; i < bankCardListResponse.list.size(); i++) {
                    if (bankCardListResponse.list.get(i).credit_card.equals(localCardTemp.credit_card)) {
                        card = bankCardListResponse.list.get(i);
                    }
                }
            } else {
                // With nothing saved, the first card is stored so later sheets start from it.
                Gson gson = new Gson();
                String localCard = gson.toJson(card);
                SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_CARD, localCard);
            }
        } catch (Exception e) {
            // Any failure while reading or matching the saved card, such as JSON that cannot be
            // parsed, replaces the saved entry with the first card.
            Gson gson = new Gson();
            String localCard = gson.toJson(card);
            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_CARD, localCard);
        }
        tv_card.setText(card.credit_card);
        actionSheetDialog = new ActionSheetDialog(context).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);

        if (context instanceof BorrowTipActivity) {
            txt_reward.setVisibility(View.GONE);
            actionSheetDialog.setTitle("Pre-Authorization");
        } else {
            actionSheetDialog.setTitle("Purchase");
            // A reward of 2.5 gives the text "Reward $2.5", and a reward of exactly 0 hides the
            // line.
            txt_reward.setText("Reward $" + reward);
            if (reward == 0)
                txt_reward.setVisibility(View.GONE);
            else
                txt_reward.setVisibility(View.VISIBLE);
        }
        actionSheetDialog.show(view, false);
    }

    /**
     * Shows the same sheet with a reward of 0, so outside BorrowTipActivity the reward line stays
     * hidden.
     */
    public void paymentDialog(final Context context, final BankCardListResponse bankCardListResponse, final double balance, int sid, boolean isAuth, final ApiCallback apiCallback) {
        paymentDialog(context, bankCardListResponse, balance, sid, isAuth, 0.0, apiCallback);
    }

    /**
     * Builds a second action sheet with one item per card from the list stored by paymentDialog,
     * each item tagged with its Card object. Clicking an item hands that tag back to the callback
     * as a Card.
     */
    private void initListDialog(final ApiCallback apiCallback) {

        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(context).builder()
                .setTitle("Choose a payment card")
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);
        for (int i = 0; i < bankCardListResponse.list.size(); i++) {
            final BankCardListResponse.Card card = bankCardListResponse.list.get(i);
            actionSheetDialog.addSheetItem(card.credit_card, ActionSheetDialog.SheetItemColor.Black,
                    card,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which, Object tag) {
                            apiCallback.onResponse((BankCardListResponse.Card) tag);
                        }
                    });
        }

        actionSheetDialog.show(null, true);
    }

    /**
     * Handles the pay button and the card row, the two views paymentDialog registered this
     * instance on; any exception here is printed and dropped.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btn_start_recharge:
                    // The CVV goes into cvvCode before the sheet is dismissed and before
                    // submitPay, which sends that field.
                    cvvCode = edt_cvv.getText().toString();
                    try {
                        // A failed dismiss is only printed, so the payment is still submitted.
                        actionSheetDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    submitPay();

                    break;
                case R.id.ll_cards:
                    initListDialog(new ApiCallback<BankCardListResponse.Card>() {
                        @Override
                        public void onResponse(BankCardListResponse.Card tag) {
                            // The picked card replaces the selection and is saved as JSON under
                            // TAG_CARD, so the next paymentDialog preselects it if it is still in
                            // the list.
                            tv_card.setText(tag.credit_card);
                            card = tag;
                            Gson gson = new Gson();
                            String localCard = gson.toJson(card);
                            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_CARD, localCard);
                        }

                        @Override
                        public void onError(int code, String errorMsg) {

                        }
                    });
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by the pay button handler just before submitPay reads it; it is null until the first
     * click.
     */
    private String cvvCode;

    /**
     * Posts the payment for the selected card: with isAuth, an authorization of balance for sid to
     * API_CARD_AUTH, otherwise a recharge of balance to API_RECHARGE_REQUEST. Both replies are
     * read as RechargeResponse and go to handleCardPayResult. A network error or a null reply
     * shows a toast and the failure alert, and apiCallback is not called.
     */
    private void submitPay() {
        try {

            String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
            if (TextUtils.isEmpty(token)) {
                Toast.makeText(context, context.getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
                return;
            }

            String url = "";
            BaseRequest baseRequest;
            if (isAuth) {
                url = ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_CARD_AUTH);
                baseRequest = new BankCardAuthRequest(token, sid, card.id, balance, cvvCode);
            } else {

                baseRequest = new RechargeRequest(token, 5, balance, card.id, cvvCode);
                url = ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_RECHARGE_REQUEST);
            }

            Log.d("TAG_LOG", "baseRequest===" + url);

            DialogUtil.showDialog(context);

            OkHttpClientManager.postAsyn(url, baseRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<RechargeResponse>() {
                @Override
                public void onError(Request request, Exception e) {
                    Log.d("TAG_LOG", "submitPay e ==" + e.getMessage());
                    DialogUtil.closeDialog();
                    try {
                        Toast.makeText(context, context.getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_LONG).show();
                        alertMessage(context.getResources().getString(R.string.toast_api_fail_net));
                    } catch (Exception e1) {
                    }

                }

                @Override
                public void onResponse(RechargeResponse response) {
                    DialogUtil.closeDialog();
                    Log.d("TAG_LOG", "submitPay response");
                    if (response != null) {
                        Log.d("TAG_LOG", "submitPay response ==" + new Gson().toJson(response));
                        handleCardPayResult(response);
                    } else {
                        try {
                            Toast.makeText(context, context.getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_LONG).show();
                            alertMessage(context.getResources().getString(R.string.toast_api_fail_net));
                        } catch (Exception e) {

                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows mes in an alert titled "Authorization failed" on the auth path and "Add failed" for a
     * recharge, with one button that only dismisses it; any exception while building it is
     * dropped.
     */
    private void alertMessage(String mes) {
        try {
            new AlertDialog.Builder(context).setTitle(isAuth ? "Authorization failed" : "Add failed")
                    .setMessage(mes)
                    .setPositiveButton(context.getResources().getString(R.string.lable_name_confirm), (dialog, which) -> dialog.dismiss()).show();
        } catch (Exception e) {
        }
    }

    /**
     * Always toasts the server info first. On a code equal to API_CALLBACK_SUCCESS the callback
     * gets the authorization transaction id when data is present, and the text "Recharge
     * successfully" otherwise. Any other code shows the info in the failure alert and does not
     * call the callback.
     */
    private void handleCardPayResult(RechargeResponse response) {
        try {
            Toast.makeText(context, "" + response.info, Toast.LENGTH_LONG).show();
            if (ApiUrlUtIL.API_CALLBACK_SUCCESS.equals(response.code)) {
                if (response.data != null)
                    apiCallback.onResponse(response.data.auth_transaction_id);
                else
                    apiCallback.onResponse("Recharge successfully");
            } else {
                alertMessage("" + response.info);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a recharge order for price. When the reply code is 1, it turns the info JSON into a
     * WechatOrder, copies its fields into a PayReq and sends it through the application's API
     * object. Other codes show the reply info, a network error shows the exception text, and
     * nothing is reported back to the caller.
     */
    public static void startWechatPay(Context context, double price) {
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);

        if (TextUtils.isEmpty(token)) {
            Toast.makeText(context, context.getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }
        DialogUtil.showDialog(context);
        RechargeRequest baseRequest = new RechargeRequest(token, price);

        String url = ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_RECHARGE_REQUEST);
        OkHttpClientManager.postAsyn(url, baseRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<WechatPayInfoResp>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                DialogUtil.closeDialog();
            }

            @Override
            public void onResponse(WechatPayInfoResp response) {
                // The loading dialog is closed first, so a reply that cannot be read closes it too.
                DialogUtil.closeDialog();
                try {
                    // Code 1 is the only value handled as an order here, and the info string must
                    // then hold the order JSON.
                    if (response.getCode() == 1) {
                        String info = response.getInfo();
                        WechatOrder order = new Gson().fromJson(info, WechatOrder.class);
                        PayReq req = new PayReq();
                        req.appId = order.getAppid();
                        req.partnerId = order.getPartnerid();
                        req.prepayId = order.getPrepayid();
                        req.nonceStr = order.getNoncestr();
                        req.timeStamp = order.getTimestamp();
                        req.packageValue = "Sign=WXPay";
                        req.sign = order.getSign();
                        Log.d("TAG_LOG", "微信支付数据2=" + new Gson().toJson(req));
                        MyApplication.myApplication.mWxApi.sendReq(req);
                    } else {
                        Toast.makeText(context, response.getInfo(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A null reply, or an info that is not an order, cannot be paid.
                    Toast.makeText(context, context.getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Preference key for the stored payment mode; getPayment returns 0 when nothing has been
     * stored.
     */
    private static final String SP_MODE = "payment";

    public static int getPayment(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(SP_MODE, 0);
    }

    public static void setPayment(Context context, int mode) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate getPayment already sees the new mode.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(SP_MODE, mode).apply();
    }

}
