/*
 * Lets the user type a new login password twice and sends it to the server. Clicks other than the
 * back arrow validate the two fields: an empty first entry and mismatched entries are reported by
 * toast, and matching entries are posted as JSON to the set-password endpoint. The server's info
 * message is shown on every response, and the screen closes only when the response code equals the
 * success value.
 */
package com.zh.sdx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.bean.PwdSetRequest;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.retrofit.base.BaseResponse;

public class PwdSetActivity extends AppCompatActivity {

    private EditText mPwdEditText;
    private EditText mPwdAgainEditText;

    /**
     * Launches this screen with no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PwdSetActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_set);
        mPwdEditText = findViewById(R.id.edit_pwd1);
        mPwdAgainEditText = findViewById(R.id.edit_pwd2);

        // Uses the shared custom action bar layout, whose title view is then given a fixed text.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        TextView textView = findViewById(R.id.fre_area);
        textView.setText("Set Login Password");
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            // Any clicked view other than the arrow, not only a submit button, triggers validation
            // and submission.
            default:
                String first = mPwdEditText.getText().toString();
                String second = mPwdAgainEditText.getText().toString();
                // An empty password is refused here; otherwise only the two texts are compared.
                if (TextUtils.isEmpty(first)) {
                    Toast.makeText(this, getResources().getString(R.string.toast_login_password_empty), Toast.LENGTH_SHORT).show();
                } else if (first.equals(second)) {
                    PwdSetRequest request = new PwdSetRequest();
                    request.password = mPwdEditText.getText().toString();
                    OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/set_password"),
                            request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BaseResponse>() {

                                @Override
                                public void onError(Request request, Exception e) {
                                    // A network or parsing failure shows the exception's localized
                                    // message and leaves the fields as typed.
                                    Toast.makeText(PwdSetActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onResponse(BaseResponse response) {
                                    // On success the screen finishes and the toast still shows;
                                    // any other code keeps the user here to retry.
                                    if (response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
                                        PwdSetActivity.this.finish();
                                    }
                                    Toast.makeText(PwdSetActivity.this, response.info, Toast.LENGTH_SHORT).show();
                                }
                            });
                } else {
                    Toast.makeText(this, getResources().getString(R.string.toast_input_password_again_different), Toast.LENGTH_SHORT).show();
                }
        }
    }

}
