/*
 * Robolectric tests for the information screens: the help centre with its server-supplied
 * questions and service phone, contact details, about, the policy texts, and the back arrow on
 * many screens. MainActivity.helpListResponse is a static cache that outlives a single test, so it
 * is cleared before each one; one test fills it by hand instead. Policy screens are built through
 * policy with an explicit type extra. Outgoing intents are read one at a time from the
 * application's shadow through nextIntent.
 */
package com.zh.sdx;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.zh.sdx.activity.AboutUsActivity;
import com.zh.sdx.activity.AppInfoActivity;
import com.zh.sdx.activity.BankCardAddActivity;
import com.zh.sdx.activity.BankCardListActivity;
import com.zh.sdx.activity.BillActivity;
import com.zh.sdx.activity.BindEmailActivity;
import com.zh.sdx.activity.BindPhoneActivity;
import com.zh.sdx.activity.BindingActivity;
import com.zh.sdx.activity.BorrowHistoryActivity;
import com.zh.sdx.activity.BorrowSuccessActivity;
import com.zh.sdx.activity.ContactUsActivity;
import com.zh.sdx.activity.CustomerServiceActivity;
import com.zh.sdx.activity.DepositActivity;
import com.zh.sdx.activity.FindPasswordActivity;
import com.zh.sdx.activity.GuideActivity;
import com.zh.sdx.activity.InviteRewardActivity;
import com.zh.sdx.activity.MainActivity;
import com.zh.sdx.activity.MonthlyCardActivity;
import com.zh.sdx.activity.MyApplication;
import com.zh.sdx.activity.PhoneLoginActivity;
import com.zh.sdx.activity.PolicyActivity;
import com.zh.sdx.activity.PwdSetActivity;
import com.zh.sdx.activity.RechargeActivity;
import com.zh.sdx.activity.RegisterActivity;
import com.zh.sdx.activity.RemainingActivity;
import com.zh.sdx.activity.ShopListActivity;
import com.zh.sdx.activity.UserCenterActivity;
import com.zh.sdx.activity.WalletActivity;
import com.zh.sdx.activity.WithdrawActivity;
import com.zh.sdx.net.OkHttpClientManager;
import com.zh.sdx.net.bean.response.HelpListResponse;
import com.zh.sdx.uiPlugin.refresh.SwipeRefreshRecyclerView;
import com.zh.sdx.util.SharePreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoTest extends AppTest {
    private static final String INTRODUCE = "Chargebox rents power banks from stations in shops near you. Borrow at one station, return at any other.";

    @Before
    public void forgetHelp() {
        // Clearing the cache makes each test start without a stored help reply.
        MainActivity.helpListResponse = null;
    }

    private static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static RecyclerView questions(Activity activity) {
        RecyclerView list = ((SwipeRefreshRecyclerView) activity.findViewById(R.id.question_list)).getScrollView();
        // Blocks until the list shows four question rows, so callers get a filled list.
        until(() -> list.getChildCount() == 4);
        return list;
    }

    private static PolicyActivity policy(int type) {
        return Robolectric.buildActivity(PolicyActivity.class, new Intent().putExtra(PolicyActivity.TAG_POLICY_TYPE, type)).setup().get();
    }

    @Test
    public void helpQuestionsComeFromTheServerAndAnAnswerOpensAndClosesOnTap() {
        CustomerServiceActivity help = open(CustomerServiceActivity.class);
        assertEquals("Help center", text(help, R.id.fre_area));
        View item = questions(help).getChildAt(0);
        TextView answer = (TextView) item.findViewById(R.id.tv_question_answer);
        assertEquals("How do I borrow a power bank?", ((TextView) item.findViewById(R.id.tv_question)).getText().toString());
        assertEquals(View.GONE, answer.getVisibility());
        // The same row toggles the answer: the first tap shows it and the second hides it again.
        assertTrue(item.findViewById(R.id.ll_click).performClick());
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertTrue(answer.getText().toString().startsWith("Scan the QR code"));
        assertTrue(item.findViewById(R.id.ll_click).performClick());
        assertEquals(View.GONE, answer.getVisibility());
    }

    @Test
    public void callUsDialsTheServicePhoneKeptFromTheServer() {
        questions(open(CustomerServiceActivity.class));
        // The second visit opens after the first has loaded, and it must still list four questions
        // and dial the phone the server sent.
        CustomerServiceActivity help = open(CustomerServiceActivity.class);
        assertEquals(4, questions(help).getChildCount());
        click(help, R.id.btn_service_phone);
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+86 755 8600 0000", dial.getData().toString());
    }

    @Test
    public void aCachedReplyWithoutQuestionsStillShowsTheQuestions() {
        // A cached reply with a phone but no question list must not stop the questions from
        // showing.
        MainActivity.helpListResponse = new HelpListResponse();
        MainActivity.helpListResponse.servicephone = "+86 755 8600 0000";
        questions(open(CustomerServiceActivity.class));
    }

    @Test
    public void onlineHelpIsComingSoon() {
        click(open(CustomerServiceActivity.class), R.id.btn_service_onlne);
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactUsShowsTheOperatorAndOpensDialerMailAndBrowser() throws Exception {
        loggedIn();
        // User info loads asynchronously, so the test waits for it before opening the user centre.
        MyApplication.myApplication.updateUserInfo();
        until(() -> MyApplication.myApplication.userInfo != null);
        UserCenterActivity center = open(UserCenterActivity.class);
        // A balance of "0.00" shows the centre has rendered its data before Contact us is tapped.
        until(() -> text(center, R.id.tv_my_balance).equals("0.00"));
        click(center, R.id.ll_contack_us);
        ContactUsActivity contact = next(ContactUsActivity.class);
        assertEquals("+86 755 8600 0000", text(contact, R.id.tv_phone));
        assertEquals("service@chargebox.example", text(contact, R.id.tv_email));
        assertEquals("www.chargebox.example", text(contact, R.id.tv_web));
        click(contact, R.id.ll_tel);
        Intent intent = nextIntent();
        // Action and data are joined into one string so a single assert checks both.
        assertEquals(Intent.ACTION_DIAL + " tel:+86 755 8600 0000", intent.getAction() + " " + intent.getData());
        click(contact, R.id.ll_email);
        intent = nextIntent();
        assertEquals(Intent.ACTION_SENDTO + " mailto:service@chargebox.example", intent.getAction() + " " + intent.getData());
        click(contact, R.id.ll_web);
        intent = nextIntent();
        assertEquals(Intent.ACTION_VIEW + " https://www.chargebox.example", intent.getAction() + " " + intent.getData());
    }

    @Test
    public void contactUsWithoutAnOperatorShowsInvalidDataAndOpensNothing() {
        // With no login there are no operator details, so the screen toasts and the taps start
        // nothing.
        ContactUsActivity contact = open(ContactUsActivity.class);
        assertEquals("Invalid data", ShadowToast.getTextOfLatestToast());
        click(contact, R.id.ll_tel);
        click(contact, R.id.ll_web);
        assertEquals(null, nextIntent());
    }

    @Test
    public void appInfoShowsHowToUse() {
        AppInfoActivity info = open(AppInfoActivity.class);
        assertEquals("How to use", text(info, R.id.fre_area));
        click(info, R.id.arrow_finish);
        assertTrue(info.isFinishing());
    }

    @Test
    public void aboutShowsVersionAndTheServersIntroductionAndKeepsItForNextTime() {
        AboutUsActivity about = open(AboutUsActivity.class);
        assertEquals("V1.7.8", text(about, R.id.tv_app_version));
        // The introduction comes from the server, so it is polled; it is also saved under
        // TAG_INTRODUCE.
        until(() -> text(about, R.id.tv_introduce).equals(INTRODUCE));
        assertEquals(INTRODUCE, SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_INTRODUCE));
        // A second screen shows the saved text without polling.
        assertEquals(INTRODUCE, text(open(AboutUsActivity.class), R.id.tv_introduce));
    }

    @Test
    public void aboutOpensTheUserAgreementAndThePrivacyPolicy() {
        AboutUsActivity about = open(AboutUsActivity.class);
        click(about, R.id.tv_user);
        assertEquals("User agreement", text(next(PolicyActivity.class), R.id.fre_area));
        click(about, R.id.tv_pravicy);
        assertEquals("Privacy policy", text(next(PolicyActivity.class), R.id.fre_area));
    }

    @Test
    public void policyIsRenderedAsMarkdownAndShownFromTheCacheNextTime() {
        PolicyActivity privacy = policy(PolicyActivity.TAG_PRAVICY);
        until(() -> text(privacy, R.id.tv_content).startsWith("Privacy Policy"));
        // The rendered text has no "#" while the cached copy starts with "# Privacy Policy", so
        // the raw text is kept and rendered on display.
        assertFalse(text(privacy, R.id.tv_content).contains("#"));
        assertTrue(SharePreferencesUtil.getStringData(SharePreferencesUtil.TAG_POLICY + 4).startsWith("# Privacy Policy"));
        assertTrue(text(policy(PolicyActivity.TAG_PRAVICY), R.id.tv_content).startsWith("Privacy Policy"));
    }

    @Test
    public void rechargeAgreementShowsTheUserAgreement() {
        PolicyActivity recharge = policy(PolicyActivity.TAG_RECHARGE);
        // The recharge type keeps its own title but loads the user agreement's text.
        assertEquals("Recharge agreement", text(recharge, R.id.fre_area));
        until(() -> text(recharge, R.id.tv_content).startsWith("User Agreement"));
    }

    @Test
    public void aBadPolicyTypeShowsInvalidDataThenTheEmptyReply() {
        PolicyActivity bad = policy(0);
        // Type 0 leads to both toasts and leaves the content empty, and the loading dialog must be
        // closed.
        until(() -> ShadowToast.showedToast("Could not read the server's reply"));
        assertTrue(ShadowToast.showedToast("Invalid data"));
        assertEquals("", text(bad, R.id.tv_content));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPolicyThatCannotLoadClosesItsSpinner() throws Exception {
        Field client = OkHttpClientManager.class.getDeclaredField("client");
        client.setAccessible(true);
        List<Interceptor> interceptors = ((OkHttpClient) client.get(null)).interceptors();
        // Adds an interceptor to the static OkHttp client that fails every request, so the policy
        // load fails.
        interceptors.add(chain -> {
            throw new IOException("no network");
        });
        try {
            policy(PolicyActivity.TAG_PRAVICY);
            waitToast("Loading failed");
        } finally {
            // Clears the whole interceptor list, not only the one added, so later requests reach
            // the server.
            interceptors.clear();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void onlyBackDisagreesWithTheAgreementToConfirm() {
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class, new Intent().putExtra(PolicyActivity.TAG_POLICY_TYPE, 3)
                .putExtra(PolicyActivity.TAG_NEED_COMFIRM, true)).setup().get();
        // With TAG_NEED_COMFIRM set, the volume key gives -1 from exitStatus while back gives 0.
        assertEquals(-1, exitStatus(() -> policy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))));
        assertEquals(0, exitStatus(() -> policy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
    }

    @Test
    public void theBackArrowClosesEachScreen() throws Exception {
        loggedIn();
        MyApplication.myApplication.updateUserInfo();
        until(() -> MyApplication.myApplication.userInfo != null);
        for (Class<? extends Activity> type : new Class[]{RegisterActivity.class, PhoneLoginActivity.class, FindPasswordActivity.class,
                UserCenterActivity.class, ContactUsActivity.class, CustomerServiceActivity.class, InviteRewardActivity.class, AboutUsActivity.class,
                PolicyActivity.class, WalletActivity.class, RemainingActivity.class, DepositActivity.class, RechargeActivity.class, BillActivity.class,
                WithdrawActivity.class, BankCardListActivity.class, BankCardAddActivity.class, MonthlyCardActivity.class, BindingActivity.class,
                BindEmailActivity.class, BindPhoneActivity.class, PwdSetActivity.class, BorrowHistoryActivity.class, BorrowSuccessActivity.class,
                ShopListActivity.class, GuideActivity.class}) {
            // Every screen gets the same two extras, so screens that read them have values.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("TAG_MY_BALANCE", "1.00").putExtra("extra_type", 1);
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            // The screen must not finish during setup; otherwise the later assert would not show
            // that the arrow closed it. The class name in each message tells which screen failed.
            assertFalse(type.getSimpleName(), screen.isFinishing());
            click(screen, R.id.arrow_finish);
            assertTrue(type.getSimpleName(), screen.isFinishing());
        }
    }
}
