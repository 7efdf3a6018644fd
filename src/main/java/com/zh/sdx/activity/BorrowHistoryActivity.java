/*
 * Displays the signed-in user's borrow orders in a list that supports pull-down refresh and
 * pull-up loading. initView wires the list, adapter and empty view, then triggers an automatic
 * refresh. onRefresh empties the shared orders list and onListLoad advances the page counter; both
 * call getBorrowHistory, which posts the stored token and appends the returned orders. The adapter
 * reads that same list by position, so every change to it is followed by notifyDataSetChanged.
 * Tapping a row opens BorrowDetailActivity with that row's order.
 */
package com.zh.sdx.activity;

import android.content.Intent;
import android.os.Build;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BaseTokenRequest;
import com.zh.sdx.net.bean.response.BorrowHistoryResponse;
import com.zh.sdx.net.bean.response.Leaseorder;
import com.zh.sdx.uiPlugin.refresh.SwipeRefreshAdapterView;
import com.zh.sdx.uiPlugin.refresh.SwipeRefreshRecyclerView;
import com.zh.sdx.util.SharePreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-down refresh restarts from page 0 and pull-up load asks for the next page. Both fill the
 * shared orders list.
 */
public class BorrowHistoryActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshAdapterView.OnListLoadListener{

    /**
     * Kept as a field so the network callback and the refresh handler can notify it after changing
     * orders.
     */
    private RecyclerViewAdapter adapter;
    private SwipeRefreshRecyclerView swipeRefreshRecyclerView;
    /**
     * Cleared only by onRefresh and appended only by a successful response. The adapter sizes and
     * binds straight from this list.
     */
    private List<Leaseorder> orders = new ArrayList<>();

