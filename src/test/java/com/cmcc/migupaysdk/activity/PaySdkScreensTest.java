/*
 * Runs the payment screens under Robolectric. The wallet screen must show a total of 0. Choosing a
 * pay option and pressing pay must leave result "2". Cancelling on the failure screen reached
 * after paying from balance must close both screens with "2". Tapping a higher no-password limit
 * must leave 500 ticked and send 500 back. Before each asserted click, PayManager.lastResult is
 * cleared, so the check sees only the result that click produced.
 */
package com.cmcc.migupaysdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cmcc.migupaysdk.PayManager;
import com.cmcc.migupaysdk.bean.PayAskResponse;
import com.cmcc.migupaysdk.bean.PayRequest;
import com.cmcc.util.ResourceUtil;
import com.selnomex.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The payment SDK screens: the wallet shows the balance the billing stand-in keeps, a payment
 * attempt ends unpaid (no payment channel exists), and a no-password limit that the payment server
 * did not accept is neither marked nor handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class PaySdkScreensTest {

    @Test
    public void myMiguShowsZeroBalance() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMiGuActivity.class)
                .putExtra("passId", "p1").putExtra("accountName", "tester");
        // The screen is started with only a pass id and an account name, and its total field must
        // read exactly "0".
        MyMiGuActivity activity = Robolectric.buildActivity(MyMiGuActivity.class, intent).setup().get();
        TextView total = activity.findViewById(ResourceUtil.getId(activity, "tv_total_migu"));
        assertEquals("0", total.getText().toString());
    }

    @Test
    public void alipayAttemptEndsUnpaid() {
        PayRequest request = new PayRequest();
        request.producatInfo = "game";
        request.totalPrice = "100";
        request.transactionId = "t1";
        request.isPhonePayNeeded = "false";
        PayAskResponse response = new PayAskResponse();
        response.orderId = "o1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayTypeActivity.class)
                .putExtra("entrance_type", 4).putExtra("payRequestParams", request)
                .putExtra("payAskResponseParams", response);
        PayTypeActivity activity = Robolectric.buildActivity(PayTypeActivity.class, intent).setup().get();
        // Cleared after setup, so a result set while the screen was starting cannot satisfy the
        // assertion.
        PayManager.lastResult = null;
        activity.findViewById(ResourceUtil.getId(activity, "ll_alipay")).performClick();
        activity.findViewById(ResourceUtil.getId(activity, "bt_goToPay")).performClick();
        // Runs the main thread work that has been posted, so a result delivered through the looper
        // is in place before the check.
        ShadowLooper.idleMainLooper();
        assertEquals("2", PayManager.lastResult.getOrderResult());
    }

    @Test
    public void cancelOnTheMiguMoneyFailureScreenEndsThePayFlow() throws Exception {
        PayRequest request = new PayRequest();
        request.producatInfo = "周卡";
        request.totalPrice = "1200";
        request.transactionId = "t2";
        request.isPhonePayNeeded = "false";
        PayAskResponse response = new PayAskResponse();
        response.orderId = "o2";
        response.passid = "cGFzc2lk";
        response.isPasswdExsit = "true";
        response.isPasswdRequired = "false";
        // The response offers 5000 available against 1200 to use, with no password required; with
        // these values, pressing pay must lead to the failure screen asserted below.
        response.canUseCount = "5000";
        response.toUseCount = "1200";
        response.totalCount = "5000";
        AppRunner app = new AppRunner();
        Activity cashier = app.start(new Intent(RuntimeEnvironment.getApplication(), PayTypeActivity.class)
                .putExtra("entrance_type", 4).putExtra("payRequestParams", request).putExtra("payAskResponseParams", response));
        app.run(200);
        cashier.findViewById(ResourceUtil.getId(cashier, "bt_goToPay")).performClick();
        Activity failure = app.runUntilNextActivity(2000);
        assertTrue(failure instanceof MiguMoneyPayFailureActivity);
        PayManager.lastResult = null;
        failure.findViewById(ResourceUtil.getId(failure, "btn_pay_cancel")).performClick();
        assertEquals("2", PayManager.lastResult.getOrderResult());
        // Cancelling must close both the failure screen and the cashier screen under it, which
        // ends the whole flow.
        assertTrue(failure.isFinishing());
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void aLimitThePaymentServerDidNotAcceptStaysUnchosen() throws Exception {
        AppRunner app = new AppRunner();
        Activity limits = app.start(new Intent(RuntimeEnvironment.getApplication(), NoPasswordPayLimitActivity.class)
                .putExtra("passId", "p1").putExtra("limitamount", 500));
        // Tapping the 10000 option sends a request. The checks after the wait expect the server to
        // have refused it, so the tick stays on 500.
        limits.findViewById(ResourceUtil.getId(limits, "rl_no_password_pay_amount_10000")).performClick();
        app.run(500);
        assertEquals(View.VISIBLE, limits.findViewById(ResourceUtil.getId(limits, "iv_no_password_pay_amount_500")).getVisibility());
        assertEquals(View.INVISIBLE, limits.findViewById(ResourceUtil.getId(limits, "iv_no_password_pay_amount_10000")).getVisibility());
        limits.findViewById(ResourceUtil.getId(limits, "iv_title_back")).performClick();
        // Back must reopen the settings screen carrying the unchanged limit of 500, not the tapped
        // 10000.
        Intent back = shadowOf(limits).getNextStartedActivity();
        assertEquals(SetNoPasswordPayActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(500, back.getIntExtra("limitamount", 0));
    }
}
