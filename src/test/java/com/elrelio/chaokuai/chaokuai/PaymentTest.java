/*
 * Pays seed orders from their detail through the pay sheet, using OrderTest's loggedIn and
 * openDetail helpers. Each test sets whether the test server accepts online payments and a
 * client's static paid answer, pays through pay(), then checks the detail's status and the money
 * the server still has due. In the cases covered, the order counts as paid only when the server
 * accepts and the chosen client answers paid. The @After method puts all three clients back to not
 * paid.
 */
package com.elrelio.chaokuai.chaokuai;

import static com.elrelio.chaokuai.chaokuai.OrderTest.AT_TILL;
import static com.elrelio.chaokuai.chaokuai.OrderTest.UNPAID;
import static com.elrelio.chaokuai.chaokuai.OrderTest.UNPAID_2;
import static com.elrelio.chaokuai.chaokuai.OrderTest.loggedIn;
import static com.elrelio.chaokuai.chaokuai.OrderTest.openDetail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.android.app.sdk.AliPay;
import com.elrelio.chaokuai.chaokuai.pay.AllTypePayActivity;
import com.tencent.mm.sdk.WXPay;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

/** Paying an order online from its detail through the pay sheet. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Each client's answer is set through a static call, so all three are reset after every test.
     */
    @After
    public void resetPayClients() {
        AliPay.answerPaidForTest(false);
        PayActivity.answerPaidForTest(false);
        WXPay.answerPaidForTest(false);
    }

    /** Pays the order in front through the sheet's button; back on the detail. */
    private static Activity pay(AppHost host, String button) {
        // The sheet is asserted open before the tap, so a detail that skipped the sheet fails here
        // and not at the provider button.
        assertTrue(host.click("payOnlineButton") instanceof AllTypePayActivity);
        return host.click(button);
    }

    @Test
    public void payOnlineStaysUnpaidUntilTheBillingServicePays() {
        AppHost host = loggedIn();
        host.click("toBePaymentButton");
        host.click("booksListView", 0);
        // Neither the server nor Alipay has been set to accept, so the order stays unpaid with
        // 13.70 still due.
        assertTrue(pay(host, "alipayImageButton") instanceof BookDetailActivity);
        assertTrue(host.newToasts().contains("未完成支付"));
        assertEquals("待付款", host.text("bookStatusTextView"));
        assertEquals(new BigDecimal("13.70"), AppHost.server().moneyDue(UNPAID));

        // With both set, the order moves to waiting for confirmation, the paid line shows 13.70,
        // the pay button hides, and nothing is left due.
        AppHost.server().acceptOnlinePayments(true);
        AliPay.answerPaidForTest(true);
        pay(host, "alipayImageButton");
        assertEquals("待确认", host.text("bookStatusTextView"));
        assertEquals("￥13.70", host.text("bookMoney1ValueTextView"));
        assertFalse(host.shown("payOnlineButton"));
        // signum checks for zero whatever the scale, so 0 and 0.00 both pass.
        assertEquals(0, AppHost.server().moneyDue(UNPAID).signum());
    }

    @Test
    public void unionPayAndWeChatPayOnlyWhenTheirClientSaysPaid() {
        AppHost host = loggedIn();
        AppHost.server().acceptOnlinePayments(true);
        openDetail(host, UNPAID);
        // The server accepts, but with UnionPay and WeChat answering not paid, the order stays
        // unpaid for each of them.
        for (String button : new String[] {"unionpayImageButton", "tenpayImageButton"}) {
            pay(host, button);
            assertTrue(host.newToasts().contains("未完成支付"));
            assertEquals("待付款", host.text("bookStatusTextView"));
        }
        PayActivity.answerPaidForTest(true);
        pay(host, "unionpayImageButton");
        assertEquals("待确认", host.text("bookStatusTextView"));

        // UNPAID_2 is used for WeChat because UNPAID was just paid through UnionPay.
        openDetail(host, UNPAID_2);
        WXPay.answerPaidForTest(true);
        pay(host, "tenpayImageButton");
        assertEquals("待确认", host.text("bookStatusTextView"));
        assertEquals(0, AppHost.server().moneyDue(UNPAID_2).signum());
    }

    @Test
    public void sheetOpensForNewOrderAndClosingItDoesNotReopenIt() {
        AppHost host = loggedIn();
        // Without the SHOW_PAY_PANE extra, the unpaid order's detail is expected to open with the
        // pay sheet on top.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
        intent.putExtra(BookDetailActivity.BOOK_NO, UNPAID);
        assertTrue(host.open(intent) instanceof AllTypePayActivity);
        assertTrue(host.click("collapseImageButton") instanceof BookDetailActivity);
        assertTrue(host.newToasts().contains("未完成支付"));
        host.click("payOnlineButton");
        // Tapping the dim background closes the sheet and returns to the detail without reopening
        // it, and the order stays unpaid.
        assertTrue(host.click("backgroundView") instanceof BookDetailActivity);
        assertEquals("待付款", host.text("bookStatusTextView"));
    }

    @Test
    public void serverCode7ReloadsWithItsMessageAndAmountsOverTheLimitAreRefused() {
        AppHost host = loggedIn();
        AppHost.server().acceptOnlinePayments(true);
        // paid at the till already: the server answers code 7
        openDetail(host, AT_TILL);
        assertTrue(pay(host, "alipayImageButton") instanceof BookDetailActivity);
        assertTrue(host.newToasts().contains("该订单当前不需要支付"));

        // The sheet is opened on its own with 1000.01 to pay, so its outcome is read from the
        // finishing activity's result intent through its shadow.
        Intent sheet = new Intent(RuntimeEnvironment.getApplication(), AllTypePayActivity.class);
        sheet.putExtra(AllTypePayActivity.BOOK_NO, UNPAID);
        sheet.putExtra(AllTypePayActivity.MONEY_TO_PAY, new BigDecimal("1000.01"));
        Activity payType = host.open(sheet);
        host.click("tenpayImageButton");
        assertTrue(payType.isFinishing());
        Intent result = shadowOf(payType).getResultIntent();
        // The default of true means a false here can only come from the sheet setting PAY_STATUS
        // to false.
        assertFalse(result.getBooleanExtra(AllTypePayActivity.PAY_STATUS, true));
        assertEquals("请选择其他支付方式或拆分订单.", result.getStringExtra(AllTypePayActivity.PAY_MESSAGE));
    }
}
