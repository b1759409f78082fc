package com.elrelio.chaokuai.chaokuai.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elrelio.chaokuai.chaokuai.CartActivity;
import com.elrelio.chaokuai.chaokuai.MainActivity;
import com.elrelio.chaokuai.chaokuai.PromotionActivity;
import com.elrelio.chaokuai.chaokuai.R;
import com.elrelio.chaokuai.chaokuai.SettingsActivity;
import com.elrelio.chaokuai.chaokuai.account.LoginActivity;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookResult;
import com.google.api.client.http.HttpResponseException;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.readystatesoftware.viewbadger.BadgeView;

import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: network error handling, navigation, money and date text,
 * the bottom tab bar, list empty views, barcode check digits and a few device look-ups.
 */
public class Util {

    private static final String TAG = Util.class.getSimpleName();

    /**
     * RETURN_TYPE handed to LoginActivity after a 401. It matches none of LoginActivity's cases,
     * so its finish() falls through to super.finish() and the user is back on the screen that
     * needed the login.
     */
    private static final int LOGIN_RETURN_TO_CALLER = 0;

    // 11 digits, starting with 1 and a second digit of 3-9
    private static final Pattern MOBILE_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * The order item map (product code -> count) handed from BookDetailActivity to the order
     * editing screens; it is not put into the intent.
     */
    private static LinkedHashMap<String, Integer> itemsHashMap;

    private static DisplayImageOptions productDisplayImageOptions;

