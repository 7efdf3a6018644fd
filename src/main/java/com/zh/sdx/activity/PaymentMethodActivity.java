/*
 * Lets the user pick a payment method from a fixed list of credit card and WeChat pay. The adapter
 * builds the two entries itself and reads the saved choice through BorrowUtil when it is
 * constructed. On each row tap it saves the tapped position back through BorrowUtil and redraws
 * the checkmark. The stored value is the row index, so the list order defines what each saved
 * number means.
 */
package com.zh.sdx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zh.sdx.R;
import com.zh.sdx.apiUtil.BorrowUtil;
import com.zh.sdx.bean.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;

    public static void start(Context context) {
        Intent starter = new Intent(context, PaymentMethodActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method);

        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        ((TextView) findViewById(R.id.fre_area)).setText("Change payment method");

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new PaymentMethodAdapter(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }


    /**
     * Closes the screen when given the arrow_finish view; other views are ignored.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.arrow_finish) {
            finish();
        }
    }


    /**
     * Owns the list data and the selected index; after each tap, selectedIndex matches the value
     * just saved through BorrowUtil.
     */
    static class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder> {
        private Context context;
        private List<PaymentMethod> data;
        private int selectedIndex = 0;


        public PaymentMethodAdapter(Context context) {
            this.context = context;
            data = new ArrayList<>();
            // Index 0 is credit card and 1 is WeChat pay; reordering these changes how saved
            // selections are read back.
            data.add(new PaymentMethod(R.drawable.credit_card, "Credit card"));
            data.add(new PaymentMethod(R.drawable.wechat_pay, "Wechat pay"));
            // A saved value other than 0 or 1 leaves no row checked, since no position equals it.
            selectedIndex = BorrowUtil.getPayment(context);
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_payment_method, parent, false)
            );
        }


        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            holder.icon.setImageResource(data.get(position).iconRes);
            holder.name.setText(data.get(position).name);
            // Only the row whose position equals selectedIndex shows the check image.
            holder.selectedImg.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads getAdapterPosition at tap time rather than the bound position, since
                    // the listener is set per bind and positions can shift. The choice is saved
                    // before the in-memory index changes.
                    BorrowUtil.setPayment(context, holder.getAdapterPosition());
                    selectedIndex = holder.getAdapterPosition();
                    // A full rebind clears the previous checkmark.
                    notifyDataSetChanged();
                }
            });
        }


        @Override
        public int getItemCount() {
            return data.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView name;
            ImageView selectedImg;

            public ViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon);
                name = itemView.findViewById(R.id.name);
                selectedImg = itemView.findViewById(R.id.selectedImg);
            }
        }
    }


}
