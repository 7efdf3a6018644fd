/*
 * Shows a static how-to-use page under the shared custom action bar layout, titled "How to use" in
 * code rather than from a string resource; the only click it handles is the back arrow, which
 * finishes the activity.
 */
package com.zh.sdx.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.zh.sdx.R;

/**
 * Des: how to use app
 */
public class AppInfoActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_info);
        initView();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        TextView tv_title = findViewById(R.id.fre_area);
        tv_title.setText("How to use");

    }

    /**
     * Other view ids routed here fall through the switch and are ignored.
     */
    public void onClick(View v){
        switch (v.getId()){
            case R.id.arrow_finish:
                finish();
                break;
        }
    }
}
