/*
 * Tests CashierActivity and the screens it opens against the local StubServer started by
 * PayTestServer before each test and stopped after it. The helpers build a cashier for an order id
 * and wait until the server's data has filled the screen. Then they enter a password in the latest
 * dialog. Finally they check that a paid cashier finishes and starts SettleSuccessActivity with a
 * non-empty SetlSn. The tests cover a full payment with a wrong and then a correct password plus
 * the settlement status updates, a zero-amount order with a stored card, and a user with no cards
 * adding one.
 */
package com.lanrifen.ecpaysdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrifen.ecpaysdk.activity.*;
import com.lanrifen.ecpaysdk.bean.SettleOrderDetailPro;
import com.lanrifen.ecpaysdk.net.*;
import com.lanrifen.ecpaysdk.utils.SPHelper;
import com.lanrifen.ecpaysdk.weight.BankAddDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.List;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CashierTest {
    StubServer s;

    @Before
    public void setUp() {
        s = PayTestServer.start();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    static CashierActivity cashier(String id) {
        // setup() takes the activity through create, start and resume; the order id is passed in
        // the "payOrderId" extra.
        return Robolectric.buildActivity(CashierActivity.class, new Intent().putExtra("payOrderId", id)).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void ready(Activity c, String bank) {
        // Waiting on both labels ensures that the order and the card list have both come back from
        // the server.
        PayTestServer.waitFor(() -> text(c, R.id.m_voucher_hospital).equals("第一人民医院") && text(c, R.id.bank_add).startsWith(bank));
    }

    /**
     * No confirm button is pressed: setting the et_pwd text alone is enough for the payment to
     * proceed, as pay() shows by retrying with the right password.
     */
    static void pwd(Activity c, String p) {
        c.findViewById(R.id.m_voucher_settle_submit).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_pwd)).setText(p);
    }

    static Intent paid(Activity c) {
        // The cashier finishes first, then its next started Intent is checked; a null Intent would
        // fail here with an exception, not an assertion.
        PayTestServer.waitFor(c::isFinishing);
        Intent i = shadowOf(c).getNextStartedActivity();
        assertEquals(SettleSuccessActivity.class.getName(), i.getComponent().getClassName());
        assertFalse(i.getStringExtra("SetlSn").isEmpty());
        return i;
    }

    static void rows(Activity a, int dise, int fei) {
        assertEquals(dise, ((LinearLayout) a.findViewById(R.id.ll_dise)).getChildCount());
        assertEquals(fei, ((LinearLayout) a.findViewById(R.id.ll_fei)).getChildCount());
    }

    @Test
    public void pay() {
        CashierActivity c = cashier("O1");
        ready(c, "工商银行");
        assertEquals("10.50", text(c, R.id.tv_pay_amount_1));
        assertEquals("30.00", text(c, R.id.tv_total_amount));
        c.findViewById(R.id.bank_add).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_bank)).performItemClick(null, 1, 1);
        assertTrue(text(c, R.id.bank_add).startsWith("建设银行"));
        pwd(c, "111111");
        PayTestServer.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a rejected password the submit button is enabled again, so a second attempt is
        // possible.
        assertTrue(c.findViewById(R.id.m_voucher_settle_submit).isEnabled());
        pwd(c, "123456");
        SettleSuccessActivity a = Robolectric.buildActivity(SettleSuccessActivity.class, paid(c)).setup().get();
        rows(a, 1, 2);
        PayTestServer.waitFor(() -> text(a, R.id.m_voucher_success_title).equals("订单结算中"));
        rows(a, 1, 2);
        // idleFor advances the main looper's clock by two seconds, so a delayed status refresh can
        // run and move the title on to the completed state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        PayTestServer.waitFor(() -> text(a, R.id.m_voucher_success_title).equals("结算完成"));
        // The row counts stay at 1 and 2 after each refresh, so reloading replaces rows instead of
        // appending them.
        rows(a, 1, 2);
        // A one-element array is used because the anonymous callback can only assign through an
        // effectively final reference.
        List<SettleOrderDetailPro>[] r = new List[1];
        NetRequest.doPostRequestByUrl(s.url() + "pmc/api/ord/setl_list", UrlConstant.getCommonMap(), new GenericsCallback<List<SettleOrderDetailPro>>() {
            public void onResponse(String x, String m, List<SettleOrderDetailPro> d) {
                r[0] = d;
            }

            public void onError(String x, String m) {
            }
        });
        // onError is empty, so a failed request shows up only as waitFor timing out; success means
        // the server now lists O1 as settled.
        PayTestServer.waitFor(() -> r[0] != null && r[0].stream().anyMatch(o -> "O1".equals(o.getPayOrdId())));
    }

    @Test
    public void zeroAmountWithChosenCard() {
        // SPHelper must be initialised before the stored card id is written; card C2 is then
        // preselected, so ready() expects the second bank.
        SPHelper.init(RuntimeEnvironment.getApplication());
        SPHelper.setPayBankId("C2");
        CashierActivity c = cashier("O2");
        ready(c, "建设银行");
        pwd(c, "123456");
        paid(c);
    }

    @Test
    public void noCard() {
        s.stop();
        // The restarted server holds one user with no cards and two orders: O1 with an amount of 5
        // and O2 with an amount of 0.
        s = PayTestServer.start("{\"users\":[{\"sadicn\":\"U1\",\"stpId\":\"S1\",\"pdpcd\":\"P1\",\"pwd\":\"123456\",\"cards\":[],"
                + "\"orders\":[{\"payOrdId\":\"O1\",\"ordStas\":\"0\",\"ownpayAmt\":5,\"orgName\":\"H\"},"
                + "{\"payOrdId\":\"O2\",\"ordStas\":\"0\",\"ownpayAmt\":0,\"orgName\":\"H\"}]}],\"bins\":{}}");
        CashierActivity z = cashier("O2");
        PayTestServer.waitFor(() -> text(z, R.id.m_voucher_hospital).equals("H") && !ShadowDialog.getLatestDialog().isShowing());
        pwd(z, "123456");
        // The zero-amount order is paid without any card.
        paid(z);
        CashierActivity c = cashier("O1");
        PayTestServer.waitFor(() -> text(c, R.id.m_voucher_hospital).equals("H"));
        c.findViewById(R.id.m_voucher_settle_submit).performClick();
        // With a non-zero amount and no card, submitting opens BankAddDialog instead of the
        // password dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof BankAddDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bank_add).performClick();
        Intent i = shadowOf(c).getNextStartedActivity();
        BankAddActivity b = Robolectric.buildActivity(BankAddActivity.class, i).setup().get();
        ((EditText) b.findViewById(R.id.et_bank_no)).setText("6228480000001111");
        ((EditText) b.findViewById(R.id.et_name)).setText("李四");
        b.findViewById(R.id.btn_submit).performClick();
        // Submitting without a phone number gives only a toast, and the screen stays open.
        assertEquals("请填写卡号、姓名和手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) b.findViewById(R.id.et_phone)).setText("13800000000");
        b.findViewById(R.id.btn_submit).performClick();
        PayTestServer.waitFor(b::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
        shadowOf(c).receiveResult(i, Activity.RESULT_OK, null);
        // The result is forwarded using the same Intent that started BankAddActivity; the cashier
        // then reloads its cards and shows the new card ending in 1111.
        PayTestServer.waitFor(() -> text(c, R.id.bank_add).endsWith("1111)"));
    }
}
