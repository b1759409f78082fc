/*
 * Checks the order screens against the seed account's orders through AppHost, which drives the
 * activities and a test server that tests change mid-run with lock, cashierCheck and payAtTill.
 * Every test but ordersPagesOpenedLoggedOutListTheOrdersAfterALogin starts from loggedIn.
 * openDetail opens an order's detail without the pay sheet, payOnline turns an unpaid order into
 * one paid online, and push simulates a push message about an order. The Alipay client's paid
 * answer is set through a static call, so payOnline and the @After method put it back to not paid.
 * PaymentTest reuses loggedIn, openDetail and these order numbers.
 */
package com.elrelio.chaokuai.chaokuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.elrelio.chaokuai.LetterSpacingTextView;
import com.elrelio.chaokuai.chaokuai.account.LoginActivity;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookHistoryBriefItemResult;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookHistoryDetailItemResult;
import com.elrelio.chaokuai.chaokuai.pay.AllTypePayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;

import cn.jpush.android.api.JPushInterface;

/**
 * Orders of the seed account 13800000000 (2 in each status; newest first): to pay 8201400000115
 * (13.70) and 8201400000108 (18.00), waiting at the till 8201400000092 and 8201400000085.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Shared with PaymentTest through static imports, so changing a number here changes both
     * suites.
     */
    static final String UNPAID = "8201400000115";
    static final String UNPAID_2 = "8201400000108";
    static final String AT_TILL = "8201400000092";
    static final String AT_TILL_2 = "8201400000085";

    /**
     * Logs in from the login screen with the seed account and hands back the host for the test to
     * continue from.
     */
    static AppHost loggedIn() {
        AppHost host = AppHost.start();
        host.launch(LoginActivity.class);
        host.type("phoneEditText", "13800000000");
        host.type("pwdEditText", "123456");
        host.click("loginButton");
        // Drains the login's toasts, so that a later newToasts check only sees toasts raised after
        // the login, as ScanTest does before each click.
        host.newToasts();
        return host;
    }


    /** The order's detail as a list row opens it (no pay sheet). */
    static Activity openDetail(AppHost host, String no) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
        intent.putExtra(BookDetailActivity.BOOK_NO, no);
        // Without this extra set to false, an unpaid order's detail is expected to open the pay
        // sheet at once, as PaymentTest's sheetOpensForNewOrderAndClosingItDoesNotReopenIt shows.
        intent.putExtra(BookDetailActivity.SHOW_PAY_PANE, false);
        return host.open(intent);
    }

    /** Pays the order in front online with Alipay, the billing service accepting it. */
    static void payOnline(AppHost host) {
        // The payment needs the test server to accept it and the Alipay client to answer paid;
        // PaymentTest shows that a client answering not paid leaves the order unpaid.
        AppHost.server().acceptOnlinePayments(true);
        AliPay.answerPaidForTest(true);
        host.click("payOnlineButton");
        host.click("alipayImageButton");
        // Resetting at once means later pay attempts in the same test fail unless they set the
        // answer again.
        AliPay.answerPaidForTest(false);
    }

    /**
     * Also clears a paid answer left behind by a test that failed inside payOnline before its own
     * reset.
     */
    @After
    public void resetPayClient() {
        AliPay.answerPaidForTest(false);
    }

    @Test
    public void detailOfOrderAtTillShowsItsNumberAsBarcode() {
        AppHost host = loggedIn();
        // Waiting orders are listed newest first, so row 0 is AT_TILL, not AT_TILL_2.
        host.click("toBeConfirmedButton");
        assertTrue(host.click("booksListView", 0) instanceof BookDetailActivity);
        assertEquals(AT_TILL, host.text("bookNoTextView"));
        assertEquals("待确认", host.text("bookStatusTextView"));
        // The barcode part is expected only for an order waiting at the till;
        // detailMoneyLinesFollowTheStatus checks that an unpaid order hides it.
        assertTrue(host.shown("barcodePart"));
        BitmapDrawable barcode = (BitmapDrawable) ((ImageView) host.find("barcodeImageView", 0)).getDrawable();
        assertNotNull(barcode);
        assertTrue(barcode.getBitmap().getWidth() > 95);
        LetterSpacingTextView number = (LetterSpacingTextView) host.find("barcodeTextView", 0);
        assertEquals(AT_TILL, number.getText().toString());
        // A positive letter spacing spreads the digits under the barcode.
        assertTrue(number.getLetterSpacing() > 0);
        // The detail is expected to raise the window to full brightness, 1f with no tolerance,
        // while the barcode is shown.
        assertEquals(1f, host.current().getWindow().getAttributes().screenBrightness, 0f);
        assertEquals("￥7.58", host.text("bookTotalMoneyTextView"));
    }

    @Test
    public void detailMoneyLinesFollowTheStatus() {
        AppHost host = loggedIn();
        openDetail(host, UNPAID);
        // An unpaid order shows the amount due on the second money line and offers both paying and
        // giving up (rightImageButton).
        assertFalse(host.shown("barcodePart"));
        assertEquals("待付款", host.text("bookMoney2NameTextView"));
        assertEquals("￥13.70", host.text("bookMoney2ValueTextView"));
        assertTrue(host.shown("payOnlineButton"));
        assertTrue(host.shown("rightImageButton"));
        // refunding (given up after paying online): the refund shows negated, no actions left
        openDetail(host, "8201400000047");
        assertEquals("退款中", host.text("bookStatusTextView"));
        assertEquals("待退款", host.text("bookMoney2NameTextView"));
        // Only the minus sign and currency prefix are checked, not the refunded amount.
        assertTrue(host.text("bookMoney2ValueTextView").startsWith("-￥"));
        assertFalse(host.shown("bottomPart"));
        assertFalse(host.shown("rightImageButton"));
        assertFalse(host.shown("listEmptyView"));
    }

    /** The total of the history's newest month, where the newest order is. */
    static BigDecimal monthTotal(AppHost host) {
        // Group 0 is the newest month; the cast needs the adapter's groups to be
        // BookHistoryBriefItemResult.
        ExpandableListView months = (ExpandableListView) host.find("expandableListView", 0);
        return ((BookHistoryBriefItemResult) months.getExpandableListAdapter().getGroup(0)).totalMoney;
    }

    @Test
    public void editPendingOrderThroughSettlement() {
        AppHost host = loggedIn();
        host.click("allBooks");
        // The month total is read before the edit, so the final check compares the difference
        // rather than a fixed sum.
        BigDecimal month = monthTotal(host);
        host.back();
        host.click("toBePaymentButton");
        // Row 0 of the to-pay list is UNPAID, the newer of the two.
        host.click("booksListView", 0);
        assertEquals("5", host.text("bookGoodsCntTextView"));
        assertTrue(host.click("editBookButton") instanceof BookEditActivity);
        host.click("increaseImageButton");
        // After one tap on plus, the first product's count field reads 4.
        assertEquals("4", ((TextView) host.find("productNumEditText", 0)).getText().toString());
        assertTrue(host.click("settleButton") instanceof SettlementActivity);
        // For an order still owing money, the settle screen's button reads as submitting the
        // order.
        assertEquals("提交订单", host.text("settleButton"));
        host.click("settleButton");
        // not a member of this brand: the member prompt first, then skip; the changed order
        // still owes money, so its detail offers the pay sheet at once
        assertTrue(host.click("cancelButton") instanceof AllTypePayActivity);
        assertTrue(host.click("collapseImageButton") instanceof BookDetailActivity);
        // One unit added: the goods count goes from 5 to 6.
        assertEquals("6", host.text("bookGoodsCntTextView"));
        // 13.70 + 3.00 = 16.70, so the added unit costs 3.00; the newest month's total below grows
        // by the same 3.00.
        assertEquals(new BigDecimal("16.70"), AppHost.server().moneyDue(UNPAID));
        // the history opened again shows the month with the changed order
        host.launch(AllBooksActivity.class);
        assertEquals(month.add(new BigDecimal("3.00")), monthTotal(host));
    }

    @Test
    public void editWithRefundConfirmsAndLockedOrCheckedOrdersAreRefused() {
        AppHost host = loggedIn();
        openDetail(host, UNPAID);
        // Paying the 13.70 online first means that taking an item away produces a refund rather
        // than a lower debt.
        payOnline(host);
        host.click("editBookButton");
        host.click("decreaseImageButton");
        host.click("settleButton");
        // When money goes back, the button reads as confirming the change instead of submitting an
        // order.
        assertEquals("确认修改", host.text("settleButton"));
        assertEquals("-￥2.00", host.text("bookMoney2ValueTextView"));
        // Confirming goes straight back to the detail, where the second money line is now labelled
        // as to be refunded, with the same -2.00.
        assertTrue(host.click("settleButton") instanceof BookDetailActivity);
        assertEquals("待退款", host.text("bookMoney2NameTextView"));
        assertEquals("-￥2.00", host.text("bookMoney2ValueTextView"));
        // the cashier starts checking it while it is being edited: code 2, back to the detail
        host.click("editBookButton");
        // The lock is set after the edit screen is open, so it is only met when settling.
        AppHost.server().lock(UNPAID, true);
        assertTrue(host.click("settleButton") instanceof BookDetailActivity);
        assertTrue(host.newToasts().contains("收银员正在核对该订单，请稍候"));
        // already checked out: code 3 opens the review
        AppHost.server().lock(UNPAID, false);
        AppHost.server().cashierCheck(UNPAID);
        host.click("editBookButton");
        assertTrue(host.click("settleButton") instanceof ReviewActivity);
    }

    @Test
    public void giveUpOrderAsksWithTheRefundWhenPaidOnline() {
        AppHost host = loggedIn();
        // UNPAID_2 was never paid online: the confirm dialog has no refund tip, and giving up
        // leads to the history with a toast.
        openDetail(host, UNPAID_2);
        host.click("rightImageButton");
        assertEquals("确定要放弃该订单吗？", host.text("messageTextView"));
        assertFalse(host.shown("tipTextView"));
        assertTrue(host.click("okButton") instanceof AllBooksActivity);
        assertTrue(host.newToasts().contains("订单已放弃"));

        openDetail(host, UNPAID);
        // Once paid online, the give-up dialog's tip names the full 13.70 as the refund, and the
        // reopened detail shows -￥13.70 while refunding.
        payOnline(host);
        host.click("rightImageButton");
        assertEquals("您将获得退款￥13.70将退回您的支付账户", host.text("tipTextView"));
        host.click("okButton");
        openDetail(host, UNPAID);
        assertEquals("退款中", host.text("bookStatusTextView"));
        assertEquals("-￥13.70", host.text("bookMoney2ValueTextView"));
    }

    @Test
    public void lockedOrderOffersOnlyTheCheckingNotice() {
        AppHost host = loggedIn();
        // Locked before the detail opens, so the detail loads already locked.
        AppHost.server().lock(AT_TILL, true);
        openDetail(host, AT_TILL);
        // Give up, edit and pay each meet the same notice; OK keeps the detail in front so the
        // next action can be tapped.
        for (String action : new String[] {"rightImageButton", "editBookButton", "payOnlineButton"}) {
            host.click(action);
            assertEquals("订单正在结账核对中，暂不能修改、放弃或支付", host.text("messageTextView"));
            assertTrue(host.click("okButton") instanceof BookDetailActivity);
        }
    }

    /**
     * The extras are JSON, for example {"bookNo":"8201400000092","hasRefunding":false} for
     * AT_TILL; settle runs after delivery, before the test reads the screen.
     */
    private static void push(AppHost host, String no, boolean hasRefunding) {
        JPushInterface.deliverCustomMessage(RuntimeEnvironment.getApplication(), "订单已结账",
                "{\"bookNo\":\"" + no + "\",\"hasRefunding\":" + hasRefunding + "}");
        host.settle();
    }

    @Test
    public void pushAboutCheckedOutOrderOffersTheReview() {
        AppHost host = loggedIn();
        openDetail(host, AT_TILL);
        // The cashier checks the order before the push, so the dialog that follows offers the
        // review.
        AppHost.server().cashierCheck(AT_TILL);
        push(host, AT_TILL, false);
        assertEquals("订单已完成，去点评一下吧？", host.text("messageTextView"));
        assertTrue(host.click("okButton") instanceof ReviewActivity);
    }

    @Test
    public void pushAboutRefundReloadsAndOtherOrdersAreIgnored() {
        AppHost host = loggedIn();
        openDetail(host, AT_TILL);
        // A push about AT_TILL_2 while AT_TILL's detail is open raises no dialog.
        push(host, AT_TILL_2, false);
        assertFalse(host.shown("messageTextView"));
        // a message with no extras (not about an order)
        JPushInterface.deliverCustomMessage(RuntimeEnvironment.getApplication(), "本周特价开始啦", null);
        // The detail stays in front after a message that is not about an order.
        assertTrue(host.settle() instanceof BookDetailActivity);
        assertFalse(host.shown("messageTextView"));
        AppHost.server().cashierCheck(AT_TILL);
        // hasRefunding true gives the dialog that also mentions the overpaid money going back.
        push(host, AT_TILL, true);
        assertEquals("订单已结账，多付款项将退回您的支付账户", host.text("messageTextView"));
        host.click("okButton");
        // After OK, the detail shows the order as waiting for a review.
        assertEquals("待评价", host.text("bookStatusTextView"));
        assertTrue(host.back() instanceof AllBooksActivity);
    }

    /**
     * marks[i] goes to ratingBar(i + 1), so rate(host, 4, 3, 5) fills bars 1 to 3; a 0 leaves that
     * bar unrated.
     */
    private static void rate(AppHost host, int... marks) {
        for (int i = 0; i < marks.length; i++) {
            ((RatingBar) host.find("ratingBar" + (i + 1), 0)).setRating(marks[i]);
        }
    }

    @Test
    public void reviewShowsInTheMarketsReviews() {
        AppHost host = loggedIn();
        host.click("toBeReviewButton");
        // Index 1 picks the review button of the second order waiting for a review.
        assertTrue(host.click("bookButton", 1) instanceof ReviewActivity);
        assertEquals("示范超市", host.text("brandTextView"));
        rate(host, 4, 3, 5);
        host.type("contentEditText", "结账很快");
        // 136 = 140 - 4: the counter shows what is left after the four typed characters.
        assertEquals("136", host.text("hasNum"));
        assertTrue(host.click("submitButton") instanceof AllBooksActivity);
        assertTrue(host.newToasts().contains("评价成功"));
        Intent reviews = new Intent(RuntimeEnvironment.getApplication(), MarketReviewActivity.class);
        // Market 1 is the seed market; the review submitted above is expected to be listed among
        // its reviews.
        reviews.putExtra(MarketReviewActivity.MARKET_ID, 1L);
        host.open(reviews);
        assertEquals("结账很快", host.text("contentTextView"));
    }

    @Test
    public void reviewNeedsEveryMarkAndLeavingAsksFirst() {
        AppHost host = loggedIn();
        host.click("toBeReviewButton");
        host.click("bookButton", 0);
        // text past the 140 allowed is cut to 140, typed at once or pasted at the cursor
        String text = new String(new char[150]).replace('\0', '好');
        host.type("contentEditText", text);
        // At the 140 cap the counter reads 0, and the 150 typed characters keep only the first
        // 140.
        assertEquals("0", host.text("hasNum"));
        assertEquals(text.substring(0, 140), host.text("contentEditText"));
        EditText content = (EditText) host.find("contentEditText", 0);
        content.setSelection(70);
        content.getText().insert(70, "结账很快");
        assertEquals(140, content.length());
        // With the field full, the four inserted characters are dropped: the length stays 140 and
        // the cursor stays at 70 instead of moving to 74.
        assertEquals(70, content.getSelectionEnd());
        host.type("contentEditText", "");
        // The 0 for the second bar makes the submit fail with the toast and stay on the review
        // screen.
        rate(host, 4, 0, 5);
        host.click("submitButton");
        assertTrue(host.newToasts().contains("请为每一项打分"));
        assertTrue(host.current() instanceof ReviewActivity);
        // Leaving by back asks first; OK goes to the list of orders waiting for a review.
        host.back();
        assertEquals("确定放弃评价吗？", host.text("messageTextView"));
        assertTrue(host.click("okButton") instanceof ToBeReviewedActivity);
    }

    @Test
    public void ordersByStateOpenTheirDetail() {
        AppHost host = loggedIn();
        String[] buttons = {"toBePaymentButton", "toBeConfirmedButton", "toBeReviewButton", "toBeRefundButton"};
        // Parallel to buttons; null skips the status check for the to-review list.
        String[] states = {"待付款", "待确认", null, "退款中"};
        for (int i = 0; i < buttons.length; i++) {
            host.click(buttons[i]);
            // The seed account has two orders in each of these states.
            assertEquals(2, ((android.widget.ListView) host.find("booksListView", 0)).getAdapter().getCount());
            if (states[i] != null) {
                assertEquals(states[i], host.text("bookStatusTextView"));
            }
            host.back();
        }
        host.click("toBePaymentButton");
        // Row 1 is the older unpaid order, UNPAID_2.
        assertTrue(host.click("booksListView", 1) instanceof BookDetailActivity);
        assertEquals(UNPAID_2, host.text("bookNoTextView"));
        assertTrue(host.back() instanceof ToBePayedActivity);
    }

    @Test
    public void oneOrderInStateOpensItAndNoneShowsTheEmptyPage() {
        AppHost host = loggedIn();
        AppHost.server().cashierCheck(AT_TILL);
        // With one waiting order left, the button opens that order's detail instead of a list, and
        // back returns to SettingsActivity.
        assertTrue(host.click("toBeConfirmedButton") instanceof BookDetailActivity);
        assertEquals(AT_TILL_2, host.text("bookNoTextView"));
        assertTrue(host.back() instanceof SettingsActivity);
        AppHost.server().cashierCheck(AT_TILL_2);
        host.click("toBeConfirmedButton");
        // With none left, the empty page offers scanning but not the cart.
        assertTrue(host.texts().contains("暂无相关订单，快去选购吧"));
        assertTrue(host.shown("goScanButton"));
        assertFalse(host.shown("goCartButton"));
        // both orders to pay are paid at the till meanwhile: back on the page, they are listed
        AppHost.server().payAtTill(UNPAID, new BigDecimal("13.70"));
        AppHost.server().payAtTill(UNPAID_2, new BigDecimal("18.00"));
        // Going to scan and coming back is expected to list the two orders that were paid at the
        // till meanwhile.
        host.click("goScanButton");
        assertTrue(host.back() instanceof ToBeConfirmedActivity);
        assertEquals(2, ((android.widget.ListView) host.find("booksListView", 0)).getAdapter().getCount());
    }

    @Test
    public void ordersPagesOpenedLoggedOutListTheOrdersAfterALogin() {
        AppHost host = AppHost.start();
        for (Class<? extends Activity> page : java.util.Arrays.asList(
                ToBePayedActivity.class, ToBeConfirmedActivity.class, ToBeReviewedActivity.class)) {
            // Cleared at the start of each round, so every page opens logged out even after the
            // previous round's login.
            CookieUtil.clear(RuntimeEnvironment.getApplication());
            host.launch(page);
            // a login that returns to the screen it was opened from
            Intent login = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
            login.putExtra("RETURN_TYPE", 0);
            host.open(login);
            host.type("phoneEditText", "13800000000");
            host.type("pwdEditText", "123456");
            // The login must come back to the same page class, which then lists its two orders.
            assertTrue(page.isInstance(host.click("loginButton")));
            assertEquals(2, ((android.widget.ListView) host.find("booksListView", 0)).getAdapter().getCount());
        }
    }

    @Test
    public void homePickUpButtonFollowsOrdersWaiting() {
        AppHost host = loggedIn();
        CookieUtil.setWelcomePageShowed(RuntimeEnvironment.getApplication(), true);
        host.click("action_index");
        // With two orders waiting, the pick-up button opens the list, titled for picking up.
        assertTrue(host.click("receiptImageButton") instanceof ToBeConfirmedActivity);
        assertEquals("取件", host.text("centerTextView"));
        host.back();
        AppHost.server().cashierCheck(AT_TILL);
        // After each server change, the test leaves the home tab and comes back before tapping the
        // button again.
        host.click("action_settings");
        host.click("action_index");
        // With one order waiting, the button opens its detail; with none, the button opens
        // ReceiptActivity.
        assertTrue(host.click("receiptImageButton") instanceof BookDetailActivity);
        assertEquals(AT_TILL_2, host.text("bookNoTextView"));
        assertTrue(host.back() instanceof MainActivity);
        AppHost.server().cashierCheck(AT_TILL_2);
        host.click("action_settings");
        host.click("action_index");
        assertTrue(host.click("receiptImageButton") instanceof ReceiptActivity);
        assertTrue(host.back() instanceof MainActivity);
    }

    /** The row of the first order (not) to review in the loaded months 0 and 1, drawn into reused. */
    private static View historyRow(ExpandableListView months, boolean toReview, View reused) {
        android.widget.ExpandableListAdapter books = months.getExpandableListAdapter();
        // Reads the adapter directly, so a collapsed group's children count too; only months 0 and
        // 1 are searched.
        for (int g = 0; g < 2; g++) {
            for (int c = 0; c < books.getChildrenCount(g); c++) {
                // Status 3 counts as to review here; comparing the booleans finds the first
                // to-review order when toReview is true, otherwise the first other order.
                if ((((BookHistoryDetailItemResult) books.getChild(g, c)).status == 3) == toReview) {
                    // Passing reused as convertView makes the adapter draw into the given row,
                    // which is how the test checks a reused row.
                    return books.getChildView(g, c, false, reused, months);
                }
            }
        }
        // No matching order in the first two months fails the test.
        throw new AssertionError("no such order");
    }

    @Test
    public void historyByMonthExpandsAMonthAndOpensAnOrder() {
        AppHost host = loggedIn();
        assertTrue(host.click("allBooks") instanceof AllBooksActivity);
        android.widget.ExpandableListView months = (android.widget.ExpandableListView) host.find("expandableListView", 0);
        assertTrue(months.getExpandableListAdapter().getGroupCount() >= 2);
        // Group 0 starts expanded; position 0 is its header, so clicking it collapses it, and
        // position 1 is then group 1's header.
        assertTrue(months.isGroupExpanded(0));
        host.click("expandableListView", 0);
        assertFalse(months.isGroupExpanded(0));
        host.click("expandableListView", 1);
        assertTrue(months.isGroupExpanded(1));
        // a row drawn for an order to review, reused for another: no review button, its state shown
        View row = historyRow(months, false, historyRow(months, true, null));
        assertEquals(View.GONE, row.findViewById(R.id.bookButton).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.bookStatusTextView).getVisibility());
        String no = ((BookHistoryDetailItemResult) months.getExpandableListAdapter().getChild(1, 0)).bookNo;
        // With group 0 collapsed and group 1 expanded, flat position 2 is child (1, 0): 0 is group
        // 0's header, 1 is group 1's header, 2 is its first child.
        assertTrue(host.click("expandableListView", 2) instanceof BookDetailActivity);
        assertEquals(no, host.text("bookNoTextView"));
        assertTrue(host.back() instanceof AllBooksActivity);
    }
}
