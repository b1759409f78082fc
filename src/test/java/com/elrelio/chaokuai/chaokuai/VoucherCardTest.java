/*
 * Checks the voucher and member-card screens against a fixed seed, as a logged-in seed account, a
 * guest, or a newly registered phone. loggedIn and register drive the real login and register
 * screens, so the account the server sees is set before the voucher or card screens open; open
 * passes a long id extra as those screens read it. Each test clicks view ids, follows the activity
 * each click lands on, and reads list rows through their adapters: row adds the header count so
 * index 0 is the first data row, and rows leaves headers and footers out. Several tests reopen
 * screens after a server-side change (claiming, binding, unbinding) and expect the new state to
 * show.
 */
package com.elrelio.chaokuai.chaokuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrelio.chaokuai.chaokuai.account.LoginActivity;
import com.elrelio.chaokuai.chaokuai.account.RegisterActivity;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Vouchers and member cards against the backend stand-in's seed: the seed
 * account owns vouchers of plans 3 (expired), 4 (used) and 1 (valid) and the brand-2 card; it is a
 * CRM member of brand 1 (card 100000000018) and brand 3 (card 300000000014, opened in the app);
 * 13900000000 has two brand-1 cards.
 */
@RunWith(RobolectricTestRunner.class)
public class VoucherCardTest {

    /**
     * Robolectric's application for the current test; a method is used because the helpers are
     * static.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static AppHost loggedIn() {
        AppHost host = AppHost.start();
        host.open(new Intent(app(), LoginActivity.class));
        host.type("phoneEditText", "13800000000");
        host.type("pwdEditText", "123456");
        // click returns the activity in front afterwards; the seed account's login must end on the
        // settings screen.
        assertTrue(host.click("loginButton") instanceof SettingsActivity);
        return host;
    }

    /** Registers a new account through the register screen; it lands back on the screen below. */
    private static void register(AppHost host, String phone) {
        host.open(new Intent(app(), RegisterActivity.class));
        host.type("phoneEditText", phone);
        host.click("getCodeButton");
        // The verify code comes from the server for this phone after getCodeButton asked it to
        // send one, so the code must be requested first.
        host.type("codeEditText", AppHost.server().smsCode(phone));
        host.type("pwdEditText", "654321");
        host.click("registerButton");
        // A successful register stores the phone as the user name, which is what this check relies
        // on.
        assertEquals(phone, CookieUtil.getUserName(app()));
    }

    private static Activity open(AppHost host, Class<? extends Activity> cls, String key, long value) {
        // The id is put as a long; the screens read these ids as long extras.
        return host.open(new Intent(app(), cls).putExtra(key, value));
    }

    private static String text(AppHost host, String id) {
        // Trimmed so spacing around the shown text does not affect the comparisons.
        return ((TextView) host.find(id, 0)).getText().toString().trim();
    }

    /** Row n of the list (data rows, a pull-to-refresh list unwrapped), as its adapter draws it. */
    private static View row(AppHost host, String listId, int n) {
        View v = host.find(listId, 0);
        // A pull-to-refresh list is unwrapped to its inner ListView; any other view must be a
        // ListView or the cast throws.
        ListView list = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
        // Adding the header count makes n = 0 the first data row; a null convertView makes the
        // adapter build a fresh row.
        return list.getAdapter().getView(n + list.getHeaderViewsCount(), null, list);
    }

    private static int rows(AppHost host, String listId) {
        View v = host.find(listId, 0);
        ListView list = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
        // Data rows only: with one header and one footer, an adapter count of 5 gives 3.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void claimVoucherFromItsPlanPage() {
        AppHost host = AppHost.start();
        // Plan 2 with its title; the same intent is opened again after the login and after
        // claiming.
        Intent plan = new Intent(app(), GetVoucherActivity.class).putExtra("VOUCHER_PLAN_ID", 2L)
                .putExtra("title", "满30减5元抵用券");
        host.open(plan);
        assertEquals("满30减5元抵用券", text(host, "centerTextView"));
        assertEquals("示范超市", text(host, "marketBrand"));
        assertEquals("5", text(host, "voucherMoney"));
        assertEquals("30", text(host, "thresholdMoney"));
        assertEquals("2099-12-31", text(host, "voucherValidEndAt"));
        assertTrue(text(host, "descript").contains("每人限领一张"));
        assertEquals("立即领取", text(host, "voucherButton"));

        host.click("voucherButton");
        assertEquals("需要登录", AppHost.lastToast());
        // The guest's tap is refused with a login toast and the button keeps its claim label.
        assertEquals("立即领取", text(host, "voucherButton"));

        host.open(new Intent(app(), LoginActivity.class));
        host.type("phoneEditText", "13800000000");
        host.type("pwdEditText", "123456");
        host.click("loginButton");
        host.open(plan);
        host.click("voucherButton");
        assertEquals("已领取", text(host, "voucherButton"));
        assertFalse(host.find("voucherButton", 0).isEnabled());
        // After a claim the button reads as claimed and is disabled, and the toast starts with the
        // success text.
        assertTrue(AppHost.lastToast().startsWith("领取成功"));

        host.open(plan);
        // Reopening the plan still shows it claimed, so the state comes from the server, not from
        // the screen that claimed it.
        assertEquals("已领取", text(host, "voucherButton"));
    }

