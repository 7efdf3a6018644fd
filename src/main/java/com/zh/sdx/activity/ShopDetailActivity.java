/*
 * Shows one shop's details, taken from a serialized shop in the starting intent: either a
 * GetSellerInfoResponse under TAG_SHOP_INFO or a GetSellerResponse under
 * ShopListActivity.TAG_SHOP_DETAIL. onCreate must run initData before initView, because initView
 * reads whichever of the two fields initData filled. Every display, call and route method prefers
 * the info response and falls back to the list response. initView fills the text views and then
 * starts asynchronous requests for the stock counts and, in the list case, for the picture; their
 * callbacks write into the views found earlier. A scan started from onClick returns through
 * onActivityResult, and distance and route planning read the device position from MainActivity's
 * static instance.
 */
package com.zh.sdx.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.wxh.zxinglibrary.android.CaptureActivity;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.apiUtil.BorrowUtil;
import com.zh.sdx.apiUtil.LoginUtil;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.GetSellerInfoRequest;
import com.zh.sdx.net.bean.requst.GetSellerStockRequest;
import com.zh.sdx.net.bean.response.GetSellerInfoResponse;
import com.zh.sdx.net.bean.response.GetSellerResponse;
import com.zh.sdx.net.bean.response.GetSellerStockResponose;
import com.zh.sdx.util.Helper;
import com.zh.sdx.util.NumberUtil;

import java.net.URLEncoder;

/**
 * Holds the shop passed in by the caller and the views that show it; no shop data is saved across
 * recreation beyond what the intent carries.
 */
public class ShopDetailActivity extends AppCompatActivity {

    /**
     * Extra key for a caller passing a GetSellerInfoResponse; initData checks it before the list
     * key.
     */
    public static final String TAG_SHOP_INFO = "TAG_SHOP_INFO";

    /**
     * Set from the TAG_SHOP_INFO extra. When it is non-null, getSellerResponse is never read from
     * the intent and stays null.
     */
    private GetSellerInfoResponse getSellerInfoResponse;
    /**
     * Read only when the info extra is missing, so at most one of the two shop fields is set.
     */
    private GetSellerResponse getSellerResponse;
    private ImageView img_shop_picture;
    private TextView text_shop_name;
    private TextView text_shop_addr;
    private TextView text_shop_distance;
    private TextView text_shop_time;
    private TextView text_shop_phone;
    private TextView text_shop_cost;
    private TextView text_shop_borrow;
    private TextView text_shop_back;


