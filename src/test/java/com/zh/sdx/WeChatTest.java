/*
 * Checks that both WeChat callback screens close straight away and hand the answer back to the
 * screen that started them. Login goes through the login callback and recharge through the pay
 * callback, and each shows the cancel toast.
 */
package com.zh.sdx;

import com.zh.powershare.wxapi.WXEntryActivity;
import com.zh.powershare.wxapi.WXPayEntryActivity;
import com.zh.sdx.activity.PhoneLoginActivity;
import com.zh.sdx.activity.RechargeActivity;
import com.zh.sdx.apiUtil.BorrowUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;

public class WeChatTest extends AppTest {

    @Test
    public void theLoginCallbackHandsWeChatsAnswerToTheLoginScreen() {
        ActivityController<PhoneLoginActivity> login = Robolectric.buildActivity(PhoneLoginActivity.class).setup();
        click(login.get(), R.id.ll_wechat);
        // The callback finishes itself, and the login screen shows the cancel answer.
        assertTrue(next(WXEntryActivity.class).isFinishing());
        waitToast("user cancel");
        // Destroying the screen ends its lifecycle before the next test.
        login.destroy();
    }

    @Test
    public void thePayCallbackHandsWeChatsAnswerToTheRechargeScreen() throws Exception {
        loggedIn();
        // Choice 1 selects WeChat, so submit goes to the pay callback.
        BorrowUtil.setPayment(RuntimeEnvironment.getApplication(), 1);
        ActivityController<RechargeActivity> recharge = Robolectric.buildActivity(RechargeActivity.class).setup();
        click(recharge.get(), R.id.btn_submit_recharge);
        assertTrue(next(WXPayEntryActivity.class).isFinishing());
        waitToast("user cancel");
        recharge.pause().stop();
    }
}