    @Test
    public void planPageOffersThePickOnlyWhilePickable() {
        AppHost host = loggedIn();
        // Without a plan id the page closes itself with a toast and the settings screen is back in
        // front.
        assertTrue(host.open(new Intent(app(), GetVoucherActivity.class)) instanceof SettingsActivity);
        assertEquals("传入抵用券id有误", AppHost.lastToast());

        open(host, GetVoucherActivity.class, "VOUCHER_PLAN_ID", 3L);
        assertEquals("领取抵用券", text(host, "centerTextView"));
        assertEquals("20", text(host, "voucherMoney"));
        // Plan 3 is expired in the seed, so the whole claim part is hidden.
        assertEquals(View.GONE, host.current().findViewById(R.id.voucherLayout).getVisibility());

        open(host, GetVoucherActivity.class, "VOUCHER_PLAN_ID", 1L);
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.voucherLayout).getVisibility());
        // Plan 1 is still offered but the seed account already owns it, so the button shows and is
        // disabled.
        assertFalse(host.find("voucherButton", 0).isEnabled());
    }

    @Test
    public void myVouchersListedByStateAndValidOnesOpenDetails() {
        AppHost host = loggedIn();
        assertTrue(host.click("shoppingSkills") instanceof VoucherActivity);
        // The seed account's three vouchers are listed valid first, then used, then expired.
        assertEquals(3, rows(host, "vouchersListView"));

        View valid = row(host, "vouchersListView", 0);
        View used = row(host, "vouchersListView", 1);
        View expired = row(host, "vouchersListView", 2);
        assertEquals("10", rowText(valid, R.id.voucherMoneyTextView));
        assertEquals("满100元可用", rowText(valid, R.id.voucherThresholdMoneyTextView));
        assertEquals("好邻居超市", rowText(used, R.id.voucherTitleTextView));
        assertEquals("2015-01-01至2015-12-31", rowText(expired, R.id.voucherValidDateTextView));
        // A valid voucher hides the state mark; used and expired rows each get their own mark and
        // background.
        assertEquals(View.INVISIBLE, valid.findViewById(R.id.voucherInvalidImageView).getVisibility());
        assertEquals(R.drawable.my_lable6, drawableOf(used, R.id.voucherInvalidImageView));
        assertEquals(R.drawable.my_lable5, drawableOf(used, R.id.voucherBackgroundImageView));
        assertEquals(R.drawable.my_lable4, drawableOf(expired, R.id.voucherInvalidImageView));
        assertEquals(R.drawable.my_lable3, drawableOf(expired, R.id.voucherBackgroundImageView));

        // Tapping the expired row stays on the list; only the valid row at index 0 opens details.
        assertTrue(host.click("vouchersListView", 2) instanceof VoucherActivity);

        assertTrue(host.click("vouchersListView", 0) instanceof ShowVoucherActivity);
        assertEquals("抵用券详情", text(host, "centerTextView"));
        assertEquals("10", text(host, "voucherMoney"));
        assertEquals("100", text(host, "thresholdMoney"));
        assertTrue(text(host, "descript").contains("单笔满100元可用"));
        assertTrue(host.back() instanceof VoucherActivity);
    }

    private static int drawableOf(View row, int id) {
        // The Robolectric shadow tells which resource id the row's drawable was created from, so
        // images are compared by resource.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void vouchersNeedALogin() {
        AppHost host = AppHost.start();
        // Without a login, a tap on the vouchers entry must stay on settings with a login toast.
        host.launch(SettingsActivity.class);
        assertTrue(host.click("shoppingSkills") instanceof SettingsActivity);
        assertEquals("需要登录", AppHost.lastToast());
    }

    @Test
    public void newUserHasNoVoucherNorCardThenAppliesForANewCard() {
        AppHost host = AppHost.start();
        host.launch(SettingsActivity.class);
        // This phone is not in the seed, so the new account has no vouchers and no cards.
        register(host, "13700000000");

        assertTrue(host.click("shoppingSkills") instanceof VoucherActivity);
        assertTrue(host.texts().contains("暂无抵用券"));
        host.back();

        assertTrue(host.click("memberCenter") instanceof CardBindActivity);
        // With no card, the member center goes to choosing a brand, which lists three brands.
        assertEquals(3, rows(host, "listView"));
        assertTrue(host.click("listView", 0) instanceof BindCardDetailActivity);
        host.click("requestNewCard");
        String message = text(host, "messageTextView");
        // The new card number starts with 1 for the first brand; the message text is kept to
        // compare with the card page.
        assertTrue(message, message.startsWith("您的会员卡号是1"));
        assertTrue(host.click("okButton") instanceof CardDetailActivity);
        assertEquals("申请成功", AppHost.lastToast());
        assertTrue(message.contains(text(host, "cardNoTextView")));
        assertEquals("0", text(host, "markTextView"));

        // Back from the card page goes to my cards, which now holds the new card of the first
        // brand.
        assertTrue(host.back() instanceof MyMemberCardActivity);
        assertEquals(1, rows(host, "listView"));
        assertEquals("示范超市", rowText(row(host, "listView", 0), R.id.brandTextView));
    }

    @Test
    public void memberCenterOpensMyCards() {
        AppHost host = loggedIn();
        assertTrue(host.click("memberCenter") instanceof MyMemberCardActivity);
        assertEquals(1, rows(host, "listView"));
        // The seed account's only bound card is the brand-2 card.
        assertEquals("200000000011", rowText(row(host, "listView", 0), R.id.cardNoTextView));
        assertTrue(host.click("bindOthers") instanceof CardBindActivity);
        assertTrue(host.back() instanceof SettingsActivity);
    }

    @Test
    public void memberCenterAsksForALoginWhenLoggedOut() {
        AppHost host = AppHost.start();
        host.launch(SettingsActivity.class);
        assertTrue(host.click("memberCenter") instanceof LoginActivity);
    }

    @Test
    public void myCardsPutTheCurrentBrandFirstAndOpenTheirDetails() {
        AppHost host = loggedIn();
        // Brand 3 is made current before a card is opened for it, so the list below puts it first
        // with the current-market mark.
        CookieUtil.setMarketBrandId(app(), 3);
        open(host, BindCardDetailActivity.class, "MARKET_BRAND_ID", 3L);
        host.click("requestNewCard");
        host.click("okButton");
        assertTrue(host.back() instanceof MyMemberCardActivity);

        assertEquals(2, rows(host, "listView"));
        View first = row(host, "listView", 0);
        assertEquals("鲜果市场", rowText(first, R.id.brandTextView));
        assertEquals(View.VISIBLE, first.findViewById(R.id.currentMarketTextView).getVisibility());
        assertEquals(View.GONE, row(host, "listView", 1).findViewById(R.id.currentMarketTextView).getVisibility());

        // The brand-2 card, now second, still opens its own detail.
        assertTrue(host.click("listView", 1) instanceof CardDetailActivity);
        assertEquals("200000000011", text(host, "cardNoTextView"));
        assertTrue(host.back() instanceof MyMemberCardActivity);
        assertTrue(host.back() instanceof SettingsActivity);
    }

    @Test
    public void chooseABrandToGetACardFor() {
        AppHost host = loggedIn();
        // With brand 1 current, it is listed first and marked; the other row shows its brand's
        // introduction.
        CookieUtil.setMarketBrandId(app(), 1);
        host.launch(CardBindActivity.class);
        assertEquals(2, rows(host, "listView"));
        View current = row(host, "listView", 0);
        assertEquals("示范超市", rowText(current, R.id.brandTextView));
        assertEquals(View.VISIBLE, current.findViewById(R.id.currentMarketTextView).getVisibility());
        assertEquals("产地直采的时令水果", rowText(row(host, "listView", 1), R.id.marketBriefIntroTextView));

        assertTrue(host.click("listView", 1) instanceof BindCardDetailActivity);
        // Row 1 passes its brand id 3 to the detail page.
        assertEquals(3L, host.current().getIntent().getLongExtra("MARKET_BRAND_ID", 0));
        assertTrue(host.click("markRules") instanceof MembersTemplateActivity);
        assertEquals("积分规则", text(host, "centerTextView"));
        assertEquals("每消费2元积1分。", text(host, "detailIntroTextView"));
        assertTrue(host.back() instanceof BindCardDetailActivity);
        assertTrue(host.back() instanceof CardBindActivity);
    }

    @Test
    public void applyForACardAsAnExistingMemberBindsIt() {
        AppHost host = loggedIn();
        open(host, BindCardDetailActivity.class, "MARKET_BRAND_ID", 1L);
        host.click("requestNewCard");
        // The seed account is already a CRM member of brand 1, so the new-card request offers to
        // bind the existing card instead.
        assertEquals("您已是该超市会员，卡号100000000018，可直接绑定。", text(host, "messageTextView"));
        assertTrue(host.click("okButton") instanceof CardDetailActivity);
        assertEquals("100000000018", text(host, "cardNoTextView"));
        assertEquals("50", text(host, "markTextView"));

        open(host, BindCardDetailActivity.class, "MARKET_BRAND_ID", 2L);
        host.click("requestNewCard");
        // Brand 2's card is already bound to this account, so the request is refused and the
        // screen stays.
        assertEquals("该卡已被绑定：您已绑定该品牌的会员卡", AppHost.lastToast());
        assertTrue(host.current() instanceof BindCardDetailActivity);
    }

    @Test
    public void bindAnOldCardByNumberOrByAPhoneWithSeveralCards() {
        AppHost host = loggedIn();
        open(host, BindCardDetailActivity.class, "MARKET_BRAND_ID", 3L);
        host.click("bindOldCard");
        // A card number of brand 3 binds that card directly.
        host.type("inputEditText", "300000000014");
        assertTrue(host.click("okButton") instanceof CardDetailActivity);
        assertEquals("300000000014", text(host, "cardNoTextView"));
        assertEquals("绑定成功", AppHost.lastToast());

        open(host, BindCardDetailActivity.class, "MARKET_BRAND_ID", 1L);
        host.click("bindOldCard");
        host.type("inputEditText", "123");
        host.click("okButton");
        // Three digits is neither a phone nor a card number and is refused with a toast.
        assertEquals("请输入正确的手机号或卡号", AppHost.lastToast());

        host.click("bindOldCard");
        host.type("inputEditText", "13900000000"); // a phone with two brand-1 cards
        host.click("okButton");
        String texts = host.texts();
        assertTrue(texts, texts.contains("100000000025") && texts.contains("100000000032"));
        host.current().recreate(); // turned while the chooser shows: it comes back with the same cards
        host.settle();
        assertTrue(host.texts().contains("100000000032"));
        // Confirming with no card chosen is refused with a toast before the choice is made.
        host.click("okButton");
        assertEquals("请选择要绑定的会员卡", AppHost.lastToast());
        // Index 1 picks the second card, 100000000032, which the card page then shows.
        host.click("cardsRadioGroup", 1);
        assertTrue(host.click("okButton") instanceof CardDetailActivity);
        assertEquals("100000000032", text(host, "cardNoTextView"));
        assertEquals("300", text(host, "markTextView"));

        assertTrue(host.back() instanceof MyMemberCardActivity);
        // Three cards are now bound (brands 2, 3 and 1) and the no-more part stays hidden.
        assertEquals(3, rows(host, "listView"));
        assertEquals(View.GONE, host.current().findViewById(R.id.noMorePart).getVisibility());

        // anew, started for a result (as by the settlement): the chooser's bind answers its caller
        host = loggedIn();
        Activity caller = host.current();
        // Started for a result with request code 1, as a calling screen would; settle returns the
        // bind screen now in front.
        caller.startActivityForResult(new Intent(app(), BindCardDetailActivity.class).putExtra("MARKET_BRAND_ID", 1L), 1);
        Activity bind = host.settle();
        host.click("bindOldCard");
        host.type("inputEditText", "13900000000");
        host.click("okButton");
        host.click("cardsRadioGroup", 0);
        // Binding from the chooser finishes the bind screen with RESULT_OK and returns to the
        // caller itself, not a card page.
        assertTrue(host.click("okButton") == caller);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
    }

    @Test
    public void cardDetailShowsTheBrandTextsAndUnbinds() {
        AppHost host = loggedIn();
        // Card id 1 is the seed account's brand-2 card.
        open(host, CardDetailActivity.class, "CARD_ID", 1L);
        assertEquals("200000000011", text(host, "cardNoTextView"));
        assertTrue(host.click("cardDetail") instanceof MembersTemplateActivity);
        assertEquals("超市介绍", text(host, "centerTextView"));
        assertEquals("好邻居超市主营生鲜果蔬与日用百货。", text(host, "detailIntroTextView"));
        assertTrue(host.back() instanceof CardDetailActivity);

        host.click("rightImageButton");
        assertEquals("确定解除绑定吗？", text(host, "messageTextView"));
        // Cancel on the unbind prompt keeps the card and the screen.
        host.click("cancelButton");
        assertTrue(host.current() instanceof CardDetailActivity);

        host.click("rightImageButton");
        host.click("okButton");
        // After the unbind no card is left, so the app goes on to choosing a brand from the three
        // listed.
        assertEquals("已解除绑定", AppHost.lastToast());
        // no card left: my cards sends the user on to choosing a brand
        assertTrue(host.current() instanceof CardBindActivity);
        assertEquals(3, rows(host, "listView"));
    }
}