    /**
     * 当前页
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrow_history);
        initView();
    }

    private void initView() {
        //添加自定义视图
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        // setElevation on the support action bar is applied only on Lollipop and later, which
        // removes the bar's shadow under the custom view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0.0f);
        }
        TextView fre_area = findViewById(R.id.fre_area);
        fre_area.setText(getResources().getText(R.string.lable_name_borrow_history));

        swipeRefreshRecyclerView = findViewById(R.id.borrow_list);
        //设置布局方式
        swipeRefreshRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        //添加上拉加载监听器
        swipeRefreshRecyclerView.setOnListLoadListener(this);
        //添加下拉刷新监听器
        swipeRefreshRecyclerView.setOnRefreshListener(this);
        adapter = new RecyclerViewAdapter();
        swipeRefreshRecyclerView.setAdapter(adapter);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent and handed to the list, which shows it when there are no items.
        View view = inflater.inflate(R.layout.layout_empty, null);
        swipeRefreshRecyclerView.setEmptyView(view);
        // The list shows this text once setLoadCompleted(true) is called after a response. The
        // autoRefresh that follows fires onRefresh, which starts the first fetch.
        swipeRefreshRecyclerView.getLoadConfig().setLoadCompletedText(getResources().getString(R.string.lable_name_data_no_more));
        //控件自动下拉刷新
        swipeRefreshRecyclerView.autoRefresh(R.color.colorPrimary);
    }

    @Override
    public void onRefresh() {
        // The page resets and the list is emptied before fetching, so the response replaces the
        // old rows instead of being added after them. The notify right after the clear keeps the
        // adapter from binding positions that no longer exist.
        currentPage = 0;
        orders.clear();
        adapter.notifyDataSetChanged();
        getBorrowHistory();
    }

    @Override
    public void onListLoad() {
        // Each pull-up adds one to the page counter and fetches again. Whatever comes back is
        // appended after the rows already shown.
        currentPage += 1;
        getBorrowHistory();
    }

    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return orders.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(BorrowHistoryActivity.this).inflate(R.layout.recycler_view_item_borrow_history,parent,false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Final so the click listener below captures this row's order rather than the
            // position.
            final Leaseorder item = orders.get(position);
            MyViewHolder mHolder = (MyViewHolder) holder;
            mHolder.tv_shop_name.setText(item.name);
            mHolder.tv_time.setText(item.date);

            // The cost field falls through three cases. First comes the amount with a currency
            // symbol, then the remarks, then a label for the status. For example, an empty amount,
            // empty remarks and status 2 show the finished label with the symbol hidden.
            if (!TextUtils.isEmpty(item.payable_amount)) {
                mHolder.tv_cost.setText(item.payable_amount);
                mHolder.tv_currency_symbol.setVisibility(View.VISIBLE);
                // When no currency is stored, the symbol view keeps whatever text it already has.
                String currency = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_CURRENCY);
                if (!TextUtils.isEmpty(currency)) {
                    mHolder.tv_currency_symbol.setText(currency);
                }

            } else {
                if (!TextUtils.isEmpty(item.remarks)) {
                    mHolder.tv_cost.setText(item.remarks);
                } else {
                    switch (item.status) {
                        case 1:
                            mHolder.tv_cost.setText(getResources().getString(R.string.tag_borrow_ing));
                            break;
                        case 2:
                            mHolder.tv_cost.setText(getResources().getString(R.string.tag_borrow_finished));
                            break;
                        case 3:
                            mHolder.tv_cost.setText(getResources().getString(R.string.tag_order_over_time));
                            break;
                        case 4:
                            mHolder.tv_cost.setText(getResources().getString(R.string.tag_order_unnormal));
                            break;
                        default:
                            // Statuses other than 1 to 4 fall back to remarks, which this branch
                            // already knows are empty.
                            mHolder.tv_cost.setText(item.remarks);
                            break;
                    }
                }
                // Hidden explicitly because a recycled holder may still show the symbol from an
                // earlier bind.
                mHolder.tv_currency_symbol.setVisibility(View.GONE);
            }

            // A new listener is set on every bind and replaces the one a recycled row carried from
            // its previous order.
            mHolder.my_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BorrowHistoryActivity.this, BorrowDetailActivity.class);
                    // Passing the order object this way requires Leaseorder to be Serializable or
                    // Parcelable.
                    intent.putExtra(BorrowDetailActivity.TAG_BORROW_INFO, item);
                    startActivity(intent);
                }
            });
        }

        /**
         * Looks up the row's views once so binding does not repeat findViewById.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            LinearLayout my_list_item;
            TextView tv_shop_name,tv_time,tv_cost,tv_currency_symbol;

            public MyViewHolder(View view) {
                super(view);
                my_list_item = view.findViewById(R.id.my_list_item);
                tv_shop_name = view.findViewById(R.id.tv_shop_name);
                tv_time = view.findViewById(R.id.tv_time);
                tv_cost = view.findViewById(R.id.tv_cost);
                tv_currency_symbol = view.findViewById(R.id.tv_currency_symbol);
            }
        }

    }

    private void getBorrowHistory() {
        Log.d("TAG_LOG", "API_BORROW_HISTORY start");

        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        // With no stored token the user is told to log in and no request is sent.
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            return;
        }

        BaseTokenRequest borrowRequest = new BaseTokenRequest(token);

        // Posts the token as a JSON body to the borrow history endpoint, and the reply is parsed
        // into BorrowHistoryResponse.
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_BORROW_HISTORY), borrowRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BorrowHistoryResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_SELLER " + "e ==" + e.toString());
                // A Gson parse failure reporting a string where an object was expected is shown as
                // "no borrow history". Every other error shows the load-failed message.
                if (e != null && !TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("Expected BEGIN_OBJECT but was STRING")) {
                    Toast.makeText(BorrowHistoryActivity.this, getResources().getString(R.string.toast_no_borrow_history), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(BorrowHistoryActivity.this, getResources().getString(R.string.toast_load_more_fail), Toast.LENGTH_SHORT).show();
                }
                // Both the pull-up and pull-down indicators are stopped, because either gesture
                // may have started this request.
                swipeRefreshRecyclerView.setLoading(false);
                swipeRefreshRecyclerView.setRefreshing(false);
            }

            @Override
            public void onResponse(BorrowHistoryResponse response) {
                Log.d("TAG_LOG", "API_GET_SELLER " + "response");
                // A null response or a code above 1 counts as a failure and shows the server's
                // msg, or an empty toast when there is no response.
                if(response == null || response.code > 1){
                    Toast.makeText(BorrowHistoryActivity.this, "" + (response == null ? "" : response.msg), Toast.LENGTH_SHORT).show();
                }else{
                    Log.d("TAG_LOG", "API_GET_SELLER " + "response ==" + new Gson().toJson(response));
                    orders.addAll(response.leaseorder);
                    adapter.notifyDataSetChanged();
                }
                swipeRefreshRecyclerView.setLoading(false);
                swipeRefreshRecyclerView.setRefreshing(false);
                // Every response, including a failed one, marks the list as fully loaded.
                swipeRefreshRecyclerView.setLoadCompleted(true);
            }
        });
    }

    /**
     * Closes the screen when the view with id arrow_finish is clicked. Any other id is ignored.
     */
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
        }
    }

}