    /**
     * Shared handling of a failed RoboSpice request: a Toast saying what went wrong. When
     * loginOnAuthError is true and the server answered 401, the local session is dropped and
     * LoginActivity is opened on top. The calling screen is never finished.
     */
    public static void handleNetworkError(Activity activity, SpiceException spiceException,
                                          boolean loginOnAuthError) {
        Log.e(TAG, "request failed", spiceException);
        // A cancelled request, or a screen that is going away, gets no Toast and no login screen.
        // The failure is still logged above.
        if (activity == null || activity.isFinishing()
                || spiceException instanceof RequestCancelledException) {
            return;
        }
        // The checks below run in this order. A cause chain that matches several of them gets the
        // first message, so an auth failure wins over a timeout or a server error.
        int message;
        // A 401 or 500 answer makes execute() throw HttpResponseException before serverResponded
        // can turn it into "UNAUTHORIZED" or "SERVER_ERROR", so the status is checked as well.
        if (hasCauseMessage(spiceException, "UNAUTHORIZED") || hasStatus(spiceException, 401)) {
            // With loginOnAuthError false, a 401 only shows the unauthorized Toast and the session
            // is kept.
            if (loginOnAuthError) {
                logoutLocally(activity);
                Toast.makeText(activity, R.string.core_error_session_expired, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("RETURN_TYPE", LOGIN_RETURN_TO_CALLER);
                activity.startActivity(intent);
                return;
            }
            message = R.string.core_error_unauthorized;
        } else if (spiceException instanceof NoNetworkException) {
            message = R.string.core_error_no_network;
        } else if (hasCause(spiceException, SocketTimeoutException.class)) {
            message = R.string.core_error_timeout;
        } else if (hasCauseMessage(spiceException, "SERVER_ERROR") || hasStatus(spiceException, 500)) {
            message = R.string.core_error_server;
        } else {
            message = R.string.core_error_network;
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    private static boolean hasCauseMessage(Throwable throwable, String message) {
        // Walks the whole cause chain, starting with the exception itself. A throwable that names
        // itself as its cause ends the walk, so the loop always stops.
        for (Throwable t = throwable; t != null; t = t.getCause() == t ? null : t.getCause()) {
            // This is a substring match, so any message that merely contains the word counts.
            if (t.getMessage() != null && t.getMessage().contains(message)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasStatus(Throwable throwable, int status) {
        for (Throwable t = throwable; t != null; t = t.getCause() == t ? null : t.getCause()) {
            // Only HttpResponseException carries a status code. Other links in the chain are
            // passed over.
            if (t instanceof HttpResponseException && ((HttpResponseException) t).getStatusCode() == status) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasCause(Throwable throwable, Class<? extends Throwable> type) {
        for (Throwable t = throwable; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (type.isInstance(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the session and profile the way PersonalProfileActivity's logout does: the last login
     * phone, the welcome flag, the chosen market with its bags and the cart count are kept.
     */
    private static void logoutLocally(Context context) {
        // Every kept value is read before clear(), because clear() wipes these too.
        String prevPhone = CookieUtil.getLastLoginPhone(context);
        boolean welcomePageShowed = CookieUtil.isWelcomePageShowed(context);
        long marketId = CookieUtil.getMarketId(context);
        long marketBrandId = CookieUtil.getMarketBrandId(context);
        String marketBrand = CookieUtil.getMarketBrand(context);
        String marketName = CookieUtil.getMarketName(context);
        String smallBagCode = CookieUtil.getMarketSmallBagCode(context);
        String mediumBagCode = CookieUtil.getMarketMediumBagCode(context);
        String bigBagCode = CookieUtil.getMarketBigBagCode(context);
        boolean hasBag = CookieUtil.isMarketHasBag(context);
        int cartProductCnt = CookieUtil.getCartProductCnt(context);
        CookieUtil.clear(context);
        CookieUtil.setLastLoginPhone(context, prevPhone);
        CookieUtil.setWelcomePageShowed(context, welcomePageShowed);
        CookieUtil.setMarketId(context, marketId);
        CookieUtil.setMarketBrandId(context, marketBrandId);
        CookieUtil.setMarketBrand(context, marketBrand);
        CookieUtil.setMarketName(context, marketName);
        CookieUtil.setMarketSmallBagCode(context, smallBagCode);
        CookieUtil.setMarketMediumBagCode(context, mediumBagCode);
        CookieUtil.setMarketBigBagCode(context, bigBagCode);
        CookieUtil.setMarketHasBag(context, hasBag);
        CookieUtil.setCartProductCnt(context, cartProductCnt);
        // The message flag is switched back on rather than kept. logOutKeepsPhoneMarketBagsAndCart
        // expects it true after logout.
        CookieUtil.setPersonalMessageSate(context, true);
    }

    /**
     * Opens the screen without a transition. The caller stays open; callers that want to leave
     * call finish() themselves.
     */
    public static void startActivity(Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }

    /**
     * Opens the screen as the only one of a new task, so everything before it is gone. It does
     * not call finish(): many activities call this from their own finish().
     */
    public static void startActivityWithNoHistory(Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        // CLEAR_TASK has effect only together with NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }

    /**
     * "￥12.50"; a negative amount keeps its sign in front, e.g. "-￥12.50". null gives "".
     */
    public static String formatMoney(BigDecimal money) {
        if (money == null) {
            return "";
        }
        // The absolute value is formatted so the sign goes in front of the symbol: -12.5 gives
        // "-￥12.50", not "￥-12.50".
        String text = formatMoneyNoSymbol(money.abs());
        return (money.signum() < 0 ? "-￥" : "￥") + text;
    }

    /**
     * Two decimals, rounded half up, no currency sign: "12.50", "-12.50". null gives "".
     */
    public static String formatMoneyNoSymbol(BigDecimal money) {
        if (money == null) {
            return "";
        }
        // 12.345 gives "12.35" and 12.344 gives "12.34". toPlainString never uses exponent
        // notation.
        return money.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Puts a "暂无数据" placeholder next to the list, with the list's own layout params, and makes
     * it the list's empty view. Also used for ExpandableListView.
     */
    public static void installEmptyView(ListView listView, LayoutInflater inflater) {
        // Without a parent there is nowhere to put the placeholder, and the list is left without
        // an empty view.
        if (!(listView.getParent() instanceof ViewGroup)) {
            Log.w(TAG, "list has no parent, empty view not installed");
            return;
        }
        ViewGroup parent = (ViewGroup) listView.getParent();
        // attachToRoot is false because the view is added just below at a chosen index. The parent
        // only supplies the layout params.
        View emptyView = inflater.inflate(R.layout.list_empty_view, parent, false);
        ViewGroup.LayoutParams lp = copyLayoutParams(listView.getLayoutParams());
        if (lp != null) {
            // Index + 1 puts the placeholder right after the list, at the same place in the
            // parent's child order.
            parent.addView(emptyView, parent.indexOfChild(listView) + 1, lp);
        } else {
            parent.addView(emptyView, parent.indexOfChild(listView) + 1);
        }
        listView.setEmptyView(emptyView);
    }

    /**
     * Layout params cannot be shared between two children (RelativeLayout keeps each child's
     * position in them), so the empty view gets a copy.
     */
    private static ViewGroup.LayoutParams copyLayoutParams(ViewGroup.LayoutParams lp) {
        // The subclasses are tested first. RelativeLayout, LinearLayout and FrameLayout params all
        // extend MarginLayoutParams, so checking that one earlier would drop their own fields.
        if (lp instanceof RelativeLayout.LayoutParams) {
            return new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) lp);
        } else if (lp instanceof LinearLayout.LayoutParams) {
            return new LinearLayout.LayoutParams((LinearLayout.LayoutParams) lp);
        } else if (lp instanceof FrameLayout.LayoutParams) {
            return new FrameLayout.LayoutParams((FrameLayout.LayoutParams) lp);
        } else if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) lp);
        } else if (lp != null) {
            return new ViewGroup.LayoutParams(lp);
        }
        return null;
    }

    /**
     * The pull-to-refresh list hosts its empty view itself, over the list.
     */
    public static void installEmptyView(PullToRefreshListView listView, LayoutInflater inflater) {
        // Inflated without a parent, so the layout attributes on list_empty_view's root element
        // are not applied.
        listView.setEmptyView(inflater.inflate(R.layout.list_empty_view, null));
    }

    /**
     * Takes away the placeholder installed by installEmptyView.
     */
    public static void removeEmptyView(PullToRefreshListView listView, LayoutInflater inflater) {
        listView.setEmptyView(null);
    }

    /**
     * "yyyy-MM-dd HH:mm" in the device's time zone. null gives "".
     */
    public static String prettyFormat(Date date) {
        if (date == null) {
            return "";
        }
        // A new SimpleDateFormat is built per call because the class is not thread-safe; nothing
        // is shared between callers.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /**
     * Offers the app's name and a line about it to whatever app the user picks to share text.
     */
    public static void shareApp(Activity activity) {
        String appName = activity.getString(R.string.app_name);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, appName);
        send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.core_share_text, appName));
        try {
            activity.startActivity(Intent.createChooser(send,
                    activity.getString(R.string.core_share_title)));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app to share with", e);
        }
    }

    /**
     * Wires the bottom tab bar (layout bottom_nav_bar) in the activity's content. index marks the
     * current tab: 0 home (MainActivity), 1 promotions, 2 cart, 3 settings. The other tabs open
     * their screen; the current one does nothing. Returns the badge on the cart tab, already
     * showing the cart count, or null when the bar is missing.
     */
    public static BadgeView initBottomNavBar(final Activity activity, int index) {
        // tabIds and targets are parallel arrays and follow index's numbering. An index outside
        // 0-3 selects no tab and leaves all four clickable.
        int[] tabIds = {R.id.action_index, R.id.action_promotion, R.id.action_cart,
                R.id.action_settings};
        final Class<?>[] targets = {MainActivity.class, PromotionActivity.class,
                CartActivity.class, SettingsActivity.class};
        for (int i = 0; i < tabIds.length; i++) {
            Button tab = activity.findViewById(tabIds[i]);
            // A layout without one of the tabs just skips it.
            if (tab == null) {
                continue;
            }
            tab.setSelected(i == index);
            if (i == index) {
                // Removes any earlier listener, so tapping the current tab does not reopen its own
                // screen.
                tab.setOnClickListener(null);
            } else {
                final Class<?> target = targets[i];
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.startActivity(activity, target);
                    }
                });
            }
        }
        // The badge needs the cart button. Callers get null without it, and processBottomBadge
        // accepts null.
        Button cartTab = activity.findViewById(R.id.action_cart);
        if (cartTab == null) {
            Log.w(TAG, "bottom nav bar not found");
            return null;
        }
        BadgeView badgeView = new BadgeView(activity, cartTab);
        badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        processBottomBadge(activity, badgeView);
        return badgeView;
    }

    /**
     * Shows the stored cart count on the badge, or hides the badge at 0.
     */
    public static void processBottomBadge(Activity activity, BadgeView badgeView) {
        if (badgeView == null) {
            return;
        }
        int cnt = CookieUtil.getCartProductCnt(activity);
        if (cnt > 0) {
            badgeView.setText(String.valueOf(cnt));
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    /**
     * EAN/GTIN check digit of the digits given (the code without its last digit): weights 3, 1,
     * 3, ... from the rightmost digit, then the amount that brings the sum to a multiple of 10.
     * "1234567" gives 0 (EAN-8 12345670).
     */
    public static int getCheckSum(String digits) {
        int sum = 0;
        int weight = 3;
        for (int i = digits.length() - 1; i >= 0; i--) {
            // Character.digit also accepts other Unicode decimal digits, such as full-width ones.
            int digit = Character.digit(digits.charAt(i), 10);
            if (digit < 0) {
                throw new IllegalArgumentException("not a digit string: " + digits);
            }
            sum += digit * weight;
            // 4 - weight alternates 3 and 1.
            weight = 4 - weight;
        }
        // For "1234567", reading from the right: 7*3 + 6*1 + 5*3 + 4*1 + 3*3 + 2*1 + 1*3 = 60, so
        // (10 - 0) % 10 = 0. The outer % 10 gives 0 rather than 10 when the sum is already a
        // multiple of 10. An empty string gives 0.
        return (10 - sum % 10) % 10;
    }

    /**
     * Cached in memory and on disk, with the ic_image placeholder while loading and for a missing
     * or broken picture.
     */
    public static DisplayImageOptions getProductDisplayImageOptions() {
        // Built on first use, then the same options object is handed to every caller.
        if (productDisplayImageOptions == null) {
            productDisplayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_image)
                    .showImageForEmptyUri(R.drawable.ic_image)
                    .showImageOnFail(R.drawable.ic_image)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
        }
        return productDisplayImageOptions;
    }

    /**
     * Sets up Universal Image Loader once per process; the base activities call it in onCreate.
     */
    public static void initImageLoader(Context context) {
        // Skips init when the loader is already set up. The application context keeps the
        // process-wide loader from holding on to the activity that called first.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(
                    ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /**
     * A mainland mobile number: 11 digits starting with 13-19.
     */
    public static boolean isMobilePhone(String text) {
        // null gives false. matches() needs the whole text, so "+8613800000000" or a number with
        // spaces fails.
        return text != null && MOBILE_PHONE.matcher(text).matches();
    }

    /**
     * Label of an order status (BookResult.BOOK_STATUS_*); "" for an unknown status.
     */
    public static String parseBookStatus(int status) {
        switch (status) {
            case BookResult.BOOK_STATUS_UNPAYED:
                return "待付款";
            case BookResult.BOOK_STATUS_UNCONFIRMED:
                return "待确认";
            case BookResult.BOOK_STATUS_UNREVIEWED:
                return "待评价";
            case BookResult.BOOK_STATUS_SUCCESS:
                return "已完成";
            case BookResult.BOOK_STATUS_REFUNDING:
                return "退款中";
            case BookResult.BOOK_STATUS_REFUNDED:
                return "已退款";
            case BookResult.BOOK_STATUS_CLOSED:
                return "已关闭";
            default:
                return "";
        }
    }

    /**
     * The package's versionName, e.g. "1.0"; "" when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be null, and defaultString turns that into "".
            return StringUtils.defaultString(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package not found", e);
            return "";
        }
    }

    /**
     * "and@" followed by the device's ANDROID_ID, e.g. "and@0123456789abcdef".
     */
    public static String getPhoneInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Without an ANDROID_ID the result is just "and@".
        return "and@" + StringUtils.defaultString(androidId);
    }

    /**
     * File path of a content: image URI, read from the MediaStore DATA column; the URI's own path
     * when the provider gives none.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // column is -1 when the provider has no DATA column. moveToFirst is false on an empty
            // result.
            if (column >= 0 && cursor.moveToFirst() && cursor.getString(column) != null) {
                return cursor.getString(column);
            }
            return contentUri.getPath();
        } finally {
            // The cursor is closed on every return path.
            cursor.close();
        }
    }

    /**
     * Stores the caller's map itself, not a copy, for the life of the process. getItemsHashMap
     * returns that same instance, or null until set.
     */
    public static void setItemsHashMap(LinkedHashMap<String, Integer> map) {
        itemsHashMap = map;
    }

    public static LinkedHashMap<String, Integer> getItemsHashMap() {
        return itemsHashMap;
    }
}
