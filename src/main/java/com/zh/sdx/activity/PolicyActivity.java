/*
 * Shows a policy text chosen by an integer intent extra, rendering it as Markdown into a text
 * view, and can ask the user to agree or disagree with it. Setup runs in order: the views and the
 * confirmation flag are read first, then any cached copy of the text in shared preferences is
 * shown at once, then a JSON POST fetches the current text, caches it under the same key and shows
 * it. The loading dialog opened at the start is closed when text is rendered or when the request
 * fails or returns nothing. Agreeing stores a flag and opens the main screen if none is recorded;
 * disagreeing closes both screens and ends the process.
 */
package com.zh.sdx.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.apiUtil.DialogUtil;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.PolicyRequest;
import com.zh.sdx.util.SharePreferencesUtil;

import ru.noties.markwon.Markwon;

public class PolicyActivity extends AppCompatActivity {

    private TextView tv_content;
    private LinearLayout ll_confirm;
    /**
     * Read from the TAG_NEED_COMFIRM extra; when true the confirm bar is shown and leaving by back
     * or by the arrow counts as disagreeing.
     */
    private boolean needConfirm = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        initView();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back counts as disagreeing while confirmation is required. Disagreeing ends the process.
        if (needConfirm && keyCode == KeyEvent.KEYCODE_BACK) {
            disagree();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Dispatches by view id: one button agrees, the other disagrees, and the arrow disagrees or
     * just closes depending on needConfirm.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_withdrad:
                agree();
                break;
            case R.id.btn_recharge:
                disagree();
                break;
            case R.id.arrow_finish:
                if (needConfirm) {
                    disagree();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        // The action bar shadow is removed only on API 21 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        fre_area = findViewById(R.id.fre_area);
        tv_content = findViewById(R.id.tv_content);
        ll_confirm = findViewById(R.id.ll_confirm);
        needConfirm = getIntent().getBooleanExtra(TAG_NEED_COMFIRM, false);
        if (needConfirm) {
            ll_confirm.setVisibility(View.VISIBLE);
        }
    }

    private void agree() {
        SharePreferencesUtil.saveBolleanData(SharePreferencesUtil.TAG_AGREE_ITEM, true);
        // The main screen is started only when its static instance field is null, so a policy
        // opened from an existing main screen simply returns to it.
        if (MainActivity.mainActivity == null) {
            startActivity(new Intent(PolicyActivity.this, MainActivity.class));
        }
        finish();
    }
    private void disagree() {
        // Finishes this screen and any recorded main screen, then terminates the process with
        // status 0; any exception on the way is ignored.
        try {
            finish();
            if (MainActivity.mainActivity != null) {
                MainActivity.mainActivity.finish();
            }
            System.exit(0);
        } catch (Exception e) {

        }
    }

    /**
     * Title view whose text is chosen from policyType.
     */
    private TextView fre_area;
    /**
     * Text last read from the cache for this policy type.
     */
    private String dataPolicy;
    /**
     * Policy kind sent to the server and appended to the cache key; TAG_RECHARGE is rewritten to
     * TAG_USER before either use.
     */
    private int policyType;
    private void initData() {
        try {
            DialogUtil.showDialog(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A missing extra gives 0, which shows a toast but does not stop loading: the title is
        // left unset and the request is still sent with type 0.
        policyType = getIntent().getIntExtra(TAG_POLICY_TYPE, 0);

        if (policyType <= 0) {
            Toast.makeText(this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
        }

        switch (policyType) {
            case TAG_PRAVICY:
                fre_area.setText(getResources().getText(R.string.lable_name_pravice_policy));
                break;
            case TAG_USER:
                fre_area.setText(getResources().getText(R.string.lable_name_user_protocol));
                break;
            case TAG_RECHARGE:
                // Recharge keeps its own title but loads the user-protocol text: type 2 becomes 3,
                // so the cache key and the request both use 3.
                policyType = TAG_USER;
                fre_area.setText(getResources().getText(R.string.lable_name_recharge_protocol2));
                break;
        }

        // The key is the TAG_POLICY string followed by the type digits, so type 4 reads that key
        // plus "4".
        dataPolicy = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_POLICY + policyType);
        if (!TextUtils.isEmpty(dataPolicy)) {
            updateText(dataPolicy);
        }

        // The request is sent even when cached text was shown, so the view is refreshed once the
        // response arrives.
        getPolicyAbout();
    }

    /**
     * Rendering and closing the dialog sit in separate try blocks, so a Markdown failure still
     * lets the dialog close.
     */
    private void updateText(String dataPolicy) {
        Log.d("TAG_LOG", "updateText" + this.dataPolicy);
        try {
            Markwon.setMarkdown(tv_content, dataPolicy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            DialogUtil.closeDialog();
        } catch (Exception e) {
        }
    }

    private void getPolicyAbout() {
        Log.d("TAG_LOG", "API_PROTOCOL start");
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_PROTOCOL),
                new PolicyRequest(policyType), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG" ,"API_PROTOCOL e ==" + e.getMessage() );
                DialogUtil.closeDialog();
                try {
                    Toast.makeText(PolicyActivity.this, getResources().getString(R.string.toast_load_more_fail), Toast.LENGTH_SHORT).show();
                } catch (Exception e2) {

                }
            }

            @Override
            public void onResponse(String response) {
                Log.d("TAG_LOG" ,"API_PROTOCOL response" );
                if (!TextUtils.isEmpty(response)) {
                    Log.d("TAG_LOG" ,"API_PROTOCOL response ==" + response );
                    // Replaces the literal four-character sequence backslash, r, backslash, n with
                    // a <br> tag before caching and rendering.
                    String result = response.replace("\\r\\n", "<br>");
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_POLICY + policyType, result);
                    updateText(result);
                } else {
                    // An empty response keeps any cached text on screen and only closes the dialog
                    // and reports the failure.
                    DialogUtil.closeDialog();
                    try {
                        Toast.makeText(PolicyActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                    } catch (Exception e2) {

                    }
                }
            }
        });
    }

    /**
     * Intent extra keys and policy type codes; the type is read with getIntExtra and the
     * confirmation flag with getBooleanExtra.
     */
    public static final String TAG_POLICY_TYPE = "TAG_POLICY_TYPE";
    public static final String TAG_NEED_COMFIRM = "TAG_NEED_COMFIRM";
    public static final int TAG_RECHARGE = 2;
    public static final int TAG_USER = 3;
    public static final int TAG_PRAVICY = 4;
}
