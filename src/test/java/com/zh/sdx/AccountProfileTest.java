/*
 * Drives the user-center and invite screens against the local API server, setting up accounts with
 * the `AppTest` and `AccountScreens` helpers and checking what the screens show and start. Each
 * test first creates accounts and links them by promo code through direct posts, then logs in and
 * refreshes the cached profile before opening a screen. Values filled during setup are asserted at
 * once, while values that arrive through a request are waited for with `until`. Started screens
 * are read from the shadow application's queue of started intents, and toasts from `ShadowToast`.
 */
package com.zh.sdx;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.zh.sdx.activity.AboutUsActivity;
import com.zh.sdx.activity.AppInfoActivity;
import com.zh.sdx.activity.BankCardListActivity;
import com.zh.sdx.activity.BindingActivity;
import com.zh.sdx.activity.BorrowHistoryActivity;
import com.zh.sdx.activity.ContactUsActivity;
import com.zh.sdx.activity.CustomerServiceActivity;
import com.zh.sdx.activity.DepositActivity;
import com.zh.sdx.activity.EnterPromoCodeDialog;
import com.zh.sdx.activity.InviteRewardActivity;
import com.zh.sdx.activity.MonthlyCardActivity;
import com.zh.sdx.activity.MyApplication;
import com.zh.sdx.activity.PhoneLoginActivity;
import com.zh.sdx.activity.RechargeActivity;
import com.zh.sdx.activity.RemainingActivity;
import com.zh.sdx.activity.UserCenterActivity;
import com.zh.sdx.activity.WithdrawActivity;
import com.zh.sdx.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AccountProfileTest extends AccountScreens {

    /**
     * Runs pending fragment transactions first, so a dialog shown or dismissed by the last click
     * is already reflected in the fragment list; returns null when no promo dialog is attached,
     * which the tests use to check that it closed.
     */
    private static EnterPromoCodeDialog promoDialog(UserCenterActivity center) {
        center.getSupportFragmentManager().executePendingTransactions();
        for (Fragment fragment : center.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EnterPromoCodeDialog) return (EnterPromoCodeDialog) fragment;
        }
        return null;
    }

    @Test
    public void profileShowsNameBalanceRewardAndPromoCode() throws IOException {
        String phone = newPhone("secret1");
        logIn(phone, "secret1");
        // The logged-in account's own promo code, read from the refreshed cached profile.
        String mine = refreshProfile().recommend_code;
        String friend = newPhone("secret1");
        String friendCode = info(token(friend)).get("recommend_code").getAsString();
        // The friend enters this account's code, so this account becomes the friend's recommender.
        post("user/user/setRecommendCode", "{\"token\":\"" + token(friend) + "\",\"login_type\":\"3\",\"recommend_code\":\"" + mine + "\"}");
        // This account, using its stored token, enters the friend's code, which is what the promo
        // row shows below.
        post("user/user/setRecommendCode", "{\"token\":\"" + pref(SharePreferencesUtil.TAG_TOKEN) + "\",\"login_type\":\"3\",\"recommend_code\":\"" + friendCode + "\"}");
        // Refreshes again so the cached profile carries the recommender set just above.
        refreshProfile();
        UserCenterActivity center = open(UserCenterActivity.class);
        assertEquals(phone, text(center, R.id.user_name));
        assertEquals(friendCode, text(center, R.id.right_promo_code));
        // Balance and phone arrive after setup, so they are polled; the name and promo code above
        // come from the cached profile and are checked at once.
        until(() -> text(center, R.id.tv_my_balance).equals("2.00"));
        assertEquals("2.00", text(center, R.id.tv_my_reward));
        until(() -> text(center, R.id.tv_tel).equals("+86 755 8600 0000"));
    }

    @Test
    public void everyMenuRowOpensItsScreen() throws IOException {
        logIn(newPhone("secret1"), "secret1");
        refreshProfile();
        UserCenterActivity center = open(UserCenterActivity.class);
        until(() -> text(center, R.id.tv_my_balance).equals("0.00"));
        // Drops intents started during setup, so each `next` below sees only the screen opened by
        // its own click.
        shadowOf(app()).clearNextStartedActivities();
        // `rows` and `screens` are parallel arrays: the row at index i must open the screen at the
        // same index, and `next` fails if the queued intent names another class.
        int[] rows = {R.id.ll_binding, R.id.ll_borrow_history, R.id.ll_remaining, R.id.ll_deposit, R.id.ll_cards, R.id.ll_help,
                R.id.ll_how_to_use, R.id.ll_about_us, R.id.ll_share, R.id.ll_monthly_card, R.id.btn_recharge, R.id.btn_withdrad, R.id.ll_contack_us};
        Class<?>[] screens = {BindingActivity.class, BorrowHistoryActivity.class, RemainingActivity.class, DepositActivity.class,
                BankCardListActivity.class, CustomerServiceActivity.class, AppInfoActivity.class, AboutUsActivity.class, InviteRewardActivity.class,
                MonthlyCardActivity.class, RechargeActivity.class, WithdrawActivity.class, ContactUsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(center, rows[i]);
            next((Class<? extends Activity>) screens[i]);
        }
        // The dial intent uses the number shown on the screen, so the test waits for it before
        // clicking.
        until(() -> !text(center, R.id.tv_tel).isEmpty());
        click(center, R.id.ll_tel);
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+86 755 8600 0000", dial.getDataString());
    }

    @Test
    public void logOutClearsTheAccountAndSignsOutOfFacebook() {
        // Registers a device account of this type in the shadow `AccountManager`; the profile name
        // asserted below is this account's name.
        Account facebook = new Account("Ann Lee", "com.facebook.auth.login");
        shadowOf(AccountManager.get(app())).addAccount(facebook);
        PhoneLoginActivity login = open(PhoneLoginActivity.class);
        signIn(login, R.id.ll_facebook);
        // The login screen closes once the Facebook sign-in finishes, and only then is the profile
        // refreshed from the stored token.
        until(login::isFinishing);
        refreshProfile();
        UserCenterActivity center = open(UserCenterActivity.class);
        assertEquals("Ann Lee", text(center, R.id.user_name));
        click(center, R.id.btn_lougout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.lable_name_logout) + "?", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // Clears earlier toasts so `waitToast` can only match the toast raised by confirming the
        // logout.
        ShadowToast.reset();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast(str(R.string.toast_name_logoutz_success));
        // Each stored login field must read back as an empty string; the key is passed as the
        // message so a failure names it.
        for (String key : new String[]{"TAG_TOKEN", "TAG_PHONE", "TAG_PICTURE", "TAG_NAME", "TAG_BIND_PHONE"}) {
            assertEquals(key, "", pref(key));
        }
        // Logging out must also clear the current Facebook access token.
        assertNull(AccessToken.getCurrentAccessToken());
        until(center::isFinishing);
    }

    @Test
    public void promoCodeEnteredShowsOnTheProfile() throws IOException {
        // The friend's account is created before logging in, so its code belongs to another user.
        String friendCode = info(token(newPhone("secret1"))).get("recommend_code").getAsString();
        logIn(newPhone("secret1"), "secret1");
        refreshProfile();
        UserCenterActivity center = open(UserCenterActivity.class);
        // The promo row's text before any code is entered, kept to prove that a rejected code
        // changes nothing.
        String none = text(center, R.id.right_promo_code);
        // Both Cancel and Confirm on an empty field must close the dialog.
        for (int button : new int[]{R.id.btnCancel, R.id.btnConfirm}) {
            click(center, R.id.ll_promo);
            promoDialog(center).getView().findViewById(button).performClick();
            assertNull(promoDialog(center));
        }

        click(center, R.id.ll_promo);
        EnterPromoCodeDialog dialog = promoDialog(center);
        TextView code = dialog.getView().findViewById(R.id.editText);
        code.setText("NOPE1");
        ShadowToast.reset();
        dialog.getView().findViewById(R.id.btnConfirm).performClick();
        waitToast("invalid promo code");
        // A rejected code empties the field but leaves the dialog open, so the same dialog is
        // reused for the valid code.
        assertEquals("", code.getText().toString());
        assertEquals(none, text(center, R.id.right_promo_code));
        code.setText(friendCode);
        dialog.getView().findViewById(R.id.btnConfirm).performClick();
        waitToast("promo code accepted");
        assertNull(promoDialog(center));
        assertEquals(friendCode, text(center, R.id.right_promo_code));
        // Checks on the server that the friend's code was stored as this account's recommender.
        assertEquals(friendCode, info(pref(SharePreferencesUtil.TAG_TOKEN)).get("recommender").getAsString());
    }

    @Test
    public void operatorFlagsHideThePromoShareAndPassRows() throws IOException {
        loggedIn();
        refreshProfile();
        // The operator flags are changed in the cached profile after the refresh and before the
        // screen is built, so the screen reads these values during setup.
        MyApplication.myApplication.userInfo.getOperator().is_recommend = "1";
        MyApplication.myApplication.userInfo.getOperator().is_monthly_card = "0";
        UserCenterActivity center = open(UserCenterActivity.class);
        // Waits for the balance so that the screen has finished loading before row visibility is
        // checked.
        until(() -> text(center, R.id.tv_my_balance).equals("0.00"));
        for (int row : new int[]{R.id.ll_promo, R.id.ll_share, R.id.ll_monthly_card}) {
            assertEquals(View.GONE, center.findViewById(row).getVisibility());
        }
    }

    @Test
    public void inviteWithAnExpiredLoginKeepsItsTotal() throws IOException {
        loggedIn();
        refreshProfile();
        // Replaces the stored token after the refresh, so the invite screen's own requests use a
        // token the server does not know.
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, "expired");
        InviteRewardActivity invite = open(InviteRewardActivity.class);
        // `settle` waits until no call is running, so any reply has been handled; the total must
        // still show its plain label.
        settle();
        assertEquals("Your rewards", text(invite, R.id.tv_total_earnings));
    }

    @Test
    public void inviteShowsMyPromoCodeMyRewardsAndSharesIt() throws IOException {
        logIn(newPhone("secret1"), "secret1");
        String mine = refreshProfile().recommend_code;
        // A second new account enters this account's code, which earns the single $2.00 reward
        // checked below.
        post("user/user/setRecommendCode", "{\"token\":\"" + token(newPhone("secret1")) + "\",\"login_type\":\"3\",\"recommend_code\":\"" + mine + "\"}");
        InviteRewardActivity invite = open(InviteRewardActivity.class);
        assertEquals("Your promo code " + mine, text(invite, R.id.tv_invite_code));
        assertEquals("Get $2.00 for each friend when they first time use", text(invite, R.id.tv_invite_reward_tips));
        // Totals arrive by request; one reward of $2.00 with nothing spent leaves $2.00 remaining.
        until(() -> text(invite, R.id.tv_total_earnings).equals("Total earnings:$2.00 Consumption:-$0.00\nRemaining:$2.00"));
        RecyclerView rewards = invite.findViewById(R.id.recyclerView);
        // The list creates its rows only during layout, so it is measured and laid out at a fixed
        // 320 by 400 size before the rows are counted.
        rewards.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        rewards.layout(0, 0, 320, 400);
        assertEquals(1, rewards.getChildCount());
        assertEquals("Invite reward", ((TextView) rewards.getChildAt(0).findViewById(R.id.tv_remark)).getText().toString());
        assertEquals("$2.00", ((TextView) rewards.getChildAt(0).findViewById(R.id.tv_right_reward)).getText().toString());
        click(invite, R.id.iv_action);
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in `EXTRA_INTENT`; its text is the download
        // link with this account's code appended.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://www.chargebox.example/download?promo=" + mine, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
