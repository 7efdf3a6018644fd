/*
 * Robolectric tests of the account-binding screens: listing a linked phone, email, Facebook and
 * Google, linking and unlinking each, setting a password after an email link from a Google
 * sign-in, the lock on the account used to log in, an expired token, and input checks. Each test
 * drives the activities through helpers inherited from AccountScreens. Results are checked both on
 * the views and on the server profile read back by refreshProfile or user. The screens read the
 * token and phone from preferences, so tests write them before opening BindingActivity. The
 * BindingActivity controller is paused and resumed after a child screen finishes so that it shows
 * the new state.
 */
package com.zh.sdx;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.zh.sdx.activity.BindEmailActivity;
import com.zh.sdx.activity.BindPhoneActivity;
import com.zh.sdx.activity.BindingActivity;
import com.zh.sdx.activity.MyApplication;
import com.zh.sdx.activity.PhoneLoginActivity;
import com.zh.sdx.activity.PwdSetActivity;
import com.zh.sdx.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static com.zh.sdx.util.SharePreferencesUtil.TAG_PHONE;
import static com.zh.sdx.util.SharePreferencesUtil.TAG_TOKEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountBindingTest extends AccountScreens {
    /**
     * The message of the dialog shown, instead of a bind screen, when the tapped row is the
     * account the user logged in with.
     */
    private static final String LOCKED = "Unable to unbind current logon account";

    /**
     * Reads the body text of an AlertDialog through the platform's message view id.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Requests the code on a bind screen and types the one the server printed. */
    private static void code(BindEmailActivity bind, String email) {
        clickToast(bind, R.id.btn_get_sms, str(R.string.toast_get_sms_code_success));
        type(bind, R.id.edt_sms_register, server.lastCode(email));
    }

    @Test
    public void bindingShowsLinkedPhoneEmailFacebookAndGoogle() throws IOException {
        String phone = newPhone("secret1");
        String email = newAddress();
        String token = token(phone);
        // The same token and login_type prefix is reused for every binding post below.
        String me = "{\"token\":\"" + token + "\",\"login_type\":\"3\",";
        // Links are set up by direct posts rather than through the screens: Facebook and Google
        // ids with their names, then an email confirmed with the code sent to it.
        post("user/user/binding", me + "\"facebook_id\":\"fb-" + phone + "\",\"facebook_name\":\"Ann Lee\"}");
        post("user/user/binding", me + "\"google_id\":\"g-" + phone + "\",\"google_display_name\":\"Ann G\"}");
        post("user/Email/sendemail", "{\"email\":\"" + email + "\"}");
        post("user/user/binding", me + "\"email\":\"" + email + "\",\"code\":\"" + server.lastCode(email) + "\"}");
        // BindingActivity takes the token and phone from preferences, so both are saved before it
        // opens.
        SharePreferencesUtil.saveStringData(TAG_TOKEN, token);
        SharePreferencesUtil.saveStringData(TAG_PHONE, phone);
        BindingActivity binding = open(BindingActivity.class);
        // The test waits until the phone appears before checking the other rows, which are filled
        // by the same load.
        until(() -> text(binding, R.id.tv_phone).equals(phone));
        assertEquals(email, text(binding, R.id.rightTextEmail));
        assertEquals("Ann Lee", text(binding, R.id.rightTextFacebook));
        assertEquals("Ann G", text(binding, R.id.rightTextGoogle));
    }

    @Test
    public void linkAndUnlinkPhoneOfAnEmailAccount() throws IOException {
        // The test logs in with an email-only account, so the phone row starts as Link.
        logIn(newEmail("secret1"), "secret1");
        refreshProfile();
        // A controller, rather than open, keeps BindingActivity so that it can be paused and
        // resumed once the bind screen finishes.
        ActivityController<BindingActivity> controller = Robolectric.buildActivity(BindingActivity.class).setup();
        BindingActivity binding = controller.get();
        assertEquals("Link", text(binding, R.id.tv_phone));
        click(binding, R.id.btn_bind_phone);
        BindPhoneActivity bind = next(BindPhoneActivity.class);
        String phone = newNumber();
        type(bind, R.id.edt_phonenum, phone);
        clickToast(bind, R.id.btn_get_sms, str(R.string.toast_get_sms_code_success));
        // Phone codes are keyed by dialling code, a space and the number; no country is picked
        // here, and the key uses 1.
        type(bind, R.id.edt_sms_register, server.lastCode("1 " + phone));
        clickToast(bind, R.id.btn_binding, "linked");
        assertTrue(bind.isFinishing());
        // Pausing and resuming makes the binding screen show the newly linked phone.
        controller.pause().resume();
        assertEquals(phone, text(binding, R.id.tv_phone));
        assertEquals(phone, refreshProfile().getMobile());

        click(binding, R.id.btn_bind_phone);
        // Tapping the row again while a phone is linked opens the same screen in unlink mode, with
        // the number filled in and the field disabled.
        BindPhoneActivity unbind = next(BindPhoneActivity.class);
        assertEquals("Unlink Account", text(unbind, R.id.fre_area));
        assertEquals(phone, text(unbind, R.id.edt_phonenum));
        assertFalse(unbind.findViewById(R.id.edt_phonenum).isEnabled());
        clickToast(unbind, R.id.btn_get_sms, str(R.string.toast_get_sms_code_success));
        type(unbind, R.id.edt_sms_register, server.lastCode("1 " + phone));
        clickToast(unbind, R.id.btn_binding, "unlinked");
        assertTrue(unbind.isFinishing());
        controller.pause().resume();
        assertEquals("Link", text(binding, R.id.tv_phone));
        // After unlinking, the server reports an empty mobile rather than null.
        assertEquals("", refreshProfile().getMobile());
    }

    @Test
    public void linkAndUnlinkEmail() throws IOException {
        // The test logs in with a phone account, so the email row starts unlinked.
        logIn(newPhone("secret1"), "secret1");
        refreshProfile();
        ActivityController<BindingActivity> controller = Robolectric.buildActivity(BindingActivity.class).setup();
        BindingActivity binding = controller.get();
        String email = newAddress();
        click(binding, R.id.layout_bind_email);
        BindEmailActivity bind = next(BindEmailActivity.class);
        // In link mode the title is the account-binding label; the unlink screen below reads
        // Unlink Account instead.
        assertEquals(str(R.string.lable_name_account_binding), text(bind, R.id.fre_area));
        type(bind, R.id.edit_email, email);
        code(bind, email);
        clickToast(bind, R.id.btn_binding, "linked");
        assertTrue(bind.isFinishing());
        controller.pause().resume();
        assertEquals(email, text(binding, R.id.rightTextEmail));

        click(binding, R.id.layout_bind_email);
        BindEmailActivity unbind = next(BindEmailActivity.class);
        assertEquals("Unlink Account", text(unbind, R.id.fre_area));
        assertEquals(email, text(unbind, R.id.edit_email));
        assertFalse(unbind.findViewById(R.id.edit_email).isEnabled());
        code(unbind, email);
        clickToast(unbind, R.id.btn_binding, "unlinked");
        assertTrue(unbind.isFinishing());
        controller.pause().resume();
        assertEquals("Link", text(binding, R.id.rightTextEmail));
        assertEquals("", refreshProfile().getEmail());
    }

    @Test
    public void linkAndUnlinkFacebookAndGoogle() throws IOException {
        logIn(newPhone("secret1"), "secret1");
        refreshProfile();
        // A Facebook account with an id and a Google account with a display name are added to the
        // AccountManager; those values are what the rows show afterwards.
        AccountManager accounts = AccountManager.get(app());
        Account facebook = new Account("Ann Lee", "com.facebook.auth.login");
        Account google = new Account(newAddress(), "com.google");
        shadowOf(accounts).addAccount(facebook);
        shadowOf(accounts).addAccount(google);
        accounts.setUserData(facebook, "id", "fb-" + newNumber());
        accounts.setUserData(google, "displayName", "Ann G");
        ActivityController<BindingActivity> controller = Robolectric.buildActivity(BindingActivity.class).setup();
        BindingActivity binding = controller.get();
        // The Facebook link completes within clickToast, while Google goes through signIn and its
        // toast is awaited separately.
        clickToast(binding, R.id.layout_bind_facebook, "linked");
        assertEquals("Ann Lee", text(binding, R.id.rightTextFacebook));
        // Clearing earlier toasts keeps waitToast from matching the Facebook link's toast.
        ShadowToast.reset();
        signIn(binding, R.id.layout_bind_google);
        waitToast("linked");
        assertEquals("Ann G", text(binding, R.id.rightTextGoogle));

        // Each linked row asks for confirmation first, and the negative button is the one that
        // unlinks.
        for (int row : new int[]{R.id.layout_bind_facebook, R.id.layout_bind_google}) {
            click(binding, row);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Do you want to unbind this account", message(dialog));
            ShadowToast.reset();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitToast("unlinked");
        }
        assertEquals("Link", text(binding, R.id.rightTextFacebook));
        assertEquals("Link", text(binding, R.id.rightTextGoogle));
        // Google is checked against a refreshed profile and Facebook against user().
        assertEquals("", refreshProfile().getGoogle_id());
        assertEquals("", user().getFacebook_id());
    }

    @Test
    public void emailLinkedToAGoogleAccountSetsAPasswordToLogInWith() {
        shadowOf(AccountManager.get(app())).addAccount(new Account(newAddress(), "com.google"));
        PhoneLoginActivity login = open(PhoneLoginActivity.class);
        signIn(login, R.id.ll_google);
        until(login::isFinishing);
        refreshProfile();
        // Clears the activities started during login, so that next finds the bind screen and not
        // an earlier one.
        shadowOf(app()).clearNextStartedActivities();
        BindingActivity binding = open(BindingActivity.class);
        click(binding, R.id.layout_bind_email);
        BindEmailActivity bind = next(BindEmailActivity.class);
        String email = newAddress();
        type(bind, R.id.edit_email, email);
        code(bind, email);
        // A plain click rather than clickToast: here success is shown by the move to
        // PwdSetActivity.
        click(bind, R.id.btn_binding);
        PwdSetActivity pwd = next(PwdSetActivity.class);
        assertTrue(bind.isFinishing());
        type(pwd, R.id.edit_pwd1, "secret5");
        type(pwd, R.id.edit_pwd2, "secret5");
        clickToast(pwd, R.id.btn_confirm, "password set");
        assertTrue(pwd.isFinishing());
        logIn(email, "secret5");
    }

    @Test
    public void bindingLocksTheAccountUsedToLogIn() throws IOException {
        String email = newEmail("secret1");
        // The email token is read from the login reply under "0" and then data; the last two are
        // fixed tokens matching the Facebook and Google ids logged in just below.
        String[] tokens = {loggedIn(), post("user/Email/login", "{\"email\":\"" + email + "\",\"password\":\"secret1\"}")
                .getAsJsonObject("0").get("data").getAsString(), "TAG_FB_fb-lock", "TAG_GOOGLE_g-lock"};
        post("user/Facebook/login", "{\"facebook_id\":\"fb-lock\"}");
        post("user/Google/login", "{\"google_id\":\"g-lock\"}");
        int[] rows = {R.id.btn_bind_phone, R.id.layout_bind_email, R.id.layout_bind_facebook, R.id.layout_bind_google};
        for (int i = 0; i < rows.length; i++) {
            SharePreferencesUtil.saveStringData(TAG_TOKEN, tokens[i]);
            // From the second row on, the saved phone is cleared, so only the phone login keeps
            // one.
            if (i > 0) SharePreferencesUtil.saveStringData(TAG_PHONE, null);
            BindingActivity binding = open(BindingActivity.class);
            shadowOf(app()).clearNextStartedActivities();
            click(binding, rows[i]);
            assertEquals(LOCKED, message((AlertDialog) ShadowDialog.getLatestDialog()));
            // No bind screen may have been started behind the lock dialog.
            assertNull(shadowOf(app()).getNextStartedActivity());
        }
    }

    @Test
    public void bindingWithAnExpiredLoginAsksOnce() throws IOException {
        loggedIn();
        // A real session is replaced by a bad token. Once the screen settles, the app holds no
        // user and the phone row still shows Link.
        SharePreferencesUtil.saveStringData(TAG_TOKEN, "expired");
        BindingActivity binding = open(BindingActivity.class);
        settle();
        assertNull(MyApplication.myApplication.userInfo.getUser());
        assertEquals("Link", text(binding, R.id.tv_phone));
    }

    @Test
    public void linkScreensCheckTheirInputAndTheCode() throws IOException {
        loggedIn();
        // The email screen is opened directly with extra_type 1 to exercise its input checks.
        BindEmailActivity email = Robolectric.buildActivity(BindEmailActivity.class,
                new Intent(app(), BindEmailActivity.class).putExtra("extra_type", 1)).setup().get();
        // The checks run in order: empty email, then a missing code, then the server's refusal of
        // a wrong code, which leaves the screen open.
        click(email, R.id.btn_binding);
        toast(str(R.string.lable_input_email));
        type(email, R.id.edit_email, newAddress());
        click(email, R.id.btn_binding);
        toast(str(R.string.lable_input_sms_code));
        type(email, R.id.edt_sms_register, "000000");
        clickToast(email, R.id.btn_binding, "wrong verification code");
        assertFalse(email.isFinishing());

        BindPhoneActivity phone = open(BindPhoneActivity.class);
        // A number containing a space is refused when a code is requested. The bind button reports
        // the missing code first, and an empty number last.
        type(phone, R.id.edt_phonenum, "139 0000");
        click(phone, R.id.btn_get_sms);
        toast(str(R.string.toast_login_mobile_mistake));
        click(phone, R.id.btn_binding);
        toast(str(R.string.lable_input_sms_code));
        type(phone, R.id.edt_phonenum, "");
        click(phone, R.id.btn_binding);
        toast(str(R.string.lable_input_phone));

        PwdSetActivity pwd = open(PwdSetActivity.class);
        click(pwd, R.id.btn_confirm);
        toast(str(R.string.toast_login_password_empty));
        type(pwd, R.id.edit_pwd1, "secret1");
        type(pwd, R.id.edit_pwd2, "secret2");
        click(pwd, R.id.btn_confirm);
        toast(str(R.string.toast_input_password_again_different));
        // The two passwords match but are five characters long; the refusal is a plain message,
        // not the too-short resource the register screen uses.
        type(pwd, R.id.edit_pwd1, "12345");
        type(pwd, R.id.edit_pwd2, "12345");
        clickToast(pwd, R.id.btn_confirm, "the password needs at least 6 characters");
        assertFalse(pwd.isFinishing());
    }
}
