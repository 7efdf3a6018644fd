/*
 * Shows a list of help questions, each of which taps open to reveal its answer, plus buttons that
 * close the screen or dial the service phone. On creation the views are built first, so the
 * adapter and empty view exist before initData fills the shared objects list. That list comes
 * either from the response cached in MainActivity.helpListResponse or from a network request whose
 * callback swaps in the new list and notifies the adapter. The same static cache supplies the
 * number to the call button, so calling works only after a response with a non-empty servicephone
 * has been stored. The refresh and load-more callbacks only stop the progress indicators and mark
 * loading complete.
 */
package com.zh.sdx.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.net.bean.response.HelpListResponse;
import com.zh.sdx.net.bean.response.helpList.HelpItem;
import com.zh.sdx.uiPlugin.refresh.SwipeRefreshAdapterView;
import com.zh.sdx.uiPlugin.refresh.SwipeRefreshRecyclerView;
import com.zh.sdx.util.ApiCallback;
import com.zh.sdx.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class CustomerServiceActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshAdapterView.OnListLoadListener {

    private RecyclerViewAdapter adapter;//RecyclerView的Adapter
    private SwipeRefreshRecyclerView swipeRefreshRecyclerView;
    /**
     * Backing list read by the adapter; in the shown code it is replaced as a whole rather than
     * appended to, so an assignment after the first layout needs a notify call.
     */
    private List<HelpItem> objects = new ArrayList<HelpItem>();
    private HelpListResponse helpListResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        initView();
        initData();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_user_center);
        // Zero elevation removes the bar's shadow; the call is limited to Lollipop and later,
        // where elevation takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        TextView tv_area = findViewById(R.id.fre_area);
        tv_area.setText(getResources().getText(R.string.activity_name_customer_service));

        swipeRefreshRecyclerView = findViewById(R.id.question_list);
        //设置RecyclerView 布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        swipeRefreshRecyclerView.setLayoutManager(layoutManager);
        adapter = new RecyclerViewAdapter();
        swipeRefreshRecyclerView.setAdapter(adapter);
        //添加空数据视图
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout_ attributes on the empty layout's root are not
        // applied.
        LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.layout_empty, null);
        swipeRefreshRecyclerView.setEmptyView(view);
        //设置加载完成的文本提示
        swipeRefreshRecyclerView.getLoadConfig().setLoadCompletedText(getResources().getString(R.string.lable_name_data_no_more));

        // Start idle and complete, so no load indicator runs until initData decides whether a
        // request is needed.
        swipeRefreshRecyclerView.setLoading(false);
        swipeRefreshRecyclerView.setRefreshing(false);
        swipeRefreshRecyclerView.setLoadCompleted(true);
    }

    private void initData() {
        // A cached response with a help list skips the network entirely.
        if (MainActivity.helpListResponse != null && MainActivity.helpListResponse.help != null) {
            // Assigned during onCreate, before the first layout pass, so the adapter sees the list
            // without a notify call.
            objects = MainActivity.helpListResponse.help;
        } else {
            // Shows the refresh spinner while the request runs; both callbacks below turn it off
            // again.
            swipeRefreshRecyclerView.autoRefresh(R.color.colorPrimary);
            ApiUrlUtIL.getCustomerService(CustomerServiceActivity.this, new ApiCallback<HelpListResponse>() {
                @Override
                public void onError(int code, String message) {
                    // On failure the list keeps whatever it held, which is empty on a first load,
                    // and setLoadCompleted is not called here.
                    Toast.makeText(CustomerServiceActivity.this, getResources().getString(R.string.toast_load_more_fail), Toast.LENGTH_SHORT).show();
                    swipeRefreshRecyclerView.setLoading(false);//加载完成才是更新界面
                    swipeRefreshRecyclerView.setRefreshing(false);
                }

                @Override
                public void onResponse(HelpListResponse response) {
                    // Only a response carrying a service phone is cached for the call button and
                    // later visits; a response with help items but no phone still fills the list
                    // but leaves the cache as it was.
                    if (response != null && !TextUtils.isEmpty(response.servicephone)) {
                        MainActivity.helpListResponse = response;
                    }
                    if (response != null && response.help != null) {
                        objects = response.help;
                        adapter.notifyDataSetChanged();
                    }
                    swipeRefreshRecyclerView.setLoading(false);//加载完成才是更新界面
                    swipeRefreshRecyclerView.setRefreshing(false);
                    swipeRefreshRecyclerView.setLoadCompleted(true);
                }
            });
        }
    }

    /**
     * Public with a single View parameter, the signature a layout android:onClick attribute
     * requires; ids not listed fall through and do nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.btn_service_phone:
                // The call is skipped silently when no phone number has been cached yet.
                if (MainActivity.helpListResponse != null && !TextUtils.isEmpty(MainActivity.helpListResponse.servicephone)) {
                    Helper.callPhone(this, MainActivity.helpListResponse.servicephone);
                }
                break;
            case R.id.btn_service_onlne:
                Toast.makeText(this, getResources().getString(R.string.toast_function_developing), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Pull to refresh does not refetch; it only clears the spinner and marks the list
        // complete, so the rows stay as initData loaded them.
        swipeRefreshRecyclerView.setLoading(false);//加载完成才是更新界面
        swipeRefreshRecyclerView.setRefreshing(false);
        swipeRefreshRecyclerView.setLoadCompleted(true);
    }

    @Override
    public void onListLoad() {
        // There is no paging: a load-more request ends at once as complete.
        swipeRefreshRecyclerView.setLoading(false);//加载完成才是更新界面
        swipeRefreshRecyclerView.setRefreshing(false);
        swipeRefreshRecyclerView.setLoadCompleted(true);
    }

    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return objects.size();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(CustomerServiceActivity.this).inflate(R.layout.recycler_view_item_questions, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // objects is indexed directly, so position must stay below the size reported by
            // getItemCount at the last notify.
            HelpItem helpItem = objects.get(position);
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            myViewHolder.tv_question.setText(helpItem.question);
            myViewHolder.tv_question_answer.setText(helpItem.answer);
            // Each bind collapses the row, because a recycled holder may still show the answer and
            // arrow of a previously expanded question; expanded state is therefore lost when a row
            // scrolls away.
            myViewHolder.tv_question_answer.setVisibility(View.GONE);
            myViewHolder.img_arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
            myViewHolder.ll_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads the holder's current visibility rather than the position,
                    // so it toggles the row as displayed: a visible answer collapses with a right
                    // arrow, a hidden one expands with a down arrow.
                    if (((MyViewHolder) holder).tv_question_answer.getVisibility() == View.VISIBLE) {
                        ((MyViewHolder) holder).tv_question_answer.setVisibility(View.GONE);
                        ((MyViewHolder) holder).img_arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
                    } else {
                        ((MyViewHolder) holder).tv_question_answer.setVisibility(View.VISIBLE);
                        ((MyViewHolder) holder).img_arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
                    }
                }
            });

        }

        /**
         * Caches the four child views once per inflated row, so binds and clicks do not repeat
         * findViewById.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout ll_click;
            TextView tv_question;
            TextView tv_question_answer;
            ImageView img_arrow;

            public MyViewHolder(View itemView) {
                super(itemView);
                ll_click = itemView.findViewById(R.id.ll_click);
                tv_question = itemView.findViewById(R.id.tv_question);
                tv_question_answer = itemView.findViewById(R.id.tv_question_answer);
                img_arrow = itemView.findViewById(R.id.img_arrow);
            }
        }
    }
}
