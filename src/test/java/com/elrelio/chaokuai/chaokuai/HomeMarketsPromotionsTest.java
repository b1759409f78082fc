/*
 * Robolectric tests start the app through AppHost and check, against the data AppHost.server()
 * serves, the welcome slides, the home screen and its badges, choosing and entering a market,
 * paged reviews, bus routes and promotions. Cart rows and counts are set up directly through
 * CartItemDataSource and CookieUtil rather than through the screens. Several steps recreate the
 * current activity to stand for turning the device, then check the rebuilt screen. Helpers at the
 * end read list rows past any headers and footers, locate a market's row and find badge views in
 * the view tree.
 */
package com.elrelio.chaokuai.chaokuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrelio.chaokuai.chaokuai.account.LoginActivity;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.db.CartItemDataSource;
import com.elrelio.chaokuai.chaokuai.model.json.supermarket.SuperMarketBusDetailResult;
import com.elrelio.chaokuai.chaokuai.model.json.supermarket.SuperMarketBusStopTimeResult;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.readystatesoftware.viewbadger.BadgeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Welcome, home, markets, reviews, bus routes, promotions. */
@RunWith(RobolectricTestRunner.class)
public class HomeMarketsPromotionsTest {

    /**
     * The Robolectric application, used for resources, preferences, system services and the cart
     * database in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void welcomeSlidesStartTheAppOnceAndReopenAsAGuideWithoutStartButton() {
        AppHost host = AppHost.start();
        assertTrue(host.launch() instanceof WelcomeActivity);
        ViewPager pager = (ViewPager) host.find("imageViewPager", 0);
        // 4 slides; the start button stays hidden until the last one, index 3.
        assertEquals(4, pager.getAdapter().getCount());
        assertFalse(host.shown("startBtn"));
        pager.setCurrentItem(3);
        host.settle();
        // turned on its side: the rebuilt slides keep their pictures and the start button
        host.current().recreate();
        host.settle();
        // The rebuilt slide must still have its picture, and, still on the last slide, the start
        // button.
        assertNotNull(((ImageView) host.find("imageView", 0)).getDrawable());
        assertTrue(host.shown("startBtn"));
        assertTrue(host.click("startBtn") instanceof MainActivity);
        // The start button records that the welcome pages were seen.
        assertTrue(CookieUtil.isWelcomePageShowed(app));

        // Reopened from the settings' shopping tips the same slides serve as a guide: no start
        // button on the last slide, and back returns to settings.
        host.launch(SystemSettingsActivity.class);
        assertTrue(host.click("shoppingSkills") instanceof WelcomeActivity);
        ((ViewPager) host.find("imageViewPager", 0)).setCurrentItem(3);
        host.settle();
        assertFalse(host.shown("startBtn"));
        assertTrue(host.back() instanceof SystemSettingsActivity);
    }

    @Test
    public void homeShowsIndexImagesMarketAndBadgesAndLeavesOnSecondBack() {
        AppHost host = AppHost.start();
        // Logged in first, so the pick-up badge has the seed account's orders to count.
        login(host);
        CookieUtil.setWelcomePageShowed(app, true);
        Activity main = host.launch();
        assertTrue(main instanceof MainActivity);

        // the slides show the pictures the index-image refresh names, not the built-in fallback
        assertTrue(CookieUtil.getIndexImage1(app).endsWith("/img/index1.png"));
        assertTrue(CookieUtil.getIndexImage2(app).endsWith("/img/index2.png"));
        assertFalse(CookieUtil.isNeedToUpdateIndexImage(app));
        // True once the first slide has a drawable that Robolectric did not create from a resource
        // id (-1), so it is the fetched picture and not a built-in one.
        java.util.function.BooleanSupplier fetchedPicture = () -> {
            ImageView slide = (ImageView) host.find("imageView", 0);
            return slide.getDrawable() != null && shadowOf(slide.getDrawable()).getCreatedFromResId() == -1;
        };
        assertTrue(host.waitFor(fetchedPicture));
        // turned on its side: the rebuilt slides keep their pictures
        main.recreate();
        host.settle();
        // recreate replaces the activity instance, so the current one is fetched again for the
        // badge lookups below.
        main = host.current();
        assertTrue(host.waitFor(fetchedPicture));
        assertEquals("示范超市-一号门市", host.text("centerTextView"));

        // pick-up badge: the seed account's 2 orders waiting for check-out; cart badge: the count
        assertEquals("2", badgeOn(main, R.id.receiptImageButton).getText().toString());
        // The count is changed while home is open; it reaches the badge only after leaving and
        // coming back.
        CookieUtil.setCartProductCnt(app, 3);
        assertTrue(host.click("action_promotion") instanceof PromotionActivity);
        assertTrue(host.back() instanceof MainActivity);
        assertEquals("3", badgeOn(main, R.id.action_cart).getText().toString());

        // The first back only warns with a toast and starts nothing outside the app; the second
        // sends the home-screen intent.
        host.back();
        assertEquals(app.getString(R.string.main_toast_log_out), AppHost.lastToast());
        assertTrue(host.newOutsideIntents().isEmpty());
        host.back();
        List<Intent> out = host.newOutsideIntents();
        assertEquals(1, out.size());
        assertTrue(out.get(0).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void switchingMarketListsNearestFirstAndAsksBeforeEmptyingTheCart() {
        AppHost host = AppHost.start();
        // Location permissions and a last known GPS fix are set up front, so the market list can
        // sort by distance.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2400);
        here.setLongitude(121.4900);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        CookieUtil.setWelcomePageShowed(app, true);
        host.launch();
        // A raw barcode is used, with a count of 2 in the cart.
        putInCart("6901234500011", 2);

        host.click("rightButton");
        // The first row is the nearest market, at a distance shown as 0m from the fix.
        assertEquals("（二号门市）", host.text("marketNameTextView"));
        assertEquals("0m", host.text("marketDistanceTextView"));
        assertEquals(4, listRows(host, "marketsListView"));

        // the current market again: just back home, cart kept
        int current = rowOfMarket(host, "（一号门市）");
        // Choosing the market already in use goes straight home and keeps the cart's 2 units.
        assertTrue(host.click("marketsListView", current) instanceof MainActivity);
        assertEquals(2, CookieUtil.getCartProductCnt(app));

        host.click("rightButton");
        host.click("marketsListView", 0);
        // Any other market asks first, since switching empties the cart; cancelling stays on the
        // list with market id 1 unchanged.
        assertEquals("切换门店将清空购物车，且无法恢复", host.text("messageTextView"));
        host.click("cancelButton");
        assertTrue(host.current() instanceof MarketSelectActivity);
        assertEquals(1L, CookieUtil.getMarketId(app));

        host.click("marketsListView", 0);
        assertTrue(host.click("okButton") instanceof MainActivity);
        assertEquals("示范超市-二号门市", host.text("centerTextView"));
        // Confirming switches the market and empties both the stored count and the cart rows.
        assertEquals(0, CookieUtil.getCartProductCnt(app));
        assertEquals(0, cartRows());
    }

    @Test
    public void noLocationStillListsTheMarkets() {
        AppHost host = AppHost.start();
        // No location permission is granted here, so locating fails with a toast, yet all 4
        // markets are listed.
        host.launch(MarketSelectActivity.class);
        assertTrue(host.newToasts().contains("定位失败"));
        assertEquals(4, listRows(host, "marketsListView"));
    }

    @Test
    public void marketDetailShowsScoresContactsFirstReviewsAndEntersTheMarket() {
        AppHost host = AppHost.start();
        CookieUtil.setWelcomePageShowed(app, true);
        // SHOW_GO_INTO_BTN turns on the enter-this-market bar.
        host.open(detail(3).putExtra(MarketDetailActivity.SHOW_GO_INTO_BTN, true));
        assertEquals("好邻居超市", host.text("brandTextView"));
        assertEquals("（中心店）", host.text("nameTextView"));
        assertEquals("4.0", host.text("mark1TextView"));
        assertEquals("3.5", host.text("mark2TextView"));
        assertEquals("4.5", host.text("mark3TextView"));
        assertEquals("上海市南京路200号", host.text("addressTextView"));
        assertEquals("07:30-22:30", host.text("dutyTimeTextView"));
        assertEquals("（2条）", host.text("reviewTotalCount"));
        assertEquals(2, listRows(host, "reviewsListView"));

        host.click("phonePart");
        // Tapping the phone part starts an outside intent with a tel: URI built from the market's
        // number.
        assertEquals("tel:02160000001", host.newOutsideIntents().get(0).getDataString());

        // Entering the market returns home under its name, stores its brand id 2 and toasts.
        assertTrue(host.click("goToThisMarketButton") instanceof MainActivity);
        assertEquals("好邻居超市-中心店", host.text("centerTextView"));
        assertEquals(2L, CookieUtil.getMarketBrandId(app));
        assertTrue(host.newToasts().contains("已进入该门店"));
    }

    @Test
    public void reviewsArePagedAndAnEmptyMarketSaysSo() {
        AppHost host = AppHost.start();
        // as from the settings' market introduction: no enter bar
        host.open(detail(1));
        assertEquals("（11条）", host.text("reviewTotalCount"));
        assertFalse(host.shown("goToThisMarketPart"));
        assertTrue(host.click("reviewPart") instanceof MarketReviewActivity);
        // Pages hold 10 reviews. A pull with true appends the next page (11 rows), and a pull with
        // false reloads the first page (10 rows).
        assertEquals(10, listRows(host, "reviewsListView"));
        assertEquals("商家回复：感谢您的支持，欢迎再次光临！", host.text("replyTextView"));
        host.pull("reviewsListView", true);
        assertEquals(11, listRows(host, "reviewsListView"));
        host.pull("reviewsListView", false);
        assertEquals(10, listRows(host, "reviewsListView"));
        // offline, a pull ends its spinner and the page that failed comes with the next pull
        assertFalse(host.spinsAfterOfflinePullDown("reviewsListView"));
        host.pull("reviewsListView", true);
        host.network(true);
        host.pull("reviewsListView", true);
        assertEquals(11, listRows(host, "reviewsListView"));

        // Market 2 has no reviews: a toast, and the list shows its empty view.
        host.open(new Intent(app, MarketReviewActivity.class).putExtra(MarketReviewActivity.MARKET_ID, 2L));
        assertTrue(host.newToasts().contains("暂无评论"));
        assertEquals(app.getString(R.string.core_list_empty), host.text("listEmptyView"));
    }

    @Test
    public void busRoutesOpenAsWebPageAndAsTimetable() {
        AppHost host = AppHost.start();
        host.open(detail(1));
        assertTrue(host.click("busPart") instanceof MarketBusWebActivity);
        WebView web = (WebView) host.find("busWebView", 0);
        // The web page URL is the server's address plus the bus query path and the market id.
        assertEquals(AppHost.server().url() + "/supermarket/bus/queryHtml?marketId=1",
                shadowOf(web).getLastLoadedUrl());

        // the native timetable that nothing starts
        host.open(new Intent(app, MarketBusActivity.class).putExtra(MarketBusActivity.MARKET_ID, 1L));
        assertEquals("12路", host.text("busLineTitle"));
        assertEquals("46路", ((TextView) host.find("busLineTitle", 1)).getText().toString());
        // Clicking a line expands it and clicking it again collapses it. Each line is collapsed
        // before the next one is opened.
        host.click("allBusListView", 0);
        assertEquals("1", host.text("busNumber"));
        assertEquals("06:05", ((TextView) host.find("stopTime2", 1)).getText().toString());
        host.click("allBusListView", 0);
        // the long route: its trips across the header, one row per stop
        host.click("allBusListView", 1);
        assertEquals("东门", host.text("stopName"));
        assertTrue(host.texts().contains("班次2"));
        host.click("allBusListView", 1);

        // lines the seed has none of: a midday break, a single stop, no trips yet
        MarketBusActivity bus = (MarketBusActivity) host.current();
        // Lines are added straight into the activity's header list and the adapter is notified, so
        // cases the seed lacks can be drawn.
        bus.listDataHeader.add(busLine("摆渡车", new String[] {"火车站", "体育馆"}, new String[] {"06:00", "06:05"},
                new String[] {app.getString(R.string.bus_market_rest_time), "11:00"}, new String[] {"13:00", "13:05"}));
        bus.listDataHeader.add(busLine("短驳车", new String[] {"火车站"}, new String[] {"06:00"}));
        bus.listDataHeader.add(busLine("夜班车", new String[] {"火车站", "体育馆"}));
        bus.listAdapter.notifyDataSetChanged();
        host.click("allBusListView", 2);
        // the first trip drawn again (scrolled back up) after the rows below the break
        View first = bus.listAdapter.getChildView(2, 1, false, null, (ViewGroup) host.find("allBusListView", 0));
        assertEquals("1", ((TextView) first.findViewById(R.id.busNumber)).getText().toString());
        host.click("allBusListView", 2);
        host.click("allBusListView", 3);
        // The single-stop line shows its only trip's time, 06:00, in the second stopTime1 label.
        assertEquals("06:00", ((TextView) host.find("stopTime1", 1)).getText().toString());
        host.click("allBusListView", 3);
        // The line with no trips can be expanded without closing the screen.
        host.click("allBusListView", 4);
        assertTrue(host.current() instanceof MarketBusActivity);
    }

    @Test
    public void promotionsArePagedAndOpenVoucherOrProducts() {
        AppHost host = AppHost.start();
        // The promotions list is for the stored market, so an id is set before launching.
        CookieUtil.setMarketId(app, 1L);
        host.launch(PromotionActivity.class);
        assertEquals(3, listRows(host, "titleListView"));
        // the page of a pull that failed offline comes with the next pull
        host.network(false);
        host.pull("titleListView", true);
        host.network(true);
        host.pull("titleListView", true);
        // The first page has 3 promotions; the page that failed offline arrives with the next
        // pull, making 5.
        assertEquals(5, listRows(host, "titleListView"));

        // Row 1 is a voucher plan and opens the voucher screen with plan id 2; row 0 opens special
        // products with promotion id 1.
        Activity voucher = host.click("titleListView", 1);
        assertTrue(voucher instanceof GetVoucherActivity);
        assertEquals(2L, voucher.getIntent().getLongExtra("VOUCHER_PLAN_ID", -1));
        host.back();

        Activity products = host.click("titleListView", 0);
        assertTrue(products instanceof PromotionSpecialsDetailActivity);
        assertEquals(1L, products.getIntent().getLongExtra(PromotionSpecialsDetailActivity.PROMOTIONSPECIALS_Id, -1));
    }

    @Test
    public void promotionProductsComeInTwoColumns() {
        AppHost host = AppHost.start();
        host.open(new Intent(app, PromotionSpecialsDetailActivity.class)
                .putExtra(PromotionSpecialsDetailActivity.PROMOTIONSPECIALS_Id, 1L)
                .putExtra(PromotionSpecialsDetailActivity.PROMOTION_TITLE, "本周特价")
                .putExtra(PromotionSpecialsDetailActivity.PROMOTIONCHILD_TITLE, "鸡蛋、食用油、洗衣液限时特价"));
        // Three products in two columns make 2 rows.
        assertEquals(2, listRows(host, "specialsListView"));
        assertEquals("土鸡蛋10枚", host.text("productName1"));
        assertEquals("食用油5L", host.text("productName2"));
        assertEquals("9.90", host.text("productPriceNew1"));
        TextView old = (TextView) host.find("productPriceOld1", 0);
        assertEquals("￥12.80", old.getText().toString());
        // The old price carries the strike-through paint flag.
        assertTrue((old.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // three products: the second row's right-hand column stays empty
        assertEquals("洗衣液2kg", ((TextView) host.find("productName1", 1)).getText().toString());
        // Two parents up from the name label is the row. Its right-hand column is INVISIBLE rather
        // than GONE, so the column keeps its space.
        assertEquals(View.INVISIBLE, ((View) host.find("productName1", 1).getParent().getParent())
                .findViewById(R.id.productInfo2).getVisibility());
        assertTrue(host.shown("shareText"));
        // offline, a pull ends its spinner
        assertFalse(host.spinsAfterOfflinePullDown("specialsListView"));
    }

    @Test
    public void screensOpenedWithoutTheirIdSayWhatIsMissingAndClose() {
        AppHost host = AppHost.start();
        CookieUtil.setMarketId(app, 1L);
        // A promotions screen is opened first, so it is what stays current when each screen below
        // closes.
        host.launch(PromotionActivity.class);
        host.launch(MarketDetailActivity.class);
        // Each screen opened without its id toasts what is missing and closes.
        assertEquals("请先选择门店", AppHost.lastToast());
        host.launch(MarketBusActivity.class);
        assertEquals("请先选择门店", AppHost.lastToast());
        host.launch(PromotionSpecialsDetailActivity.class);
        assertEquals("传入促销id有误", AppHost.lastToast());
        assertTrue(host.current() instanceof PromotionActivity);
    }

    // ---- helpers

    private Intent detail(long marketId) {
        // An intent for the detail screen of the given market id.
        return new Intent(app, MarketDetailActivity.class).putExtra(MarketDetailActivity.MARKET_ID, marketId);
    }

    /**
     * Builds a bus line with the given stops. Each trips array becomes one trip numbered from 1 in
     * order, and no trips gives an empty array.
     */
    private static SuperMarketBusDetailResult busLine(String name, String[] stops, String[]... trips) {
        SuperMarketBusDetailResult line = new SuperMarketBusDetailResult();
        line.lineName = name;
        line.lineType = "1";
        line.stops = stops;
        line.superMarketBusStopTimeResults = new SuperMarketBusStopTimeResult[trips.length];
        for (int i = 0; i < trips.length; i++) {
            line.superMarketBusStopTimeResults[i] = new SuperMarketBusStopTimeResult();
            line.superMarketBusStopTimeResults[i].lineNumber = String.valueOf(i + 1);
            line.superMarketBusStopTimeResults[i].stopTimes = trips[i];
        }
        return line;
    }

