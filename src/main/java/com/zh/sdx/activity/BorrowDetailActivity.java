/*
 * Shows one lease order passed in the intent under TAG_BORROW_INFO, and closes at once if there is
 * none. initData fills the views from the order. For an order with a start time but no end time,
 * it shows the elapsed seconds and starts a timer that adds one each second; onDestroy cancels the
 * timer. It then asks the server for the order's info to fill in the shop name, and tapping the
 * shop name fetches the seller and opens ShopDetailActivity with it. onCreate calls initView
 * before initData because initData writes to the views.
 */
package com.zh.sdx.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BorrowInfoRequest;
import com.zh.sdx.net.bean.requst.GetSellerInfoRequest;
import com.zh.sdx.net.bean.response.BorrowInfoResponse;
import com.zh.sdx.net.bean.response.GetSellerInfoResponse;
import com.zh.sdx.net.bean.response.Leaseorder;
import com.zh.sdx.util.NumberUtil;

import java.util.Timer;
import java.util.TimerTask;

public class BorrowDetailActivity extends AppCompatActivity {
    /**
     * Intent extra key; its value is read back with getSerializableExtra and cast to Leaseorder.
     */
    public static final String TAG_BORROW_INFO = "TAG_BORROW_INFO";
    private TextView tv_borrow_time;
    private TextView tv_order_cost;
    private TextView tv_order_id;
    private TextView tv_order_name;
    private TextView tv_order_status;
    private TextView tv_order_start_time;
    private TextView tv_order_end_time;
    private TextView tv_shop_name;
    private TextView tv_device_id;
    private TextView tv_item_id;
    private Leaseorder leaseorder;
    /**
     * Elapsed seconds of a running order. initData seeds it, and the timer adds one on the UI
     * thread each second.
     */
    private long boorrowTime = 0;
    /**
     * Counts an ongoing order up every second, until the screen is destroyed.
     */
    private Timer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrow_detail);
        initView();
        initData();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        TextView textView = findViewById(R.id.fre_area);
        textView.setText(getResources().getText(R.string.app_name));
        tv_order_cost = findViewById(R.id.tv_order_cost);
        tv_borrow_time = findViewById(R.id.tv_borrow_time);
        tv_order_id = findViewById(R.id.tv_order_id);
        tv_order_name = findViewById(R.id.tv_order_name);
        tv_order_status = findViewById(R.id.tv_order_status);
        tv_order_start_time = findViewById(R.id.tv_order_start_time);
        tv_order_end_time = findViewById(R.id.tv_order_end_time);
        tv_shop_name = findViewById(R.id.tv_shop_name);
        tv_item_id = findViewById(R.id.tv_item_id);
        tv_device_id = findViewById(R.id.tv_device_id);
    }

    private void initData() {
        Intent intent = getIntent();
        if (null != intent) {
            leaseorder = (Leaseorder) intent.getSerializableExtra(TAG_BORROW_INFO);
        }
        // A missing intent or extra shows a toast and finishes. The return stops the code below,
        // and getBorrowInfo, from reading a null order.
        if (leaseorder == null) {
            Toast.makeText(this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // For example, a payable_amount of "12" and a payable_revenue of "1.5" display as
        // "12,Taxes $1.5".
        tv_order_cost.setText(String.format("%s,Taxes $%s", leaseorder.payable_amount, leaseorder.payable_revenue));
        // Times are in seconds, since they are compared with currentTimeMillis / 1000. With both
        // times set the duration is fixed, for example 4600 - 1000 = 3600 seconds.
        if (leaseorder.starttime > 0 && leaseorder.endtime > 0) {
            tv_borrow_time.setText(NumberUtil.secondToTime(BorrowDetailActivity.this, leaseorder.endtime - leaseorder.starttime));
        } else if (leaseorder.starttime > 0) {
            // Elapsed time counts from now, for example now 5000 and start 4400 give 600. If the
            // device clock is behind the start time, the count stays at 0.
            long currentStamp = System.currentTimeMillis() / 1000;
            if (currentStamp >= leaseorder.starttime) {
                boorrowTime = currentStamp - leaseorder.starttime;
            }
            tv_borrow_time.setText(NumberUtil.secondToTime(BorrowDetailActivity.this, boorrowTime));
            // The timer starts only in this branch, so a finished order shows a duration that does
            // not change.
            updateTime();
        }
        tv_order_id.setText(leaseorder.order_no);
        tv_order_name.setText(leaseorder.name);
        // Statuses 1 to 4 map to fixed strings; any other value shows the order's remarks.
        switch (leaseorder.status) {
            case 1:
                tv_order_status.setText(getResources().getString(R.string.tag_borrow_ing));
                break;
            case 2:
                tv_order_status.setText(getResources().getString(R.string.tag_borrow_finished));
                break;
            case 3:
                tv_order_status.setText(getResources().getString(R.string.tag_order_over_time));
                break;
            case 4:
                tv_order_status.setText(getResources().getString(R.string.tag_order_unnormal));
                break;
            default:
                tv_order_status.setText(leaseorder.remarks);
                break;
        }
        tv_order_start_time.setText(NumberUtil.stampToDate(leaseorder.starttime));
        // The end time is written only when set; otherwise the view keeps whatever the layout
        // gives it.
        if (leaseorder.endtime > 0) {
            tv_order_end_time.setText(NumberUtil.stampToDate(leaseorder.endtime));
        }
        tv_item_id.setText(leaseorder.deviceid);
        tv_device_id.setText(leaseorder.cabinetid);
        // Called last, once leaseorder is known to be non-null, because the request reads
        // leaseorder.id.
        getBorrowInfo();
    }

    /**
     * 更新时间
     */

    private void updateTime() {
        // The first tick comes after 1 s and then every 1 s. Each tick runs on the Timer's thread,
        // so the increment and setText are posted to the UI thread, and boorrowTime is only
        // changed there.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boorrowTime++;
                        tv_borrow_time.setText(NumberUtil.secondToTime(BorrowDetailActivity.this, boorrowTime));

                    }
                });
            }
        }, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks after the views are gone; timer is still null when the
        // order never had a running count.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.tv_shop_name:
                getDetail();
                break;
        }

    }

    /**
     * Sends the order id as a string and uses only sellername from the reply. Errors and empty
     * replies are only logged, so the shop name keeps its earlier text.
     */
    private void getBorrowInfo() {
        Log.d("TAG_LOG", "API_BORROW_INFO start");
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_BORROW_INFO), new BorrowInfoRequest(String.valueOf(leaseorder.id)), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BorrowInfoResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_BORROW_INFO e ==" + e.getMessage());
            }

            @Override
            public void onResponse(BorrowInfoResponse borrowInfoResponse) {
                Log.d("TAG_LOG", "API_BORROW_INFO response");
                if (null == borrowInfoResponse || null == borrowInfoResponse.leaseorder) {
                    return;
                }
                Log.d("TAG_LOG", "API_BORROW_INFO response ==" + new Gson().toJson(borrowInfoResponse));
                //更新
                tv_shop_name.setText(borrowInfoResponse.leaseorder.sellername);
             }
        });
    }

    /**
     * Posts the order's sid. A non-null reply is passed whole as an intent extra under
     * ShopDetailActivity.TAG_SHOP_INFO, while a network error or a null reply shows the
     * parse-failure toast.
     */
    private void getDetail() {
        Log.d("TAG_LOG", "API_GET_SELLER_INFO start");
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_SELLER_INFO), new GetSellerInfoRequest(leaseorder.sid), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetSellerInfoResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_SELLER_INFO e ==" + e.getMessage());
                Toast.makeText(BorrowDetailActivity.this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(GetSellerInfoResponse getSellerInfoResponse) {
                Log.d("TAG_LOG", "API_GET_SELLER_INFO response");
                if (null != getSellerInfoResponse) {
                    Log.d("TAG_LOG", "API_GET_SELLER_INFO response ==" + new Gson().toJson(getSellerInfoResponse));
                    Intent intent = new Intent(BorrowDetailActivity.this, ShopDetailActivity.class);
                    intent.putExtra(ShopDetailActivity.TAG_SHOP_INFO, getSellerInfoResponse);
                    BorrowDetailActivity.this.startActivity(intent);
                } else {
                    Toast.makeText(BorrowDetailActivity.this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