    /**
     * initData has to run first: it fills the shop fields that initView reads, and it may finish
     * the screen when no shop was passed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        initData();
        initView();
    }

    /**
     * Dispatches by view id, and ids not listed do nothing. Scanning needs a logged-in user;
     * otherwise the phone login screen opens and no scan starts. The scan uses
     * MainActivity.REQUEST_CODE_SCAN so that onActivityResult can recognise its result.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sacn_code:
                if (LoginUtil.isLogined()) {
                    startActivityForResult(new Intent(this, CaptureActivity.class), MainActivity.REQUEST_CODE_SCAN);
                } else {
                    Intent intent = new Intent(this, PhoneLoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_guide:
                // openGuide reports failure by returning false rather than throwing, so each
                // failed route case ends in this one toast.
                if (!openGuide()) {
                    Toast.makeText(this, getResources().getString(R.string.toast_open_map_fail), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.ll_phone:
                // The number dialled comes from the same response that filled the phone text, so
                // the two always match.
                if (getSellerInfoResponse != null) {
                    Helper.callPhone(this, getSellerInfoResponse.phone);
                } else if (getSellerResponse != null) {
                    Helper.callPhone(this, getSellerResponse.phone);
                }
                break;
            case R.id.arrow_finish:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan with this screen's request code is handled; a cancelled scan or a
        // null data intent does nothing.
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果
        if (requestCode == MainActivity.REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    // The scanner returns its decoded text under the "codedContent" extra.
                    String result = data.getStringExtra("codedContent");
                    Log.d("TAG_LOG", "RESULT=========" + result);
                    String id = "";
                    // The id is the path segment right after the first "boxid" or "scan" segment,
                    // so "a/scan/X7" gives "X7". A marker in last place makes segments[index + 1] throw,
                    // and a null result throws too. Both reach the catch below and show the
                    // parse-failure toast.
                    String[] segments = result.split("/");
                    int index = 0;
                    while (index < segments.length) {
                        if (segments[index].equals("boxid") || segments[index].equals("scan")) {
                            id = segments[index + 1];
                            break;
                        }
                        index++;
                    }
                    Log.d("TAG_LOG", "id==" + id);
                    // An id is empty when no marker segment is found, or when the marker is
                    // followed by an empty segment. For example, "a/scan//X7" splits to
                    // ["a","scan","","X7"], gives "", and shows the parse-failure toast.
                    if (!TextUtils.isEmpty(id)) {
                        BorrowUtil.getPriceInfo(this, id);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.toast_qr_code_data_parse_fail), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(this, getResources().getString(R.string.toast_qr_code_data_parse_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * When neither extra is present, it shows a toast and calls finish(). finish() does not stop
     * onCreate, so initView still runs with both fields null; each of its branches checks for
     * null, so nothing is filled and no request starts.
     */
    private void initData() {
        getSellerInfoResponse = (GetSellerInfoResponse) getIntent().getSerializableExtra(TAG_SHOP_INFO);
        if (getSellerInfoResponse == null) {
            getSellerResponse = (GetSellerResponse) getIntent().getSerializableExtra(ShopListActivity.TAG_SHOP_DETAIL);
            if (getSellerResponse == null) {
                Toast.makeText(ShopDetailActivity.this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }


    private void initView() {
        // Shows the shared custom action bar layout that holds the title view and back arrow. The
        // shadow is removed with setElevation(0) only from API 21 upward.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        // The action bar title shows the shop name, the same text as text_shop_name below.
        TextView fragTitleTv = findViewById(R.id.fre_area);
        if (getSellerInfoResponse != null) {
            fragTitleTv.setText(getSellerInfoResponse.name);
        } else if (getSellerResponse != null) {
            fragTitleTv.setText(getSellerResponse.name);
        }

        img_shop_picture = findViewById(R.id.img_shop_picture);
        text_shop_name = findViewById(R.id.text_shop_name);
        if (getSellerInfoResponse != null) {
            text_shop_name.setText(getSellerInfoResponse.name);
        } else if (getSellerResponse != null) {
            text_shop_name.setText(getSellerResponse.name);
        }

        text_shop_addr = findViewById(R.id.text_shop_addr);
        if (getSellerInfoResponse != null) {
            text_shop_addr.setText(getSellerInfoResponse.addr);
        } else if (getSellerResponse != null) {
            text_shop_addr.setText(getSellerResponse.addr);
        }

        text_shop_distance = findViewById(R.id.text_shop_distance);
        // checkDistance takes longitude before latitude for both points. The info response holds
        // its coordinates as strings parsed by Double.valueOf. A malformed string is caught below
        // and the distance text stays unset. Opened from an order while the device's position is
        // not known yet, it stays unset too.
        try {
            // The info branch also checks that MainActivity and its request exist, because the
            // device position comes from there.
            if (getSellerInfoResponse != null && MainActivity.mainActivity != null && MainActivity.mainActivity.getSellerRequest != null) {
                text_shop_distance.setText(getResources().getString(R.string.lable_name_shop_distance)
                        + NumberUtil.checkDistance(ShopDetailActivity.this, MainActivity.mainActivity.getSellerRequest.longitude
                        , MainActivity.mainActivity.getSellerRequest.latitude
                        , Double.valueOf(getSellerInfoResponse.longitude)
                        , Double.valueOf(getSellerInfoResponse.latitude)));
            } else if (getSellerResponse != null) {
                text_shop_distance.setText(getResources().getString(R.string.lable_name_shop_distance)
                        + NumberUtil.checkDistance(ShopDetailActivity.this, MainActivity.mainActivity.getSellerRequest.longitude
                        , MainActivity.mainActivity.getSellerRequest.latitude
                        , getSellerResponse.longitude
                        , getSellerResponse.latitude));
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


        text_shop_time = findViewById(R.id.text_shop_time);
        // The info response's opening times go through String.valueOf before formatTime, while the
        // list response's are passed as they are. Both show as label + start + "-" + end.
        if (getSellerInfoResponse != null) {
            text_shop_time.setText(getResources().getString(R.string.lable_name_shop_time)
                    + NumberUtil.formatTime(String.valueOf(getSellerInfoResponse.shopstart))
                    + "-" + NumberUtil.formatTime(String.valueOf(getSellerInfoResponse.shopend)));
        } else if (getSellerResponse != null) {
            text_shop_time.setText(getResources().getString(R.string.lable_name_shop_time)
                    + NumberUtil.formatTime(getSellerResponse.shopstart)
                    + "-" + NumberUtil.formatTime(getSellerResponse.shopend));
        }

        text_shop_phone = findViewById(R.id.text_shop_phone);
        if (getSellerInfoResponse != null) {
            text_shop_phone.setText(getResources().getString(R.string.lable_name_shop_phone) + getSellerInfoResponse.phone);
        } else if (getSellerResponse != null) {
            text_shop_phone.setText(getResources().getString(R.string.lable_name_shop_phone) + getSellerResponse.phone);
        }

        // 费用信息暂时留空
        text_shop_cost = findViewById(R.id.text_shop_cost);
        text_shop_borrow = findViewById(R.id.text_shop_borrow);
        text_shop_back = findViewById(R.id.text_shop_back);
        // In the info case the picture loads straight from the intent data; in the list case it
        // waits for getDetail.
        if (getSellerInfoResponse != null) {
            updateInfoView(getSellerInfoResponse);
        }

        // Started from the list, the fuller info is fetched by id. Its result only updates the
        // picture. Text, phone and route data keep coming from getSellerResponse, because the
        // result is not stored. Without either response the screen is already closing.
        if (getSellerInfoResponse == null && getSellerResponse != null) {
            getDetail();
        }

        // Stock counts are fetched for whichever shop id is present, and updateStock fills the
        // borrow and back views when the answer arrives.
        if (getSellerInfoResponse != null) {
            getSellerStock(getSellerInfoResponse.id);
        } else if (getSellerResponse != null) {
            getSellerStock(getSellerResponse.id);
        }
    }

    /**
     * Posts the list response's id as a JSON request for the fuller shop record. A failure shows
     * the load-fail toast and leaves the picture hidden or as laid out; a null response is
     * ignored.
     */
    private void getDetail() {
        Log.d("TAG_LOG", "API_GET_SELLER_INFO start");
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_SELLER_INFO), new GetSellerInfoRequest(getSellerResponse.id), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetSellerInfoResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_SELLER_INFO e ==" + e.getMessage());
                Toast.makeText(ShopDetailActivity.this, getResources().getString(R.string.toast_load_more_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(GetSellerInfoResponse response) {
                Log.d("TAG_LOG", "API_GET_SELLER_INFO response");
                if (response != null) {
                    Log.d("TAG_LOG", "API_GET_SELLER_INFO response ==" + new Gson().toJson(response));
                    updateInfoView(response);
                }
            }
        });
    }

    /**
     * Shows the image view only when a picture URL is present, so an empty or null URL leaves the
     * view's layout visibility unchanged. Glide loads the image asynchronously; an exception
     * thrown while starting the load is logged and the screen carries on.
     */
    private void updateInfoView(GetSellerInfoResponse response) {
        if (!TextUtils.isEmpty(response.picture)) {
            try {
                Log.d("TAG_LOG", "updateInfoView imageview==" + response.picture);
                img_shop_picture.setVisibility(View.VISIBLE);
                Glide.with(ShopDetailActivity.this).load(response.picture).into(img_shop_picture);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the stock counts for one shop id. Errors are only logged, so the borrow and back
     * views keep their layout text, and a null response is ignored.
     */
    private void getSellerStock(int id) {
        Log.d("TAG_LOG", "API_GET_SELLER_STOCK start");
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_SELLER_STOCK), new GetSellerStockRequest(id), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<GetSellerStockResponose>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_SELLER_STOCK e ==" + e.getMessage());
            }

            @Override
            public void onResponse(GetSellerStockResponose response) {
                Log.d("TAG_LOG", "API_GET_SELLER_STOCK response");
                if (response != null) {
                    Log.d("TAG_LOG", "API_GET_SELLER_STOCK response ==" + new Gson().toJson(response));
                    updateStock(response);

                }
            }
        });
    }

    /**
     * stock goes into the borrow view and surplus into the back view, both as decimal text.
     */
    private void updateStock(GetSellerStockResponose stockResponse) {
        text_shop_borrow.setText(String.valueOf(stockResponse.stock));
        text_shop_back.setText(String.valueOf(stockResponse.surplus));
    }

    /**
     * Builds a walking route in one of two ways and returns whether it was started. If the map app
     * is installed, it opens a route URL with this app's map key. Otherwise it opens GuideActivity
     * with the shop as a GetSellerResponse. Any exception returns false, for example a null
     * MainActivity position or unparsable coordinates, and onClick turns that into a toast.
     */
    private boolean openGuide() {
        try {
            String url = "qqmap://map/routeplan?type=walk"
                    + "&from=" + URLEncoder.encode(getResources().getString(R.string.lable_my_location));
            // The URL takes coordinates as latitude then longitude, the reverse of the order that
            // checkDistance takes.
            url += "&fromcoord=" + MainActivity.mainActivity.getSellerRequest.latitude
                    + "," + MainActivity.mainActivity.getSellerRequest.longitude;

            // The app URL route is used only when the package checked here is installed; otherwise
            // the in-app GuideActivity is used.
            if (Helper.checkApkExist(this, "com.tencent.maps")) {
                if (getSellerInfoResponse != null) {
                    if (!TextUtils.isEmpty(getSellerInfoResponse.addr)) {
                        url += "&to=" + URLEncoder.encode(getSellerInfoResponse.addr);
                    }
                    // The info response's coordinates are strings, so presence means non-empty.
                    // Without them no destination coordinate can be given and the method returns
                    // false.
                    if (!TextUtils.isEmpty(getSellerInfoResponse.latitude) && !TextUtils.isEmpty(getSellerInfoResponse.longitude)) {
                        url += "&tocoord=" + getSellerInfoResponse.latitude + "," + getSellerInfoResponse.longitude;
                    } else {
                        return false;
                    }
                } else if (getSellerResponse != null) {
                    if (!TextUtils.isEmpty(getSellerResponse.addr)) {
                        url += "&to=" + URLEncoder.encode(getSellerResponse.addr);
                    }
                    // The list response's coordinates are numbers. Both must be above zero, so a
                    // default of 0 counts as missing.
                    if (getSellerResponse.latitude > 0 && getSellerResponse.longitude > 0) {
                        url += "&tocoord=" + getSellerResponse.latitude + "," + getSellerResponse.longitude;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }

                // The key comes from the "TencentMapSDK" manifest meta-data and is sent as the
                // referer. If there is no meta-data bundle, the resulting exception is caught and
                // false is returned.
                ApplicationInfo info = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
                String key = info.metaData.getString("TencentMapSDK");
                if (!TextUtils.isEmpty(key)) {
                    url += "&referer=" + key;
                } else {
                    return false;
                }

                Log.d("TAG_LOG", "openGuide url=" + url);
                // If no app handles the URL scheme, startActivity throws
                // ActivityNotFoundException, which the catch turns into false.
                Intent i = new Intent();
                i.setAction("android.intent.action.VIEW");
                i.setData(Uri.parse(url));
                startActivity(i);
                return true;
            } else {
                Intent intent = new Intent(this, GuideActivity.class);
                if (getSellerInfoResponse != null) {
                    // GuideActivity receives a GetSellerResponse under TAG_SELLER_INFO, so the
                    // info response is copied into one, parsing its string coordinates with
                    // Double.valueOf.
                    GetSellerResponse sellerResponse = new GetSellerResponse();
                    sellerResponse.addr = getSellerInfoResponse.addr;
                    if (TextUtils.isEmpty(getSellerInfoResponse.latitude) || TextUtils.isEmpty(getSellerInfoResponse.latitude)) {
                        return false;
                    }
                    sellerResponse.latitude = Double.valueOf(getSellerInfoResponse.latitude);
                    sellerResponse.longitude = Double.valueOf(getSellerInfoResponse.longitude);
                    sellerResponse.addr = getSellerInfoResponse.addr;
                    sellerResponse.name = getSellerInfoResponse.name;
                    intent.putExtra(GuideActivity.TAG_SELLER_INFO, sellerResponse);
                } else if (getSellerResponse != null) {
                    // The list response already has the type GuideActivity expects, so it is
                    // passed as it is.
                    intent.putExtra(GuideActivity.TAG_SELLER_INFO, getSellerResponse);
                } else {
                    return false;
                }

                startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
