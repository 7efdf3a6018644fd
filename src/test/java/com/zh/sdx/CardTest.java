/*
 * Robolectric tests for the credit card screens: the list that loads saved cards from the server,
 * and the add/edit screen opened from it, which checks input and then saves, updates or deletes a
 * card. Cards are seeded and checked directly through the server endpoints, using the token block
 * built by who. Rows are read through row, which measures and lays out the list at 1080 by 1920
 * before looking a position up.
 */
package com.zh.sdx;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.zh.sdx.activity.BankCardAddActivity;
import com.zh.sdx.activity.BankCardListActivity;
import com.zh.sdx.uiPlugin.refresh.SwipeRefreshRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CardTest extends AppTest {
    /**
     * Order of the form fields that fill types into: card number, month, year, CVV, zip.
     */
    private static final int[] FIELDS = {R.id.edt_card_no, R.id.edt_card_month, R.id.edt_card_year, R.id.edt_cvv, R.id.edt_zip};

    @Test
    public void cardListShowsMyCards() throws IOException {
        String token = loggedIn();
        addCard(token, "4111111111111111", "2031-7");
        addCard(token, "5500000000000004", "2032-12");
        RecyclerView list = list(open(BankCardListActivity.class));
        until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("4111111111111111", text(row(list, 0), R.id.tv_card_number));
        // The expiry is shown as it was stored, so "2031-7" keeps its single-digit month.
        assertEquals("2031-7", text(row(list, 0), R.id.tv_card_remark));
        assertEquals("5500000000000004", text(row(list, 1), R.id.tv_card_number));
        assertEquals("2032-12", text(row(list, 1), R.id.tv_card_remark));
    }

    @Test
    public void refreshWithNoCardLeftEmptiesTheList() throws IOException {
        String token = loggedIn();
        addCard(token, "4111111111111111", "2031-7");
        BankCardListActivity cards = open(BankCardListActivity.class);
        RecyclerView list = list(cards);
        until(() -> list.getChildCount() == 1);
        // Deletes the only card on the server behind the list's back, so the refresh that follows
        // gets an empty reply.
        post("user/CreditCard/deleteCreditCard", "{" + who(token) + ",\"id\":" + cards(token).get(0).getAsJsonObject().get("id").getAsInt() + "}");
        ((SwipeRefreshRecyclerView) cards.findViewById(R.id.list_bank_card)).autoRefresh();
        waitToast("No cards yet");
        // Settling lets the emptied list apply its change before its children are counted.
        settle();
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void cardIsAddedFromTheList() throws IOException {
        String token = loggedIn();
        // Built by hand so the test holds the controller and can pause and resume the list around
        // the add screen.
        ActivityController<BankCardListActivity> controller = Robolectric.buildActivity(BankCardListActivity.class).setup();
        waitToast("No cards yet");
        click(controller.get(), R.id.btn_add_card);
        BankCardAddActivity add = next(BankCardAddActivity.class);
        // The list is paused while the add screen is in front, as it would be in real navigation.
        controller.pause();
        assertEquals("Add credit card", text(add, R.id.fre_area));
        // Month 9 and year 2030 are saved as the expiry "2030-9", which the list shows after the
        // resume.
        fill(add, "4242424242424242", "9", "2030", "321", "10001");
        type(add, R.id.edt_first_name, "Ada");
        click(add, R.id.btn_add_card);
        waitToast("Card added");
        assertTrue(add.isFinishing());
        // Resuming the list is expected to reload it, which is when the new card appears.
        controller.resume();
        RecyclerView list = list(controller.get());
        until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("2030-9", text(row(list, 0), R.id.tv_card_remark));
        assertEquals("Ada", cards(token).get(0).getAsJsonObject().get("first_name").getAsString());
    }

    @Test
    public void cardIsEditedKeepingItsCvv() throws IOException {
        String token = loggedIn();
        BankCardAddActivity edit = openCard(token, Robolectric.buildActivity(BankCardListActivity.class));
        assertEquals("Edit credit card", text(edit, R.id.fre_area));
        assertEquals("Save", text(edit, R.id.btn_add_card));
        // In edit mode the CVV is masked as "***", and the stored expiry "2030-12" is split into
        // month 12 and year 2030.
        assertEquals("***", text(edit, R.id.edt_cvv));
        assertEquals("12", text(edit, R.id.edt_card_month));
        assertEquals("2030", text(edit, R.id.edt_card_year));
        type(edit, R.id.edt_zip, "20002");
        click(edit, R.id.btn_add_card);
        waitToast("Card updated");
        assertTrue(edit.isFinishing());
        assertEquals("20002", cards(token).get(0).getAsJsonObject().get("zip").getAsString());
        // A recharge with the card's original CVV 123 still returns code 1 after the edit, showing
        // that the masked field did not overwrite it.
        assertEquals(1, post("user/user/dorecharge", "{" + who(token) + ",\"pay_mode\":5,\"balance\":10,\"creditid\":"
                + cards(token).get(0).getAsJsonObject().get("id").getAsInt() + ",\"code\":\"123\"}").get("code").getAsInt());
    }

    @Test
    public void cardIsDeleted() throws IOException {
        String token = loggedIn();
        // This card is saved first, so the card openCard adds comes last; after the delete only
        // this one is left.
        addCard(token, "5500000000000004", "2032-12");
        ActivityController<BankCardListActivity> controller = Robolectric.buildActivity(BankCardListActivity.class);
        BankCardAddActivity edit = openCard(token, controller);
        click(edit, R.id.iv_action);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete this credit card?", text(dialog.getWindow().getDecorView(), R.id.alertTitle));
        // performClick returns true only if a click listener ran.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        waitToast("card deleted");
        assertTrue(edit.isFinishing());
        assertEquals(1, cards(token).size());
        controller.resume();
        RecyclerView list = list(controller.get());
        until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("5500000000000004", text(row(list, 0), R.id.tv_card_number));
    }

    @Test
    public void cardInputIsChecked() throws IOException {
        String token = loggedIn();
        BankCardAddActivity add = open(BankCardAddActivity.class);
        // Each case lists five field values and the toast expected for them; each toast is read at
        // once, without waiting for the server.
        String[][] cases = {{"424242424", "9", "2030", "321", "10001", "wrong card number, please check it again"},
                {"4242424242424242", "13", "2030", "321", "10001", "wrong validity time, please check it again"},
                {"4242424242424242", "9", "2030", "3*1", "10001", "wrong validity cvv, please check it again"},
                {"4242424242424242", "9", "2030", "321", "", "wrong validity zip code, please check it again"}};
        for (String[] c : cases) {
            fill(add, c);
            click(add, R.id.btn_add_card);
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
        }
        // Clearing the toasts means the next check cannot pass on an older toast with the same
        // text.
        ShadowToast.reset();
        // A non-numeric month is reported the same way as month 13.
        fill(add, "4242424242424242", "IX", "2030", "321", "10001");
        click(add, R.id.btn_add_card);
        assertEquals("wrong validity time, please check it again", ShadowToast.getTextOfLatestToast());
        // An 11-digit number gets a different message, which is awaited rather than read at once,
        // and no card is saved.
        fill(add, "42424242424", "9", "2030", "321", "10001");
        click(add, R.id.btn_add_card);
        waitToast("invalid card number");
        assertFalse(add.isFinishing());
        assertEquals(0, cards(token).size());
    }

    private static void fill(BankCardAddActivity add, String... values) {
        // values needs at least FIELDS.length entries; extras, such as the expected toast at index
        // 5, are ignored.
        for (int i = 0; i < FIELDS.length; i++) type(add, FIELDS[i], values[i]);
    }

    private static RecyclerView list(BankCardListActivity cards) {
        return ((SwipeRefreshRecyclerView) cards.findViewById(R.id.list_bank_card)).getScrollView();
    }

    private static View row(RecyclerView list, int position) {
        // Without this layout pass findViewByPosition may have no row to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String who(String token) {
        return "\"login_type\":\"3\",\"token\":\"" + token + "\"";
    }

    private static void addCard(String token, String number, String expiry) throws IOException {
        // Every seeded card gets CVV 123 and zip 10001.
        post("user/CreditCard/addcreditcard", "{" + who(token) + ",\"credit_card\":\"" + number + "\",\"expiration_date\":\"" + expiry
                + "\",\"cvv\":\"123\",\"zip\":\"10001\"}");
    }

    private static JsonArray cards(String token) throws IOException {
        return post("user/CreditCard/creditCardList", "{" + who(token) + "}").getAsJsonArray("list");
    }

    /** Saves one card after any others and opens it from the card list, which is left paused. */
    private static BankCardAddActivity openCard(String token, ActivityController<BankCardListActivity> controller) throws IOException {
        // The new card is saved last, so after the count is read it sits at position count - 1;
        // the list is set up only after the card exists.
        addCard(token, "4242424242424242", "2030-12");
        int count = cards(token).size();
        RecyclerView list = list(controller.setup().get());
        until(() -> list.getAdapter().getItemCount() == count);
        assertTrue(row(list, count - 1).performClick());
        controller.pause();
        return next(BankCardAddActivity.class);
    }
}
