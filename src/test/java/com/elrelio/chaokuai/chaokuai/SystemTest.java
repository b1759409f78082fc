/*
 * Drives the settings area of the app through AppHost and checks what each screen shows, which
 * toasts it raises and which intents it hands to other apps. A new host comes from AppHost.start
 * in setUp; tests then open screens by intent or by clicking view ids and read results back
 * through small helpers. rows counts only the data rows of a pull-to-refresh list, outside demands
 * exactly one new outside intent, clickLink fires an inline link span directly, and
 * assertShareChooser checks a plain-text share chooser. The version and download tests also reach
 * into Robolectric shadows of the download manager and package manager, and into default shared
 * preferences for the stored download id.
 */
package com.elrelio.chaokuai.chaokuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrelio.chaokuai.chaokuai.account.FindPasswordActivity;
import com.elrelio.chaokuai.chaokuai.account.LoginActivity;
import com.elrelio.chaokuai.chaokuai.account.RegisterActivity;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * System messages, feedback, help, agreement and about us, version check,
 * download, cache and service phone, and sharing the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemTest {

    /**
     * Robolectric's application for this test, used to build intents and to resolve string
     * resources for the expected texts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned by setUp before every test method, so no test reuses a field value left by
     * another.
     */
    private AppHost host;

    @Before
    public void setUp() {
        // JUnit runs this before each @Test.
        host = AppHost.start();
    }

    private ListView list(String id) {
        // The id names the pull-to-refresh wrapper; the ListView it wraps is the view that owns
        // the adapter, so the cast fails with ClassCastException if the wrapped view is not a
        // ListView.
        return (ListView) ((PullToRefreshAdapterViewBase<?>) host.find(id, 0)).getRefreshableView();
    }

    private int rows(String id) {
        // The cast assumes the ListView has header or footer views, which makes Android wrap its
        // adapter in a HeaderViewListAdapter; unwrapping it counts data rows only, so the first
        // message page reads 10 rather than 10 plus the extra views.
        return ((HeaderViewListAdapter) list(id).getAdapter()).getWrappedAdapter().getCount();
    }

    /** The one intent for another app started since the last look. */
    private Intent outside() {
        List<Intent> started = host.newOutsideIntents();
        // Exactly one is required: zero means the click reached no other app, and two means
        // something extra was started; either fails here.
        assertEquals(1, started.size());
        return started.get(0);
    }

    /** Taps the n-th inline link of a text view, as LinkMovementMethod does. */
    private void clickLink(String id, int n) {
        TextView view = (TextView) host.find(id, 0);
        // The spans are read straight off the Spanned text instead of simulating a touch at a
        // position; n indexes the array getSpans returns, so an index past its length throws
        // ArrayIndexOutOfBoundsException.
        ClickableSpan[] links = ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class);
        links[n].onClick(view);
        // Settling after the click gives any screen the link opens a chance to come up before the
        // caller reads host.current() or the toasts.
        host.settle();
    }

    private void assertShareChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser only wraps the real share in EXTRA_INTENT; if it were missing, send would be
        // null and the next line would throw NullPointerException.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Only the app's name must appear in the shared text, so wording around it can change
        // without breaking the check.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.app_name)));
    }

    /** Ten messages a page, a pull-up adds the rest, a pull-down reloads; a row opens its details. */
    @Test
    public void systemMessagesArePagedAndOpenTheirDetails() {
        host.open(new Intent(app, SystemSettingsActivity.class));
        host.click("sysMessage");
        // The first page holds 10 messages; the pull-up adds the remaining 2 for 12, and the
        // pull-down reloads from the first page, dropping back to 10 instead of adding to 12.
        assertEquals(10, rows("messagesListView"));
        host.pull("messagesListView", true);
        assertEquals(12, rows("messagesListView"));
        host.pull("messagesListView", false);
        assertEquals(10, rows("messagesListView"));

        // Index 1 picks the second clickableView match, the message row whose title and content
        // the next asserts expect.
        host.click("clickableView", 1);
        assertTrue(host.current() instanceof SystemMessageDetailActivity);
        assertEquals("抵用券免费领", host.text("titleTextView"));
        assertEquals("满30减5元抵用券免费领取，先到先得。", host.text("contentDetailTextView").trim());
    }

    /** Offline: a failed pull ends its refresh, and a failed pull-up's page is asked for again. */
    @Test
    public void failedMessagePullsEndTheirRefreshAndSkipNoPage() {
        host.open(new Intent(app, SystemMessageActivity.class));
        // The network is taken away for the pull-down; the helper is expected to report false,
        // meaning the refresh indicator stopped after the failure.
        assertFalse(host.spinsAfterOfflinePullDown("messagesListView"));
        host.pull("messagesListView", true);
        // The pull-up above failed offline; with the network back, a second pull-up must still
        // reach 12 rows, which holds only if the failed page was asked for again rather than
        // counted as loaded.
        host.network(true);
        host.pull("messagesListView", true);
        assertEquals(12, rows("messagesListView"));
    }

    /** ViewSystemMessageActivity (started by nothing) renders the HTML detail; a bad or missing id is refused. */
    @Test
    public void viewSystemMessageShowsTheMessageOfItsExtra() {
        host.open(new Intent(app, ViewSystemMessageActivity.class).putExtra(ViewSystemMessageActivity.MESSAGE_ID, 3L));
        assertTrue(host.text("textView").startsWith("超快购物1.0版上线："));
        // No '<' left in the text shows the HTML detail was rendered, not shown as raw markup.
        assertFalse(host.text("textView").contains("<"));
        // Drains the toasts raised so far, so the assertions below see only those from the next
        // two opens.
        host.newToasts();

        host.open(new Intent(app, ViewSystemMessageActivity.class).putExtra(ViewSystemMessageActivity.MESSAGE_ID, 99L));
        // An id the server does not know and a missing extra give two different toasts, each
        // exactly once.
        assertEquals(Collections.singletonList("消息不存在"), host.newToasts());
        host.open(new Intent(app, ViewSystemMessageActivity.class));
        assertEquals(Collections.singletonList(app.getString(R.string.setting_system_message_invalid)),
                host.newToasts());
    }

    /** A guest is asked to log in (cancel keeps the screen), then the feedback is sent; empty is refused. */
    @Test
    public void feedbackAsksAGuestToLogInThenSends() {
        host.open(new Intent(app, SystemSettingsActivity.class));
        host.click("suggestionBack");
        // Cancel on the login prompt must leave the guest on the settings screen; only the second
        // attempt, with ok, moves on to the login screen.
        host.click("cancelButton");
        assertTrue(host.current() instanceof SystemSettingsActivity);
        host.click("suggestionBack");
        host.click("okButton");
        assertTrue(host.current() instanceof LoginActivity);
        host.type("phoneEditText", "13800000000");
        host.type("pwdEditText", "123456");
        host.click("loginButton");
        // After the login the app is expected to go on to the feedback screen the guest asked for,
        // not back to settings.
        assertTrue(host.current() instanceof SuggestionsActivity);
        // Drains whatever toasts the login raised so the empty-submit check below sees a single
        // toast.
        host.newToasts();

        host.click("submitButton");
        // An empty opinion is refused with a toast and the screen stays, as the next line checks.
        assertEquals(Collections.singletonList("请输入您的意见"), host.newToasts());
        assertTrue(host.current() instanceof SuggestionsActivity);
        host.type("codeEditText", "结账很快");
        host.click("submitButton");
        assertEquals(Collections.singletonList(app.getString(R.string.person_suggestion_commit_success)),
                host.newToasts());
        // A successful send closes the feedback screen, returning to the settings screen beneath
        // it.
        assertTrue(host.current() instanceof SystemSettingsActivity);
    }

    /** The help center opens its four pages, each going back to it, and it goes back to the settings. */
    @Test
    public void helpCenterOpensItsFourPages() {
        host.open(new Intent(app, SystemSettingsActivity.class));
        host.click("helpCenter");
        // Each pair is the id clicked on the help center and the title its page must show.
        String[][] pages = {{"helpIntroduction", app.getString(R.string.help_center_what_is)},
                {"helpLogin", app.getString(R.string.help_center_how_to_register)},
                {"helpFunction", app.getString(R.string.help_center_how_to_query)},
                {"helpDownload", app.getString(R.string.help_center_how_to_download)}};
        for (String[] page : pages) {
            host.click(page[0]);
            assertEquals(page[1], host.text("titleTextView"));
            host.back();
            assertTrue(host.current() instanceof HelpCenterActivity);
        }
        host.back();
        assertTrue(host.current() instanceof SystemSettingsActivity);
    }

    /** The inline links open Register (returning to the login help), FindPassword, a toast, the site. */
    @Test
    public void helpLinksOpenTheirTargets() {
        host.open(new Intent(app, HelpLoginActivity.class));
        // Link indexes count within one text view: contentTextView has its own link 0, while
        // contentTextView1 is asked for its links 1 and 2.
        clickLink("contentTextView", 0);
        assertTrue(host.current() instanceof RegisterActivity);
        host.back();
        assertTrue(host.current() instanceof HelpLoginActivity);
        clickLink("contentTextView1", 1);
        assertTrue(host.current() instanceof FindPasswordActivity);
        host.back();
        clickLink("contentTextView1", 2);
        // This link opens no screen, only a toast, so the check is on AppHost.lastToast.
        assertEquals(app.getString(R.string.help_center_version_update), AppHost.lastToast());

        host.open(new Intent(app, HelpDownloadActivity.class));
        clickLink("contentTextView", 0);
        Intent view = outside();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The download link goes out as an ACTION_VIEW to another app rather than a screen of this
        // one.
        assertEquals("http://download-site.example/", view.getDataString());
    }

    /** The agreement from the settings and from the register screen, and about us. */
    @Test
    public void serviceAgreementAndAboutUs() {
        host.open(new Intent(app, SystemSettingsActivity.class));
        host.click("serviceAgreement");
        assertEquals(app.getString(R.string.service_agreement_text), host.text("agreementTextView"));
        host.back();
        host.click("aboutUs");
        // The app's own version is expected to read 1.0 here.
        assertEquals("版本 1.0", host.text("versionTextView"));
        host.back();
        assertTrue(host.current() instanceof SystemSettingsActivity);

        host.open(new Intent(app, RegisterActivity.class));
        host.click("privacyTextView");
        // The register screen's privacy text opens the same agreement screen as the settings
        // entry.
        assertTrue(host.current() instanceof ServiceAgreement);
        host.back();
        assertTrue(host.current() instanceof RegisterActivity);
    }

    /** Newer version downloaded by DownloadManager, image cache size and clearing, service phone. */
    @Test
    public void updateDownloadCacheAndServicePhone() throws Exception {
        // The image loader is initialised first so its disk cache directory exists; the 3000-byte
        // file makes the shown cache size differ from 0 KB before cleaning.
        Util.initImageLoader(app);
        File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
        FileUtils.writeByteArrayToFile(new File(cache, "picture"), new byte[3000]);
        host.open(new Intent(app, SystemSettingsActivity.class));
        assertNotEquals("0 KB", host.text("cacheSizeTextView"));
        host.click("cleanCache");
        assertEquals("0 KB", host.text("cacheSizeTextView"));
        assertEquals(app.getString(R.string.settings_menu_clean_buffer_ok), AppHost.lastToast());

        // The installed version is below the server's 1.1, so the label offers the update to 1.1.
        assertEquals(app.getString(R.string.settings_version_can_update_to) + "1.1", host.text("versionTextView"));
        host.click("versionUpdate");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // The click stores its DownloadManager id under KCAppDownloadId; if nothing was stored the
        // default 0 is read and the request lookup below would find nothing.
        long id = PreferenceManager.getDefaultSharedPreferences(app).getLong("KCAppDownloadId", 0);
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(id));
        assertEquals("http://www.store.example/app/android/download", request.getUri().toString());
        assertEquals("快超", request.getTitle().toString());
        // Only the file name at the end of the destination is checked, since the directory depends
        // on the environment.
        assertTrue(request.getDestination().toString().endsWith("/kc.apk"));

        host.click("servicePhone");
        Intent dial = outside();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The service phone goes to the dialer, not a direct call.
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    /** A finished download that is not this app's signed APK is dropped, not installed; equal is latest. */
    @Test
    public void foreignDownloadIsDroppedAndTheSameVersionIsLatest() {
        host.open(new Intent(app, SystemSettingsActivity.class));
        host.click("versionUpdate");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        long id = PreferenceManager.getDefaultSharedPreferences(app).getLong("KCAppDownloadId", 0);
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(id));
        // The request is marked finished and the completion broadcast carries its id, as
        // DownloadManager would send it.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        host.settle();
        // The downloaded file is not this app's signed APK, so the request is expected to be
        // removed and no install intent to leave the app.
        assertEquals(0, downloads.getRequestCount());
        assertTrue(host.newOutsideIntents().isEmpty());

        // Raising the installed version to the server's 1.1 makes the label and the click report
        // the latest version, and no new download request appears.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        host.open(new Intent(app, SystemSettingsActivity.class));
        assertEquals(app.getString(R.string.settings_already_last_version), host.text("versionTextView"));
        host.click("versionUpdate");
        assertEquals(app.getString(R.string.settings_already_last_version), AppHost.lastToast());
        assertEquals(0, downloads.getRequestCount());

        // compared number by number: 1.1.0 is 1.1
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1.0";
        host.open(new Intent(app, SystemSettingsActivity.class));
        assertEquals(app.getString(R.string.settings_already_last_version), host.text("versionTextView"));
    }

    /** Android's share chooser from the settings, the promotion list and a promotion's page. */
    @Test
    public void shareTheAppFromSettingsAndPromotions() {
        host.open(new Intent(app, SystemSettingsActivity.class));
        host.click("shareFriends");
        assertShareChooser(outside());

        // A market id is stored first; the promotion list is opened only after it is set.
        CookieUtil.setMarketId(app, 1);
        host.open(new Intent(app, PromotionActivity.class));
        host.click("shareButton");
        assertShareChooser(outside());
        // Row 0 of the promotion list opens its page, which has two more share entries checked
        // below.
        host.click("titleListView", 0);
        assertTrue(host.current() instanceof PromotionSpecialsDetailActivity);
        host.click("shareText");
        assertShareChooser(outside());
        host.click("priceShareImg1");
        assertShareChooser(outside());
    }

    /** The share dialog keeps its request and data when its screen is recreated (rotation). */
    @Test
    public void shareDialogKeepsItsRequestWhenRecreated() {
        host.open(new Intent(app, SystemSettingsActivity.class));
        // A share dialog with request id 7 and data "promotion" is shown directly, then the
        // activity is recreated as on a rotation.
        DialogShare.newInstance(7, "promotion").show(((SystemSettingsActivity) host.current()).getSupportFragmentManager(), "share");
        host.settle();
        host.current().recreate();
        host.settle();
        Fragment share = ((SystemSettingsActivity) host.current()).getSupportFragmentManager().findFragmentByTag("share");
        // Fields are read by reflection, so renaming reqId, data or canceled in DialogShare breaks
        // this test.
        assertEquals(7, (int) (Integer) ReflectionHelpers.getField(share, "reqId"));
        assertEquals("promotion", ReflectionHelpers.getField(share, "data"));
        assertTrue((Boolean) ReflectionHelpers.getField(share, "canceled"));
    }

    /** An ended promotion has no share button in the list and no share on its page. */
    @Test
    public void endedPromotionsCannotBeShared() {
        CookieUtil.setMarketId(app, 1);
        host.open(new Intent(app, PromotionActivity.class));
        // The pull-up loads the page that holds the ended promotion at data index 3.
        host.pull("titleListView", true);
        ListView list = list("titleListView");
        // getView is asked for the row itself, offset by the header count so index 3 is the fourth
        // data row; a null convertView makes the adapter build it fresh.
        View ended = list.getAdapter().getView(list.getHeaderViewsCount() + 3, null, list);
        assertEquals("活动已结束！", ((TextView) ended.findViewById(R.id.priceTimeText)).getText().toString());
        assertFalse(ended.findViewById(R.id.shareButton).isEnabled());

        // The detail page is opened directly with the ended promotion's id and titles, as the list
        // would pass them.
        host.open(new Intent(app, PromotionSpecialsDetailActivity.class)
                .putExtra(PromotionSpecialsDetailActivity.PROMOTIONSPECIALS_Id, 4L)
                .putExtra(PromotionSpecialsDetailActivity.PROMOTION_TITLE, "过期特价")
                .putExtra(PromotionSpecialsDetailActivity.PROMOTIONCHILD_TITLE, "活动已结束！"));
        assertEquals(View.GONE, host.current().findViewById(R.id.shareText).getVisibility());
    }
}
