/*
 * Shows the signed-in user's promo code, the per-friend reward amount and a list of reward entries
 * fetched from the server once when the screen is created. onCreate fills the header texts from
 * the user info cached on the application object, installs an empty adapter, then posts the stored
 * token. On a successful reply the callback writes the earnings summary and hands the entries to
 * the adapter, which redraws the whole list. onClick either closes the screen or opens a share
 * chooser carrying the download link.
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
import com.zh.sdx.bean.UserInfo;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.util.SharePreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class InviteRewardActivity extends AppCompatActivity{
    private RecyclerView mRecyclerView;
    private RewardAdapter mAdapter;
    private TextView totalEarnings;
    private TextView inviteCode;
    private TextView inviteRewardTips;

    /**
     * Launches the screen with no extras, since its data comes from the application object and the
     * network.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, InviteRewardActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_reward);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_invite_reward);
        // On API 21 and later the action bar's elevation is set to 0, so the custom bar casts no
        // shadow there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        mRecyclerView = findViewById(R.id.recyclerView);
        totalEarnings = findViewById(R.id.tv_total_earnings);
        inviteCode = findViewById(R.id.tv_invite_code);
        inviteRewardTips = findViewById(R.id.tv_invite_reward_tips);
        // The promo code and per-friend amount are inserted with %s, so they appear in their plain
        // string form, e.g. recommender_money "2" gives "Get $2 for each friend…".
        UserInfo userInfo = MyApplication.myApplication.userInfo;
        inviteCode.setText(String.format("Your promo code %s", userInfo.getUser().recommend_code));
        inviteRewardTips.setText(String.format("Get $%s for each friend when they first time use", userInfo.getOperator().recommender_money));
        // The adapter starts with an empty list, so no rows show until the request below succeeds.
        mAdapter = new RewardAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        getRewardList();
    }

    private void getRewardList() {
        // Posts the saved token as a JSON body; onError only shows a network-failure toast and
        // leaves the screen unchanged.
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/getRewardList"), new BaseRequest(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN)), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<RewardResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(InviteRewardActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(RewardResponse response) {
                // A failure carries no money fields, so it leaves the screen as it is.
                if (response.code != ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                    return;
                }
                // Only a consumption string exactly equal to "0" selects the short form; the money
                // strings are parsed as floats and printed with two decimals, e.g. total_reward
                // "12.5" shows "Total earnings:$12.50". Any other consumption, such as "3", adds
                // it as "-$3.00" plus the remainder on a second line.
                if ("0".equals(response.consumption)) {
                    totalEarnings.setText(String.format("Total earnings:$%.2f", Float.parseFloat(response.total_reward)));
                } else {
                    totalEarnings.setText(String.format("Total earnings:$%.2f Consumption:-$%.2f\nRemaining:$%.2f",
                            Float.parseFloat(response.total_reward),
                            Float.parseFloat(response.consumption),
                            Float.parseFloat(response.remainder)));
                }
                // The list is only replaced when code is 1.
                if (response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                    mAdapter.setData(response.info);
                }
            }
        });
    }

    /**
     * The back arrow finishes the screen; the action icon sends a plain-text share whose body
     * joins the operator's downurl and down_url strings end to end, shown through a chooser titled
     * with this activity's title.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.iv_action:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Powershare");
                intent.putExtra(Intent.EXTRA_TEXT, MyApplication.myApplication.userInfo.getOperator().downurl +
                        MyApplication.myApplication.userInfo.getOperator().down_url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent, getTitle()));
                break;
        }
    }

    /**
     * Holds the reward entries shown as rows; it keeps the list it is given, not a copy.
     */
    static class RewardAdapter extends RecyclerView.Adapter<RewardAdapter.ViewHolder> {
        private List<ItemReward> data = new ArrayList<ItemReward>();


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ItemReward reward = data.get(position);
            holder.remark.setText(reward.remark);
            // Entries of type 9 get a minus sign, e.g. money "5" shows "-$5"; every other type
            // shows "$5".
            if (reward.type == 9) {
                holder.rewardAmount.setText(String.format("-$%s", reward.money));
            } else {
                holder.rewardAmount.setText(String.format("$%s", reward.money));
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Swaps the list reference and calls notifyDataSetChanged, which rebinds every visible row
         * instead of animating single changes.
         */
        public void setData(List<ItemReward> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        /**
         * Keeps the two text views of an item row so binding does not search the layout again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView remark;
            TextView rewardAmount;


            ViewHolder(View itemView) {
                super(itemView);
                remark = itemView.findViewById(R.id.tv_remark);
                rewardAmount = itemView.findViewById(R.id.tv_right_reward);
            }
        }
    }
}
