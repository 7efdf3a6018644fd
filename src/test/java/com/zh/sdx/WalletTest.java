/*
 * Drives the wallet screens end to end against the test server: balance, deposit, recharge, bill,
 * payment method, withdraw and monthly pass. Each test logs in through the base class and sets up
 * money or cards by posting straight to the server. It then opens screens, clicks views and waits
 * for toasts or text. Results are checked both on screen and through the server's recorded
 * balance. Private helpers find the card payment sheet, the payment-choice fragment and
 * RecyclerView rows, and build the token fields every request needs.
 */
package com.zh.sdx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zh.powershare.wxapi.WXPayEntryActivity;
import com.zh.sdx.activity.BankCardAddActivity;
import com.zh.sdx.activity.BankCardListActivity;
import com.zh.sdx.activity.BillActivity;
import com.zh.sdx.activity.DepositActivity;
import com.zh.sdx.activity.MonthlyCardActivity;
import com.zh.sdx.activity.MyApplication;
import com.zh.sdx.activity.PaymentMethodActivity;
import com.zh.sdx.activity.PolicyActivity;
import com.zh.sdx.activity.RechargeActivity;
import com.zh.sdx.activity.RemainingActivity;
import com.zh.sdx.activity.UserCenterActivity;
import com.zh.sdx.activity.WalletActivity;
import com.zh.sdx.activity.WithdrawActivity;
import com.zh.sdx.apiUtil.BorrowUtil;
import com.zh.sdx.dialog.ChoosePaymentDialog;
import com.zh.sdx.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends AppTest {

    @Test
    public void walletShowsMoneyAndOpensItsRows() throws IOException {
        String token = loggedIn();
        recharge(token, addCard(token), 20);
        WalletActivity wallet = open(WalletActivity.class);
        // A 20 top-up shows as 22.00 because the server adds a 2 reward at that amount. The wait
        // lets the balance request finish before the deposit is read.
        until(() -> text(wallet, R.id.tv_my_balance).equals("22.00"));
        assertEquals("0.00", text(wallet, R.id.tv_my_deposit));
        click(wallet, R.id.ll_balance);
        assertEquals("22.00", text(next(RemainingActivity.class), R.id.tv_my_balance));
        click(wallet, R.id.ll_deposit);
        next(DepositActivity.class);
        click(wallet, R.id.ll_cards);
        next(BankCardListActivity.class);
        // Coupon and month-card rows only toast. The check after the loop confirms neither of them
        // started a screen.
        for (int id : new int[]{R.id.ll_coupon, R.id.ll_month_card}) {
            ShadowToast.reset();
            click(wallet, id);
            assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void remainingShowsBalanceAndRefreshesItAfterTopUp() throws IOException {
        String token = loggedIn();
        recharge(token, addCard(token), 10);
        ActivityController<RemainingActivity> controller = Robolectric.buildActivity(RemainingActivity.class).setup();
        RemainingActivity remaining = controller.get();
        until(() -> text(remaining, R.id.tv_my_balance).equals("10.00"));
        click(remaining, R.id.btn_start_recharge);
        RechargeActivity recharge = next(RechargeActivity.class);
        // Remaining goes to the background while Recharge is on top. Coming back through restart
        // and resume must refetch, so 10.00 plus the 10 top-up reads 20.00.
        controller.pause().stop();
        click(recharge, R.id.btn_submit_recharge);
        pay(sheet(), "123");
        waitToast("recharge successful");
        controller.restart().resume();
        until(() -> text(remaining, R.id.tv_my_balance).equals("20.00"));
    }

    @Test
    public void rechargeByCardAddsAmountAndRewardOfServerSettings() throws IOException {
        String token = loggedIn();
        addCard(token);
        // A second card is added so that the card picker has a choice. Picking it must move its
        // number onto the sheet.
        post("user/CreditCard/addcreditcard", "{" + who(token) + ",\"credit_card\":\"5500000000000004\",\"expiration_date\":\"2031-1\","
                + "\"cvv\":\"456\",\"zip\":\"10001\"}");
        UserCenterActivity center = userCenter().get();
        // The recharge options come from settings that opening the profile stores in preferences.
        // Without this wait, Recharge would show its built-in defaults instead.
        until(() -> !SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_RECHARGE).isEmpty());
        click(center, R.id.btn_recharge);
        RechargeActivity recharge = next(RechargeActivity.class);
        // The labels follow the server settings, not the view ids: the view named recharge_100
        // holds the 10 option.
        assertEquals("Add $10.0", text(recharge, R.id.recharge_100));
        assertEquals("Add $100.0 Get $15.0", text(recharge, R.id.recharge_1));
        assertEquals("Add $20.0 Get $2.0", text(recharge, R.id.recharge_50));
        recharge.findViewById(R.id.recharge_50).performClick();
        click(recharge, R.id.btn_submit_recharge);
        Dialog sheet = sheet();
        sheet.findViewById(R.id.ll_cards).performClick();
        assertTrue(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "5500000000000004").performClick());
        assertEquals("5500000000000004", ((TextView) sheet.findViewById(R.id.tv_card)).getText().toString());
        assertEquals("20.0", ((TextView) sheet.findViewById(R.id.tv_my_balance)).getText().toString());
        assertEquals("Reward $2.0", ((TextView) sheet.findViewById(R.id.txt_reward)).getText().toString());
        pay(sheet, "456");
        waitToast("recharge successful");
        // The $20 choice plus its $2 reward leaves 22 on the server.
        assertEquals(22.0, server.balance(token), 0.001);
    }

    @Test
    public void rechargeWithoutSettingsUsesDefaultsAndSendsToAddACard() throws IOException {
        String token = loggedIn();
        RechargeActivity recharge = open(RechargeActivity.class);
        // With no settings stored, the built-in options show, with plain amounts and no reward
        // line.
        assertEquals("$1", text(recharge, R.id.recharge_1));
        recharge.findViewById(R.id.recharge_1).performClick();
        click(recharge, R.id.btn_submit_recharge);
        // With no card on file, submit only toasts and opens the add-card screen. After a card is
        // added, the same screen goes on to the sheet.
        waitToast("you need to add a credit card");
        next(BankCardAddActivity.class);
        addCard(token);
        click(recharge, R.id.btn_submit_recharge);
        Dialog sheet = sheet();
        assertEquals(View.GONE, sheet.findViewById(R.id.txt_reward).getVisibility());
        pay(sheet, "123");
        waitToast("recharge successful");
        assertEquals(1.0, server.balance(token), 0.001);
    }

    @Test
    public void rechargeByWechatComesBackUnpaid() throws IOException {
        String token = loggedIn();
        // Payment choice 1 is WeChat, as the payment-method test shows by label. The callback
        // answers as cancelled, so the balance stays 0.
        BorrowUtil.setPayment(RuntimeEnvironment.getApplication(), 1);
        RechargeActivity recharge = open(RechargeActivity.class);
        click(recharge, R.id.btn_submit_recharge);
        next(WXPayEntryActivity.class);
        waitToast("user cancel");
        assertEquals(0.0, server.balance(token), 0);
    }

    @Test
    public void rechargeOpensRecordsAndAgreement() throws IOException {
        loggedIn();
        RechargeActivity recharge = open(RechargeActivity.class);
        click(recharge, R.id.iv_action);
        next(BillActivity.class);
        click(recharge, R.id.tv_recharge_policy);
        PolicyActivity policy = next(PolicyActivity.class);
        until(() -> text(policy, R.id.tv_content).startsWith("User Agreement"));
    }

    @Test
    public void billListsRewardAndChargeRecords() throws IOException {
        String token = loggedIn();
        int card = addCard(token);
        recharge(token, card, 10);
        recharge(token, card, 20);
        // Amount 500 shows in the bill as -$5.00.
        post("user/user/returnbalance", "{" + who(token) + ",\"amount\":500}");
        // a zone where it is now half past three in the afternoon
        TimeZone zone = TimeZone.getDefault();
        // The offset is 15:30 minus the current UTC time of day, taken modulo one day; adding a
        // full day first keeps it non-negative. For example, at 10:00 UTC the offset is (55800000
        // − 36000000 + 86400000) % 86400000 = 19800000, that is 5.5 hours, so local time is 15:30.
        // Records made in the last minutes then all format as today at 15:xx, and today is
        // computed in the same zone.
        TimeZone.setDefault(new SimpleTimeZone((int) ((15.5 * 3600000 - System.currentTimeMillis() % 86400000 + 86400000) % 86400000), "PM"));
        try {
            RecyclerView list = open(BillActivity.class).findViewById(R.id.recyclerView);
            until(() -> list.getAdapter().getItemCount() == 3);
            // Newest first: the withdrawal, then the 20 top-up with its 2 reward, then the 10
            // top-up without a reward.
            String[][] rows = {{"Withdraw", "-$5.00", null}, {"Recharge", "$20.00", "Reward $2.00"}, {"Recharge", "$10.00", null}};
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            for (int i = 0; i < 3; i++) {
                View row = row(list, i);
                assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.tv_remark)).getText().toString());
                assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.tv_right_award)).getText().toString());
                TextView reward = row.findViewById(R.id.tv_right_reward);
                // The reward view must be visible exactly when a reward is expected, and must show
                // that text.
                assertEquals(rows[i][2] != null, reward.getVisibility() == View.VISIBLE);
                if (rows[i][2] != null) assertEquals(rows[i][2], reward.getText().toString());
                assertTrue(((TextView) row.findViewById(R.id.tv_time)).getText().toString().matches(today + " 15:\\d\\d"));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void paymentMethodChoiceIsKeptAndShownOnPayButton() {
        ActivityController<RechargeActivity> controller = Robolectric.buildActivity(RechargeActivity.class).setup();
        RechargeActivity recharge = controller.get();
        // No login is needed, and credit card is the default choice.
        assertEquals("Recharge now (Credit card)", text(recharge, R.id.btn_submit_recharge));
        click(recharge, R.id.btnChangePayment);
        PaymentMethodActivity methods = next(PaymentMethodActivity.class);
        // Pausing Recharge while the method list is on top lets the resume below act like a return
        // to it.
        controller.pause();
        RecyclerView list = methods.findViewById(R.id.recyclerView);
        assertTrue(row(list, 1).performClick());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.selectedImg).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.selectedImg).getVisibility());
        click(methods, R.id.arrow_finish);
        assertTrue(methods.isFinishing());
        controller.resume();
        assertEquals("Recharge now (Wechat pay)", text(recharge, R.id.btn_submit_recharge));
        // A fresh method list still marks row 1, so the choice is stored rather than held by the
        // closed screen.
        RecyclerView again = open(PaymentMethodActivity.class).findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.selectedImg).getVisibility());
    }

    @Test
    public void depositShowsMineAndPaysOnlyWhatIsMissing() throws IOException {
        String token = loggedIn();
        int card = addCard(token);
        DepositActivity deposit = open(DepositActivity.class);
        // No deposit is held yet, so the first try has to pay and fails.
        until(() -> text(deposit, R.id.my_deposit).equals("0.00"));
        click(deposit, R.id.start_deposit);
        // the server's order goes to the Alipay stand-in, which answers unpaid
        waitToast("Payment failed");
        assertEquals("0.00", text(deposit, R.id.my_deposit));
        ShadowToast.reset();
        // A 50 credit hold posted directly makes the deposit complete. The second press then only
        // refreshes to 50.00 with no toast, since nothing is missing.
        post("user/CreditCard/docreditauth", "{" + who(token) + ",\"sid\":1,\"creditid\":" + card + ",\"amount\":50,\"code\":\"123\"}");
        click(deposit, R.id.start_deposit);
        until(() -> text(deposit, R.id.my_deposit).equals("50.00"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withdrawLowersTheBalanceOnServer() throws IOException {
        String token = loggedIn();
        recharge(token, addCard(token), 10);
        ActivityController<UserCenterActivity> controller = userCenter();
        UserCenterActivity center = controller.get();
        // Waits until the user-info load has stored a bound phone before pressing withdraw.
        until(() -> !SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_BIND_PHONE).isEmpty());
        click(center, R.id.btn_withdrad);
        WithdrawActivity withdraw = next(WithdrawActivity.class);
        // The field starts filled with the whole balance.
        assertEquals("10.00", text(withdraw, R.id.edit_number));
        type(withdraw, R.id.edit_number, "4");
        click(withdraw, R.id.btn_submit_withdraw);
        waitToast("Withdrawal requested");
        assertTrue(withdraw.isFinishing());
        assertEquals(6.0, server.balance(token), 0.001);
        // Pause and resume make the profile refetch and show 10 minus 4.
        controller.pause().resume();
        until(() -> text(center, R.id.tv_my_balance).equals("6.00"));
    }

    @Test
    public void withdrawChecksTheAmount() throws IOException {
        loggedIn();
        // Without the TAG_MY_BALANCE extra the screen toasts and closes at once.
        assertTrue(Robolectric.buildActivity(WithdrawActivity.class).setup().get().isFinishing());
        assertEquals("Invalid data", ShadowToast.getTextOfLatestToast());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class).putExtra("TAG_MY_BALANCE", "10.00");
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        // Empty, a lone dot and 0.001 count as no amount; 10.01 exceeds the 10.00 passed in.
        String[][] cases = {{"", "Please enter an amount to withdraw"}, {".", "Please enter an amount to withdraw"}, {"0.001", "Please enter an amount to withdraw"},
                {"10.01", "The amount is more than your balance"}};
        for (String[] c : cases) {
            type(withdraw, R.id.edit_number, c[0]);
            click(withdraw, R.id.btn_submit_withdraw);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // 10 passes the local check against the passed-in balance, but this account holds nothing
        // on the server. The server refuses, and the screen stays open.
        type(withdraw, R.id.edit_number, "10");
        click(withdraw, R.id.btn_submit_withdraw);
        waitToast("Withdrawal failed: the amount is more than your balance");
        assertFalse(withdraw.isFinishing());
    }

    @Test
    public void walletScreensAskToLogInWithoutLogin() {
        for (Class<? extends Activity> type : new Class[]{WalletActivity.class, RemainingActivity.class, DepositActivity.class,
                BankCardListActivity.class, RechargeActivity.class}) {
            ShadowToast.reset();
            Activity screen = open(type);
            // Recharge checks login only on submit, so it needs a click before the toast.
            if (screen instanceof RechargeActivity) click(screen, R.id.btn_submit_recharge);
            assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void walletScreensShowTheServerRefusalOfAStaleLogin() {
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, "stale");
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PHONE, "13900000000");
        // The same stale token gets a different message on each screen, depending on how that
        // screen reads the refusal.
        Object[][] cases = {{WalletActivity.class, "Invalid data"}, {RemainingActivity.class, "Could not read the server's reply"},
                {DepositActivity.class, "Could not read the server's reply"}, {BankCardListActivity.class, "please log in first"},
                {RechargeActivity.class, "please log in first"}, {MonthlyCardActivity.class, "please log in first"}};
        for (Object[] c : cases) {
            ShadowToast.reset();
            Activity screen = open((Class<? extends Activity>) c[0]);
            if (screen instanceof RechargeActivity) click(screen, R.id.btn_submit_recharge);
            waitToast((String) c[1]);
        }
    }

    @Test
    public void monthlyPassIsBoughtWithEnoughBalanceAndThenShown() throws IOException {
        String token = loggedIn();
        recharge(token, addCard(token), 30);
        MonthlyCardActivity monthly = open(MonthlyCardActivity.class);
        until(() -> monthly.findViewById(R.id.btn_buy).getVisibility() == View.VISIBLE);
        RecyclerView list = monthly.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // The first of three passes costs $30.00, which takes the whole 30 top-up and leaves 0.
        assertEquals("Monthly Pass Monthly pass: rentals of up to 60 minutes are free", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("$30.00", ((TextView) row(list, 0).findViewById(R.id.tv_money)).getText().toString());
        click(monthly, R.id.btn_buy);
        waitToast("pass bought");
        assertEquals(0.0, server.balance(token), 0.001);
        MonthlyCardActivity again = open(MonthlyCardActivity.class);
        until(() -> again.findViewById(R.id.linearLayout).getVisibility() == View.VISIBLE);
        assertEquals("Monthly Pass", text(again, R.id.tv_card_type));
        assertEquals("Total Discount Time：60", text(again, R.id.tv_total_discount_time));
        assertEquals("Used Time：0", text(again, R.id.tv_used_time));
        // The expiry is 30 days from now, in the default zone.
        String end = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30 * 86400000L));
        assertTrue(text(again, R.id.tv_expiration_time).startsWith("Expiration Time：" + end));
        // Once a pass is held, its details show and the buy button is hidden.
        assertEquals(View.GONE, again.findViewById(R.id.btn_buy).getVisibility());
    }

    @Test
    public void monthlyPassWithTooLittleBalanceIsBoughtAfterTopUpByCard() throws IOException {
        String token = loggedIn();
        addCard(token);
        MonthlyCardActivity monthly = open(MonthlyCardActivity.class);
        until(() -> monthly.findViewById(R.id.btn_buy).getVisibility() == View.VISIBLE);
        // The second pass costs 80, as the sheet shows, and the balance of 0 is not enough.
        assertTrue(row(monthly.findViewById(R.id.recyclerView), 1).performClick());
        click(monthly, R.id.btn_buy);
        waitToast("your balance is not enough");
        ChoosePaymentDialog dialog = choosePayment(monthly);
        assertTrue(dialog.getView().findViewById(R.id.btn_ok).performClick());
        Dialog sheet = sheet();
        // The sheet asks for the full pass price. After payment the server has spent the top-up on
        // the pass, so the balance returns to 0.
        assertEquals("80.0", ((TextView) sheet.findViewById(R.id.tv_my_balance)).getText().toString());
        pay(sheet, "123");
        waitToast("pass bought");
        assertEquals(0.0, server.balance(token), 0.001);
        JsonObject pass = post("user/user/getMyMouthCard", "{" + who(token) + "}").getAsJsonArray("mouthCardList").get(0).getAsJsonObject();
        // Choosing the second row recorded time_type 2.
        assertEquals(2, pass.get("time_type").getAsInt());
        // Cancel removes the dialog fragment; the wait covers the pending removal.
        assertTrue(dialog.getView().findViewById(R.id.btn_cancel).performClick());
        until(() -> !dialog.isAdded());
    }

    @Test
    public void monthlyPassTopUpAsksForACardFirstAndByWechatComesBackUnpaid() throws IOException {
        String token = loggedIn();
        MonthlyCardActivity monthly = open(MonthlyCardActivity.class);
        until(() -> monthly.findViewById(R.id.btn_buy).getVisibility() == View.VISIBLE);
        click(monthly, R.id.btn_buy);
        View dialog = choosePayment(monthly).getView();
        assertTrue(dialog.findViewById(R.id.btn_ok).performClick());
        // With no card, OK only toasts and opens add-card. The dialog stays, so WeChat can be
        // picked next.
        waitToast("you need to add a credit card");
        next(BankCardAddActivity.class);
        assertTrue(dialog.findViewById(R.id.layout_wechat).performClick());
        assertTrue(dialog.findViewById(R.id.btn_ok).performClick());
        // The WeChat callback closes itself unpaid, so neither money nor a pass appears on the
        // server.
        assertTrue(next(WXPayEntryActivity.class).isFinishing());
        assertEquals(0.0, server.balance(token), 0);
        assertEquals(0, post("user/user/getMyMouthCard", "{" + who(token) + "}").getAsJsonArray("mouthCardList").size());
    }

    @Test
    public void monthlyPassTopUpClosedBeforeTheCardsArriveStaysClosed() throws IOException {
        loggedIn();
        MonthlyCardActivity monthly = open(MonthlyCardActivity.class);
        until(() -> monthly.findViewById(R.id.btn_buy).getVisibility() == View.VISIBLE);
        click(monthly, R.id.btn_buy);
        View dialog = choosePayment(monthly).getView();
        assertTrue(dialog.findViewById(R.id.btn_ok).performClick());
        // Cancel comes right after OK, before the card list can come back. Running the pending
        // transactions and settling lets that reply arrive, and no screen may open from it.
        assertTrue(dialog.findViewById(R.id.btn_cancel).performClick());
        monthly.getSupportFragmentManager().executePendingTransactions();
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The payment choice the buy button opened. */
    private static ChoosePaymentDialog choosePayment(MonthlyCardActivity monthly) {
        // A one-slot array holds the result because the lambda can only capture an effectively
        // final variable. The last matching fragment wins.
        ChoosePaymentDialog[] dialog = new ChoosePaymentDialog[1];
        until(() -> {
            for (Fragment f : monthly.getSupportFragmentManager().getFragments())
                if (f instanceof ChoosePaymentDialog) dialog[0] = (ChoosePaymentDialog) f;
            return dialog[0] != null;
        });
        return dialog[0];
    }

    /** Opens the profile screen the way the app reaches it, with the account's info loaded. */
    private static ActivityController<UserCenterActivity> userCenter() {
        // Requests the account info and waits for it, so that the profile's stored settings and
        // phone are in place before the screen builds.
        MyApplication.myApplication.updateUserInfo();
        until(() -> MyApplication.myApplication.userInfo != null);
        return Robolectric.buildActivity(UserCenterActivity.class).setup();
    }

    /** The card payment sheet, once the app shows it. */
    private static Dialog sheet() {
        // Waits for a BottomSheetDialog that is also showing, because a dialog created earlier may
        // still be the latest one.
        until(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void pay(Dialog sheet, String cvv) {
        ((TextView) sheet.findViewById(R.id.edt_cvv)).setText(cvv);
        // performClick returns true only when a click listener ran, so this also checks that the
        // pay button is wired.
        assertTrue(sheet.findViewById(R.id.btn_start_recharge).performClick());
    }

    private static View withText(View view, String text) {
        // Searches the tree depth-first and returns the first TextView whose text matches exactly,
        // or null.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at a phone-sized 1080 by 1920 makes the list bind its rows.
        // Without a layout pass, findViewByPosition returns null; only rows that fit in that
        // height can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String who(String token) {
        // The token is inserted without escaping, so it must not contain quotes.
        return "\"login_type\":\"3\",\"token\":\"" + token + "\"";
    }

    private static int addCard(String token) throws IOException {
        // Returns the server's id for the new card, which is used as creditid in later requests.
        return post("user/CreditCard/addcreditcard", "{" + who(token) + ",\"credit_card\":\"4242424242424242\",\"expiration_date\":\"2030-12\","
                + "\"cvv\":\"123\",\"zip\":\"10001\"}").getAsJsonObject("data").get("id").getAsInt();
    }

    private static void recharge(String token, int card, double amount) throws IOException {
        // Tops up directly on the server with pay mode 5 and the card's CVV, skipping the screens.
        post("user/user/dorecharge", "{" + who(token) + ",\"pay_mode\":5,\"balance\":" + amount + ",\"creditid\":" + card + ",\"code\":\"123\"}");
    }
}
