/*
 * Tests PowerPay's entry points, fetched as service "pexPay", which open SDK screens from the
 * WindowActivity. Each open call is given user U1/S1/P1 so that it matches the server data. next()
 * checks the class and payOrderId of the started Intent, keeps that Intent in last for forwarding
 * results, and builds the activity. list() waits until a ListView reaches a given count, and
 * item() reads a field from its first row.
 */
package com.lanrifen.ecpaysdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvotra.powerapp.AppTest;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerPay;
import com.lanrifen.ecpaysdk.activity.*;
import com.lanrifen.ecpaysdk.net.UrlConstant;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LanriFenTaskTest {
    StubServer s;
    WindowActivity w;
    PowerPay p;
    int h;
    Intent last;

    @Before
    public void setUp() {
        s = PayTestServer.start();
        UrlConstant.setUser("X", "X", "X"); // the open calls must set the user
        w = AppTest.start();
        p = AppTest.service("pexPay");
        h = AppTest.handle(w);
    }

    @After
    public void tearDown() {
        s.stop();
    }

    <T extends Activity> T next(Activity a, Class<T> c, String id) {
        // last holds the Intent that started the activity, because receiveResult needs that same
        // Intent to route a result back to its caller.
        last = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), last.getComponent().getClassName());
        assertEquals(id, last.getStringExtra("payOrderId"));
        return Robolectric.buildActivity(c, last).setup().get();
    }

    static ListView list(Activity a, int id, int n) {
        ListView l = a.findViewById(id);
        PayTestServer.waitFor(() -> l.getCount() == n);
        return l;
    }

    static String item(ListView l, int id) {
        // getView with a null convertView inflates a fresh view for row 0, so the check does not
        // depend on the ListView's laid-out children.
        return ((TextView) l.getAdapter().getView(0, null, l).findViewById(id)).getText().toString();
    }

    @Test
    public void openBankManager() {
        p.openBankManager(h, "U1", "S1", "P1");
        ListView l = list(next(w, BankListActivity.class, null), R.id.m_voucher_bank_list_recycle, 3); // 2 cards + footer
        assertEquals("工商银行", item(l, R.id.tv_bank_name));
    }

    @Test
    public void openSettleList() {
        p.openSettleList(h, "U1", "S1", "P1");
        SettleListActivity a = next(w, SettleListActivity.class, null);
        ListView l = list(a, R.id.lv_settle, 2);
        assertEquals("第一人民医院", item(l, R.id.tv_org_name));
        assertEquals("10.50", item(l, R.id.tv_amount));
        assertEquals("2026-12-01", item(l, R.id.tv_date));
        l.performItemClick(null, 0, 0);
        // Clicking the first settlement row opens the cashier for order O1.
        CashierActivity c = next(a, CashierActivity.class, "O1");
        CashierTest.ready(c, "工商银行");
        CashierTest.pwd(c, "123456");
        PayTestServer.waitFor(c::isFinishing);
        // The cashier's own result code is forwarded, so the list reloads only when the payment
        // has finished the cashier with that code.
        shadowOf(a).receiveResult(last, shadowOf(c).getResultCode(), null);
        list(a, R.id.lv_settle, 1); // reloaded without the paid order
    }

    @Test
    public void openSettleRecord() {
        p.openSettleRecord(h, "U1", "S1", "P1");
        SettleListActivity a = next(w, SettleListActivity.class, null);
        // The settlement record list has one row, and its click opens the success screen for O3
        // instead of the cashier.
        list(a, R.id.lv_settle, 1).performItemClick(null, 0, 0);
        next(a, SettleSuccessActivity.class, "O3");
    }

    @Test
    public void dealMessage() {
        p.dealMessage(h, "{\"payOrdId\":\"O1\"}", "U1", "S1", "P1");
        next(w, CashierActivity.class, "O1");
        p.dealMessage(h, "{}", "U1", "S1", "P1");
        // A message without payOrdId shows a toast and starts no activity.
        assertEquals("未找到待支付订单", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(w).getNextStartedActivity());
    }
}
