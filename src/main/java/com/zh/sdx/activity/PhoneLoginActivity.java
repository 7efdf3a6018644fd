/*
 * Signs a user in by one of four routes: phone or email with a password, Facebook, Google, or
 * WeChat. Each route collects credentials or a provider identity, posts them to its own backend
 * endpoint through OkHttpClientManager, and passes the LoginResponse to handleLoginSuccess. That
 * method validates the response, derives a token, saves the token, name and phone through
 * SharePreferencesUtil, then requests the user profile before closing the screen. isFacebook must
 * be set before a provider screen opens, because onActivityResult uses only that flag to choose
 * between the Facebook callback manager and the Google result parser. The provider callbacks set
 * displayName and pciture just before handleLoginSuccess reads them.
 */
package com.zh.sdx.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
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
import com.zh.sdx.firbase.CloudMessage;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.requst.BaseRequest;
import com.zh.sdx.net.bean.requst.LoginEmailRequest;
import com.zh.sdx.net.bean.requst.LoginFacebookRequest;
import com.zh.sdx.net.bean.requst.LoginGoogleRequest;
import com.zh.sdx.net.bean.requst.LoginRequest;
import com.zh.sdx.net.bean.response.FacebookLoginResponse;
import com.zh.sdx.net.bean.response.LoginResponse;
import com.zh.sdx.util.Helper;
import com.zh.sdx.util.SharePreferencesUtil;
import com.zh.sdx.util.StringUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The activity stays registered with EventBus from onCreate to onDestroy, so WeChat authorization
 * results posted as BaseResp reach onWechatLoginResp only while this screen exists.
 */
public class PhoneLoginActivity extends AppCompatActivity {

