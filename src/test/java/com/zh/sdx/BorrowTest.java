/*
 * Robolectric tests for the borrowing flow, from the tip screen that scanning a station code
 * opens, through a lease, to the rental history and its detail screens. Each test first sets up an
 * account on the server by posting JSON to its endpoints: a login, cards, pre-authorisations,
 * balance or orders. It then drives the screens and checks both the views and the server state
 * through those same endpoints. The private helpers at the end build the identity block, add and
 * authorise cards, list orders, and find or join view text. The identity string is left open, so
 * callers append fields and close it with "}".
 */
package com.zh.sdx;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zh.powershare.wxapi.WXPayEntryActivity;
import com.zh.sdx.activity.BankCardAddActivity;
import com.zh.sdx.activity.BindPhoneActivity;
import com.zh.sdx.activity.BorrowDetailActivity;
import com.zh.sdx.activity.BorrowHistoryActivity;
import com.zh.sdx.activity.BorrowSuccessActivity;
import com.zh.sdx.activity.BorrowTipActivity;
import com.zh.sdx.activity.PaymentMethodActivity;
import com.zh.sdx.activity.RechargeActivity;
import com.zh.sdx.activity.ShopDetailActivity;
import com.zh.sdx.apiUtil.BorrowUtil;
import com.zh.sdx.net.bean.response.Leaseorder;
import com.zh.sdx.util.SharePreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BorrowTest extends StationTest {

    @Test
    public void borrowTipShowsThePriceAndMyBalance() throws Exception {
        loggedIn();
        BorrowTipActivity hourly = tip("CB1001").get();
        // shown joins the text of the listed views with single spaces in the order given, so one
        // assert checks the price, unit, deposit, daily cap and balance of the hourly station
        // CB1001 together.
        assertEquals("1.00 hour 50.0 10.00 0.0", shown(hourly, R.id.tv_price_borrow, R.id.tv_borrow_time_unit, R.id.tv_price_deposit,
                R.id.tv_max_price_per_day, R.id.tv_current_balance));
        // The hourly station hides the free-minutes view, while the per-minute station CB3001
        // below fills it with 5 and shows it.
        assertFalse(hourly.findViewById(R.id.tv_free_minutes).isShown());
        assertEquals("Taxes $4.00", text(hourly, R.id.taxesDeposit));
        BorrowTipActivity byMinute = tip("CB3001").get();
        assertEquals("0.50 minute 30.0 5 8.00", shown(byMinute, R.id.tv_price_borrow, R.id.tv_borrow_time_unit, R.id.tv_price_deposit,
                R.id.tv_free_minutes, R.id.tv_max_price_per_day));
        assertTrue(byMinute.findViewById(R.id.tv_free_minutes).isShown());
    }

    @Test
    public void borrowTipChangesThePaymentMethod() throws Exception {
        loggedIn();
        ActivityController<BorrowTipActivity> tip = tip("CB1001");
        assertEquals("Borrow now (Credit card)", text(tip.get(), R.id.start_deposit));
        click(tip.get(), R.id.btnChangePayment);
        PaymentMethodActivity methods = next(PaymentMethodActivity.class);
        ViewGroup rows = methods.findViewById(R.id.recyclerView);
        // Row 1 is the method that the button label further down reads as "Wechat pay"; row 0 was
        // selected before the click.
        rows.getChildAt(1).performClick();
        // Idling the main looper runs any work the click posted before the selected markers are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows.getChildAt(1).findViewById(R.id.selectedImg).isShown());
        assertFalse(rows.getChildAt(0).findViewById(R.id.selectedImg).isShown());
        tip.pause().resume();   // back from the methods screen
        // The label is checked only after the resume above, which is when the tip screen is
        // expected to show the newly chosen method.
        assertEquals("Borrow now (Wechat pay)", text(tip.get(), R.id.start_deposit));
        assertEquals("Taxes $4.00\nDeposit $50.0", text(tip.get(), R.id.taxesDeposit));
    }

    @Test
    public void borrowingWithTheDepositHeldOpensMyOrders() throws Exception {
        String id = identity(loggedIn());
        int card = card(id, "4000000000000002", "123");
        authorise(id, card, "123");
        // Tops up a balance of 10 on the authorised card so that this borrow needs neither the
        // card sheet nor a recharge.
        post("user/user/dorecharge", id + ",\"pay_mode\":5,\"balance\":10,\"creditid\":" + card + ",\"code\":\"123\"}");
        // The station's stock is read before borrowing so the drop can be measured.
        int stock = server.stock("CB1001");
        BorrowTipActivity tip = tip("CB1001").get();
        click(tip, R.id.start_deposit);
        click(tip, R.id.start_deposit);   // a second tap while the first runs sends nothing
        BorrowSuccessActivity success = next(BorrowSuccessActivity.class);
        assertTrue(tip.isFinishing());
        // Stock falls by exactly one, which also shows that the second tap did not lease a second
        // power bank.
        assertEquals(stock - 1, server.stock("CB1001"));
        click(success, R.id.btn_get_orders);
        BorrowHistoryActivity history = next(BorrowHistoryActivity.class);
        // The history loads from the server after the screen opens, so the test polls until the
        // one order arrives.
        until(() -> rows(history, R.id.borrow_list).size() == 1);
        assertEquals("Seaview Cafe In use", shown(rows(history, R.id.borrow_list).get(0), R.id.tv_shop_name, R.id.tv_cost));
    }

    @Test
    public void borrowingPreAuthorisesAPickedCardFirst() throws Exception {
        String id = identity(loggedIn());
        // Both cards are added but neither is authorised, so borrowing must go through the
        // pre-authorisation sheet, which starts on the first card added.
        card(id, "4000000000000010", "123");
        card(id, "4000000000000028", "456");
        BorrowTipActivity tip = tip("CB3001").get();
        click(tip, R.id.start_deposit);
        Dialog sheet = sheet();
        assertNotNull(find(sheet, "Pre-Authorization"));
        assertEquals("30.0 4000000000000010", shown(sheet.getWindow().getDecorView(), R.id.tv_my_balance, R.id.tv_card));
        // Tapping the card row opens a second dialog listing the cards; picking the second one
        // must update the card shown on the sheet.
        sheet.findViewById(R.id.ll_cards).performClick();
        find(ShadowDialog.getLatestDialog(), "4000000000000028").performClick();
        assertEquals("4000000000000028", ((TextView) sheet.findViewById(R.id.tv_card)).getText().toString());
        // Pays with the CVV of the card just picked.
        pay(sheet, "456");
        next(BorrowSuccessActivity.class);
        // The held deposit of 30.00 matches the 30.0 deposit that the tip screen shows for CB3001.
        assertEquals("30.00", post("user/user/getbalance", id + "}").get("deposit").getAsString());
        assertEquals("CB3001", orders(id).get(0).getAsJsonObject().get("cabinetid").getAsString());
    }

    @Test
    public void borrowingWithoutACardAsksToAddOne() throws Exception {
        loggedIn();
        // The account has no card at all, so the borrow button leads to the add-card screen.
        click(tip("CB1001").get(), R.id.start_deposit);
        waitToast("you need to add a credit card");
        assertStarted(BankCardAddActivity.class);
    }

    @Test
    public void weChatPayComesBackUnpaidAndNothingIsLent() throws Exception {
        String id = identity(loggedIn());
        // Selects payment method 1, which this test expects to hand the payment to
        // WXPayEntryActivity.
        BorrowUtil.setPayment(RuntimeEnvironment.getApplication(), 1);
        BorrowTipActivity tip = tip("CB1001").get();
        click(tip, R.id.start_deposit);
        next(WXPayEntryActivity.class);
        // The payment comes back cancelled, so the tip screen stays open and the server holds no
        // order.
        waitToast("user cancel");
        assertFalse(tip.isFinishing());
        assertEquals(0, orders(id).size());
    }

    @Test
    public void leaseRefusalsToastAndSendToRecharge() throws Exception {
        String id = identity(loggedIn());
        authorise(id, card(id, "4000000000000036", "123"), "123");
        // CB2001 is expected to have no power bank in stock, so the refusal toast is shown and no
        // screen is started.
        BorrowTipActivity empty = tip("CB2001").get();
        click(empty, R.id.start_deposit);
        waitToast("no power bank left in this station");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The card is authorised but the account has no balance, so this borrow at CB1001 is
        // refused and the recharge screen opens.
        click(tip("CB1001").get(), R.id.start_deposit);
        waitToast("your balance is not enough, please recharge");
        assertStarted(RechargeActivity.class);
        assertEquals(0, orders(id).size());
    }

    @Test
    public void cardRefusalsAlertAndAccountsWithoutAPhoneBindOne() throws Exception {
        // Uses a Google login whose id includes System.nanoTime(), so every run gets a new account
        // with no phone bound; its identity block uses login_type 6 and google_id in place of a
        // token.
        String google = "g" + System.nanoTime(), id = "{\"oid\":1,\"login_type\":\"6\",\"google_id\":\"" + google + "\"";
        post("user/Google/login", "{\"google_id\":\"" + google + "\",\"google_display_name\":\"Gina\"}");
        // The app's stored token is the TAG_GOOGLE prefix followed by the Google id.
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, SharePreferencesUtil.TAG_GOOGLE + google);
        card(id, "4000000000000044", "123");
        BorrowTipActivity tip = tip("CB1001").get();
        click(tip, R.id.start_deposit);
        // CVV 999 does not match the card's 123, so the authorisation fails with an alert.
        pay(sheet(), "999");
        until(() -> find(ShadowDialog.getLatestDialog(), "Authorization failed") != null);
        assertNotNull(find(ShadowDialog.getLatestDialog(), "the CVV does not match"));
        click(tip, R.id.start_deposit);
        // With the right CVV the card passes, but the account has no phone, so the app asks to
        // bind one and still makes no order.
        pay(sheet(), "123");
        waitToast("please link a phone number first");
        assertStarted(BindPhoneActivity.class);
        assertEquals(0, orders(id).size());
    }

    @Test
    public void borrowHistoryListsMyRentalsAndOpensOne() throws Exception {
        String id = identity(loggedIn());
        String auth = authorise(id, card(id, "4000000000000051", "123"), "123");
        // Leases straight through the server with a fresh pre-authorisation, so the history has a
        // known order to show.
        post("user/LeaseOrder/to_lease", id + ",\"cabinetid\":\"CB1001\",\"formid\":\"\",\"auth_transaction_id\":\"" + auth + "\"}");
        JsonObject order = orders(id).get(0).getAsJsonObject();
        located(openMain());
        BorrowHistoryActivity history = open(BorrowHistoryActivity.class);
        until(() -> rows(history, R.id.borrow_list).size() == 1);
        View row = rows(history, R.id.borrow_list).get(0);
        // The row shows the shop, the order date as the server sends it, and "In use" for an order
        // that is still running.
        assertEquals("Seaview Cafe " + order.get("date").getAsString() + " In use", shown(row, R.id.tv_shop_name, R.id.tv_time, R.id.tv_cost));
        // An ongoing order has no cost yet, so the currency symbol stays hidden.
        assertFalse(row.findViewById(R.id.tv_currency_symbol).isShown());
        row.performClick();
        BorrowDetailActivity detail = next(BorrowDetailActivity.class);
        assertEquals(order.get("order_no").getAsString() + " In use " + order.get("deviceid").getAsString() + " CB1001",
                shown(detail, R.id.tv_order_id, R.id.tv_order_status, R.id.tv_item_id, R.id.tv_device_id));
        assertFalse(text(detail, R.id.tv_order_start_time).isEmpty());
        // The shop name on the detail screen arrives later than the other fields, so it is polled
        // before being tapped.
        until(() -> text(detail, R.id.tv_shop_name).equals("Seaview Cafe"));
        click(detail, R.id.tv_shop_name);
        ShopDetailActivity shop = next(ShopDetailActivity.class);
        assertEquals("Seaview Cafe Distance: 3579 ft", shown(shop, R.id.fre_area, R.id.text_shop_distance));
    }

    @Test
    public void borrowHistoryRefreshesWhileScrolled() throws Exception {
        String id = identity(loggedIn());
        int card = card(id, "4000000000000069", "123");
        for (String station : new String[]{"CB3001", "CB4001"})
            post("user/LeaseOrder/to_lease", id + ",\"cabinetid\":\"" + station + "\",\"formid\":\"\",\"auth_transaction_id\":\"" + authorise(id, card, "123") + "\"}");
        BorrowHistoryActivity history = open(BorrowHistoryActivity.class);
        until(() -> rows(history, R.id.borrow_list).size() == 2);
        RecyclerView list = oneRowHigh(history, R.id.borrow_list);
        history.onRefresh();
        // The refresh and the scroll overlap, and the list must still settle back at two rows.
        list.scrollBy(0, 400);   // scrolled while the refresh runs
        until(() -> rows(history, R.id.borrow_list).size() == 2);
    }

    @Test
    public void anOngoingOrderStopsCountingWhenItsScreenCloses() throws Exception {
        Leaseorder order = new Leaseorder();
        // starttime is in seconds, hence the division by 1000; the order began 60 seconds ago and
        // has no end, so its duration is live.
        order.starttime = System.currentTimeMillis() / 1000 - 60;
        ActivityController<BorrowDetailActivity> detail = Robolectric.buildActivity(BorrowDetailActivity.class,
                new Intent().putExtra(BorrowDetailActivity.TAG_BORROW_INFO, order)).setup();
        detail.pause().stop().destroy();
        // Pending work is flushed after destroy so that the captured text is final before the
        // wait.
        settle();
        String shown = text(detail.get(), R.id.tv_borrow_time);
        // 1.5 s is longer than one second, and the idle that follows runs any due updates; the
        // text must be unchanged, so no timer tick touched it.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, text(detail.get(), R.id.tv_borrow_time));
    }

    @Test
    public void borrowHistoryNeedsAKnownLogin() {
        // With no login the toast appears at once, so it is read directly.
        open(BorrowHistoryActivity.class);
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_PHONE, "13900009999");
        // A phone plus a token the server does not accept: the rejection arrives from the server,
        // so this toast is awaited.
        SharePreferencesUtil.saveStringData(SharePreferencesUtil.TAG_TOKEN, "expired");
        open(BorrowHistoryActivity.class);
        waitToast("please log in first");
    }

    private ActivityController<BorrowTipActivity> tip(String station) {
        // Scans a station URL from the main screen, and the tip screen for that station is then
        // returned as a controller.
        scan(openMain(), "https://chargebox.example/boxid/" + station);
        return tip();
    }

    /** The card sheet the borrow button opened. */
    private static Dialog sheet() {
        // The latest dialog must be showing and must contain a CVV field; this tells the card
        // sheet apart from other dialogs, such as the card picker.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.edt_cvv) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static void pay(Dialog sheet, String cvv) {
        ((TextView) sheet.findViewById(R.id.edt_cvv)).setText(cvv);
        sheet.findViewById(R.id.btn_start_recharge).performClick();
    }

    /** The view of the dialog that shows text, or null. */
    private static View find(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals text exactly,
     * checking a view before its children; the loop condition ends at once for views that are not
     * groups.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static String shown(Activity screen, int... ids) {
        return shown(screen.getWindow().getDecorView(), ids);
    }

    private static String shown(View view, int... ids) {
        StringBuilder shown = new StringBuilder();
        // Two ids whose views read "1.00" and "hour" give "1.00 hour"; no separator is put before
        // the first value.
        for (int id : ids) shown.append(shown.length() == 0 ? "" : " ").append(text(view, id));
        return shown.toString();
    }

    /** The start of the identity block the app sends for a phone login token (close it with "}"). */
    private static String identity(String token) {
        return "{\"oid\":1,\"login_type\":\"3\",\"token\":\"" + token + "\"";
    }

    private static int card(String identity, String number, String cvv) throws IOException {
        // Returns the new card's id from data.id; the expiry is fixed at 2030-12.
        return post("user/CreditCard/addcreditcard", identity + ",\"credit_card\":\"" + number + "\",\"expiration_date\":\"2030-12\",\"cvv\":\""
                + cvv + "\"}").getAsJsonObject("data").get("id").getAsInt();
    }

    /** Holds the seed's larger deposit on the card; returns the pre-authorisation id. */
    private static String authorise(String identity, int card, String cvv) throws IOException {
        // Pre-authorises 54 on the card with the given CVV.
        return post("user/CreditCard/docreditauth", identity + ",\"sid\":1,\"creditid\":" + card + ",\"amount\":54,\"code\":\"" + cvv + "\"}")
                .getAsJsonObject("data").get("auth_transaction_id").getAsString();
    }

    private static JsonArray orders(String identity) throws IOException {
        // Returns the account's orders from the leaseorder array; tests use its size and its first
        // entry.
        return post("user/Leaseorder/leaseorderlist", identity + "}").getAsJsonArray("leaseorder");
    }
}
