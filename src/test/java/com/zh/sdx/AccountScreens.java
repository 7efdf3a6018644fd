package com.zh.sdx;

import android.app.Activity;
import android.app.Application;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.gson.JsonObject;
import com.zh.powershare.wxapi.WXEntryActivity;
import com.zh.sdx.activity.MyApplication;
import com.zh.sdx.activity.PhoneLoginActivity;
import com.zh.sdx.bean.UserInfo;
import com.zh.sdx.util.SharePreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the account screens' tests. */
public abstract class AccountScreens extends AppTest {
    private static int emails;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String str(int id) {
        return app().getString(id);
    }

    static String pref(String key) {
        return SharePreferencesUtil.getStringData(key);
    }

    static void toast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Clicks and waits for a new toast starting with text. */
    static void clickToast(Activity activity, int id, String text) {
        ShadowToast.reset();
        click(activity, id);
        waitToast(text);
    }

    static UserInfo.UserBean user() {
        return MyApplication.myApplication.userInfo.getUser();
    }

    /** Refreshes the cached profile with the stored token, as the home screen does on resume. */
    static UserInfo.UserBean refreshProfile() {
        // a login refreshes it once with the token it replaces, and that reply may come late
        settle();
        MyApplication.myApplication.updateUserInfo();
        settle();
        return user();
    }

    static String newNumber() {
        return String.format("137%08d", System.nanoTime() % 100000000);
    }

    static String newAddress() {
        return "ann" + System.nanoTime() % 100000000 + "." + ++emails + "@mail.example";
    }

    /** A new account by e-mail on the server; returns its address. */
    static String newEmail(String password) throws IOException {
        String email = newAddress();
        post("user/Email/sendemail", "{\"email\":\"" + email + "\"}");
        post("user/Email/register", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\",\"code\":\"" + server.lastCode(email) + "\"}");
        return email;
    }

    /** The login token of a phone account (country 86). */
    static String token(String phone) throws IOException {
        return post("user/user/login", "{\"mobile\":\"" + phone + "\",\"country_code\":\"86\",\"password\":\"secret1\"}")
                .getAsJsonObject("0").get("data").getAsString();
    }

    /** The server's profile of a phone login token. */
    static JsonObject info(String token) throws IOException {
        return post("user/user/getinfo", "{\"token\":\"" + token + "\",\"login_type\":\"3\"}").getAsJsonObject("user");
    }

    static void pickCountry(AppCompatActivity activity, String name) {
        click(activity, R.id.ll_country);
        shadowOf(getMainLooper()).idle();
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentByTag("country").getView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().startsWith(name + " +")) list.performItemClick(null, i, i);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Logs in through the login screen (a phone in China, or an e-mail) and waits until it closes. */
    static PhoneLoginActivity logIn(String address, String password) {
        PhoneLoginActivity login = open(PhoneLoginActivity.class);
        if (address.contains("@")) click(login, R.id.btn_login_email);
        else pickCountry(login, "China");
        type(login, R.id.edt_phonenum, address);
        type(login, R.id.edt_password, password);
        clickToast(login, R.id.btn_login, str(R.string.toast_login_success));
        until(login::isFinishing);
        return login;
    }

    /** Clicks a sign-in button and plays the part of the screen the stand-in opens, as Android would. */
    static void signIn(Activity screen, int button) {
        shadowOf(app()).clearNextStartedActivities();
        click(screen, button);
        shadowOf(getMainLooper()).idle();
        if (button == R.id.ll_google || button == R.id.layout_bind_google) {
            ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
            Activity google = Robolectric.buildActivity(SignInActivity.class, request.intent).setup().get();
            shadowOf(screen).receiveResult(request.intent, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
        } else if (button == R.id.ll_wechat) {
            Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        }
        shadowOf(getMainLooper()).idle();
    }
}
