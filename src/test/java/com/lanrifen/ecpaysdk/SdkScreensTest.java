/*
 * Opens SDK screens directly against the server data through open(), which aims a given Intent at
 * the activity class. The tests cover the card list with the detail and unbind flow, a failed
 * reload that keeps the current list, the settlement screen filled from order O1, and the
 * back-navigation rules of SettleSuccessActivity.
 */
package com.lanrifen.ecpaysdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrifen.ecpaysdk.activity.*;
import com.lanrifen.ecpaysdk.bean.BankBean;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;


import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {
    StubServer s;

    @Before
    public void setUp() {
        s = PayTestServer.start();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    static String t(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    @Test
    public void cardsListDetailUnbind() {
        BankListActivity l = open(BankListActivity.class, new Intent());
        ListView lv = l.findViewById(R.id.m_voucher_bank_list_recycle);
        // A count of 3 means two cards plus the list's footer row.
        PayTestServer.waitFor(() -> lv.getAdapter().getCount() == 3);
        View v = lv.getAdapter().getView(1, null, lv);
        assertEquals("建设银行", t(v, R.id.tv_bank_name));
        assertEquals("信用卡", t(v, R.id.tv_card_type));
        // The card number shows only its last four digits; the detail screen below shows the full
        // number.
        assertEquals("**** **** **** 2222", t(v, R.id.tv_card_no));
        lv.performItemClick(null, 0, 0);
        Intent i = shadowOf(l).getNextStartedActivity();
        assertEquals(BankDetailActivity.class.getName(), i.getComponent().getClassName());
        BankDetailActivity d = Robolectric.buildActivity(BankDetailActivity.class, i).setup().get();
        assertEquals("6222020012345678", t(d.getRootView(), R.id.tv_cardno));
        assertEquals("工商银行借记卡", t(d.getRootView(), R.id.tv_cardtype));
        d.findViewById(R.id.submit).performClick();
        PayTestServer.waitFor(d::isFinishing);
        // Unbinding finishes the detail screen with RESULT_OK, and forwarding that result makes
        // the list reload from the server.
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        shadowOf(l).receiveResult(i, Activity.RESULT_OK, null);
        PayTestServer.waitFor(() -> lv.getAdapter().getCount() == 2);
        // After the first card is unbound, C2 moves to position 0.
        assertEquals("C2", ((BankBean) lv.getItemAtPosition(0)).getBankCardId());
        lv.performItemClick(null, 0, 0);
        i = shadowOf(l).getNextStartedActivity();
        d = Robolectric.buildActivity(BankDetailActivity.class, i).setup().get();
        d.findViewById(R.id.submit).performClick();
        PayTestServer.waitFor(d::isFinishing);
        shadowOf(l).receiveResult(i, Activity.RESULT_OK, null);
        // Unbinding the last card leaves only the footer, so the count is 1.
        PayTestServer.waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("解除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listErrorKeepsCards() {
        BankListActivity l = open(BankListActivity.class, new Intent());
        ListView lv = l.findViewById(R.id.m_voucher_bank_list_recycle);
        PayTestServer.waitFor(() -> lv.getAdapter().getCount() == 3);
        s.stop();
        l.getBankList();
        PayTestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // A failed reload only shows a toast: the adapter still holds the three rows from before.
        assertEquals(3, lv.getAdapter().getCount());
    }

    @Test
    public void settleFillsFromOrder() {
        SettleSuccessActivity a = open(SettleSuccessActivity.class, new Intent().putExtra("payOrderId", "O1"));
        View r = a.getRootView();
        PayTestServer.waitFor(() -> t(r, R.id.m_voucher_success_title).equals("订单初始化中"));
        // Eight fields are joined with spaces and compared in one assertion; the amounts use two
        // decimals.
        assertEquals("30.00 10.50 10.00 9.50 2026年12月01日 09:30:00 张医生 内科 门诊", t(r, R.id.tv_total) + " " + t(r, R.id.tv_self)
                + " " + t(r, R.id.func_amount) + " " + t(r, R.id.account_amount) + " " + t(r, R.id.tv_time) + " "
                + t(r, R.id.tv_name) + " " + t(r, R.id.tv_dept) + " " + t(r, R.id.tv_type));
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.ll_dise)).getChildCount());
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.ll_fei)).getChildCount());
    }

    @Test
    public void settleBackRules() {
        SettleSuccessActivity other = open(SettleSuccessActivity.class, new Intent());
        SettleSuccessActivity plain = open(SettleSuccessActivity.class, new Intent());
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
        // A plain back press finishes only that screen; the earlier instance stays open.
        assertFalse(other.isFinishing());
        SettleSuccessActivity clear = open(SettleSuccessActivity.class, new Intent().putExtra("isClearPagers", true));
        clear.findViewById(R.id.m_pay_title_left).performClick();
        // With the isClearPagers extra, the title's left button also finishes the earlier
        // SettleSuccessActivity.
        assertTrue(other.isFinishing() && clear.isFinishing());
    }
}
