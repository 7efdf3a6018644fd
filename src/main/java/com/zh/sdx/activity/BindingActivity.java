/*
 * Shows which sign-in methods (phone, email, Facebook, Google) are linked to the user profile held
 * in MyApplication.myApplication.userInfo, and links or unlinks them. refreshInfo fills the four
 * rows from that shared profile on every resume, and fetches the profile from the server when
 * reading it throws. onClick handles each row: phone and email open their own screens, while
 * Facebook and Google either confirm and post an unbind, or run the provider's sign-in, whose
 * result comes back through onActivityResult and ends in bindThirdParty. Bind and unbind both
 * change the shared profile locally on success and then redraw through refreshInfo. The isFacebook
 * flag, set in onClick before a sign-in starts, decides in onActivityResult which provider
 * receives the result.
 */
package com.zh.sdx.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.bean.UnbindFacebookRequeset;
import com.zh.sdx.bean.UnbindGoogleRequeset;
import com.zh.sdx.bean.UserInfo;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.net.bean.requst.LoginFacebookRequest;
import com.zh.sdx.net.bean.requst.LoginGoogleRequest;
import com.zh.sdx.net.bean.response.FacebookLoginResponse;
import com.zh.sdx.net.retrofit.base.BaseResponse;
import com.zh.sdx.util.SharePreferencesUtil;

import java.util.Collections;

import org.json.JSONObject;

