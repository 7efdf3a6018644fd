/*
 * Renders the passes on sale as a single-choice list: each row shows a titled pass and its price,
 * and a check icon marks the row at checkIndex. The activity routes row taps to click and reads
 * the chosen pass through getSelectedCard when buying.
 */
package com.zh.sdx.activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zh.sdx.R;
import com.zh.sdx.bean.MonthlyCardListResponse;
import com.zh.sdx.util.SharePreferencesUtil;

class MonthlyCardAdapter extends BaseQuickAdapter<MonthlyCardListResponse.MouthCardListBean, BaseViewHolder> {

    /**
     * Starts at 0, so the first row is selected by default.
     */
    private int checkIndex = 0;
    private String currencySymble = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_CURRENCY);

    public MonthlyCardAdapter() {
        super(R.layout.item_monthly_card);
    }

    @Override
    protected void convert(BaseViewHolder holder, MonthlyCardListResponse.MouthCardListBean item) {
        // Types 1 to 3 prefix the description with a pass name; any other type shows the bare
        // description.
        if (item.timeType == 1) {
            holder.setText(R.id.tv_title, String.format("Monthly Pass %s", item.describe));
        } else if (item.timeType == 2) {
            holder.setText(R.id.tv_title, String.format("Season Pass %s", item.describe));
        } else if (item.timeType == 3) {
            holder.setText(R.id.tv_title, String.format("Annual Pass %s", item.describe));
        } else {
            holder.setText(R.id.tv_title, item.describe);
        }

        // Prices carry a literal dollar sign before the amount text.
        holder.setText(R.id.tv_money, String.format("%s%s", "$", item.amount));
        holder.setImageResource(R.id.imageView, holder.getAdapterPosition() == checkIndex ? R.drawable.ic_card_choose_on : R.drawable.ic_card_choose);
    }

    void click(int index) {
        this.checkIndex = index;
        // Rebinds every row so the old check icon clears and the new one appears.
        notifyDataSetChanged();
    }

    public MonthlyCardListResponse.MouthCardListBean getSelectedCard() {
        return mData.get(checkIndex);
    }
}
