/*
 * Pages through shops, either near the device position or matching a search text, and shows them
 * in a pull-to-refresh list that loads more rows when scrolled to the bottom. Tapping a row opens
 * ShopDetailActivity with that shop. The fields currentPage, objects and searchStr are shared
 * between the listeners. Refresh and search submit reset the page to 0 and clear the rows,
 * load-more advances the page, and each getShopList response appends to objects. Each row bind
 * also requests that shop's stock counts. Requests rely on MainActivity's static instance and its
 * located position.
 */
package com.zh.sdx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.GetSellerRequest;
import com.zh.sdx.net.bean.requst.GetSellerStockRequest;
import com.zh.sdx.net.bean.response.GetSellerResponse;
import com.zh.sdx.net.bean.response.GetSellerStockResponose;
import com.zh.sdx.uiPlugin.refresh.SwipeRefreshAdapterView;
import com.zh.sdx.uiPlugin.refresh.SwipeRefreshRecyclerView;
import com.zh.sdx.util.ApiCallback;

import java.util.ArrayList;
import java.util.List;

public class ShopListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshAdapterView.OnListLoadListener, SearchView.OnQueryTextListener {

    /**
     * Extra key under which a tapped row's GetSellerResponse reaches ShopDetailActivity, which
     * reads it in its initData.
     */
    public static final String TAG_SHOP_DETAIL = "TAG_SHOP_DETAIL";
    /**
     * Sent as the page size and also compared with each response's size to detect the last page.
     */
    private static final int PAGESIZE = 10;