    /**
     * Logs in through the login screen with the seed account and checks the login took effect.
     */
    private static void login(AppHost host) {
        host.launch(LoginActivity.class);
        host.type("phoneEditText", "13800000000");
        host.type("pwdEditText", "123456");
        host.click("loginButton");
        assertTrue(CookieUtil.isLoggedIn(host.current()));
    }

    /**
     * Writes one cart row, then sets the stored count to cnt. It replaces any earlier count
     * instead of adding to it.
     */
    private void putInCart(String code, int cnt) {
        CartItemDataSource cart = new CartItemDataSource(app);
        cart.open();
        cart.createCartItem(code, System.currentTimeMillis(), cnt);
        cart.close();
        CookieUtil.setCartProductCnt(app, cnt);
    }

    /**
     * Counts rows in the cart database, not units.
     */
    private int cartRows() {
        CartItemDataSource cart = new CartItemDataSource(app);
        cart.open();
        int n = cart.getAllCartItems().size();
        cart.close();
        return n;
    }


    /**
     * Pull-to-refresh wrappers are unwrapped to the ListView inside, so both kinds of list are
     * read alike.
     */
    private static ListView list(AppHost host, String id) {
        View v = host.find(id, 0);
        return (ListView) (v instanceof PullToRefreshAdapterViewBase
                ? ((PullToRefreshAdapterViewBase<?>) v).getRefreshableView() : v);
    }

    /** The rows the adapter holds, headers and footers left out. */
    private static int listRows(AppHost host, String id) {
        // For example, 12 adapter entries with one header and one footer give 10.
        ListView list = list(host, id);
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Each row is built by the adapter with no view to reuse, so rows off screen are read too. A
     * missing name fails with an AssertionError carrying that name.
     */
    private static int rowOfMarket(AppHost host, String name) {
        ListView list = list(host, "marketsListView");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.marketNameTextView)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Fails unless a badge for that target exists and is shown.
     */
    private static BadgeView badgeOn(Activity a, int targetId) {
        BadgeView badge = findBadge(a.getWindow().getDecorView(), targetId);
        assertNotNull(badge);
        assertTrue(badge.isShown());
        return badge;
    }

    /**
     * Depth-first search of the view tree for a badge whose target view has this id. Children are
     * searched in order, and null means none was found.
     */
    private static BadgeView findBadge(View v, int targetId) {
        if (v instanceof BadgeView && ((BadgeView) v).getTarget().getId() == targetId) {
            return (BadgeView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                BadgeView found = findBadge(((ViewGroup) v).getChildAt(i), targetId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
