/*
 * Dialog that lets the user pay an amount either by WeChat or by a stored bank card. The amount
 * travels in the fragment arguments, the two option rows toggle a shared selectedIndex, and OK
 * branches on it. Card payment first fetches the user's card list, then hands it to BorrowUtil's
 * payment dialog. On success it flags two screens for refresh and asks the hosting
 * MonthlyCardActivity to buy the card.
 */
package com.zh.sdx.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.activity.BankCardAddActivity;
import com.zh.sdx.activity.MonthlyCardActivity;
import com.zh.sdx.activity.RemainingActivity;
import com.zh.sdx.activity.UserCenterActivity;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.apiUtil.BorrowUtil;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BaseTokenRequest;
import com.zh.sdx.net.bean.response.BankCardListResponse;
import com.zh.sdx.util.ApiCallback;
import com.zh.sdx.util.SharePreferencesUtil;

public class ChoosePaymentDialog extends DialogFragment implements View.OnClickListener {
    private ImageView creditCardSelect;
    private ImageView wechatSelect;
    /**
     * 0 means bank card and 1 means WeChat; OK treats any value other than 1 as card, and card is
     * also the default.
     */
    private int selectedIndex = 0;
    private double amount = 0;
    /**
     * The amount goes in the arguments Bundle rather than a field, so it survives the fragment
     * being recreated; onCreate reads it back.
     */
    public static ChoosePaymentDialog newInstance(double amount){
        Bundle bundle = new Bundle();
        bundle.putDouble("amount",amount);
        ChoosePaymentDialog dialog = new ChoosePaymentDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is only set when the dialog was built through newInstance.
        amount = getArguments().getDouble("amount");
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // For example, a screen 1080 px wide gives a dialog 972 px wide, with height fitted to
            // the content.
            int width = (int) (dm.widthPixels * 0.9);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be requested before the content view is set, which is why it
        // happens here and not in onViewCreated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_choose_payment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        creditCardSelect = view.findViewById(R.id.img_credit_card_select);
        wechatSelect = view.findViewById(R.id.img_wechat_select);

        view.findViewById(R.id.layout_credit_card).setOnClickListener(this);
        view.findViewById(R.id.layout_wechat).setOnClickListener(this);

        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_credit_card:
                // Swaps the two tick images so only the chosen row shows as selected, and records
                // the choice for OK.
                creditCardSelect.setImageResource(R.drawable.ic_card_choose_on);
                wechatSelect.setImageResource(R.drawable.ic_card_choose);
                selectedIndex = 0;
                break;
            case R.id.layout_wechat:
                creditCardSelect.setImageResource(R.drawable.ic_card_choose);
                wechatSelect.setImageResource(R.drawable.ic_card_choose_on);
                selectedIndex = 1;
                break;
            case R.id.btn_ok:
                // The WeChat route pays directly, while the card route first needs the card list
                // from the server.
                if(selectedIndex == 1){
                    BorrowUtil.startWechatPay(getContext(),amount);
                }else {
                    getCardList(amount);
                }
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Reads the login token, posts it to the card list endpoint, and on reply picks one of three
     * outcomes: the payment dialog, a parse error toast, or a prompt to add a card.
     */
    private void getCardList(double balance) {
        Log.d("TAG_LOG", "getCardList start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        // Without a login token no request is sent; the user only sees a toast.
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(getContext(), getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }

        BaseTokenRequest request = new BaseTokenRequest(token);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_CARD_LIST), request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BankCardListResponse>() {

            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_SELLER e ==" + e.getMessage());
                // A dialog dismissed before the reply has no context left to show anything in.
                if (!isAdded()) {
                    return;
                }
                try {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_load_more_fail), Toast.LENGTH_SHORT).show();
                } catch (Resources.NotFoundException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(BankCardListResponse response) {
                Log.d("TAG_LOG", "API_GET_SELLER response");
                // Same guard as in onError: a reply that arrives after the dialog has gone is
                // dropped.
                if (!isAdded()) {
                    return;
                }
                try {
                    // Only a non-empty card list leads to payment; null and empty replies fall
                    // through to the branches below.
                    if (response != null  && response.list != null && response.list.size() > 0) {
                        Log.d("TAG_LOG", "API_GET_SELLER response ==" + new Gson().toJson(response));
                        BorrowUtil borrowUtil = new BorrowUtil();
                        borrowUtil.paymentDialog(getContext(), response, balance, 0, false, 0, new ApiCallback<String>() {
                            @Override
                            public void onResponse(String content) {
                                // The static flags make those screens reload their data the next
                                // time they show.
                                UserCenterActivity.needRefresh = true;
                                RemainingActivity.needRefresh = true;
                                // The cast requires the dialog to be hosted by
                                // MonthlyCardActivity, or it throws.
                                MonthlyCardActivity activity = (MonthlyCardActivity)getActivity();
                                if(activity != null){
                                    activity.buyMonthlyCard();
                                }
                            }

                            @Override
                            public void onError(int errno, String errmsg) {

                            }
                        });

                    }
                    else if (response == null) {
                        Toast.makeText(getContext(), getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        //1 代表卡号不存在
                        if(response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT){
                            Toast.makeText(getContext(),"you need to add a credit card",Toast.LENGTH_SHORT).show();
                            Intent addBankIntent = new Intent(getContext(), BankCardAddActivity.class);
                            startActivity(addBankIntent);
                        }else {
                            // Concatenating with an empty string turns a null info into the text
                            // "null" instead of passing null.
                            Toast.makeText(getContext(), "" + response.info, Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }

        });

    }
}
