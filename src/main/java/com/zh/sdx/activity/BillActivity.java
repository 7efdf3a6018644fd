/*
 * Lists the user's reward and payment records, loaded once from user/user/getRewardList when the
 * screen is created. getList posts the saved token. On a success code it hands the returned list
 * to the static Adapter, which swaps in the data and redraws. Each row picks its amount text, and
 * whether the reward line is visible, from the record's type.
 */
package com.zh.sdx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.bean.ItemReward;
import com.zh.sdx.bean.RewardResponse;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.util.SharePreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillActivity extends AppCompatActivity {


    Adapter mAdapter;
    RecyclerView mRecyclerView;

    /**
     * Convenience launcher; the screen takes no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, BillActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        ((TextView) findViewById(R.id.fre_area)).setText("Record");
        mRecyclerView = findViewById(R.id.recyclerView);
        mAdapter = new Adapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        // getList is called only here, so coming back to the screen does not reload the records.
        getList();
    }

    public void onClick(View view) {
        if (view.getId() == R.id.arrow_finish) {
            finish();
        }
    }


    private void getList(){
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/getRewardList"),
                new BaseRequest(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN)),
                OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<RewardResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // A failed request only shows a toast, and the list keeps whatever it
                        // held.
                        Toast.makeText(BillActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(RewardResponse response) {
                        // Any other code leaves the adapter unchanged and shows no message.
                        if (response.code==ApiUrlUtIL.API_CALLBACK_SUCCESS_INT){
                            mAdapter.setData(response.info);
                        }
                    }
                });


    }

    /**
     * Static, so it holds no reference to the activity. Its data starts as an empty list, so no
     * rows appear until setData runs.
     */
    static class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        private List<ItemReward> data = new ArrayList<>();

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView remark;
            TextView reward;
            TextView chargeLabel;
            TextView time;

            ViewHolder(View itemView) {
                super(itemView);
                remark = itemView.findViewById(R.id.tv_remark);
                reward = itemView.findViewById(R.id.tv_right_reward);
                chargeLabel = itemView.findViewById(R.id.tv_right_award);
                time = itemView.findViewById(R.id.tv_time);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_reward, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            final  ItemReward itemReward = data.get(position);
            viewHolder.remark.setText(itemReward.remark);
            // Type 9 shows the reward with a leading minus: reward "5.00" gives "-$5.00". Type 3
            // shows the amount, plus a "Reward $x" line unless reward is "0.00"; amount "20.00"
            // with reward "1.00" gives "$20.00" and "Reward $1.00". Other types show "$" plus
            // reward. Each branch sets the reward line's visibility, so a recycled row does not
            // keep its previous state. INVISIBLE keeps the hidden line's space.
            if (itemReward.type==9){
                viewHolder.chargeLabel.setText(String.format("-$%s",itemReward.reward));
                viewHolder.reward.setVisibility(View.INVISIBLE);
            }else if(itemReward.type==3){
                // The test is on exact text, so a reward of "0" or "0.0" counts as non-zero and
                // shows the line.
                if ("0.00".equals(itemReward.reward)){
                    viewHolder.chargeLabel.setText("$"+itemReward.amount);
                    viewHolder.reward.setVisibility(View.INVISIBLE);
                }else {
                    viewHolder.chargeLabel.setText("$"+itemReward.amount);
                    viewHolder.reward.setText("Reward $"+itemReward.reward);
                    viewHolder.reward.setVisibility(View.VISIBLE);
                }

            }else{
                viewHolder.chargeLabel.setText("$"+itemReward.reward);
                viewHolder.reward.setVisibility(View.INVISIBLE);
            }

            // add_time is in epoch seconds, so it is multiplied by 1000 for Date. For example,
            // 1500000000 becomes 1500000000000 ms. "HH" is the 24-hour field.
            // A null or non-numeric add_time throws NumberFormatException during binding.
            viewHolder.time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(itemReward.add_time)*1000)));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }


        /**
         * Replaces the list reference instead of copying it, then redraws every row.
         */
        public void setData(List<ItemReward> list) {
            this.data = list;
            notifyDataSetChanged();
        }
    }


}