    private SearchView sv_search;
    private SwipeRefreshRecyclerView swipeRefreshRecyclerView;
    private RecyclerViewAdapter adapter;
    /**
     * Rows in display order. The adapter reads this list directly, so every change to it is
     * followed by notifyDataSetChanged.
     */
    private List<GetSellerResponse> objects = new ArrayList<>();
    /**
     * Page index sent with each request; the first page after a refresh or search is 0.
     */
    private int currentPage;
    /**
     * Updated on every keystroke, but read only when a request is made. For example, typing "abc"
     * and then pulling to refresh searches for "abc" without submitting.
     */
    private String searchStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_list);
        initView();
    }

    private void initView() {

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        TextView fragTitleTv = findViewById(R.id.fre_area);
        fragTitleTv.setText(getResources().getText(R.string.activity_name_shop_list));

        sv_search = findViewById(R.id.sv_search);
        sv_search.setOnQueryTextListener(this);
        swipeRefreshRecyclerView = findViewById(R.id.shop_list);
        swipeRefreshRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        swipeRefreshRecyclerView.setOnListLoadListener(this);
        swipeRefreshRecyclerView.setOnRefreshListener(this);
        adapter = new RecyclerViewAdapter();
        swipeRefreshRecyclerView.setAdapter(adapter);
        // Shown by the refresh view while objects is empty, including before the first page
        // arrives.
        LinearLayout emptyView = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_empty, null);
        swipeRefreshRecyclerView.setEmptyView(emptyView);
        // Text shown at the bottom once setLoadCompleted(true) marks the last page.
        swipeRefreshRecyclerView.getLoadConfig().setLoadCompletedText(getResources().getString(R.string.lable_name_data_no_more));
        swipeRefreshRecyclerView.autoRefresh(R.color.colorPrimary);
    }

    @Override
    public void onRefresh() {
        //下拉刷新触发
        currentPage = 0;
        // Old rows are cleared and the adapter notified before the request, so they disappear at
        // once and a new page 0 is not appended after stale rows.
        objects.clear();
        adapter.notifyDataSetChanged();
        getShopList();
    }

    @Override
    public void onListLoad() {
        //滑动到低部触发加载更多
        currentPage++;
        // After a refresh loaded page 0, the first load-more asks for page 1, the next for page 2,
        // and so on.
        getShopList();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        searchStr = newText;
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searchStr = query;
        currentPage = 0;
        objects.clear();
        adapter.notifyDataSetChanged();
        getShopList();
        return false;
    }

    /**
     * One row type for all rows; the count and contents come straight from objects.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return objects.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, since RecyclerView attaches the row view itself.
            MyViewHolder holder = new MyViewHolder(LayoutInflater.from(ShopListActivity.this).inflate(R.layout.recycler_view_item_income, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each bind also starts a stock request for the row. The answer is written into the
            // holder captured at bind time, if that holder still shows this item.
            final GetSellerResponse item = objects.get(position);
            MyViewHolder viewHolder = (MyViewHolder) holder;
            // The tag marks which shop this holder now shows, and the stock callback compares
            // against it.
            viewHolder.itemView.setTag(item);
            viewHolder.text_shop_name.setText(item.name);
            viewHolder.text_shop_addr.setText(item.addr);
            viewHolder.my_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShopListActivity.this, ShopDetailActivity.class);
                    // The whole shop object is put into the intent, so GetSellerResponse must be
                    // serializable for the extra.
                    intent.putExtra(TAG_SHOP_DETAIL, item);
                    startActivity(intent);
                }
            });

            // Errors are ignored, so a row whose request fails keeps whatever stock text its
            // holder already shows.
            getSellerStock(item.id, new ApiCallback<GetSellerStockResponose>() {
                @Override
                public void onResponse(GetSellerStockResponose response) {
                    if (response != null && holder.itemView.getTag() == item) {
                        ((MyViewHolder) holder).text_shop_borrow.setText(String.valueOf(response.stock));
                        ((MyViewHolder) holder).text_shop_back.setText(String.valueOf(response.surplus));
                    }
                }

                @Override
                public void onError(int code, String msg) {

                }
            });
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout my_list_item;
            TextView text_shop_name;
            TextView text_shop_addr;
            TextView text_shop_borrow;
            TextView text_shop_back;

            public MyViewHolder(View view) {
                super(view);
                my_list_item = view.findViewById(R.id.my_list_item);
                text_shop_name = view.findViewById(R.id.text_shop_name);
                text_shop_addr = view.findViewById(R.id.text_shop_addr);
                text_shop_borrow = view.findViewById(R.id.text_shop_borrow);
                text_shop_back = view.findViewById(R.id.text_shop_back);
            }
        }
    }


    /**
     * Only the back arrow is handled; it closes the list.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
        }
    }

    /**
     * Returns silently when MainActivity's instance is gone. It shows a toast and returns when no
     * position is known or the latitude is 0 or less, so no request is sent.
     */
    private void getShopList() {
        Log.d("TAG_LOG", "getShopList start");
        if (MainActivity.mainActivity == null) {
            return;
        } else if (MainActivity.mainActivity.getSellerRequest == null || MainActivity.mainActivity.getSellerRequest.latitude <= 0) {
            Toast.makeText(ShopListActivity.this, getResources().getString(R.string.toast_location_not_found), Toast.LENGTH_SHORT).show();
            return;
        }
        // With an empty search the request carries MainActivity's location. Otherwise it carries
        // the search text. Either way it asks for the current page.
        final GetSellerRequest params = new GetSellerRequest(searchStr);
        if (TextUtils.isEmpty(searchStr)) {
            params.latitude = MainActivity.mainActivity.getSellerRequest.latitude;
            params.longitude = MainActivity.mainActivity.getSellerRequest.longitude;
        }
        params.page = currentPage;
        params.pagesize = PAGESIZE;
        // The response body is parsed as a JSON list of shops for the requested page.
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_SELLER), params, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<List<GetSellerResponse>>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_SELLER e ==" + e.getMessage());
                Toast.makeText(ShopListActivity.this, getResources().getString(R.string.toast_load_more_fail), Toast.LENGTH_SHORT).show();
                // Both indicators are cleared, because the same method serves both refresh and
                // load-more.
                swipeRefreshRecyclerView.setLoading(false);
                swipeRefreshRecyclerView.setRefreshing(false);
            }

            @Override
            public void onResponse(List<GetSellerResponse> response) {
                Log.d("TAG_LOG", "API_GET_SELLER response");
                // For example, a full page of 10 rows keeps load-more active, while a page of 7,
                // or an empty page, marks the list complete.
                if (response != null) {
                    Log.d("TAG_LOG", "API_GET_SELLER response ==" + new Gson().toJson(response));
                    // A null response leaves the list as it is. The indicators stop either way.
                    objects.addAll(response);
                    // The whole list is rebound after the append, which also restarts a stock
                    // request for every visible row.
                    adapter.notifyDataSetChanged();
                    // A page shorter than PAGESIZE is the last one.
                    swipeRefreshRecyclerView.setLoadCompleted(response.size() < PAGESIZE);
                }
                swipeRefreshRecyclerView.setLoading(false);
                swipeRefreshRecyclerView.setRefreshing(false);
            }
        });

    }


    /**
     * Posts one shop's stock request and forwards only non-null answers to the callback. Errors
     * are only logged and never reach callback.onError, so callers learn nothing of a failure.
     */
    private void getSellerStock(int id, final ApiCallback callback) {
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
                    callback.onResponse(response);

                }
            }
        });

    }


}
