/*
 * Confirmation screen after a successful borrow. It titles the custom action bar with the
 * borrow-success text and offers two exits: closing, or opening the borrow history.
 */
package com.zh.sdx.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zh.sdx.R;

public class BorrowSuccessActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrow_success);
        initView();
    }

    private void initView() {
        //添加自定义视图
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0.0f);
        }
        TextView fre_area = findViewById(R.id.fre_area);
        // The custom action bar title reuses the borrow-success string.
        fre_area.setText(getResources().getText(R.string.toast_borrow_success));

    }
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.btn_get_orders:
                startActivity(new Intent(BorrowSuccessActivity.this, BorrowHistoryActivity.class));
                // The screen finishes after starting the history, so pressing back from the
                // history does not return here.
                finish();
                break;
        }
    }

}
