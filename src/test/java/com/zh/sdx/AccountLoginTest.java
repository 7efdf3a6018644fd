/*
 * Robolectric tests of registering, logging in and recovering a password by phone and by email, of
 * Google, Facebook and WeChat sign-in, of the agreement screen, and of hiding the keyboard. Tests
 * drive screens through AccountScreens helpers and check toasts, the next started activity, and
 * preferences such as the token, name and phone. Phone codes are read from server.lastCode by
 * dialling code, a space and the number; email codes are read by the address. The validation tests
 * change one field per click, so each click shows the next failing check in order.
 */
package com.zh.sdx;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.zh.sdx.activity.BankCardAddActivity;
import com.zh.sdx.activity.FindPasswordActivity;
import com.zh.sdx.activity.LauncherActivity;
import com.zh.sdx.activity.MainActivity;
import com.zh.sdx.activity.PhoneLoginActivity;
import com.zh.sdx.activity.PolicyActivity;
import com.zh.sdx.activity.RegisterActivity;
import com.zh.sdx.activity.WithdrawActivity;
import com.zh.sdx.firbase.MyFirebaseMessagingService;
import com.zh.sdx.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.zh.sdx.util.SharePreferencesUtil.TAG_AGREE_ITEM;
import static com.zh.sdx.util.SharePreferencesUtil.TAG_NAME;
import static com.zh.sdx.util.SharePreferencesUtil.TAG_PHONE;
import static com.zh.sdx.util.SharePreferencesUtil.TAG_TOKEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountLoginTest extends AccountScreens {

    @Test
    public void registerByPhoneThenLogIn() {
        String phone = newNumber();
        RegisterActivity register = open(RegisterActivity.class);
        // Picking China sets the +86 prefix, which is why the code is read under the key 86
        // followed by the number.
        pickCountry(register, "China");
        assertEquals("+86", text(register, R.id.tv_country));
        type(register, R.id.edt_phonenum, phone);
        clickToast(register, R.id.btn_getsms, str(R.string.toast_get_sms_code_success));
        // The code button turns into a countdown. Advancing the main looper one second moves it
        // from 60 s to 59 s.
        assertEquals("60 s", text(register, R.id.btn_getsms));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59 s", text(register, R.id.btn_getsms));
        type(register, R.id.edt_sms_register, server.lastCode("86 " + phone));
        type(register, R.id.edt_new_pwd, "secret1");
        type(register, R.id.edt_new_pwd_again, "secret1");
        clickToast(register, R.id.btn_register, str(R.string.toast_register_success));
        // Registration ends on the login screen and closes the register screen.
        PhoneLoginActivity login = next(PhoneLoginActivity.class);
        assertTrue(register.isFinishing());

        // A new push token reaches the messaging service before login. The last step waits until
        // the server holds it for the new session token.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .putExtra("token", "push-" + phone)).create().startCommand(0, 1);
        pickCountry(login, "China");
        type(login, R.id.edt_phonenum, phone);
        type(login, R.id.edt_password, "secret1");
        clickToast(login, R.id.btn_login, str(R.string.toast_login_success));
        // The first login opens PolicyActivity with its confirm bar visible and finishes the login
        // screen.
        PolicyActivity policy = next(PolicyActivity.class);
        assertEquals(View.VISIBLE, policy.findViewById(R.id.ll_confirm).getVisibility());
        assertTrue(login.isFinishing());
        // After a phone login, both the name and the phone preferences hold the number.
        assertEquals(phone, pref(TAG_NAME));
        assertEquals(phone, pref(TAG_PHONE));
        until(() -> ("push-" + phone).equals(server.pushToken(pref(TAG_TOKEN))));
    }

    @Test
    public void registerByEmailThenLogIn() {
        String email = newAddress();
        RegisterActivity register = open(RegisterActivity.class);
        // Switching to email hides the country row and turns the field's hint into the email
        // prompt; switching back shows the row again.
        click(register, R.id.btn_login_email);
        assertEquals(View.GONE, register.findViewById(R.id.ll_country).getVisibility());
        assertEquals(str(R.string.lable_input_email), ((TextView) register.findViewById(R.id.edt_phonenum)).getHint());
        click(register, R.id.btn_login_phone);
        assertEquals(View.VISIBLE, register.findViewById(R.id.ll_country).getVisibility());
        click(register, R.id.btn_login_email);
        type(register, R.id.edt_phonenum, email);
        clickToast(register, R.id.btn_getsms, str(R.string.toast_get_sms_code_success));
        type(register, R.id.edt_sms_register, server.lastCode(email));
        type(register, R.id.edt_new_pwd, "secret1");
        type(register, R.id.edt_new_pwd_again, "secret1");
        clickToast(register, R.id.btn_register, str(R.string.toast_register_success));
        PhoneLoginActivity login = next(PhoneLoginActivity.class);

        click(login, R.id.btn_login_email);
        type(login, R.id.edt_phonenum, email);
        type(login, R.id.edt_password, "secret1");
        clickToast(login, R.id.btn_login, str(R.string.toast_login_success));
        until(login::isFinishing);
        assertEquals(email, pref(TAG_NAME));
        // An email login stores an empty phone, and the address becomes the name.
        assertEquals("", pref(TAG_PHONE));
        assertEquals(email, refreshProfile().getEmail());
    }

    @Test
    public void loginAndRegisterScreensLeadToEachOther() {
        PhoneLoginActivity login = open(PhoneLoginActivity.class);
        click(login, R.id.btn_register);
        RegisterActivity register = next(RegisterActivity.class);
        // The forget-password link is tapped on the login screen, which stays open under the
        // register screen.
        click(login, R.id.forget_pwd);
        next(FindPasswordActivity.class);
        // txt_accounted starts a login screen and finishes the register screen, while the first
        // login screen stays open.
        click(register, R.id.txt_accounted);
        next(PhoneLoginActivity.class);
        assertTrue(register.isFinishing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerChecksEachInputInTurnThenTheServer() throws IOException {
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.edt_phonenum, "139 0000");
        click(register, R.id.btn_getsms);
        toast(str(R.string.toast_login_mobile_mistake));
        // A refused request leaves the button label unchanged, so no countdown has started.
        assertEquals(str(R.string.lable_get_sms_code), text(register, R.id.btn_getsms));
        // The reset lets the same toast be seen again on the register click.
        ShadowToast.reset();
        click(register, R.id.btn_register);
        toast(str(R.string.toast_login_mobile_mistake));
        type(register, R.id.edt_phonenum, newPhone("secret1"));
        click(register, R.id.btn_register);
        toast(str(R.string.toast_login_password_empty));
        type(register, R.id.edt_new_pwd, "12345");
        click(register, R.id.btn_register);
        toast(str(R.string.toast_login_password_too_short));
        type(register, R.id.edt_new_pwd, "secret1");
        click(register, R.id.btn_register);
        toast(str(R.string.toast_input_password_again));
        type(register, R.id.edt_new_pwd_again, "secret2");
        click(register, R.id.btn_register);
        toast(str(R.string.toast_input_password_again_different));
        type(register, R.id.edt_new_pwd_again, "secret1");
        click(register, R.id.btn_register);
        toast(str(R.string.toast_input_sms_code_empty));
        // In email mode the typed phone number is not an address, so it fails the same mobile
        // check.
        click(register, R.id.btn_login_email);
        type(register, R.id.edt_sms_register, "123456");
        click(register, R.id.btn_register);
        toast(str(R.string.toast_login_mobile_mistake));
        click(register, R.id.btn_login_phone);
        pickCountry(register, "China");
        // Back in phone mode with China picked, the server refuses the taken number, and its
        // message follows the fail prefix.
        clickToast(register, R.id.btn_register, str(R.string.toast_register_fail) + "86 " + text(register, R.id.edt_phonenum) + " is already registered");
        assertFalse(register.isFinishing());
    }

    @Test
    public void loginChecksInputThenShowsTheServerRefusal() throws IOException {
        PhoneLoginActivity login = open(PhoneLoginActivity.class);
        click(login, R.id.btn_login_email);
        // An address without a domain suffix fails the mobile check in email mode and again in
        // phone mode.
        type(login, R.id.edt_phonenum, "ann@mail");
        click(login, R.id.btn_login);
        toast(str(R.string.toast_login_mobile_mistake));
        click(login, R.id.btn_login_phone);
        type(login, R.id.edt_phonenum, "ann@mail");
        ShadowToast.reset();
        click(login, R.id.btn_login);
        toast(str(R.string.toast_login_mobile_mistake));
        type(login, R.id.edt_phonenum, newPhone("secret1"));
        click(login, R.id.btn_login);
        toast(str(R.string.toast_login_password_empty));
        type(login, R.id.edt_password, "12345");
        click(login, R.id.btn_login);
        toast(str(R.string.toast_login_password_too_short));
        pickCountry(login, "China");
        type(login, R.id.edt_password, "secret2");
        // A wrong password gets as far as the server. Its refusal follows the fail prefix, and no
        // token is stored.
        clickToast(login, R.id.btn_login, str(R.string.toast_login_fail) + "wrong password");
        assertEquals("", pref(TAG_TOKEN));
        assertFalse(login.isFinishing());
    }

    @Test
    public void findPasswordByPhoneAndByEmailThenLogIn() throws IOException {
        // The same flow runs once for a phone account and once for an email account; only the mode
        // switch and the code key differ.
        for (String address : new String[]{newPhone("secret1"), newEmail("secret1")}) {
            FindPasswordActivity find = open(FindPasswordActivity.class);
            if (address.contains("@")) click(find, R.id.btn_login_email);
            else pickCountry(find, "China");
            type(find, R.id.edt_phonenum, address);
            clickToast(find, R.id.btn_getsms, str(R.string.toast_get_sms_code_success));
            assertEquals("60 s", text(find, R.id.btn_getsms));
            type(find, R.id.edt_sms, server.lastCode(address.contains("@") ? address : "86 " + address));
            type(find, R.id.edt_setnewpwd, "secret9");
            type(find, R.id.edt_setnewpwd_again, "secret9");
            clickToast(find, R.id.btn_certain, str(R.string.toast_name_find_password_success));
            assertTrue(find.isFinishing());
            logIn(address, "secret9");
        }
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void findPasswordChecksInputThenShowsTheServerRefusal() {
        String phone = newNumber();
        FindPasswordActivity find = open(FindPasswordActivity.class);
        // An email address in the phone field fails the mobile check on both the code button and
        // the confirm button.
        type(find, R.id.edt_phonenum, "ann@mail.example");
        click(find, R.id.btn_getsms);
        toast(str(R.string.toast_login_mobile_mistake));
        ShadowToast.reset();
        click(find, R.id.btn_certain);
        toast(str(R.string.toast_login_mobile_mistake));
        type(find, R.id.edt_phonenum, phone);
        click(find, R.id.btn_certain);
        toast(str(R.string.toast_login_password_empty));
        type(find, R.id.edt_setnewpwd, "12345");
        click(find, R.id.btn_certain);
        toast(str(R.string.toast_login_password_too_short));
        type(find, R.id.edt_setnewpwd, "secret1");
        click(find, R.id.btn_certain);
        toast(str(R.string.toast_input_password_again));
        type(find, R.id.edt_setnewpwd_again, "secret2");
        click(find, R.id.btn_certain);
        toast(str(R.string.toast_input_password_again_different));
        type(find, R.id.edt_setnewpwd_again, "secret1");
        click(find, R.id.btn_certain);
        toast(str(R.string.toast_input_sms_code_empty));
        type(find, R.id.edt_sms, "123456");
        // the device's country is shown and sent
        assertEquals("+44", text(find, R.id.tv_country));
        // With no country picked, the refusal names the number under 44, matching this test's
        // en-rGB qualifier.
        clickToast(find, R.id.btn_certain, str(R.string.toast_name_find_password_fail) + "44 " + phone + " is not registered");
        assertFalse(find.isFinishing());
    }

    @Test
    public void agreementAtLaunchAcceptedOpensHome() throws IOException {
        // With the agreement flag false, launching goes to PolicyActivity. Accepting sets the
        // flag, closes the policy screen and continues to MainActivity.
        loggedIn();
        SharePreferencesUtil.saveBolleanData(TAG_AGREE_ITEM, false);
        // The static main screen reference is cleared before launch, because the test expects
        // MainActivity to be started afresh.
        MainActivity.mainActivity = null;
        open(LauncherActivity.class);
        PolicyActivity policy = next(PolicyActivity.class);
        assertEquals(str(R.string.lable_name_user_protocol), text(policy, R.id.fre_area));
        // The test waits for the policy text to be filled in before accepting.
        until(() -> text(policy, R.id.tv_content).contains("By using the app you agree"));
        click(policy, R.id.btn_withdrad);
        assertTrue(SharePreferencesUtil.getBolleanData(TAG_AGREE_ITEM));
        assertTrue(policy.isFinishing());
        next(MainActivity.class);
    }

    @Test
    public void agreementDeclinedAfterLoginClosesTheApp() throws IOException {
        // Declining after login must exit with status 0 and finish both the policy screen and the
        // main screen beneath it, leaving the agreement flag false.
        MainActivity main = open(MainActivity.class);
        logIn(newPhone("secret1"), "secret1");
        PolicyActivity policy = next(PolicyActivity.class);
        assertEquals(0, exitStatus(() -> click(policy, R.id.btn_recharge)));
        assertTrue(policy.isFinishing());
        assertTrue(main.isFinishing());
        assertFalse(SharePreferencesUtil.getBolleanData(TAG_AGREE_ITEM));
    }

    @Test
    public void signInWithGoogleFacebookAndWeChatFromBothScreens() {
        AccountManager accounts = AccountManager.get(app());
        Account facebook = new Account("Ann Lee", "com.facebook.auth.login");
        shadowOf(accounts).addAccount(facebook);
        accounts.setUserData(facebook, "id", "fb-ann");
        shadowOf(accounts).addAccount(new Account("ann.lee@gmail.example", "com.google"));
        shadowOf(accounts).addAccount(new Account("wx-grant-ann", "com.tencent.mm.account"));
        int[] buttons = {R.id.ll_google, R.id.ll_facebook, R.id.ll_wechat};
        String[] tokens = {"TAG_GOOGLE_ann.lee@gmail.example", "TAG_FB_fb-ann", "TAG_WECHATwx"};
        String[] names = {"ann.lee", "Ann Lee"};
        for (Class<? extends Activity> type : new Class[]{RegisterActivity.class, PhoneLoginActivity.class}) {
            for (int i = 0; i < buttons.length; i++) {
                // The token is cleared before each sign-in, so the prefix check sees the new
                // session.
                SharePreferencesUtil.saveStringData(TAG_TOKEN, null);
                Activity screen = open(type);
                ShadowToast.reset();
                signIn(screen, buttons[i]);
                waitToast(str(R.string.toast_login_success));
                until(screen::isFinishing);
                assertTrue(pref(TAG_TOKEN).startsWith(tokens[i]));
                // names has two entries, so WeChat, the third button, skips the name check.
                if (i < names.length) assertEquals(names[i], pref(TAG_NAME));
                assertEquals("", pref(TAG_PHONE));
            }
        }
        // The server's WeChat nickname is "WeChat " followed by the last token with its TAG_WECHAT
        // prefix removed.
        assertEquals("WeChat " + pref(TAG_TOKEN).substring("TAG_WECHAT".length()), refreshProfile().app_nickname);
    }

    @Test
    public void signInCancelledShowsItsToast() {
        int[] buttons = {R.id.ll_google, R.id.ll_facebook, R.id.ll_wechat};
        String[] toasts = {"Login failed", "Login canceled", "user cancel"};
        for (Class<? extends Activity> type : new Class[]{RegisterActivity.class, PhoneLoginActivity.class}) {
            Activity screen = open(type);
            for (int i = 0; i < buttons.length; i++) {
                ShadowToast.reset();
                signIn(screen, buttons[i]);
                toast(toasts[i]);
            }
            assertFalse(screen.isFinishing());
        }
        assertEquals("", pref(TAG_TOKEN));
    }

    @Test
    public void tappingBesideTheFieldsHidesTheKeyboard() {
        int[] fields = {R.id.edt_phonenum, R.id.edt_phonenum, R.id.edt_phonenum, R.id.edit_number, R.id.edt_card_no};
        Class<?>[] screens = {RegisterActivity.class, PhoneLoginActivity.class, FindPasswordActivity.class, WithdrawActivity.class, BankCardAddActivity.class};
        for (int i = 0; i < screens.length; i++) {
            Intent intent = new Intent(app(), screens[i]).putExtra("TAG_MY_BALANCE", "1.00");
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], intent).setup().get();
            View field = screen.findViewById(fields[i]);
            InputMethodManager keyboard = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
            shadowOf(screen).setCurrentFocus(field);
            keyboard.showSoftInput(field, 0);
            assertTrue(shadowOf(keyboard).isSoftInputVisible());
            click(screen, R.id.ll_out);
            // The screen's simple name is the failure message, to show which screen kept the
            // keyboard open.
            assertFalse(screens[i].getSimpleName(), shadowOf(keyboard).isSoftInputVisible());
        }
    }
}
