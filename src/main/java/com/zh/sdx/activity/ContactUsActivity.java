/*
 * Shows the operator's contact phone, email and website from an Operator passed in the intent, and
 * opens the dialer, a mail app or the browser when a row is tapped. initView reads the extra once
 * into operator, which the three open methods then use. If reading fails, a parse-failure toast
 * appears and each open method's own catch absorbs the later failure.
 */
package com.zh.sdx.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zh.sdx.R;
import com.zh.sdx.net.bean.response.userInfo.Operator;
import com.zh.sdx.util.Helper;

public class ContactUsActivity extends AppCompatActivity {
    public static final String TAG_CONTACTS = "TAG_CONTACTS";

    private TextView tv_phone, tv_email, tv_web;
    private Operator operator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_us);

        initView();
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_user_center);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }

        TextView fre_area = findViewById(R.id.fre_area);
        fre_area.setText("Contacts");

        tv_phone = findViewById(R.id.tv_phone);
        tv_email = findViewById(R.id.tv_email);
        tv_web = findViewById(R.id.tv_web);

        try {
            // A missing or unreadable extra throws here or on the next lines and lands in the
            // outer catch.
            operator = (Operator) getIntent().getSerializableExtra(TAG_CONTACTS);
            tv_phone.setText(operator.servicephone);
            tv_email.setText(operator.email);
            // The web row shows only the authority part of the parsed domain, and falls back to
            // the raw text if parsing throws.
            try {
                Uri uri = Uri.parse(operator.domain);
                tv_web.setText(uri.getAuthority());
            } catch (Exception e) {
                tv_web.setText(operator.domain);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.ll_tel:
                openPhone();
                break;
            case R.id.ll_email:
                openEmail();
                break;
            case R.id.ll_web:
                openWeb();
                break;
        }
    }

    /**
     * 拨打电话
     */
    private void openPhone() {
        try {
            Helper.callPhone(this, operator.servicephone);
        } catch (Throwable e) {
        }
    }

    /**
     * 打开网页
     */
    private void openWeb() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            if (!operator.domain.contains("http")) {
                operator.domain = "http://" + operator.domain;
            }
            Uri content_url = Uri.parse(operator.domain);
            intent.setData(content_url);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
    }

    /**
     * 打开邮件客户端
     */
    private void openEmail() {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a mailto: URI limits the handlers to mail apps.
            intent.setData(Uri.parse("mailto:" + operator.email));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
    }

}
