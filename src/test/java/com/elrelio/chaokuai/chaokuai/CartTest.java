/*
 * Robolectric tests drive the cart and settlement screens through AppHost and ScanTest's shared
 * helpers. putInCart fills the local cart directly, and the screens are then worked by clicks.
 * Assertions read labels, the local cart count (inCart) and CookieUtil preferences. Prices,
 * promotions, vouchers and order numbers come from AppHost.server(), so the expected amounts
 * follow its seeded data. Within a test each step depends on the screen the previous click or
 * recreate left current. The class qualifier sets the simulated screen height to 1000dp.
 */
package com.elrelio.chaokuai.chaokuai;

import static com.elrelio.chaokuai.chaokuai.ScanTest.EGGS;
import static com.elrelio.chaokuai.chaokuai.ScanTest.MILK;
import static com.elrelio.chaokuai.chaokuai.ScanTest.OIL;
import static com.elrelio.chaokuai.chaokuai.ScanTest.RICE;
import static com.elrelio.chaokuai.chaokuai.ScanTest.app;
import static com.elrelio.chaokuai.chaokuai.ScanTest.home;
import static com.elrelio.chaokuai.chaokuai.ScanTest.inCart;
import static com.elrelio.chaokuai.chaokuai.ScanTest.putInCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.elrelio.chaokuai.chaokuai.account.LoginActivity;
import com.elrelio.chaokuai.chaokuai.account.RegisterActivity;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.pay.AllTypePayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

