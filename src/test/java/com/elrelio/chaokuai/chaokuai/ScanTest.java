package com.elrelio.chaokuai.chaokuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.widget.TextView;

import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.db.CartItemDataSource;
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Scanning with the camera, typing a barcode, special-counter codes; seed market 1.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /**
     * These codes are valid 13-digit barcodes of seed market 1, except RICE.
     */
    static final String MILK = "6901234500042";      // 3.50, no limit
    static final String EGGS = "6901234500059";      // special 9.90 (was 12.80), limit 2
    static final String OIL = "6901234500066";       // special 49.90
    static final String MOONCAKE = "6901234500073";  // limit -1: not for sale
    static final String RICE = "6901234500103";      // only in market 3

    /**
     * Added to the timestamp so rows put in within the same millisecond still sort in the order
     * they were put in.
     */
    private static int at;

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The home screen after the welcome slides were seen once; it sets the default market. */
    static AppHost home() {
        AppHost host = AppHost.start();
        // Skips the welcome slides so launch() reaches MainActivity directly.
        CookieUtil.setWelcomePageShowed(app(), true);
        assertTrue(host.launch() instanceof MainActivity);
        return host;
    }


    /** Puts a row into the local cart, newer rows first as the app sorts them. */
    static void putInCart(String code, int cnt) {
        CartItemDataSource db = new CartItemDataSource(app());
        db.open();
        db.createCartItem(code, System.currentTimeMillis() + (at++), cnt);
        db.close();
    }

    /** The count of the code in the local cart (0 when absent), or of all rows for null. */
    static int inCart(String code) {
        CartItemDataSource db = new CartItemDataSource(app());
        db.open();
        int cnt = 0;
        // Sums every row, because the same code may sit in more than one row.
        for (CartItem each : db.getAllCartItems()) {
            cnt += (code == null || code.equals(each.getCode())) ? each.getCnt() : 0;
        }
        db.close();
        return cnt;
    }

    @Test
    public void scanningAProductAddsItToTheCart() {
        AppHost host = home();
        assertTrue(host.click("scanImageButton") instanceof ScannerActivity);
        host.scan(MILK);
        assertEquals("纯牛奶250ml", host.text("productNameTextView"));
        assertEquals("3.50", host.text("productPriceNowTextView"));
        // One tap on plus from the starting count of 1 gives 2, matching both the local cart and
        // the count in CookieUtil.
        host.click("increaseImageButton");
        host.click("addToCartImageButton");
        assertFalse(host.shown("backgroundView"));
        assertEquals(2, inCart(MILK));
        assertEquals(2, CookieUtil.getCartProductCnt(app()));
        assertEquals(app().getString(R.string.handwrite_add_cart_success), AppHost.lastToast());
        assertTrue(host.click("rightImageButton") instanceof CartActivity);
        assertEquals("纯牛奶250ml", host.text("productNameTextView"));
    }

    @Test
    public void productOverlayShowsPricesAndObeysTheLimit() {
        AppHost host = home();
        host.click("scanImageButton");
        // a regular price hides the old price; tapping the dim background cancels
        host.scan(MILK);
        assertFalse(host.shown("productPriceOldTextView"));
        // an emptied count field counts as 1
        host.type("productNumEditText", "");
        host.click("increaseImageButton");
        assertEquals("2", host.text("productNumEditText"));
        host.click("backgroundView");
        assertEquals(0, inCart(null));
        // a special price shows the old one struck through, on the same overlay
        host.scan(EGGS);
        assertEquals("9.90", host.text("productPriceNowTextView"));
        assertEquals("￥12.80", host.text("productPriceOldTextView"));
        TextView old = (TextView) host.find("productPriceOldTextView", 0);
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("特价，每人限购2盒", host.text("promotion1TextView"));
        host.click("increaseImageButton");
        // One increase reaches the limit of 2, and then plus is disabled.
        assertFalse(host.find("increaseImageButton", 0).isEnabled());
        // a count typed over the limit is cut to it
        host.type("productNumEditText", "5");
        host.click("addToCartImageButton");
        assertEquals(2, inCart(EGGS));
        // a negative limit: not for sale
        host.scan(MOONCAKE);
        assertEquals("月饼礼盒（预售）", host.text("productNameTextView"));
        assertFalse(host.shown("addToCartImageButton"));
        host.click("backgroundView");
        // the limit reached by the cart: no more
        host.scan(EGGS);
        assertEquals("限购2件 已达到最大限购数量.", host.text("weightTextView"));
        assertFalse(host.shown("addToCartImageButton"));
        host.click("backgroundView");
        // not sold in this market: the server's message, no overlay
        host.scan(RICE);
        assertFalse(host.shown("backgroundView"));
        assertEquals("未找到该商品", AppHost.lastToast());
        // Only the 2 eggs were added; the milk and the mooncakes were cancelled.
        assertEquals(2, inCart(null));
    }

    @Test
    public void aBarcodeTypedByHandIsCheckedThenAdded() {
        AppHost host = home();
        host.click("scanImageButton");
        assertTrue(host.click("handwriteButton") instanceof HandwriteBarcodeActivity);
        host.click("addButton");
        assertEquals(app().getString(R.string.handwrite_input_barcode_remind), AppHost.lastToast());
        String invalid = app().getString(R.string.handwrite_input_valid_barcode);
        // not digits, a length of 10, a wrong check digit
        for (String code : new String[] {"12a4", "1234567890", "6901234500043"}) {
            host.type("codeEditText", code);
            // Drains earlier toasts so exactly the one invalid-code toast is compared.
            host.newToasts();
            host.click("addButton");
            // The code itself is the failure message, so a failing case names its input.
            assertEquals(code, java.util.Collections.singletonList(invalid), host.newToasts());
            assertFalse(host.shown("backgroundView"));
        }
        host.type("codeEditText", OIL);
        host.click("addButton");
        assertEquals("食用油5L", host.text("productNameTextView"));
        assertTrue(host.click("addToCartImageButton") instanceof ScannerActivity);
        assertEquals(1, inCart(OIL));
        assertEquals(app().getString(R.string.handwrite_add_cart_success), AppHost.lastToast());
    }

    @Test
    public void aSpecialCounterCodeTakesAnAmount() {
        AppHost host = home();
        host.click("scanImageButton");
        // An 8-digit code starting with 2 opens the special-counter amount screen instead of a
        // product.
        host.scan("20000011");
        assertEquals("熟食专柜", host.text("nameTextView"));
        String[][] wrong = {{"0", "zhuan_gui_more_than_min_price"}, {"abc", "zhuan_gui_please_enter_money"},
                {"10000", "zhuan_gui_more_than_max_price"}};
        for (String[] w : wrong) {
            host.type("moneyEditText", w[0]);
            host.click("okButton");
            // Messages are looked up by resource name, so the table above can list them as text.
            int id = app().getResources().getIdentifier(w[1], "string", app().getPackageName());
            assertEquals(app().getString(id), AppHost.lastToast());
        }
        host.type("moneyEditText", "12.34");
        host.click("okButton");
        // base code's first 7 digits, the amount in 0.1 yuan on 5 digits, the check digit
        assertEquals(1, inCart("2000001001233"));
        assertFalse(host.shown("specialBackgroundView"));
        // a counter of another market: the server's message
        host.scan("20000035");
        assertEquals("未找到该专柜", AppHost.lastToast());
        assertFalse(host.shown("specialBackgroundView"));
        // typed by hand, then cancelled: nothing added
        host.click("handwriteButton");
        host.type("codeEditText", "20000028");
        host.click("addButton");
        assertEquals("烘焙专柜", host.text("nameTextView"));
        host.click("cancelButton");
        // Only the counter code from 12.34 is in the cart.
        assertEquals(1, inCart(null));
    }

    @SuppressWarnings("deprecation")
    @Test
    public void deprecatedProductScreensOpenWithTheirExtras() {
        AppHost host = home();
        Intent intent = new Intent(app(), ProductFoundActivity.class);
        intent.putExtra(ProductFoundActivity.PRODUCT_CODE, EGGS);
        Activity found = host.open(intent);
        assertTrue(found instanceof ProductFoundActivity);
        assertEquals("土鸡蛋10枚", host.text("productNameTextView"));
        // an emptied count: plus counts from 1, adding takes 1
        host.type("productNumEditText", "");
        host.click("increaseImageButton");
        assertEquals("2", host.text("productNumEditText"));
        host.type("productNumEditText", "");
        host.click("addToCartImageButton");
        assertEquals(Activity.RESULT_OK, shadowOf(found).getResultCode());
        assertEquals(1, shadowOf(found).getResultIntent().getIntExtra(ProductFoundActivity.PRODUCT_CNT, 0));
        // one of the limit of 2 already in the cart: a typed 5 is cut to 1
        intent.putExtra(ProductFoundActivity.PRODUCT_CART_CNT, 1);
        found = host.open(intent);
        host.type("productNumEditText", "5");
        host.click("addToCartImageButton");
        assertEquals(1, shadowOf(found).getResultIntent().getIntExtra(ProductFoundActivity.PRODUCT_CNT, 0));

        intent = new Intent(app(), SpecialProductFoundActivity.class);
        intent.putExtra(SpecialProductFoundActivity.BASE_CODE, "20000011");
        intent.putExtra(SpecialProductFoundActivity.NAME, "熟食专柜");
        Activity special = host.open(intent);
        assertEquals("熟食专柜", host.text("nameTextView"));
        host.type("moneyEditText", "8.8");
        host.click("okButton");
        assertEquals(Activity.RESULT_OK, shadowOf(special).getResultCode());
        // 8.8 becomes 00088, so 2000001 + 00088 + check digit 5 gives 2000001000885.
        assertEquals("2000001000885", shadowOf(special).getResultIntent().getStringExtra("PRODUCT_CODE"));
        assertTrue(special.isFinishing());
        // a base code not of 8 digits: the message, and the screen closes
        intent.putExtra(SpecialProductFoundActivity.BASE_CODE, "2000001");
        assertFalse(host.open(intent) instanceof SpecialProductFoundActivity);
        assertEquals(app().getString(R.string.zhuan_gui_input_error_code), AppHost.lastToast());
    }
}