public class BindingActivity extends AppCompatActivity {
    private TextView mRightEmail;
    private TextView mRightFacebook;
    private TextView mRightGoogle;
    private TextView tv_phone;
    /**
     * Set to true by the Facebook row and false by the Google row in onClick. onActivityResult
     * reads it to route the returned intent, so it must be set before a sign-in is launched.
     */
    private boolean isFacebook;
    /**
     * Created in initFaceBook and fed from onActivityResult. The login callback registered with it
     * fires only when activity results are passed through it.
     */
    private CallbackManager callbackManager;
    private boolean isPhoneUser = false;//手机用户
    /**
     * Auto-managed by this activity, so it connects and disconnects with the activity's lifecycle;
     * here it only builds the Google sign-in intent.
     */
    private GoogleApiClient mGoogleApiClient;
    private boolean isBinded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding);
        initView();
    }

    /**
     * Must run after setContentView because every findViewById here reads the inflated layout. It
     * also registers the Facebook callback once for the activity's lifetime.
     */
    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSupportActionBar().setElevation(0);
        }
        TextView textView = findViewById(R.id.fre_area);
        textView.setText(getResources().getText(R.string.lable_name_account_binding));
        tv_phone = findViewById(R.id.tv_phone);
        mRightEmail = findViewById(R.id.rightTextEmail);
        mRightFacebook = findViewById(R.id.rightTextFacebook);
        mRightGoogle = findViewById(R.id.rightTextGoogle);
        initFaceBook();
        // Asks for id, profile and email so that the returned account carries the id, email and
        // display name that handleSignInResult puts into the bind request.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestProfile()
                .requestEmail().build();
        // enableAutoManage ties the client to this activity; a failed connection is only logged,
        // and a later sign-in attempt is not blocked by it.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        Log.d("TAG_LOG","connectionResult=="+connectionResult.getErrorMessage());

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * For each row it shows the stored value, or "Link" when that value is null or empty. For
     * example, a facebook_id of "" shows "Link" even when facebook_name is set. Any exception
     * while reading, for example before the profile has been loaded, goes to the catch block.
     */
    private void refreshInfo() {
        try {
            UserInfo.UserBean userBean = MyApplication.myApplication.userInfo.getUser();
            if (userBean.getFacebook_id() != null && !userBean.getFacebook_id().isEmpty()) {
                mRightFacebook.setText(userBean.getFacebook_name());
            } else {
                mRightFacebook.setText("Link");
            }
            if (userBean.getGoogle_id() != null && !userBean.getGoogle_id().isEmpty()) {
                mRightGoogle.setText(userBean.getGoogle_display_name());
            } else {
                mRightGoogle.setText("Link");
            }
            if (userBean.getEmail() != null && !userBean.getEmail().isEmpty()) {
                mRightEmail.setText(userBean.getEmail());
            } else {
                mRightEmail.setText("Link");
            }
            if (userBean.getMobile() != null && !userBean.getMobile().isEmpty()) {
                tv_phone.setText(userBean.getMobile());
            } else {
                tv_phone.setText("Link");
            }
        } catch (Exception e) {
            // Fetches the profile with the stored token, caches it and calls refreshInfo again
            // only when the reply holds a user, so a reply without one (an expired login) ends
            // here.
            OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_USER_INFO), new BaseRequest(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN)), OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<UserInfo>() {
                @Override
                public void onError(Request request, Exception e) {
                    Toast.makeText(BindingActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(UserInfo userInfo) {
                    MyApplication.myApplication.setUserInfo(userInfo);
                    if (userInfo != null && userInfo.getUser() != null) {
                        refreshInfo();
                    }
                }
            });

        }

    }


    /**
     * Refreshing on every resume picks up changes saved by the phone and email screens when the
     * user returns from them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshInfo();
    }

    /**
     * 绑定facebook第三方登录
     */
    private void initFaceBook() {
        // The callback is registered on the LoginManager singleton, and its events reach it only
        // through callbackManager, which onActivityResult feeds.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("TAG", "onSuccess");
                        // After login, queries the Graph API for the current user with the fields
                        // set below; the completion callback builds and sends the bind request.
                        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.d("TAG_LOG","response="+response.toString());
                                // Parses the Graph reply's JSON. Binding is dropped with a toast
                                // when the id is empty or the picture data is missing, because the
                                // request constructor below reads picture.data.url.
                                FacebookLoginResponse facebookLoginResponse = new Gson().fromJson(response.getJSONObject().toString(), FacebookLoginResponse.class);
                                if (null == facebookLoginResponse || TextUtils.isEmpty(facebookLoginResponse.id) || null == facebookLoginResponse.picture || null == facebookLoginResponse.picture.data) {
                                    Toast.makeText(BindingActivity.this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Builds the bind body from the parsed id, picture URL and names;
                                // bindThirdParty later reads facebook_id and facebook_name back
                                // from it.
                                LoginFacebookRequest loginFacebookRequest = new LoginFacebookRequest(facebookLoginResponse.id, "2", facebookLoginResponse.picture.data.url, facebookLoginResponse.name, facebookLoginResponse.first_name, facebookLoginResponse.last_name);

                                bindThirdParty(loginFacebookRequest);
                            }
                        });
                        // The parameters must be set before executeAsync; the reply carries only
                        // the listed fields, and the parse above relies on them.
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,picture,first_name,last_name,email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Log.d("TAG", "onCancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d("TAG", "onError " + exception.getLocalizedMessage());
                    }
                });
    }

    /**
     * 处理Google账号登录结果
     */
    private void handleSignInResult(GoogleSignInResult result) {
        // A null result and an unsuccessful one both end in the same "Login failed" toast, and
        // nothing is sent to the server.
        if (result != null) {
            Log.d("TAG_LOG", "handleSignInResult----" + result.isSuccess());
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                LoginGoogleRequest requst = new LoginGoogleRequest(acct.getId(),acct.getEmail(),acct.getDisplayName());
                bindThirdParty(requst);
            } else {
                Toast.makeText(this, "Login failed", Toast.LENGTH_SHORT).show();

            }
        } else {
            Toast.makeText(this, "Login failed", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Posts the bind body to user/user/binding. On the success code, or on code 2, it copies the
     * bound id and name from that same body into the shared profile, so the row updates without
     * fetching the profile again. A body of any other type only triggers a refresh. The server's
     * info message is shown as a toast for every reply that arrives.
     */
    private void bindThirdParty(final Object body) {
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/binding"), body, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BaseResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(BindingActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseResponse response) {
                // Code 2 is handled exactly like the success code; any other code leaves the
                // profile unchanged.
                if (response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT || response.code == 2) {
                    if (body instanceof LoginFacebookRequest) {
                        //Facebook
                        MyApplication.myApplication.userInfo.getUser().setFacebook_id(((LoginFacebookRequest) body).facebook_id);
                        MyApplication.myApplication.userInfo.getUser().setFacebook_name(((LoginFacebookRequest) body).facebook_name);
                    } else if (body instanceof LoginGoogleRequest) {
                        MyApplication.myApplication.userInfo.getUser().setGoogle_id(((LoginGoogleRequest) body).google_id);
                        MyApplication.myApplication.userInfo.getUser().setGoogle_display_name(((LoginGoogleRequest) body).google_display_name);
                    }
                    refreshInfo();

                }
                Toast.makeText(BindingActivity.this, response.info, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The token is read once per tap. A provider tag inside it marks which method the current
     * login used, and that method's row refuses to be unbound.
     */
    public void onClick(View view) {
        String tokenString = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_TOKEN);
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.btn_bind_phone:
                // A stored phone in preferences marks a phone login, so the phone row shows a
                // refusal and returns.
                String userPhone = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_PHONE);
                Log.d("TAG", "userPhone " + userPhone);
                if (!TextUtils.isEmpty(userPhone)) {
                    new AlertDialog.Builder(BindingActivity.this).setMessage("Unable to unbind current logon account").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                    return;
                }
                // Opens the phone screen with mode 2 when a mobile is already on the profile,
                // otherwise with mode 1; the email row below uses the same 2-or-1 choice.
                if (MyApplication.myApplication.userInfo.getUser().getMobile() != null && !MyApplication.myApplication.userInfo.getUser().getMobile().isEmpty()) {
                    BindPhoneActivity.start(this, 2);

                } else {
                    BindPhoneActivity.start(this, 1);
                }
                break;
            case R.id.layout_bind_email:
                String userPhone1 = SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_PHONE);
                // The email row opens only when the login came through Google, Facebook or phone.
                // A token with neither tag and an empty stored phone gets the refusal dialog
                // instead.
                if (!tokenString.contains(SharePreferencesUtil.TAG_GOOGLE) && !tokenString.contains(SharePreferencesUtil.TAG_FB) && TextUtils.isEmpty(userPhone1)) {
                    new AlertDialog.Builder(BindingActivity.this).setMessage("Unable to unbind current logon account").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                    return;
                }
                if (MyApplication.myApplication.userInfo.getUser().getEmail() != null && !MyApplication.myApplication.userInfo.getUser().getEmail().isEmpty()) {
                    BindEmailActivity.start(this, 2);
                } else {
                    BindEmailActivity.start(this, 1);
                }
                break;
            case R.id.layout_bind_facebook:
                if (tokenString.contains(SharePreferencesUtil.TAG_FB)) {
                    new AlertDialog.Builder(BindingActivity.this).setMessage("Unable to unbind current logon account").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                    return;
                }
                // Set before any dialog or login, so the later onActivityResult routes to the
                // Facebook callback.
                isFacebook = true;
                // When the SDK holds no current token, logging out clears any leftover login state
                // before a new login starts.
                if (AccessToken.getCurrentAccessToken() == null) {
                    LoginManager.getInstance().logOut();
                }
                // An existing link asks for confirmation instead. OK sits on the negative button
                // and sends the unbind, Cancel sits on the positive button, and the break skips
                // starting a new login.
                if (MyApplication.myApplication.userInfo.getUser().getFacebook_id() != null && !MyApplication.myApplication.userInfo.getUser().getFacebook_id().isEmpty()) {
                    new AlertDialog.Builder(BindingActivity.this).setMessage("Do you want to unbind this account").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UnbindFacebookRequeset requeset = new UnbindFacebookRequeset(MyApplication.myApplication.userInfo.getUser().getFacebook_id());
                            unbindThirdPary(requeset);
                        }
                    }).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                    break;
                }
                // The login result comes back through onActivityResult, then callbackManager, and
                // then onSuccess in initFaceBook.
                LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
                break;
            case R.id.layout_bind_google:
                if (tokenString.contains(SharePreferencesUtil.TAG_GOOGLE)) {
                    new AlertDialog.Builder(BindingActivity.this).setMessage("Unable to unbind current logon account").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                    return;
                }
                isFacebook = false;
                if (MyApplication.myApplication.userInfo.getUser().getGoogle_id() != null && !MyApplication.myApplication.userInfo.getUser().getGoogle_id().isEmpty()) {
                    new AlertDialog.Builder(BindingActivity.this).setMessage("Do you want to unbind this account").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UnbindGoogleRequeset requeset = new UnbindGoogleRequeset(MyApplication.myApplication.userInfo.getUser().getGoogle_id());
                            unbindThirdPary(requeset);
                        }
                    }).setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
                    break;
                }
