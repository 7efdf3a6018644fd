/*
 * Shows the signed-in user's bank cards in a pull-to-refresh list and links to the add-card
 * screen. A refresh resets the page counter, empties the shared objects list and fetches again. A
 * load-more bumps the counter and fetches again. Both paths end in getCardList, whose async
 * callback appends the returned cards to objects and stops the refresh and loading indicators. The
 * inner adapter reads objects directly, so every change to that list is followed by
 * notifyDataSetChanged.
 */
package com.zh.sdx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import com.zh.sdx.net.bean.response.BankCardListResponse;
import com.zh.sdx.uiPlugin.refresh.SwipeRefreshAdapterView;
import com.zh.sdx.uiPlugin.refresh.SwipeRefreshRecyclerView;
import com.zh.sdx.util.SharePreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class BankCardListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshAdapterView.OnListLoadListener {
    private static final int PAGESIZE = 10;

    private SwipeRefreshRecyclerView swipeRefreshRecyclerView;
    private RecyclerViewAdapter adapter;

    private int currentPage;
    /**
     * Backing list for the adapter. onRefresh clears it and each non-empty response appends to it,
     * so cards build up across loads until the next refresh.
     */
    private List<BankCardListResponse.Card> objects = new ArrayList<>();
    /**
     * Static flag read in onResume. onCreate sets it to false; while it is true, each return to
     * this screen calls autoRefresh.
     */
    public static boolean needRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card_list);
        needRefresh = false;
        initView();
    }

    /**
     * Handles taps from the add-card button and the back arrow. Any other view id does nothing.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_add_card) { //添加银行卡
            Intent intent = new Intent(BankCardListActivity.this, BankCardAddActivity.class);
            startActivity(intent);
        } else if (id == R.id.arrow_finish) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception from autoRefresh is printed and swallowed, so a failed call leaves the
        // current list on screen.
        if (needRefresh) {
            try {
                swipeRefreshRecyclerView.autoRefresh(R.color.colorPrimary);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void initView() {
        // getSupportActionBar is used without a null check, so the activity's theme must supply an
        // action bar.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        ((TextView) findViewById(R.id.fre_area)).setText(getResources().getText(R.string.lable_name_cards));//title_content

        swipeRefreshRecyclerView = findViewById(R.id.list_bank_card);
        swipeRefreshRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        swipeRefreshRecyclerView.setOnListLoadListener(this);
        swipeRefreshRecyclerView.setOnRefreshListener(this);
        adapter = new RecyclerViewAdapter();
        swipeRefreshRecyclerView.setAdapter(adapter);
        LayoutInflater inflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The empty layout is inflated with no parent, so the layout params on its root element
        // are not applied.
        LinearLayout emptyLayout = (LinearLayout) inflater.inflate(R.layout.layout_empty, null);
        swipeRefreshRecyclerView.setEmptyView(emptyLayout);
        // Text tied to the load-completed state, which getCardList's response handler sets after
        // every response.
        swipeRefreshRecyclerView.getLoadConfig().setLoadCompletedText(getResources().getString(R.string.lable_name_data_no_more));
        swipeRefreshRecyclerView.autoRefresh(R.color.colorPrimary);
    }

    @Override
    public void onRefresh() {
        // The adapter is notified right after clear, so the recycler never binds a position past
        // the now-empty list before the new cards arrive.
        currentPage = 0;
        objects.clear();
        adapter.notifyDataSetChanged();
        getCardList();
    }

    @Override
    public void onListLoad() {
        // Load-more only advances the counter and refetches. The cards it returns are appended
        // after those already in objects.
        currentPage++;
        getCardList();
    }

    /**
     * Reads the token saved in SharePreferencesUtil. Without one it shows the not-logged-in toast
     * and turns off both indicators, so the list does not stay spinning.
     */
    private void getCardList() {
        Log.d("TAG_LOG", "getCardList start");
        String token = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        if (TextUtils.isEmpty(token)) {
            Toast.makeText(this, getResources().getString(R.string.toast_not_logined), Toast.LENGTH_SHORT).show();
            swipeRefreshRecyclerView.setLoading(false);
            swipeRefreshRecyclerView.setRefreshing(false);
            return;
        } else {
            // The JSON body carries only the token and is posted to the card-list endpoint. The
            // result arrives in one of the two callbacks below.
            BaseTokenRequest baseTokenRequest = new BaseTokenRequest(token);
            OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_CARD_LIST),
                    baseTokenRequest, OkHttpClientManager.RequestType.JSON,
                    new OkHttpClientManager.ResultCallback<BankCardListResponse>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            // On failure the list is left as it was, and only the toast and the
                            // indicator reset run.
                            Log.d("TAG_LOG", "API_GET_SELLER e ==" + e.getMessage());
                            try {
                                Toast.makeText(BankCardListActivity.this, getResources().getString(R.string.toast_load_more_fail),
                                        Toast.LENGTH_SHORT).show();
                                swipeRefreshRecyclerView.setLoading(false);
                                swipeRefreshRecyclerView.setRefreshing(false);
                            } catch (Resources.NotFoundException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onResponse(BankCardListResponse response) {
                            Log.d("TAG_LOG", "API_GET_SELLER response");
                            try {
                                // There are three outcomes. A non-empty list is appended. A null
                                // response shows the parse-error toast. An empty or missing list
                                // shows "no data" when the code equals the success code, otherwise
                                // the server's info (a null info becomes the text "null").
                                if (response != null && response.list != null && response.list.size() > 0) {
                                    Log.d("TAG_LOG", "API_GET_SELLER response ==" + new Gson().toJson(response));
                                    objects.addAll(response.list);
                                    adapter.notifyDataSetChanged();
                                } else if (response == null) {
                                    Toast.makeText(BankCardListActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                                } else {
                                    if (response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                                        Toast.makeText(BankCardListActivity.this, getResources().getString(R.string.lable_name_no_data), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(BankCardListActivity.this, response.info + "", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // Reached after each of the three outcomes. Every response
                                // therefore stops both indicators and marks loading completed,
                                // including one that returned cards.
                                swipeRefreshRecyclerView.setLoading(false);
                                swipeRefreshRecyclerView.setRefreshing(false);
                                swipeRefreshRecyclerView.setLoadCompleted(true);
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Non-static inner class, so it reads the activity's objects list and can start activities
     * from a row; getItemCount follows objects.size().
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override

        public int getItemCount() {
            return objects.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout my_list_item;
            TextView tv_card_number, tv_card_remark;

            public MyViewHolder(View view) {
                super(view);
                my_list_item = view.findViewById(R.id.my_list_item);
                tv_card_number = view.findViewById(R.id.tv_card_number);
                tv_card_remark = view.findViewById(R.id.tv_card_remark);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(BankCardListActivity.this)
                    .inflate(R.layout.recycler_view_item_bank_card, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final BankCardListResponse.Card item = objects.get(position);
            MyViewHolder myHolder = (MyViewHolder) holder;
            // The number view shows credit_card and the remark view shows expiration_date.
            myHolder.tv_card_number.setText(item.credit_card);
            myHolder.tv_card_remark.setText(item.expiration_date);
            myHolder.my_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            // A tap opens BankCardAddActivity with the bound card under TAG_BANK_INFO. Passing an
            // object to putExtra requires Card to be Serializable or Parcelable.
            myHolder.my_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { //点击
                    Intent intent = new Intent(BankCardListActivity.this, BankCardAddActivity.class);
                    intent.putExtra(BankCardAddActivity.TAG_BANK_INFO, item);
                    startActivity(intent);
                }
            });
        }
    }
}
