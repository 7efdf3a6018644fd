/*
 * Shows the user's own pass and offers passes to buy. onCreate requests the user's cards first,
 * and that callback decides whether to fetch the list of passes on sale. A successful list load
 * fills the shared adapter and reveals the buy button. Tapping a row moves the adapter's
 * selection, and the buy button posts the selected card's id, opening the payment dialog when the
 * server answers with code 7. All three requests are asynchronous, and each failure or non-success
 * code is reported only as a toast.
 */
package com.zh.sdx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.apiUtil.DialogUtil;
import com.zh.sdx.bean.BuyMonthlyCardRequeset;
import com.zh.sdx.bean.MonthlyCardListResponse;
import com.zh.sdx.bean.MonthlyCardResponse;
import com.zh.sdx.dialog.ChoosePaymentDialog;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.retrofit.base.BaseResponse;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class MonthlyCardActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;
    /**
     * Shared between the list callback, the row clicks and buyMonthlyCard, which reads the
     * selected card from it.
     */
    public MonthlyCardAdapter mAdapter;

    private TextView totalDiscountTime; //总折扣次数
    private TextView cardType;  // 卡类型
    private TextView usedTime;  // 已使用次数
    private TextView expirationTime;  // 到期时间
    /**
     * Container for the current-card details; shown when a card was picked and set to GONE when
     * there is none.
     */
    private View cardLayout;
    /**
     * Made visible only by a successful list load; its click runs buyMonthlyCard through onClick.
     */
    private Button buy;

    /**
     * Launches this screen from the given context without any extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, MonthlyCardActivity.class);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthly_card);

        // Replaces the action bar content with the shared custom layout, whose fre_area title is
        // set next.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        ((TextView) findViewById(R.id.fre_area)).setText("Monthly Pass");


        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MonthlyCardAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Row taps only move the adapter's selection; nothing is bought until the buy button is
        // pressed.
        mAdapter.setOnItemClickListener((adapter, view, position) -> mAdapter.click(position));

        totalDiscountTime = findViewById(R.id.tv_total_discount_time);
        cardType = findViewById(R.id.tv_card_type);
        usedTime = findViewById(R.id.tv_used_time);
        expirationTime = findViewById(R.id.tv_expiration_time);
        cardLayout = findViewById(R.id.linearLayout);
        buy = findViewById(R.id.btn_buy);
        buy.setOnClickListener(this);
        // Starts the load chain; the list of passes on sale is fetched only from inside this
        // request's callback.
        getMyMonthlyCard();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            // The arrow_finish case closes the screen; btn_buy is wired to this listener in
            // onCreate.
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.btn_buy:
                buyMonthlyCard();
                break;
        }
    }

    /**
     * Fetches the passes on sale. On success the rows replace the adapter's data and the buy
     * button appears; otherwise the server's info text is toasted.
     */
    private void getMonthlyCardList() {
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_MONTHLY_CARD_LIST),
                ApiUrlUtIL.getBasicRequest(), OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<MonthlyCardListResponse>() {
                    @Override
                    public void onResponse(MonthlyCardListResponse monthlyCardListResponse) {
                        if (monthlyCardListResponse.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                            mAdapter.setNewData(monthlyCardListResponse.mouthCardList);
                            buy.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(MonthlyCardActivity.this, monthlyCardListResponse.info, Toast.LENGTH_SHORT).show();
                        }
                    }

                    // A failed request shows its error, and the buy button stays hidden.
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(MonthlyCardActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Fetches the user's cards and picks one to display. The passes on sale are loaded when there
     * is no card, when the chosen card has expired, or when its status is not 1. An unexpired card
     * with status 1 skips that load.
     */
    private void getMyMonthlyCard() {
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_MY_MONTHLY_CARD),
                ApiUrlUtIL.getBasicRequest(), OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<MonthlyCardResponse>() {
                    @Override
                    public void onResponse(MonthlyCardResponse response) {
                        if (response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                            // A null or empty list counts as having no card.
                            if (response.mouthCardList != null && response.mouthCardList.size() > 0) {
                                MonthlyCardResponse.MouthCardListBean listBean = findAvailableMyMonthlyCard(response);

                                if (null != listBean) {
                                    cardLayout.setVisibility(View.VISIBLE);
                                    cardType.setText(getCardType(listBean.timeType));
                                    totalDiscountTime.setText(String.format("Total Discount Time：%s", listBean.discountTime));
                                    usedTime.setText(String.format("Used Time：%s", listBean.useTime));

                                    //判断卡是否过期
                                    if (listBean.endTime < (System.currentTimeMillis() / 1000)) {
                                        //已过期
                                        expirationTime.setText("Expiration Time：Expired");
                                        // An expired card is still displayed, and new passes are
                                        // offered alongside it.
                                        getMonthlyCardList();
                                    } else {
                                        // endTime is in seconds: it was compared with the current
                                        // millis divided by 1000, and here it is multiplied by
                                        // 1000L to build the Date, so 86400 becomes 86,400,000 ms.
                                        // The L keeps the product in long arithmetic.
                                        Date date = new Date(listBean.endTime * 1000L);
                                        // The displayed date uses the device's default locale and
                                        // time zone.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.getDefault());
                                        expirationTime.setText(String.format("Expiration Time：%s", sdf.format(date)));
                                        // An unexpired card whose status isn't 1 still gets the
                                        // purchase list.
                                        if (listBean.status != 1) {
                                            getMonthlyCardList();
                                        }
                                    }
                                } else {
                                    cardLayout.setVisibility(View.GONE);
                                    getMonthlyCardList();
                                }
                            } else {
                                cardLayout.setVisibility(View.GONE);
                                getMonthlyCardList();
                            }
                        } else {
                            // A non-success code shows the server's info text and loads nothing
                            // else.
                            Toast.makeText(MonthlyCardActivity.this, response.info, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(MonthlyCardActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Reverses the response's list in place, then returns the first card with status 1 in that
     * reversed order, so the last such card of the original order wins. If there is none, it falls
     * back to index 0 of the reversed list, the originally last card. For example, statuses [1, 0,
     * 1] return the third card, and [0, 2] return the second. The list must be non-empty, which
     * getMyMonthlyCard checks before calling.
     */
    private MonthlyCardResponse.MouthCardListBean findAvailableMyMonthlyCard(MonthlyCardResponse response) {
        Collections.reverse(response.mouthCardList);
        for (MonthlyCardResponse.MouthCardListBean cardBean : response.mouthCardList) {
            if (cardBean.status == 1) {
                return cardBean;
            }
        }

        return response.mouthCardList.get(0);
    }


    /**
     * Buys the card selected in the adapter. The adapter must hold at least one card, since
     * getSelectedCard indexes its data, and the amount string must parse as a double, or
     * parseDouble throws. The amount is captured before the request, so the callback uses the
     * price read at tap time.
     */
    public void buyMonthlyCard() {

        final double amount;
        // Shows the progress dialog; both callbacks close it before doing anything else.
        DialogUtil.showDialog(this);
        int id = mAdapter.getSelectedCard().id;
        amount = Double.parseDouble(mAdapter.getSelectedCard().amount);

        BuyMonthlyCardRequeset requeset = new BuyMonthlyCardRequeset(id);
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_BUY_MONTHLY_CARD), requeset,
                OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<BaseResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        DialogUtil.closeDialog();
                        Toast.makeText(MonthlyCardActivity.this, e.getLocalizedMessage(),
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        DialogUtil.closeDialog();
                        // Only code 7 opens the payment chooser with the captured amount; every
                        // response, that one included, also toasts its info text.
                        if (response.code == 7) {
                            ChoosePaymentDialog.newInstance(amount).show(getSupportFragmentManager(), null);
                        }
                        Toast.makeText(MonthlyCardActivity.this, response.info, Toast.LENGTH_SHORT).show();

                    }
                });
    }


    /**
     * Maps timeType 1, 2 and 3 to a pass name; any other value yields an empty string, which
     * leaves the card-type label blank.
     */
    private String getCardType(int timeType) {
        String type = "";
        if (timeType == 1) {
            type = "Monthly Pass";
        } else if (timeType == 2) {
            type = "Season Pass";
        } else if (timeType == 3) {
            type = "Annual Pass";
        }

        return type;
    }


}