    private EditText mUserAccountEditText, edt_password;
    private TextView mLoginTipsTextView, btn_login_email, btn_login_phone, tv_country;
    private LinearLayout ll_country;
    private ImageView img_country;
    private LoginButton loginButton;
    /**
     * Trimmed password taken from edt_password by checkUserinfo and sent by loginSubmit.
     */
    private String userpassword;
    /**
     * Static, and holds either a phone number or an email address depending on isPhone;
     * handleLoginSuccess falls back to it as the saved name when no displayName is set.
     */
    public static String userphone;
    /**
     * Selects the credential mode: true validates the account as a phone and sends LoginRequest
     * with countryCode, false validates it as an email and sends LoginEmailRequest.
     */
    private boolean isPhone = true;
    /**
     * Starts as "1" and is replaced by the device's default country in initView or by a pick in
     * chooseCountry; it is sent only on phone logins.
     */
    private String countryCode = "1";
    /**
     * Static; every submit method clears it to "", and the Facebook and Google callbacks fill it
     * in before handleLoginSuccess decides which name to store.
     */
    public static String displayName;
    /**
     * Facebook profile picture URL, set only by the Facebook login callback and saved by
     * handleLoginSuccess when the response carries no loginToken.
     */
    private String pciture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        initView();
        // Registration must come after the views exist, because the WeChat subscriber may show
        // toasts and start network calls on this activity.
        EventBus.getDefault().register(this);
    }

    /**
     * Created in initView and fed Facebook activity results in onActivityResult, which passes them
     * to the LoginButton callback registered there.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is never checked, so routing depends entirely on isFacebook; a stale true
        // value would send a Google result to the Facebook manager.
        if (isFacebook) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // handleSignInResult treats a null result the same as an unsuccessful one and shows
            // "Login failed".
            handleSignInResult(result);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null) {
            Log.d("TAG_LOG", "handleSignInResult----" + result.isSuccess());
            if (result.isSuccess() ) {
                // Only a successful Google sign-in moves on to the backend call, passing the
                // account whose id, email and display name make up the request.
                loginSubmitGoogle(result.getSignInAccount());
            } else {
                Toast.makeText(PhoneLoginActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(PhoneLoginActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Built in initView with enableAutoManage, so Play Services connects and disconnects it with
     * this activity's lifecycle; onClick uses it to build the Google sign-in intent.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code for the Google sign-in activity; onActivityResult does not compare against it.
     */
    private final int RC_SIGN_IN = 1001;
    /**
     * Set true only by the Facebook button and false by the password and Google buttons, right
     * before each flow starts.
     */
    private boolean isFacebook = false;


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
        // Unregistering here matches the registration in onCreate, so a destroyed activity no
        // longer receives WeChat responses.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.actionbar_base);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Removes the action bar shadow on API 21 and above, under the custom title view set
            // just before.
            getSupportActionBar().setElevation(0);
        }
        ((TextView) findViewById(R.id.fre_area)).setText(getResources().getText(R.string.lable_name_login));

        mUserAccountEditText = findViewById(R.id.edt_phonenum);
        mLoginTipsTextView = findViewById(R.id.txt_errorhint);
        edt_password = findViewById(R.id.edt_password);
        btn_login_phone = findViewById(R.id.btn_login_phone);
        btn_login_email = findViewById(R.id.btn_login_email);
        tv_country = findViewById(R.id.tv_country);
        img_country = findViewById(R.id.img_country);
        ll_country = findViewById(R.id.ll_country);
        // Preselects the device's default country; a flag of 0 means no flag drawable, so the
        // image keeps its layout default.
        Country country = Country.getDefaultCountry(this);
        if (country != null) {
            if (country.flag != 0)
                img_country.setImageResource(country.flag);
            tv_country.setText("+" + country.code);
            // Example: a default country with code 44 shows "+44" and sets countryCode to "44".
            countryCode = String.valueOf(country.code);
        }
        callbackManager = CallbackManager.Factory.create();
        loginButton = findViewById(R.id.login_button);
        // The LoginButton asks for the email read permission, which lets the Graph request in
        // getUserData return the email field.
        loginButton.setReadPermissions("email");
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                try {
                    Log.d("TAG_LOG", "loginResult = " + loginResult.getAccessToken().getUserId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every successful Facebook login next fetches the profile through the Graph API,
                // and only that data goes to the backend.
                getUserData();
            }

            @Override
            public void onCancel() {
                Log.d("TAG_LOG", "onCancel");
                Toast.makeText(PhoneLoginActivity.this, "Login canceled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Log.d("TAG_LOG", "onError=" + exception.toString());
                Toast.makeText(PhoneLoginActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
            }
        });
        try {
            // Clears any cached Facebook session at startup so the next login shows the provider
            // flow again instead of reusing an old token.
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId().requestProfile().requestEmail()
                .build();
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        // Connection failures are only logged; a later sign-in attempt still
                        // builds its intent from this client.
                        Log.d("TAG_LOG", "connectionResult==" + connectionResult.getErrorMessage());
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Runs on the main thread so the toasts and the network call it starts happen on the UI
     * thread, wherever the response was posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatLoginResp(BaseResp baseResp) {
        // Only these four codes are handled; any other error code leaves the screen unchanged with
        // no message.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // On success the response is cast to SendAuth.Resp to read the one-time
                // authorization code that the backend exchanges.
                String code = ((SendAuth.Resp) baseResp).code;
                loginWithWechat(code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(PhoneLoginActivity.this, "user cancel", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(PhoneLoginActivity.this, "auth denied", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                Toast.makeText(PhoneLoginActivity.this, "nonsupport error", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Sends the WeChat code as form parameters rather than JSON, unlike the other login routes.
     */
    private void loginWithWechat(String code) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        params.put("oid", "1");
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_LOGIN_WECHAT), params, new OkHttpClientManager.ResultCallback<LoginResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(LoginResponse response) {
                // The success code is checked here and again inside handleLoginSuccess; a failed
                // code shows the server's info text directly.
                if (response.code.equals(ApiUrlUtIL.API_CALLBACK_SUCCESS)) {
                    handleLoginSuccess(response);
                } else {
                    Toast.makeText(PhoneLoginActivity.this, response.info, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Dispatches every clickable element by view id; the provider branches set isFacebook before
     * launching anything that returns through onActivityResult.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                startActivity(new Intent(PhoneLoginActivity.this, RegisterActivity.class));
                break;
            case R.id.forget_pwd:
                startActivity(new Intent(PhoneLoginActivity.this, FindPasswordActivity.class));
                break;
            case R.id.btn_login:
                // Reset so that a result arriving after a password attempt is not sent to the
                // Facebook callback manager.
                isFacebook = false;
                // Validation reads and stores userphone and userpassword, which loginSubmit relies
                // on, so the check must run first.
                if (checkUserinfo()) {
                    loginSubmit();
                }
                break;
            case R.id.ll_out:
                closeInputMethod();
                break;
            case R.id.arrow_finish:
                finish();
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
            case R.id.ll_google:
                isFacebook = false;
                // The Google result comes back to onActivityResult, which parses it because
                // isFacebook was just set false.
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
                break;
            case R.id.ll_facebook:
                try {
                    // Logging out first forces a fresh Facebook login; failures are swallowed so
                    // the click still goes ahead.
                    LoginManager.getInstance().logOut();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isFacebook = true;
                // Clicking the LoginButton programmatically starts its login flow with the email
                // permission and callback registered in initView; the result comes back through
                // onActivityResult and callbackManager.
                loginButton.performClick();
                break;
            case R.id.ll_wechat:
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                // The WeChat SDK call returns at once; the authorization result arrives later as a
                // BaseResp handled by onWechatLoginResp.
                MyApplication.myApplication.mWxApi.sendReq(req);
                break;
            case R.id.login_button:
                // Starts a Facebook login with only public_profile, unlike the email permission
                // set on the button in initView.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile"));
                break;
        }
    }

    private void chooseCountry() {
        CountryPicker.newInstance(null, new OnPick() {
            @Override
            public void onPick(Country country) {
                // Unlike initView, a pick with flag 0 clears the image so a previous country's
                // flag does not remain.
                if (country.flag != 0)
                    img_country.setImageResource(country.flag);
                else
                    img_country.setImageDrawable(null);
                tv_country.setText("+" + country.code);
                // Example: picking a country whose code is 86 shows "+86" and sets countryCode to
                // "86" for the next phone login.
                countryCode = String.valueOf(country.code);
            }
        }).show(getSupportFragmentManager(), "country");
    }

    /**
     * The country row is hidden in email mode because the email request carries no country code;
     * the same input field is reused with a different hint.
     */
    private void updateView(boolean phone) {
        isPhone = phone;
        if (phone) {
            btn_login_phone.setTextColor(getResources().getColor(R.color.my_black));
            btn_login_email.setTextColor(getResources().getColor(R.color.gray_deep));
            ll_country.setVisibility(View.VISIBLE);
            mUserAccountEditText.setHint(getResources().getString(R.string.lable_input_phone));
        } else {
            btn_login_phone.setTextColor(getResources().getColor(R.color.gray_deep));
            btn_login_email.setTextColor(getResources().getColor(R.color.my_black));
            ll_country.setVisibility(View.GONE);
            mUserAccountEditText.setHint(getResources().getString(R.string.lable_input_email));
        }
    }

    private boolean checkUserinfo() {
        // The same field holds the phone number or email, trimmed of surrounding spaces before
        // validation.
        userphone = mUserAccountEditText.getText().toString().trim();
        userpassword = edt_password.getText().toString().trim();
        if (isPhone) {
            if (!StringUtil.isPhone(userphone)) {
                Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_login_mobile_mistake), Toast.LENGTH_SHORT).show();
                return false;
            }
        } else {
            // Email failures show the same toast text as invalid phone numbers.
            if (!StringUtil.isEmail(userphone)) {
                Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_login_mobile_mistake), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (TextUtils.isEmpty(userpassword)) {
            Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_login_password_empty), Toast.LENGTH_SHORT).show();
            return false;
        } else if (userpassword.length() < 6) {
            Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_login_password_too_short), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void closeInputMethod() {
        try {
            // Hides the soft keyboard only when some view holds focus; any exception is caught and
            // printed so the tap never crashes.
            if (Helper.isNotNull(this.getCurrentFocus())) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(getCurrentFocus()
                                        .getWindowToken(),
                                0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginSubmit() {
        Log.d("TAG_LOG", "API_LOGIN start");
        BaseRequest request;
        String url;
        if (isPhone) {
            url = ApiUrlUtIL.API_LOGIN;
            // Phone logins send number, password and the selected countryCode; email logins send
            // only address and password to a different endpoint.
            request = new LoginRequest(userphone, userpassword, countryCode);
        } else {
            url = ApiUrlUtIL.API_LOGIN_EMAIL;
            request = new LoginEmailRequest(userphone, userpassword);
        }
        // Clearing displayName makes handleLoginSuccess store userphone as the name and, in phone
        // mode, also save it as the phone.
        displayName = "";
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(url), request,
                OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<LoginResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_LOGIN e ==" + e.getMessage());
                        Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(LoginResponse response) {
                        Log.d("TAG_LOG", "API_LOGIN response");
                        // Every non-null response goes to handleLoginSuccess, which sorts success
                        // from failure; a null response ends the attempt silently.
                        if (response != null) {
                            Log.d("TAG_LOG", "API_LOGIN response ==" + response.code);
                            handleLoginSuccess(response);
                        }
                    }
                });
    }

    /**
     * Shared end point of all login routes: it rejects unusable responses, picks a token, persists
     * user data, registers the messaging token and loads the profile before closing the screen.
     */
    private void handleLoginSuccess(LoginResponse response) {
        try {
            MyApplication.myApplication.updateUserInfo();
            // With && binding tighter than ||, this fails when the code is not the success code,
            // or when there is no usable loginToken and all three social ids are empty; example:
            // success code, loginToken null and facebook_id "123" passes.
            if (!ApiUrlUtIL.API_CALLBACK_SUCCESS.equals(response.code) || (response.loginToken == null
                    || TextUtils.isEmpty(response.loginToken.data)
                    && TextUtils.isEmpty(response.loginToken.email))
                    && TextUtils.isEmpty(response.facebook_id)
                    && TextUtils.isEmpty(response.google_id)
                    && TextUtils.isEmpty(response.wechat_id)) {
                // Failure toasts append the server's info text when present, otherwise the raw
                // response code.
                if (!TextUtils.isEmpty(response.info)) {
                    Toast.makeText(this, getResources().getString(R.string.toast_login_fail) + response.info, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.toast_login_fail_unknown) + response.code, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            Toast.makeText(this, getResources().getString(R.string.toast_login_success), Toast.LENGTH_SHORT).show();
            String token = null;
            // Without a loginToken the token is the provider tag plus its id, checked in the order
            // Facebook, WeChat, then Google.
            if (response.loginToken == null) {
                if (!TextUtils.isEmpty(response.facebook_id)) {
                    token = SharePreferencesUtil.TAG_FB + response.facebook_id;
                } else if (!TextUtils.isEmpty(response.wechat_id)) {
                    token = SharePreferencesUtil.TAG_WECHAT + response.wechat_id;
                } else {
                    token = SharePreferencesUtil.TAG_GOOGLE + response.google_id;
                }
                // The picture is saved only on this branch, because pciture is set only for
                // Facebook logins.
                if (!TextUtils.isEmpty(pciture)) {
                    SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PICTURE, pciture);
                }
            } else if (TextUtils.isEmpty(response.loginToken.data)) {
                // With a loginToken, its data field is used unless empty, in which case its email
                // is used.
                token = response.loginToken.email;
            } else {
                token = response.loginToken.data;
            }
            Log.d("TAG_LOG", "displayName==" + displayName);
            // Provider logins store the provider's display name; password logins, which clear
            // displayName, store the typed phone or email instead.
            if (!TextUtils.isEmpty(displayName)) {
                Log.d("TAG_LOG", "displayName save");
                SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_NAME, displayName);
            } else {
                SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_NAME, userphone);
            }
            SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, token);
            // The phone is saved only in phone mode for password logins, because provider logins
            // set displayName.
            if (isPhone && TextUtils.isEmpty(displayName)) {
                SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PHONE, userphone);
            }
            // The token saved just above must be in place before the messaging token and the
            // profile request are sent.
            CloudMessage.sendToken();
            OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_GET_USER_INFO), new BaseRequest(token),
                    OkHttpClientManager.RequestType.JSON,
                    new OkHttpClientManager.ResultCallback<UserInfo>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            // Both outcomes end the same way: if the user has not yet agreed to
                            // the terms, the policy screen opens asking for confirmation, then
                            // this activity finishes.
                            if (!SharePreferencesUtil.getBolleanData(SharePreferencesUtil.TAG_AGREE_ITEM)) {
                                Intent intent = new Intent(PhoneLoginActivity.this, PolicyActivity.class);
                                intent.putExtra(PolicyActivity.TAG_POLICY_TYPE,PolicyActivity.TAG_USER);
                                intent.putExtra(PolicyActivity.TAG_NEED_COMFIRM,true);
                                startActivity(intent);
                            }
                            finish();
                        }

                        @Override
                        public void onResponse(UserInfo userInfo) {
                            // Only a successful profile response updates the application's cached
                            // user info before the same policy check.
                            MyApplication.myApplication.setUserInfo(userInfo);
                            if (!SharePreferencesUtil.getBolleanData(SharePreferencesUtil.TAG_AGREE_ITEM)) {
                                Intent intent = new Intent(PhoneLoginActivity.this, PolicyActivity.class);
                                intent.putExtra(PolicyActivity.TAG_POLICY_TYPE,PolicyActivity.TAG_USER);
                                intent.putExtra(PolicyActivity.TAG_NEED_COMFIRM,true);
                                startActivity(intent);
                            }
                            finish();
                        }
                    });
        } catch (Exception e) {
            // Any exception in this sequence is printed and stops the remaining steps, leaving the
            // screen open.
            e.printStackTrace();
        }
    }

    private void getUserData() {
        // Requests the current user's profile with the access token the Facebook login just
        // stored.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.d("TAG_LOG", "response=" + response.toString());
                        try {
                            // Parses the raw JSON of the GraphResponse; if it has no JSON object,
                            // the exception handler shows the parse-failure toast.
                            FacebookLoginResponse facebookLoginResponse = new Gson().fromJson(response.getJSONObject().toString(), FacebookLoginResponse.class);
                            // The backend request needs an id and a picture URL, so a profile
                            // missing either stops here with a parse-failure toast.
                            if (facebookLoginResponse != null && !TextUtils.isEmpty(facebookLoginResponse.id)
                                    && facebookLoginResponse.picture != null && facebookLoginResponse.picture.data != null) {
                                loginSubmitFacebook(facebookLoginResponse);
                            } else {
                                Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_parse_data_fail), Toast.LENGTH_SHORT).show();
                            Log.d("TAG_LOG", "getUserData==" + e.getMessage());
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // These fields match what FacebookLoginResponse reads and what loginSubmitFacebook puts
        // into its request.
        parameters.putString("fields", "id,name,picture,first_name,last_name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void loginSubmitFacebook(FacebookLoginResponse facebookLoginResponse) {
        Log.d("TAG_LOG", "API_LOGIN start");
        // Final so the response callback can read the name and picture back from the request it
        // sent.
        final LoginFacebookRequest request = new LoginFacebookRequest(facebookLoginResponse.id, facebookLoginResponse.email, facebookLoginResponse.picture.data.url, facebookLoginResponse.name, facebookLoginResponse.first_name, facebookLoginResponse.last_name);
        displayName = "";
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_LOGIN_FACEBOOK), request,
                OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<LoginResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_LOGIN e ==" + e.getMessage());
                        try {
                            Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(LoginResponse response) {
                        Log.d("TAG_LOG", "API_LOGIN response");
                        try {
                            if (response != null) {
                                Log.d("TAG_LOG", "API_LOGIN response ==" + response.code);
                                // Name and picture are set before handleLoginSuccess, which reads
                                // both while saving the profile.
                                displayName = request.facebook_name;
                                if (!TextUtils.isEmpty(request.facebook_picture)) {
                                    pciture = request.facebook_picture;
                                }
                                handleLoginSuccess(response);
                            } else {
                                Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void loginSubmitGoogle(final GoogleSignInAccount account) {
        Log.d("TAG_LOG", "API_LOGIN start");
        // The request carries the account id, email and display name from the options configured
        // in initView.
        final LoginGoogleRequest request = new LoginGoogleRequest(account.getId(), account.getEmail(), account.getDisplayName());
        Log.d("TAG_LOG", "loginSubmitGoogle==" + new Gson().toJson(request));
        displayName = "";
        OkHttpClientManager.postAsyn(ApiUrlUtIL.getFullUrl(ApiUrlUtIL.API_LOGIN_GOOGLE), request,
                OkHttpClientManager.RequestType.JSON,
                new OkHttpClientManager.ResultCallback<LoginResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Log.d("TAG_LOG", "API_LOGIN e ==" + e.getMessage());
                        try {
                            Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_api_fail_net), Toast.LENGTH_SHORT).show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(LoginResponse response) {
                        Log.d("TAG_LOG", "API_LOGIN response");
                        try {
                            if (response != null) {
                                Log.d("TAG_LOG", "API_LOGIN response ==" + response.code);
                                // displayName is taken from the account only once the backend
                                // answers, so the reset above does not wipe it.
                                displayName = account.getDisplayName();
                                handleLoginSuccess(response);
                            } else {
                                Toast.makeText(PhoneLoginActivity.this, getResources().getString(R.string.toast_data_parse), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