//                重新授权 google
                GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build());
                // Signs out of Google first so the account picker is shown again rather than the
                // last account being reused. The sign-in intent (request code 1001) is started
                // only after sign-out completes.
                googleSignInClient.signOut().addOnCompleteListener(this,
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                                startActivityForResult(signInIntent, 1001);
                            }
                        });

                break;
        }
    }

    /**
     * Posts the unbind body to user/user/unbind. Only the exact success code clears anything, and
     * any body that is not a Facebook unbind is treated as Google. Clearing to "" makes
     * refreshInfo show "Link" for that row.
     */
    private void unbindThirdPary(final BaseRequest body) {
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl("user/user/unbind"), body, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<BaseResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(BindingActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (response.code == ApiUrlUtIL.API_CALLBACK_SUCCESS_INT) {
//                    解绑成功
                    if (body instanceof UnbindFacebookRequeset) {
                        MyApplication.myApplication.userInfo.getUser().setFacebook_name("");
                        MyApplication.myApplication.userInfo.getUser().setFacebook_id("");
                    } else {
                        MyApplication.myApplication.userInfo.getUser().setGoogle_display_name("");
                        MyApplication.myApplication.userInfo.getUser().setGoogle_id("");
                    }
                    refreshInfo();
                }
                Toast.makeText(BindingActivity.this, response.info, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked here; only the provider row tapped last decides which handler
        // gets the intent.
        if (isFacebook) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
