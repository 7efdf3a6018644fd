/*
 * Runs the account screen: a user registers by phone number (with a dialing code) or by email,
 * using a verification code and a password, or signs in through Facebook, Google or WeChat. The
 * isPhone flag picks which validation rule, code-request endpoint and register endpoint are used,
 * and the same input field holds either a phone number or an email. Each third-party sign-in posts
 * the provider's identity to the server, and every reply ends in handleLoginSuccess, which stores
 * the name and token in shared preferences, fetches the user info, shows the policy screen if the
 * user has not yet agreed to it, and finishes. isFacebook must be set before a provider is
 * launched, because onActivityResult uses it to decide where the returned intent goes. The code
 * button runs a countdown driven by a main-looper Handler that reposts itself once per second.
 */
package com.zh.sdx.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.sahooz.library.Country;
import com.sahooz.library.CountryPicker;
import com.sahooz.library.OnPick;
import com.squareup.okhttp.Request;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zh.sdx.R;
import com.zh.sdx.apiUtil.ApiUrlUtIL;
import com.zh.sdx.bean.UserInfo;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.net.bean.requst.EmailCodeRequest;
import com.zh.sdx.net.bean.requst.LoginFacebookRequest;
import com.zh.sdx.net.bean.requst.LoginGoogleRequest;
import com.zh.sdx.net.bean.requst.RegisterEmailRequest;
import com.zh.sdx.net.bean.requst.RegisterRequest;
import com.zh.sdx.net.bean.requst.SmsCodeRequest;
import com.zh.sdx.net.bean.response.FacebookLoginResponse;
import com.zh.sdx.net.bean.response.LoginResponse;
import com.zh.sdx.net.bean.response.RegisterResponse;
import com.zh.sdx.net.bean.response.SmsCodeResponse;
import com.zh.sdx.util.Helper;
import com.zh.sdx.util.SharePreferencesUtil;
import com.zh.sdx.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterActivity extends AppCompatActivity {
    /**
     * Message.what value that marks one countdown tick; handleMessage ignores messages with any
     * other value.
     */
    private static final int MSG_SMS_TIMER = 100;
    private static final String TAG = "RegisterActivity";
    private TextView btn_login_phone;
    /**
     * True in phone mode and false in email mode; only updateView changes it. It is read by the
     * validation, request-building and preference-saving steps.
     */
    private boolean isPhone = true;
    private TextView btn_login_email;
    private EditText edt_phonenum;
    private EditText edt_new_pwd;
    private EditText edt_new_pwd_again;
    private EditText edt_sms_register;
    private Button btn_getsms;
    private Button btn_register;
    private String userphone;
    private String password;
    private String password_again;
    private String verifyCode;
    private String secondsStr;
    private ImageView img_country;
    private TextView tv_country;
    private LinearLayout ll_country;
    /**
     * Dialing code sent with SMS-code and phone-register requests. This initial value survives
     * only when Country.getDefaultCountry returns null in initView; chooseCountry overwrites it on
     * every pick.
     */
    private String countryCode = "1";
    /**
     * Seconds left on the code-button countdown, where 0 means idle. Setting it to 0 while a
     * countdown runs makes the next tick drop it to -1 or below, which re-enables the button.
     */
    private int smsSeconds = 0;
    private final int smsWait = 60;
    private CallbackManager callbackManager;
    private LoginButton loginButton;
    /**
     * Static, so it outlives this instance. The Google and Facebook paths clear it before posting
     * and set it only when a non-null reply arrives; handleLoginSuccess saves it as the user name
     * when it is non-empty.
     */
    public static String displayName;
    /**
     * Facebook picture URL. handleLoginSuccess stores it only when the token is built from a
     * provider id, that is, when loginToken is null.
     */
    private String pciture;
    /**
     * Chooses how onActivityResult handles a returned intent: true sends it to the Facebook
     * callback manager, false parses it as a Google sign-in result.
     */
    private boolean isFacebook = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
        // The callback manager must exist before registerCallback below, and onActivityResult
        // forwards Facebook results to it.
        callbackManager = CallbackManager.Factory.create();
        loginButton = findViewById(R.id.login_button);
        loginButton.setReadPermissions("email");
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // This only logs the user id; the try keeps a failure here from blocking
                // getUserData, which reads the current access token itself.
                try {
                    Log.d("TAG_LOG", "loginResult = " + loginResult.getAccessToken().getUserId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getUserData();
            }

            @Override
            public void onCancel() {
                Log.d("TAG_LOG", "onCancel");
                Toast.makeText(RegisterActivity.this, "Login canceled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("TAG_LOG", "onError=" + exception.toString());
                Toast.makeText(RegisterActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
            }
        });
        try{
            // Clears any current Facebook session when the screen opens; onClick does the same
            // again before each Facebook attempt.
            LoginManager.getInstance().logOut();
        }catch (Exception e){
            e.printStackTrace();
        }
        // Asks for id, profile and email, since loginSubmitGoogle reads getId, getEmail and
        // getDisplayName from the account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestId().requestProfile().requestEmail().build();

        // enableAutoManage ties the client's connection to this activity's lifecycle; a connection
        // failure is only logged.
        mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, connectionResult -> Log.d("TAG_LOG", "connectionResult==" + connectionResult.getErrorMessage())).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        // Subscribes onWechatLoginResp to the default bus. onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code used when the Google sign-in intent is started; onActivityResult does not
     * compare it and routes only by isFacebook.
     */
    private final int RC_SIGN_IN = 1001;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TAG", "onActivityResult: " + requestCode + " result =  " + resultCode);
        // A result from any launched activity takes one of these two branches, chosen by the flag
        // set in onClick.
        if(isFacebook){
            callbackManager.onActivityResult(requestCode, resultCode, data);

        }else {
            // A null result is handled by handleSignInResult, which shows the failure toast.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Only a non-null, successful result goes on to the server; both other cases show the same
     * failure toast.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null) {
            Log.d("TAG_LOG", "handleSignInResult----" + result.isSuccess());
            if (result.isSuccess()) {
                loginSubmitGoogle(result.getSignInAccount());
            } else {
                Toast.makeText(this, "Login failed", Toast.LENGTH_SHORT).show();

            }
        } else {
            Toast.makeText(this, "Login failed", Toast.LENGTH_SHORT).show();
        }

    }

    private void loginSubmitGoogle(GoogleSignInAccount acct) {
        Log.d("TAG_LOG", "API_LOGIN start");
        // Sends the Google account id, email and display name to the server's Google login
        // endpoint as JSON.
        LoginGoogleRequest loginGoogleRequest = new LoginGoogleRequest(acct.getId(), acct.getEmail(), acct.getDisplayName());
        Log.d("TAG_LOG", "loginSubmitGoogle==" + new Gson().toJson(loginGoogleRequest));
        // Clearing the name first means that a null reply or a network error leaves it empty
        // rather than holding a previous login's name.
        displayName = "";
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_LOGIN_GOOGLE), loginGoogleRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<LoginResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_LOGIN e ==" + e.getMessage());
                try {
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onResponse(LoginResponse loginResponse) {
                Log.d("TAG_LOG", "API_LOGIN response");
                try {
                    if (loginResponse != null) {
                        Log.d("TAG_LOG", "API_LOGIN response code ==" + loginResponse.code);
                        // The name is set before handleLoginSuccess runs, so that method saves it
                        // under TAG_NAME instead of userphone.
                        displayName = acct.getDisplayName();
                        handleLoginSuccess(loginResponse);
                    } else {
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();

                    }
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the toasts and the network call can
     * start straight from here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatLoginResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "auth denied", Toast.LENGTH_SHORT).show();
                break;
            // ERR_BAN and ERR_COMM end silently, with no message to the user.
            case BaseResp.ErrCode.ERR_BAN:
                break;
            case BaseResp.ErrCode.ERR_COMM:
                break;
            case BaseResp.ErrCode.ERR_OK:
                // Only the OK case casts to SendAuth.Resp to read the authorization code that is
                // then exchanged with the server.
                String code = ((SendAuth.Resp) baseResp).code;
                loginWithWechat(code);
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                Toast.makeText(this, "nonsupport error", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "user cancel", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Posts the WeChat code as form parameters, not JSON. A success code goes to
     * handleLoginSuccess; any other code shows the server's info text.
     */
    private void loginWithWechat(String code) {
        Log.d(TAG, "loginWithWechat: " + code);
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("oid", "1");
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_LOGIN_WECHAT), params, new OkHttpClientManager.ResultCallback<LoginResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(LoginResponse loginResponse) {
                if (loginResponse.code.equals(ApiUrlUtIL.API_CALLBACK_SUCCESS)) {
                    handleLoginSuccess(loginResponse);
                } else {
                    Toast.makeText(RegisterActivity.this, loginResponse.info, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so no bus events reach this activity after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
        // Removes pending countdown ticks, so handleMessage does not touch the button after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Shared end of every third-party login: checks the reply, picks a token, saves name, token
     * and phone, then fetches the user info and leaves the screen. Any exception is caught and
     * only printed.
     */
    private void handleLoginSuccess(LoginResponse loginResponse) {
        try {
            MyApplication.myApplication.updateUserInfo();
            if (ApiUrlUtIL.API_CALLBACK_SUCCESS.equals(loginResponse.code) && (loginResponse.loginToken != null && (!TextUtils.isEmpty(loginResponse.loginToken.data) || !TextUtils.isEmpty(loginResponse.loginToken.email)) || !TextUtils.isEmpty(loginResponse.facebook_id) || !TextUtils.isEmpty(loginResponse.google_id)) || !TextUtils.isEmpty(loginResponse.wechat_id)) {
                // 请求成功
                Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_login_success), Toast.LENGTH_SHORT).show();
                // Token rule: if loginToken is null, a provider tag is prefixed to the first
                // non-empty id, checked Facebook then WeChat then Google (for example, a
                // facebook_id of "42" gives TAG_FB + "42"). Otherwise the token is
                // loginToken.data, or loginToken.email when data is empty.
                String token;
                if (loginResponse.loginToken == null) {
                    if (!TextUtils.isEmpty(loginResponse.facebook_id)) {
                        token = SharePreferencesUtil.TAG_FB + loginResponse.facebook_id;
                    } else if (!TextUtils.isEmpty(loginResponse.wechat_id)) {
                        token = SharePreferencesUtil.TAG_WECHAT + loginResponse.wechat_id;
                    } else {
                        token = SharePreferencesUtil.TAG_GOOGLE + loginResponse.google_id;
                    }
                    //存储用户信息
                    if (!TextUtils.isEmpty(pciture)) {
                        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PICTURE, pciture);
                    }
                } else {
                    if(TextUtils.isEmpty(loginResponse.loginToken.data)){
                        token=loginResponse.loginToken.email;
                    }else {
                        token = loginResponse.loginToken.data;
                    }
                }
                Log.d("TAG_LOG", "displayName==" + displayName);
                // A provider name is preferred. Without one, the typed phone or email is stored as
                // the name, which is null if the user never pressed a button that reads the input
                // field.
                if (!TextUtils.isEmpty(displayName)) {
                    Log.d("TAG_LOG", "displayName save");
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_NAME, displayName);
                } else {
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_NAME, userphone);
                }
                SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, token);
                // The phone is stored only in phone mode when no provider name was set.
                if (isPhone&&TextUtils.isEmpty(displayName)) {
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PHONE, userphone);
                }

                // Loads the profile with the chosen token. The error and success callbacks end the
                // same way, and only success stores the UserInfo on the application.
                OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_USER_INFO),
                        new BaseRequest(token),
                        OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<UserInfo>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // When the agreement flag is not set, this opens the user policy screen
                        // with confirmation required, before finishing this screen.
                        if(!SharePreferencesUtil.getBolleanData(SharePreferencesUtil.TAG_AGREE_ITEM)){
                            Intent intent=new Intent(RegisterActivity.this,PolicyActivity.class);
                            intent.putExtra(PolicyActivity.TAG_POLICY_TYPE,PolicyActivity.TAG_USER);
                            intent.putExtra(PolicyActivity.TAG_NEED_COMFIRM,true);
                            startActivity(intent);
                        }
                        finish();
                    }

                    @Override
                    public void onResponse(UserInfo userInfo) {
                        MyApplication.myApplication.setUserInfo(userInfo);
                        if(!SharePreferencesUtil.getBolleanData(SharePreferencesUtil.TAG_AGREE_ITEM)){
                            Intent intent=new Intent(RegisterActivity.this,PolicyActivity.class);
                            intent.putExtra(PolicyActivity.TAG_POLICY_TYPE,PolicyActivity.TAG_USER);
                            intent.putExtra(PolicyActivity.TAG_NEED_COMFIRM,true);
                            startActivity(intent);
                        }
                        finish();
                    }
                });

            } else {
                // Failure text is the server's info when it is present; otherwise the response
                // code is appended to a generic message.
                if (!TextUtils.isEmpty(loginResponse.info)) {
                    String info = getResources().getString(R.string.toast_login_fail) + loginResponse.info;
                    Toast.makeText(RegisterActivity.this, info, Toast.LENGTH_SHORT).show();
                } else {
                    String info = getResources().getString(R.string.toast_login_fail_unknown) + loginResponse.code;
                    Toast.makeText(RegisterActivity.this, info, Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the signed-in user's Graph profile with the current access token, then hands a
     * fully parsed profile to loginSubmitFacebook.
     */
    private void getUserData() {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), (userObject, response) -> {

            Log.d("TAG_LOG", "response=" + response.toString());
            try {
                // The raw JSON is parsed with Gson. A parse error, or a null JSON object, lands in
                // the catch and shows the parse-failure toast.
                FacebookLoginResponse facebookLoginResponse = new Gson().fromJson(response.getJSONObject().toString(), FacebookLoginResponse.class);
                // The id, picture and picture.data must all be present, because
                // loginSubmitFacebook reads response.picture.data.url directly.
                if (facebookLoginResponse != null && !TextUtils.isEmpty(facebookLoginResponse.id) && facebookLoginResponse.picture != null && facebookLoginResponse.picture.data != null) {
                    loginSubmitFacebook(facebookLoginResponse);
                } else {
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                Log.d("TAG_LOG", "getUserData==" + e.getMessage());
            }

        });
        Bundle parameters = new Bundle();
        // Fields requested from the Graph API; they map onto the FacebookLoginResponse fields used
        // to build the login request.
        parameters.putString("fields", "id,name,picture,first_name,last_name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Posts the Facebook profile to the server. On a non-null reply it records the name and
     * picture from the request it sent, then runs handleLoginSuccess.
     */
    private void loginSubmitFacebook(FacebookLoginResponse response) {
        Log.d("TAG_LOG", "API_LOGIN start");
        LoginFacebookRequest loginFacebookRequest = new LoginFacebookRequest(response.id, response.email, response.picture.data.url, response.name, response.first_name, response.last_name);
        displayName = "";
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_LOGIN_FACEBOOK), loginFacebookRequest, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<LoginResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_LOGIN e ==" + e.getMessage());
                try {
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onResponse(LoginResponse loginResponse) {
                Log.d("TAG_LOG", "API_LOGIN response");
                try {
                    if (loginResponse != null) {
                        Log.d("TAG_LOG", "API_LOGIN response code ==" + loginResponse.code);
                        displayName = loginFacebookRequest.facebook_name;
                        // pciture keeps its previous value when the request carried no picture
                        // URL.
                        if (!TextUtils.isEmpty(loginFacebookRequest.facebook_picture)) {
                            pciture = loginFacebookRequest.facebook_picture;
                        }
                        handleLoginSuccess(loginResponse);
                    } else {
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets up the custom action bar, binds the views, and pre-selects the device's default country
     * for the dialing code.
     */
    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setElevation on the action bar is guarded to Lollipop and later.
            getSupportActionBar().setElevation(0);
        }
        TextView txt_title = findViewById(R.id.fre_area);
        txt_title.setText(getResources().getText(R.string.lable_name_register));
        edt_phonenum = findViewById(R.id.edt_phonenum);
        edt_new_pwd = findViewById(R.id.edt_new_pwd);
        edt_new_pwd_again = findViewById(R.id.edt_new_pwd_again);
        edt_sms_register = findViewById(R.id.edt_sms_register);
        btn_getsms = findViewById(R.id.btn_getsms);
        btn_register = findViewById(R.id.btn_register);
        secondsStr = getResources().getString(R.string.tag_second);
        btn_login_phone = findViewById(R.id.btn_login_phone);
        btn_login_email = findViewById(R.id.btn_login_email);
        tv_country = findViewById(R.id.tv_country);
        img_country = findViewById(R.id.img_country);
        ll_country = findViewById(R.id.ll_country);
        Country country;
        if ((country = Country.getDefaultCountry(this)) != null) {
            // A flag of 0 means there is no drawable, so the image is left unchanged here.
            if (country.flag!=0) {
                img_country.setImageResource(country.flag);
            }
            tv_country.setText("+" + country.code);
            countryCode = String.valueOf(country.code);
        }
        edt_phonenum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the phone/email field ends a running countdown at its next tick (see
                // smsSeconds), so a code can be requested for the new value.
                smsSeconds = 0;
            }
        });
    }


    /**
     * Dispatches clicks by view id; unknown ids do nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrow_finish:
                finish();
                break;
            case R.id.btn_getsms:
                onGetSmsCode();// get code
                break;
            case R.id.btn_register:
                onRegister();
                break;
            case R.id.btn_login_phone:
                updateView(true);
                break;
            case R.id.btn_login_email:
                updateView(false);
                break;
            case R.id.ll_country:
                chooseCountry();
                break;
            case R.id.ll_facebook:
                try{
                    LoginManager.getInstance().logOut();
                }catch (Exception e){
                    e.printStackTrace();
                }

                // The flag must be set before performClick, so the Facebook result returning
                // through onActivityResult reaches callbackManager.
                isFacebook=true;
                loginButton.performClick();
                break;
            case R.id.ll_google:
                // Clearing the flag makes onActivityResult parse the returned intent as a Google
                // sign-in result.
                isFacebook=false;
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
                break;
            case R.id.ll_wechat:
                // Sends a WeChat authorization request through the application's API object; the
                // reply is handled by onWechatLoginResp when a BaseResp arrives on the event bus.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                MyApplication.myApplication.mWxApi.sendReq(req);
                break;
            case R.id.txt_accounted:
                startActivity(new Intent(this, PhoneLoginActivity.class));
                finish();
                break;
            case R.id.ll_out:
                closeInputMethod();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the country picker. Each pick updates the flag image, the "+code" label and
     * countryCode, and clears the image when the country has no flag.
     */
    private void chooseCountry() {
        CountryPicker.newInstance(null, new OnPick() {
            @Override
            public void onPick(Country country) {
                if (country.flag!=0) {
                    img_country.setImageResource(country.flag);
                }else {
                    img_country.setImageDrawable(null);
                }
                tv_country.setText("+" + country.code);
                countryCode = String.valueOf(country.code);
            }
        }).show(getSupportFragmentManager(), "country");
    }

    /**
     * Switches between phone and email mode: it recolors the two tabs, shows the country selector
     * only for phone, and changes the input hint. Text already typed is kept.
     */
    private void updateView(boolean phone) {
        isPhone = phone;
        if (phone) {
            btn_login_phone.setTextColor(getResources().getColor(R.color.my_black));
            btn_login_email.setTextColor(getResources().getColor(R.color.gray_deep));
            ll_country.setVisibility(View.VISIBLE);
            edt_phonenum.setHint(getResources().getString(R.string.lable_input_phone));
        } else {
            btn_login_phone.setTextColor(getResources().getColor(R.color.gray_deep));
            btn_login_email.setTextColor(getResources().getColor(R.color.my_black));
            ll_country.setVisibility(View.GONE);
            edt_phonenum.setHint(getResources().getString(R.string.lable_input_email));
        }
    }


    /**
     * Checks the phone or email against the current mode, then starts the countdown and requests
     * the code. Invalid input shows a toast and starts nothing.
     */
    private void onGetSmsCode() {
        userphone = edt_phonenum.getText().toString().trim();
        password = edt_new_pwd.getText().toString().trim();
        password_again = edt_new_pwd_again.getText().toString().trim();
        if ((isPhone && (!StringUtil.isPhone(userphone))) || (!isPhone && !StringUtil.isEmail(userphone))) {
            Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_login_mobile_mistake), Toast.LENGTH_SHORT).show();
            return;
        } else {
            Log.e("TAG_LOG", "Click====================");
            // Worked countdown: the button shows "60" plus the seconds label now; after about 1 s
            // the first tick shows 59, and so on, until the tick that reaches 0 restores the
            // button text and makes it clickable again.
            smsSeconds = smsWait;
            btn_getsms.setText(smsSeconds + " " + secondsStr);
            btn_getsms.setClickable(false);
            getSmsApi();
            // The network request and the countdown start together; a failed request sets
            // smsSeconds to 0, which ends the countdown early.
            handlerSchedule();
        }

    }

    /**
     * Posts one tick one second from now. handleMessage calls this again for each remaining
     * second, so only one tick is pending at a time.
     */
    private void handlerSchedule() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btn_getsms.setClickable(false);
                Message msg = handler.obtainMessage();
                msg.what = MSG_SMS_TIMER;
                msg.sendToTarget();
            }
        }, 1000);
    }

    /**
     * Bound to the main looper so tick handling can update the button directly.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SMS_TIMER) {
                // For example, if smsSeconds is 0 after an edit or an error, this makes it -1,
                // which satisfies <= 0, so the button is reset and no further tick is scheduled.
                smsSeconds--;
                if (smsSeconds <= 0) {
                    btn_getsms.setClickable(true);

                    btn_getsms.setText(getResources().getString(R.string.lable_get_sms_code));

                } else {
                    btn_getsms.setText(smsSeconds + " " + secondsStr);
                    handlerSchedule();
                }
            }
        }
    };

    /**
     * In phone mode it posts the number with countryCode to the SMS endpoint; in email mode it
     * posts the address to the email-code endpoint. Both expect an SmsCodeResponse.
     */
    private void getSmsApi() {
        Log.d("TAG_LOG", "API_GET_SMS start");
        String url;
        BaseRequest request;
        if (isPhone) {
            url = ApiUrlUtIL.API_GET_SMS;
            request =new SmsCodeRequest(userphone,countryCode);
        }else{
            url = ApiUrlUtIL.API_GET_EMAIL_CODE;
            request = new EmailCodeRequest(userphone);
        }
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(url), request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<SmsCodeResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_GET_SMS e ==" + e.getMessage());
                Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                // Ends the countdown on its next tick, so the user can retry.
                smsSeconds = 0;
            }

            @Override
            public void onResponse(SmsCodeResponse smsCodeResponse) {
                Log.d("TAG_LOG", "API_GET_SMS response");
                // A null response is ignored; no message is shown.
                if (smsCodeResponse != null) {
                    Log.d("TAG_LOG", "API_GET_SMS response ==" + new Gson().toJson(smsCodeResponse));
                    handleSmsInfo(smsCodeResponse);
                }
            }
        });

    }

    /**
     * Shows the success text on the success code. Otherwise it shows errmsg, or the code itself
     * when errmsg is empty.
     */
    private void handleSmsInfo(SmsCodeResponse smsCodeResponse) {
        try {
            if (ApiUrlUtIL.API_CALLBACK_SUCCESS.equals(smsCodeResponse.code)) {
                String info = getResources().getString(R.string.toast_get_sms_code_success);
                Toast.makeText(RegisterActivity.this, info, Toast.LENGTH_SHORT).show();
            } else {
                if (!TextUtils.isEmpty(smsCodeResponse.errmsg)) {
                    String info = getResources().getString(R.string.toast_get_sms_code_fail) + smsCodeResponse.errmsg;
                    Toast.makeText(RegisterActivity.this, info, Toast.LENGTH_SHORT).show();
                } else {
                    String info = getResources().getString(R.string.toast_get_sms_code_fail_unknown) + smsCodeResponse.code;
                    Toast.makeText(RegisterActivity.this, info, Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Reads all four fields and validates them. The first rule that fails shows its own toast,
     * hides the keyboard and stops; when all pass, it registers.
     */
    public void onRegister() {
        userphone = edt_phonenum.getText().toString().trim();
        password = edt_new_pwd.getText().toString().trim();
        password_again = edt_new_pwd_again.getText().toString().trim();
        verifyCode = edt_sms_register.getText().toString().trim();
        // This combined test only decides whether any rule failed; the nested checks below find
        // which one, in a fixed order.
        if (TextUtils.isEmpty(verifyCode) ||
                (isPhone &&
                        (!StringUtil.isPhone(userphone))
                ) ||
                ((!isPhone) &&
                        (!StringUtil.isEmail(userphone))
                ) ||
                TextUtils.isEmpty(password) ||
                (password.length() < 6) ||
                TextUtils.isEmpty(password_again) ||
                !password.equals(password_again)) {
            // The identifier is checked first, then password empty, password shorter than 6,
            // confirmation empty, mismatch, and finally an empty verification code.
            if ((isPhone &&
                    (!StringUtil.isPhone(userphone))
            ) ||
                    ((!isPhone) &&
                            (!StringUtil.isEmail(userphone))
                    )) {
                Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_login_mobile_mistake), Toast.LENGTH_SHORT).show();
                closeInputMethod();
                return;
            } else {
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_login_password_empty), Toast.LENGTH_SHORT).show();
                    closeInputMethod();
                    return;
                }
                // For example, "abc12" has 5 characters and gets the too-short toast, even if the
                // confirmation and code are also wrong.
                if (password.length() < 6) {
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_login_password_too_short), Toast.LENGTH_SHORT).show();
                    closeInputMethod();
                    return;
                }
                if (TextUtils.isEmpty(password_again)) {
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_input_password_again), Toast.LENGTH_SHORT).show();
                    closeInputMethod();
                    return;
                }
                if (!password.equals(password_again)) {
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_input_password_again_different), Toast.LENGTH_SHORT).show();
                    closeInputMethod();
                    return;
                }
                if (TextUtils.isEmpty(verifyCode)) {
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_input_sms_code_empty), Toast.LENGTH_SHORT).show();
                    closeInputMethod();
                    return;
                }
            }

        }
        submitRegister();
        closeInputMethod();
    }

    /**
     * Picks the phone endpoint (which also sends countryCode) or the email endpoint by mode, and
     * posts the fields already read by onRegister. A null response is ignored.
     */
    private void submitRegister() {
        Log.d("TAG_LOG", "API_REGISTER start");
        String url;
        BaseRequest request;
        if (isPhone) {
            url = ApiUrlUtIL.API_REGISTER;
            request = new RegisterRequest(userphone, password, verifyCode,countryCode);
        } else {
            url = ApiUrlUtIL.API_REGISTER_EMAIL;
            request = new RegisterEmailRequest(userphone, password, verifyCode);
        }
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(url), request, OkHttpClientManager.RequestType.JSON, new OkHttpClientManager.ResultCallback<RegisterResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.d("TAG_LOG", "API_REGISTER e ==" + e.getMessage());
                Toast.makeText(RegisterActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onResponse(RegisterResponse registerResponse) {
                Log.d("TAG_LOG", "API_REGISTER response");
                if (registerResponse != null) {
                    Log.d("TAG_LOG", "API_REGISTER response ==" + new Gson().toJson(registerResponse));
                    handleRegisterInfo(registerResponse);
                }
            }
        });

    }

    /**
     * On success it opens PhoneLoginActivity and finishes this screen. Otherwise it shows the
     * server's msg, or the code when msg is empty.
     */
    private void handleRegisterInfo(RegisterResponse registerResponse) {
        try {
            if (ApiUrlUtIL.API_CALLBACK_SUCCESS.equals(registerResponse.code)) {
                String info = getResources().getString(R.string.toast_register_success);
                Toast.makeText(RegisterActivity.this, info, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(RegisterActivity.this, PhoneLoginActivity.class));
                finish();
            } else {
                if (!TextUtils.isEmpty(registerResponse.msg)) {
                    String info = getResources().getString(R.string.toast_register_fail) + registerResponse.msg;
                    Toast.makeText(RegisterActivity.this, info, Toast.LENGTH_SHORT).show();
                } else {
                    String info = getResources().getString(R.string.toast_register_fail_unknown) + ", code=" + registerResponse.code;
                    Toast.makeText(RegisterActivity.this, info, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void closeInputMethod() {
        try {
            // Without a focused view there is no window token to hide the keyboard from, so
            // nothing is done.
            if (Helper.isNotNull(getCurrentFocus())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
