/*
 * Robolectric tests that drive the account screens through AppHost. Each test opens a screen,
 * types into and clicks views found by their id names, then checks the screen in front, the last
 * Toast, the CookieUtil store and the push alias and tags. Every test gets a freshly started host
 * and reset push state from setUp. Most reach a logged-in state through logIn with the seed
 * account, whose right password is 123456. SMS codes are read back from the host's server, and
 * countdowns are driven by idling the main looper.
 */
package com.elrelio.chaokuai.chaokuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.elrelio.chaokuai.chaokuai.account.FindPasswordActivity;
import com.elrelio.chaokuai.chaokuai.account.LoginActivity;
import com.elrelio.chaokuai.chaokuai.account.RegisterActivity;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.readystatesoftware.viewbadger.BadgeView;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;

import javax.imageio.ImageIO;

/**
 * Account and profile: register, log in, reset the password, log out, edit the profile, the
 * "My" page's counters and the push switch, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The account the server already knows: 123456 logs it in, its nickname is 演示用户, and each of
     * its four order counters shows 2.
     */
    private static final String SEED_PHONE = "13800000000";
    /**
     * A valid mobile number the server has not registered, so password reset refuses it while
     * registration accepts it.
     */
    private static final String NEW_PHONE = "13912345678";

    private AppHost host;
    private Context app;

    @Before
    public void setUp() {
        // Each test gets a newly started host and the application its screens run in.
        host = AppHost.start();
        app = RuntimeEnvironment.getApplication();
        // the push stand-in keeps its alias and tags for the whole run
        JPushInterface.setAliasAndTags(app, "", Collections.<String>emptySet());
        // Marks the welcome page as seen before any screen is opened.
        CookieUtil.setWelcomePageShowed(app, true);
    }

    private String string(int id) {
        return app.getString(id);
    }

    /** Settings' login button, then the seed account's phone and the password. */
    private Activity logIn(String pwd) {
        host.open(new Intent(app, SettingsActivity.class));
        host.click("loginButton");
        host.type("phoneEditText", SEED_PHONE);
        host.type("pwdEditText", pwd);
        // Returns whatever the click leaves in front: SettingsActivity after a right password,
        // LoginActivity after a wrong one, as the tests check.
        return host.click("loginButton");
    }

    /** The resend countdown is shared by a screen's instances: lets one left by another test end. */
    private static void endCountdown() {
        // 61 s is one second past the 60 s countdown, so any countdown already running has ended
        // and the get-code button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    /** The screen in front recreated, as on rotation. */
    private void recreate() {
        host.current().recreate();
        // settle runs the recreated screen's pending work before the test reads its views.
        host.settle();
    }

    /** Back pressed on the dialog in front. */
    private void backOnDialog() {
        ShadowDialog.getLatestDialog().onBackPressed();
        host.settle();
    }

    /** The badge laid over the view with this id, or null. */
    private BadgeView badge(String id) {
        // Searches the whole window, since the badge is a view of its own whose getTarget points
        // at the button.
        return findBadge(host.current().getWindow().getDecorView(), host.find(id, 0));
    }

    private static BadgeView findBadge(View v, View target) {
        // Depth-first search: the first badge whose target is that exact view wins, and null comes
        // back when none matches.
        if (v instanceof BadgeView && ((BadgeView) v).getTarget() == target) {
            return (BadgeView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                BadgeView found = findBadge(((ViewGroup) v).getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void registerWithSmsCode() {
        host.open(new Intent(app, SettingsActivity.class));
        assertTrue(host.click("registerButton") instanceof RegisterActivity);
        // A countdown left by another test would keep getCodeButton disabled and break the
        // assertions below.
        endCountdown();
        host.type("phoneEditText", NEW_PHONE);
        host.click("getCodeButton");
        Button getCode = (Button) host.find("getCodeButton", 0);
        // Right after the request the button is disabled and shows the full 60 seconds, written
        // with spaces on this screen.
        assertFalse(getCode.isEnabled());
        assertEquals("重发 60 秒", getCode.getText().toString());
        // The code is the one the server recorded for this phone.
        host.type("codeEditText", AppHost.server().smsCode(NEW_PHONE));
        host.type("pwdEditText", "abcdef");

        // Registration also logs in. The screen goes back to Settings with a session, the profile
        // mobile, the push alias set to the phone and the RECEIVE tag.
        assertTrue(host.click("registerButton") instanceof SettingsActivity);
        assertEquals(string(R.string.register_success), AppHost.lastToast());
        assertTrue(CookieUtil.isLoggedIn(app));
        assertEquals(NEW_PHONE, CookieUtil.getUserName(app));
        assertEquals(NEW_PHONE, CookieUtil.getPersonalMobile(app));
        assertEquals(NEW_PHONE, JPushInterface.getAliasForTest());
        assertEquals(Collections.singleton("RECEIVE"), JPushInterface.getTagsForTest());
        assertEquals(View.VISIBLE, host.find("loggedPart", 0).getVisibility());
    }

    @Test
    public void registerChecksPhoneCodeAgreementAndCountdown() {
        // The activity is kept so its get-code button can be read after the later clicks.
        Activity register = host.open(new Intent(app, RegisterActivity.class).putExtra("RETURN_TYPE", 3));
        endCountdown();
        // a short phone number gets no code
        host.type("phoneEditText", "1391234");
        host.click("getCodeButton");
        assertEquals(string(R.string.register_need_valid_phone), AppHost.lastToast());
        // The server was never asked, so it holds no code for the short number.
        assertNull(AppHost.server().smsCode("1391234"));

        host.type("phoneEditText", NEW_PHONE);
        host.click("getCodeButton");
        // A real code exists from here on, so each later refusal comes from the check being
        // tested.
        String code = AppHost.server().smsCode(NEW_PHONE);
        host.type("pwdEditText", "abcdef");
        // an empty field and a code of the wrong length
        host.type("codeEditText", "");
        host.click("registerButton");
        assertEquals(string(R.string.find_input_valid_check_code), AppHost.lastToast());
        // substring(1) drops the first character, giving a code one digit short.
        host.type("codeEditText", code.substring(1));
        host.click("registerButton");
        assertEquals(string(R.string.find_input_valid_check_code), AppHost.lastToast());
        // the agreement box
        host.type("codeEditText", code);
        host.click("agreementCheckBox");
        // The agreement box starts checked, so a single click clears it.
        assertFalse(((CheckBox) host.find("agreementCheckBox", 0)).isChecked());
        host.click("registerButton");
        assertEquals(string(R.string.register_pls_read_agreement), AppHost.lastToast());
        // a wrong code is the server's answer
        host.click("agreementCheckBox");
        // Picks whichever of 000000 and 111111 differs from the real code, so the server must
        // refuse it; its message is shown unchanged.
        host.type("codeEditText", code.equals("000000") ? "111111" : "000000");
        host.click("registerButton");
        assertEquals("验证码错误", AppHost.lastToast());
        // A refused registration stores no session and leaves the form in front.
        assertFalse(CookieUtil.isLoggedIn(app));
        assertTrue(host.current() instanceof RegisterActivity);

        // the resend button comes back after 60 s
        endCountdown();
        Button getCode = (Button) register.findViewById(R.id.getCodeButton);
        // After the 61 s wait the button is enabled again and its label drops the seconds.
        assertTrue(getCode.isEnabled());
        assertEquals("重发", getCode.getText().toString());

        // a registered phone gets the server's message
        host.type("phoneEditText", SEED_PHONE);
        host.click("getCodeButton");
        // A phone the server already knows is refused at the code step, with the server's message.
        assertEquals("该手机号已注册", AppHost.lastToast());
    }

    @Test
    public void logInStoresSessionProfileAndPush() {
        // A wrong password keeps LoginActivity in front and stores neither a session nor a push
        // alias.
        logIn("wrong");
        assertTrue(host.current() instanceof LoginActivity);
        assertEquals("手机号或密码错误", AppHost.lastToast());
        assertFalse(CookieUtil.isLoggedIn(app));
        assertNull(JPushInterface.getAliasForTest());

        host.type("pwdEditText", "123456");
        assertTrue(host.click("loginButton") instanceof SettingsActivity);
        assertEquals(string(R.string.login_success), AppHost.lastToast());
        // The session is kept as the cookie string the server set, beginning with PLAY_SESSION=.
        assertTrue(CookieUtil.getCookie(app).startsWith("PLAY_SESSION="));
        assertEquals(SEED_PHONE, CookieUtil.getUserName(app));
        // The phone is stored both as the user name and as the last login phone; the latter
        // prefills the login form later.
        assertEquals(SEED_PHONE, CookieUtil.getLastLoginPhone(app));
        assertEquals("演示用户", host.text("nickNameTextView"));
        // The seed profile's sex is 1, while choosing girl in editHeadImageNicknameAndSex stores
        // 2.
        assertEquals(1, CookieUtil.getPersonalSex(app));
        assertEquals(SEED_PHONE, JPushInterface.getAliasForTest());
        assertEquals(Collections.singleton("RECEIVE"), JPushInterface.getTagsForTest());
    }

    @Test
    public void loginChecksFieldsAndReturnsWhereReturnTypeSays() {
        CookieUtil.setLastLoginPhone(app, SEED_PHONE);
        host.open(new Intent(app, LoginActivity.class).putExtra("RETURN_TYPE", 1));
        // The stored last login phone fills the phone field, so only the password has to be typed.
        assertEquals(SEED_PHONE, host.text("phoneEditText"));
        host.click("loginButton");
        // With the password empty, the click only shows the reminder toast.
        assertEquals(string(R.string.login_toast_input_remind), AppHost.lastToast());
        host.type("pwdEditText", "123456");
        // RETURN_TYPE 1 sends a successful login on to MainActivity.
        assertTrue(host.click("loginButton") instanceof MainActivity);

        // 4 goes on to settlement once logged in, 9 just closes the screen
        host.open(new Intent(app, LoginActivity.class).putExtra("RETURN_TYPE", 4));
        // The session from the login above is still stored when Back is pressed here.
        assertTrue(host.back() instanceof SettlementActivity);
        host.open(new Intent(app, SettingsActivity.class));
        host.open(new Intent(app, LoginActivity.class).putExtra("RETURN_TYPE", 9));
        assertTrue(host.back() instanceof SettingsActivity);
    }

    @Test
    public void resetPasswordThenLogInWithIt() {
        host.open(new Intent(app, LoginActivity.class));
        // The login screen's forgetTextView opens FindPasswordActivity.
        assertTrue(host.click("forgetTextView") instanceof FindPasswordActivity);
        endCountdown();
        host.type("phoneEditText", SEED_PHONE);
        host.click("getCodeButton");
        assertFalse(host.find("getCodeButton", 0).isEnabled());
        host.type("codeEditText", AppHost.server().smsCode(SEED_PHONE));
        host.type("pwdEditText", "654321");
        // A successful reset also logs in and loads the profile, ending on MainActivity.
        assertTrue(host.click("okButton") instanceof MainActivity);
        assertEquals(string(R.string.find_password_login_ok), AppHost.lastToast());
        assertEquals(SEED_PHONE, CookieUtil.getUserName(app));
        assertEquals("演示用户", CookieUtil.getPersonalNickName(app));
        assertEquals(SEED_PHONE, JPushInterface.getAliasForTest());
        assertEquals(Collections.singleton("RECEIVE"), JPushInterface.getTagsForTest());

        // Dropping the cookie sends logIn through the login form again.
        CookieUtil.setCookie(app, null);
        logIn("123456");
        // The old password is refused and the new one accepted, showing that the reset reached the
        // server.
        assertEquals("手机号或密码错误", AppHost.lastToast());
        host.type("pwdEditText", "654321");
        assertTrue(host.click("loginButton") instanceof SettingsActivity);
    }

    @Test
    public void resetPasswordChecksPhone() {
        host.open(new Intent(app, FindPasswordActivity.class));
        endCountdown();
        // Five digits fail the phone check and get a local toast.
        host.type("phoneEditText", "12345");
        host.click("getCodeButton");
        assertEquals(string(R.string.find_password_input_valid_phone), AppHost.lastToast());
        host.type("phoneEditText", NEW_PHONE);
        host.click("getCodeButton");
        assertEquals("该手机号尚未注册", AppHost.lastToast());
        // After the server refuses an unregistered phone, no countdown starts and the button stays
        // enabled.
        assertTrue(host.find("getCodeButton", 0).isEnabled());

        // the code's answer reaches the screen while it is paused; the countdown goes on at resume
        host.type("phoneEditText", SEED_PHONE);
        Activity screen = host.current();
        // A bare performClick leaves the answer pending, so the pause comes first and settle
        // delivers the answer to the paused screen.
        host.find("getCodeButton", 0).performClick();
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
        host.settle();
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(host.find("getCodeButton", 0).isEnabled());
        // One second after resume the button is still disabled and reads 重发60秒, without the spaces
        // the register screen uses.
        assertEquals("重发60秒", host.text("getCodeButton"));
    }

    @Test
    public void logOutKeepsPhoneMarketBagsAndCart() {
        logIn("123456");
        // Each value is set so that its fate shows after logout: 3 cart items, a bag flag of true
        // and push messages turned off.
        CookieUtil.setCartProductCnt(app, 3);
        CookieUtil.setMarketHasBag(app, true);
        CookieUtil.setPersonalMessageSate(app, false);
        long market = CookieUtil.getMarketId(app);
        String bigBag = CookieUtil.getMarketBigBagCode(app);
        assertTrue(host.click("goMySettingsImageButton") instanceof PersonalProfileActivity);
        host.click("logoutButton");
        // OK in the confirm dialog logs out and opens LoginActivity.
        assertTrue(host.click("okButton") instanceof LoginActivity);

        assertFalse(CookieUtil.isLoggedIn(app));
        // The profile is gone, while phone, market, bag code and cart count remain. The push
        // message flag is set back to true.
        assertEquals("", CookieUtil.getPersonalNickName(app));
        assertEquals(SEED_PHONE, host.text("phoneEditText"));
        assertEquals(market, CookieUtil.getMarketId(app));
        assertEquals(bigBag, CookieUtil.getMarketBigBagCode(app));
        assertTrue(CookieUtil.isMarketHasBag(app));
        assertEquals(3, CookieUtil.getCartProductCnt(app));
        assertTrue(CookieUtil.isPersonalMessageSate(app));
        // Back from this login returns to the "My" page, logged out
        assertTrue(host.back() instanceof SettingsActivity);
        assertEquals(View.VISIBLE, host.find("unloggedPart", 0).getVisibility());
    }

    /**
     * NATIVE graphics make bitmap decoding, scaling and encoding real, which the size checks below
     * depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editHeadImageNicknameAndSex() throws Exception {
        logIn("123456");
        host.click("goMySettingsImageButton");
        host.click("headPart");
        host.click("uploadFromCamera");
        assertEquals(string(R.string.person_toast_set_success), AppHost.lastToast());
        String url = CookieUtil.getPersonalProfileImgUrl(app);
        assertTrue(url, url.endsWith(".png"));
        // the 800 x 600 picture went up scaled to 400 on its short side
        BufferedImage uploaded = ImageIO.read(new URL(url));
        // The scale factor 400 / 600 turns the width of 800 into 533.3, stored as 533 pixels.
        assertEquals(533, uploaded.getWidth());
        assertEquals(400, uploaded.getHeight());
        // and is shown once loaded from its URL
        ImageView head = (ImageView) host.find("headImageView", 0);
        // waitFor reports whether the image loader put a bitmap into the view while it waited.
        assertTrue(host.waitFor(() -> head.getDrawable() instanceof BitmapDrawable));

        host.click("namePart");
        host.type("nameEditText", "小明");
        // Saving a valid name returns to the profile screen, which shows the new name.
        assertTrue(host.click("saveButton") instanceof PersonalProfileActivity);
        assertEquals("小明", host.text("nickNameTextView"));

        host.click("sexPart");
        recreate(); // turned on its side: the chooser stays
        host.click("girl");
        assertEquals(string(R.string.person_info_sex_girl), host.text("sexTextView"));
        // Choosing girl stores sex 2 straight away.
        assertEquals(2, CookieUtil.getPersonalSex(app));

        // the server keeps them: a new login brings them back
        CookieUtil.clear(app);
        logIn("123456");
        assertEquals("小明", CookieUtil.getPersonalNickName(app));
        assertEquals(2, CookieUtil.getPersonalSex(app));
        // The image URL comes back unchanged, so the server kept the same upload.
        assertEquals(url, CookieUtil.getPersonalProfileImgUrl(app));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileNameErrorStaysAndGalleryPictureUploads() {
        logIn("123456");
        host.click("goMySettingsImageButton");
        host.click("namePart");
        // Saving an empty name is refused with the 1-to-20-character rule, and the name screen
        // stays in front.
        host.click("saveButton");
        assertEquals("昵称应为1到20个字", AppHost.lastToast());
        assertTrue(host.current() instanceof PersonalProfileNameActivity);
        host.back();

        host.click("headPart");
        host.click("uploadFromGallery");
        assertEquals(string(R.string.person_toast_set_success), AppHost.lastToast());
        // A picture picked from the gallery uploads too, and its URL path holds /upload/head-.
        assertTrue(CookieUtil.getPersonalProfileImgUrl(app).contains("/upload/head-"));
    }

    @Test
    public void changeMobileGoesToTheServer() {
        logIn("123456");
        host.open(new Intent(app, PersonalProfileMobileActivity.class));
        host.type("newPhoneNumber", NEW_PHONE);
        // The save click keeps the same screen in front, and the stored mobile stays the seed
        // phone.
        assertTrue(host.click("saveButton") instanceof PersonalProfileMobileActivity);
        assertEquals("暂不支持修改手机号", AppHost.lastToast());
        assertEquals(SEED_PHONE, CookieUtil.getPersonalMobile(app));
    }

    @Test
    public void dialogsOutliveRecreation() {
        logIn("123456");
        host.click("goMySettingsImageButton");
        host.click("logoutButton");
        // Recreating while the logout confirm is showing; its message is still there afterwards.
        recreate();
        assertEquals(string(R.string.person_logout_confirm), host.text("messageTextView"));
        // Back on the dialog cancels it, so no logout happens.
        backOnDialog();
        assertTrue(host.current() instanceof PersonalProfileActivity);
        assertTrue(CookieUtil.isLoggedIn(app));
        host.click("logoutButton");
        // The dialog shown again survives recreation, and its OK still logs out.
        recreate();
        assertTrue(host.click("okButton") instanceof LoginActivity);
        assertFalse(CookieUtil.isLoggedIn(app));

        // the card number prompt: Back is no answer, OK binds the number
        logIn("123456");
        // Brand id 3 is passed in, and bindOldCard brings up the prompt for a card number.
        host.open(new Intent(app, BindCardDetailActivity.class).putExtra("MARKET_BRAND_ID", 3L));
        host.click("bindOldCard");
        recreate();
        assertEquals(string(R.string.card_bind_old_title_text), host.text("titleTextView"));
        host.type("inputEditText", "300000000014");
        // Text typed before Back goes away with the dialog; the screen stays and nothing is bound.
        backOnDialog();
        assertTrue(host.current() instanceof BindCardDetailActivity);
        host.click("bindOldCard");
        host.type("inputEditText", "300000000014");
        // This time the number is typed before recreation, so OK must use the text kept across it;
        // success opens CardDetailActivity.
        recreate();
        assertTrue(host.click("okButton") instanceof CardDetailActivity);
    }

    @Test
    public void myPageShowsBlocksAndOrderCounters() {
        host.open(new Intent(app, SettingsActivity.class));
        assertEquals(View.VISIBLE, host.find("unloggedPart", 0).getVisibility());
        assertEquals(View.GONE, host.current().findViewById(R.id.loggedPart).getVisibility());
        // Logged out, the badge over the to-pay button exists but is not shown.
        assertFalse(badge("toBePaymentButton").isShown());

        logIn("123456");
        assertEquals(View.GONE, host.current().findViewById(R.id.unloggedPart).getVisibility());
        assertEquals("演示用户", host.text("nickNameTextView"));
        for (String id : new String[] {"toBePaymentButton", "toBeConfirmedButton", "toBeReviewButton",
                "toBeRefundButton"}) {
            // Each of the four order counters shows 2 for the seed account.
            assertTrue(id, badge(id).isShown());
            assertEquals(id, "2", badge(id).getText().toString());
        }
        // The logged-in block itself leads to the profile screen.
        assertTrue(host.click("loggedPart") instanceof PersonalProfileActivity);
    }

    @Test
    public void pushSwitchSetsTagThenServerState() {
        logIn("123456");
        assertTrue(host.click("systemSettingsPart") instanceof SystemSettingsActivity);
        // The switch starts on, matching the RECEIVE tag the login set.
        assertTrue(((android.widget.ToggleButton) host.find("mTogBtn", 0)).isChecked());
        host.click("mTogBtn");
        // Turning it off changes the push tag at once, stores the flag and confirms with a toast.
        assertEquals(Collections.singleton("NOT_RECEIVE"), JPushInterface.getTagsForTest());
        assertFalse(CookieUtil.isPersonalMessageSate(app));
        assertEquals(string(R.string.person_toast_set_success), AppHost.lastToast());

        // the server keeps it: the next login tags the device NOT_RECEIVE
        CookieUtil.clear(app);
        logIn("123456");
        assertFalse(CookieUtil.isPersonalMessageSate(app));
        // With the local store cleared, a new login reads the off state back from the server and
        // tags the device NOT_RECEIVE.
        assertEquals(Collections.singleton("NOT_RECEIVE"), JPushInterface.getTagsForTest());
        host.click("systemSettingsPart");
        host.click("mTogBtn");
        // Turning the switch back on restores RECEIVE and the stored flag.
        assertEquals(Collections.singleton("RECEIVE"), JPushInterface.getTagsForTest());
        assertTrue(CookieUtil.isPersonalMessageSate(app));
    }
}