/** The cart, bags, settling into an order, binding a card meanwhile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1000dp")
public class CartTest {

    /**
     * Barcodes looked up by the test server; the trailing notes record the price or rule it
     * applies to each.
     */
    static final String COLA = "6901234500028";     // 3.00, with chips: any 2 for 1.00 less
    static final String CHIPS = "6901234500035";    // 6.50
    static final String SHAMPOO = "6901234500097";  // 29.90, one row per unit, not editable
    /**
     * The two bag barcodes carry no price note; the tests only check which one a bag choice put in
     * the cart.
     */
    static final String SMALL_BAG = "6945972400028";
    static final String BIG_BAG = "6945972400042";

    /** The n-th cart row showing this product's name. */
    private static View row(AppHost host, String name, int n) {
        // There is no upper bound. The loop walks the name labels by index until it reaches the
        // n-th one, counted from 0, that shows this name. seen is only incremented when the name
        // matches, because && short-circuits. For n = 1, the first match compares 0 == 1 and moves
        // seen to 1, and the second match compares 1 == 1 and returns.
        for (int i = 0, seen = 0; ; i++) {
            View v = host.find("productNameTextView", i);
            if (((TextView) v).getText().toString().equals(name) && seen++ == n) {
                // Climb from the label to the nearest ancestor that holds a delete button, taken
                // as the row, so the row's own buttons can then be found by id.
                while (v.findViewById(R.id.deleteImageButton) == null) {
                    v = (View) v.getParent();
                }
                return v;
            }
        }
    }

    /**
     * Clicks one button of the chosen row, then settles the host before the caller reads the
     * screen again.
     */
    private static void press(AppHost host, String name, int n, int buttonId) {
        row(host, name, n).findViewById(buttonId).performClick();
        host.settle();
    }

    /**
     * Fills and submits the login form, so the caller must already be on a screen that has these
     * fields.
     */
    private static void login(AppHost host) {
        host.type("phoneEditText", "13800000000");
        host.type("pwdEditText", "123456");
        host.click("loginButton");
    }

    @Test
    public void theCartShowsServerPricedGroupsAndEditsThem() {
        AppHost host = home();
        putInCart(SHAMPOO, 2);
        putInCart(EGGS, 2);
        putInCart(COLA, 1);
        putInCart(CHIPS, 1);
        assertTrue(host.click("action_cart") instanceof CartActivity);
        // 6 units: 2 shampoo, 2 eggs, 1 cola and 1 chips.
        assertEquals("6", host.text("allCountTextView"));
        // 59.80 + 19.80 + (3.00 + 6.50 - 1.00)
        assertEquals("￥88.10", host.text("totalPriceTextView"));
        TextView chips = (TextView) row(host, "原味薯片", 0).findViewById(R.id.productTotalPriceTextView);
        // The chips row's undiscounted total is struck through, because the cola-and-chips rule
        // lowers it.
        assertTrue((chips.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The first real-price label shown ends in 8.50, which is 3.00 + 6.50 - 1.00.
        assertTrue(host.text("productRealPriceTextView").endsWith("8.50"));
        // This returns only if a second shampoo row exists; with a single merged row the search
        // would not find it.
        row(host, "洗发水400ml", 1); // one row per unit
        assertFalse(row(host, "洗发水400ml", 0).findViewById(R.id.increaseImageButton).isShown());
        // plus and minus, the limit of 2 reached
        assertFalse(row(host, "土鸡蛋10枚", 0).findViewById(R.id.increaseImageButton).isEnabled());
        // Cola has no limit noted, so plus works: 1 → 2 units and 6 → 7 in the header.
        press(host, "可口可乐330ml", 0, R.id.increaseImageButton);
        assertEquals(2, inCart(COLA));
        assertEquals("7", host.text("allCountTextView"));
        press(host, "可口可乐330ml", 0, R.id.decreaseImageButton);
        assertEquals(1, inCart(COLA));
        // delete one unit of a split product, then a whole row
        press(host, "洗发水400ml", 1, R.id.deleteImageButton);
        host.click("okButton");
        assertEquals(1, inCart(SHAMPOO));
        press(host, "土鸡蛋10枚", 0, R.id.deleteImageButton);
        host.click("okButton");
        assertEquals(0, inCart(EGGS));
        // 3 units remain: 1 shampoo, 1 cola and 1 chips. The stored preference count must agree
        // with them.
        assertEquals("3", host.text("allCountTextView"));
        assertEquals(3, CookieUtil.getCartProductCnt(app()));
        // clear the cart
        host.click("clearAll");
        host.click("okButton");
        // inCart(null) counts every product in the cart; an empty cart swaps the list for the scan
        // button.
        assertEquals(0, inCart(null));
        assertEquals(0, CookieUtil.getCartProductCnt(app()));
        assertTrue(host.shown("goScanButton"));
    }

    @Test
    public void theBagButtonAddsTheMarketsBag() {
        AppHost host = home();
        putInCart(MILK, 1);
        host.click("action_cart");
        // The chooser is its own activity; picking a size returns to the cart with that bag added.
        assertTrue(host.click("bagButton") instanceof BagChooserActivity);
        assertTrue(host.click("big") instanceof CartActivity);
        assertEquals(1, inCart(BIG_BAG));
        assertTrue(CookieUtil.isMarketHasBag(app()));
        assertEquals(app().getString(R.string.book_edit_add_car_success), AppHost.lastToast());
        // 2 units: the milk and the big bag.
        assertEquals("2", host.text("allCountTextView"));
        // back from the scanner the cart is asked again
        host.click("rightImageButton");
        host.scan(MILK);
        host.click("addToCartImageButton");
        host.back();
        assertEquals("3", host.text("allCountTextView"));
        // tapping beside the sizes cancels
        host.click("bagButton");
        assertTrue(host.click("backgroundView") instanceof CartActivity);
        // no bag of that size in the market
        CookieUtil.setMarketMediumBagCode(app(), "");
        host.click("bagButton");
        host.click("midium");
        assertEquals(app().getString(R.string.book_edit_invalid_bag_size), AppHost.lastToast());
        assertEquals(3, inCart(null));
    }

    @Test
    public void settlingAsksForABagAndALoginThenCreatesTheOrder() {
        AppHost host = home();
        putInCart(OIL, 2);
        putInCart(EGGS, 1);
        host.click("action_cart");
        // the bag question, still there after turning on its side, dismissed: no settling
        host.click("settleButton");
        host.current().recreate();
        host.settle();
        // The question is a dialog fragment found by its tag, so the check proves it came back
        // after the activity was rebuilt.
        android.app.Dialog bagQuestion = ((DialogChooserBag) ((CartActivity) host.current())
                .getSupportFragmentManager().findFragmentByTag("fragment_alert")).getDialog();
        assertTrue(bagQuestion.isShowing());
        bagQuestion.cancel();
        assertTrue(host.settle() instanceof CartActivity);
        // a chooser with an allowance of 1 left starts with increase disabled
        DialogChooserBag.newInstance(3, 2, 1, null).show(((CartActivity) host.current()).getSupportFragmentManager(), "bag");
        host.settle();
        assertFalse(host.find("increaseImageButton", 0).isEnabled());
        ShadowDialog.getLatestDialog().cancel();
        host.settle();
        // Confirming without a size only shows the reminder toast; choosing small and confirming
        // then goes on.
        host.click("settleButton");
        host.click("okButton");
        assertEquals(app().getString(R.string.bag_choose_size_remind), AppHost.lastToast());
        host.click("small");
        // logged out and no phone known: register first, or log in from there
        assertTrue(host.click("okButton") instanceof RegisterActivity);
        assertEquals(app().getString(R.string.need_login), AppHost.lastToast());
        assertEquals(1, inCart(SMALL_BAG));
        assertTrue(host.click("rightButton") instanceof LoginActivity);
        login(host);
        // After login the flow goes straight on to settlement.
        assertTrue(host.current() instanceof SettlementActivity);
        // 109.80, less 15.00 for over 100, less the voucher's 10.00
        assertEquals("4", host.text("settlementProductsCntTextView"));
        assertEquals("￥109.80", host.text("bookTotalMoneyTextView"));
        assertEquals("￥15.00", host.text("promotionUseMoneyTextView"));
        assertEquals("满100减10元抵用券", host.text("voucherTitleTextView"));
        assertEquals("￥10.00", host.text("voucherUseMoneyTextView"));
        assertEquals("￥84.80", host.text("bookMoney2ValueTextView"));
        assertFalse(host.shown("markPart"));
        // not a member: the card question, turned on its side, skipped
        host.click("settleButton");
        host.current().recreate();
        host.settle();
        assertTrue(host.click("cancelButton") instanceof AllTypePayActivity);
        // The pay screen gets the server's latest order number, and the server records 84.80 due
        // for it.
        String no = AppHost.server().lastBookNo();
        assertEquals(no, host.current().getIntent().getStringExtra(AllTypePayActivity.BOOK_NO));
        assertEquals(0, new BigDecimal("84.80").compareTo(AppHost.server().moneyDue(no)));
        // Creating the order empties the local cart, its count and the market's bag flag.
        assertEquals(0, inCart(null));
        assertEquals(0, CookieUtil.getCartProductCnt(app()));
        assertFalse(CookieUtil.isMarketHasBag(app()));
    }

    @Test
    public void aRefusedOrderCanBeSettledAgain() {
        AppHost host = home();
        host.launch(LoginActivity.class);
        login(host);
        // The code is put straight in the local cart although the server does not sell it in this
        // market.
        putInCart(RICE, 1); // not sold in this market
        // Turning the first-time member prompt off makes the settle button go to the server
        // directly.
        CookieUtil.setShowPromptIfNotMemberFirstTime(app(), false);
        host.launch(SettlementActivity.class);
        host.click("settleButton");
        assertEquals("购物车中没有可购买的商品", AppHost.lastToast());
        assertTrue(host.current() instanceof SettlementActivity);
        // A refused order leaves the user on settlement with the button enabled again.
        assertTrue(host.find("settleButton", 0).isEnabled());
    }

    @Test
    public void bindingACardWhileSettlingRefreshesTheSummary() {
        AppHost host = home();
        host.launch(LoginActivity.class);
        login(host);
        putInCart(OIL, 1);
        putInCart(EGGS, 1);
        // With the market's bag flag set, the cart skips the bag question and settles straight
        // away.
        CookieUtil.setMarketHasBag(app(), true);
        host.click("action_cart");
        assertTrue(host.click("settleButton") instanceof SettlementActivity);
        assertFalse(host.shown("markPart"));
        assertTrue(host.shown("rightImageButton"));
        // The card question is accepted through checkBox and okButton, which opens card binding;
        // requesting a new card returns to settlement.
        host.click("settleButton");
        host.click("checkBox");
        assertTrue(host.click("okButton") instanceof BindCardDetailActivity);
        host.click("requestNewCard");
        assertTrue(host.click("okButton") instanceof SettlementActivity);
        // now a member of the brand: 59.80 less 5.00 earns 54 marks
        assertTrue(host.shown("markPart"));
        // Now a member: 59.80 - 5.00 = 54.80, shown as 54 marks. The prompt preference is switched
        // off by the binding.
        assertEquals("54", host.text("settlementMarkAddedTextView"));
        assertFalse(host.shown("rightImageButton"));
        assertFalse(CookieUtil.isShowPromptIfNotMemberFirstTime(app()));
    }
}
