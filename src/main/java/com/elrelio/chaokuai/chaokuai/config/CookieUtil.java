/*
 * Keeps the app's login cookie and cached user, market, order-count and screen state in one
 * private SharedPreferences file named by PREFS_COOKIE_NAME. Each setter opens that file, writes
 * one key and commits it synchronously. Each getter reads one key and falls back to a fixed
 * default when the key is absent. isLoggedIn and getUserName do not have keys of their own; they
 * parse the stored cookie string. clear wipes the whole file at once, so every value, including
 * one-time screen flags, returns to its default.
 */
package com.elrelio.chaokuai.chaokuai.config;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.commons.lang3.StringUtils;

/**
 * All members are static and the class holds no state of its own. Every method looks up the same
 * preferences file by name, so values written by one method are visible to all the others and to
 * any other code that opens that file.
 */
public class CookieUtil {

    /**
     * Name of the preferences file that every accessor opens. Changing it would leave all
     * previously saved values in the old file, unread.
     */
    public static final String PREFS_COOKIE_NAME = "PREF_CHAOKUAI_COOKIE";
    public static final String SESSION_NAME = "PLAY_SESSION";
    /**
     * Key under which setCookie stores the raw cookie string. isLoggedIn and getUserName derive
     * their answers by searching this string.
     */
    public static final String COOKIE = "cookie";
    /**
     * Stored with putLong. SharedPreferences throws ClassCastException if this key is read with a
     * getter for another type, so getMarketId must stay the only reader.
     */
    public static final String MARKET_ID = "MARKET_ID";
    public static final String MARKET_BRAND_ID = "MARKET_BRAND_ID";
    public static final String MARKET_BRAND = "MARKET_BRAND";
    public static final String MARKET_NAME = "MARKET_NAME";
    public static final String MARKET_SMALL_BAG_CODE = "MARKET_SMALL_BAG_CODE";
    public static final String MARKET_MEDIUM_BAG_CODE = "MARKET_MEDIUM_BAG_CODE";
    public static final String MARKET_BIG_BAG_CODE = "MARKET_BIG_BAG_CODE";
    /**
     * Boolean key. isMarketHasBag reads it as false when it was never written.
     */
    public static final String MARKET_HAS_BAG = "MARKET_HAS_BAG";
    /**
     * These three keys hold int counters, read back as 0 when absent. The keys, not the setter
     * names, decide where each count is stored.
     */
    public static final String BOOK_NUM_UNCONFIUMED = "BOOK_NUM_UNCONFIUMED";
    public static final String BOOK_NUM_UNREVIEWED = "BOOK_NUM_UNREVIEWED";
    public static final String BOOK_NUM_UNREFUNDING = "BOOK_NUM_UNREFUNDING";
    public static final String PERSONAL_PROFILE_IMG_URL = "PERSONAL_PROFILE_IMG_URL";
    // 常去超市
    public static final String PERSONAL_USUAL_LOCATION = "PERSONAL_USUAL_LOCATION";
    // 手机号
    public static final String PERSONAL_MOBILE = "PERSONAL_MOBILE";
    // 消息状态
    public static final String PERSONAL_MESSAGE_SATE = "PERSONAL_MESSAGE_SATE";
    // 用户昵称
    public static final String PERSONAL_NICK_NAME = "PERSONAL_NICK_NAME";
    // 性别
    public static final String PERSONAL_SEX = "PERSONAL_SEX";
    // 用户别名
    public static final String USER_ALIAS = "USER_ALIAS";
    // 购物车商品数
    public static final String CART_PRODUCT_CNT = "CART_PRODUCT_CNT";
    // 上一次登录的手机号
    public static final String LAST_LOGIN_PHONE = "LAST_LOGIN_PHONE";
    // 首页图片需要更新
    public static final String NEED_TO_UPDATE_INDEX_IMAGE = "NEED_TO_UPDATE_INDEX_IMAGE";
    //首页四张图片
    public static final String INDEX_IMAGE_1 = "INDEX_IMAGE_1";
    /**
     * The four image keys are independent string slots, each read back as an empty string until
     * set. NEED_TO_UPDATE_INDEX_IMAGE is stored separately and is not changed by writing these
     * slots.
     */
    public static final String INDEX_IMAGE_2 = "INDEX_IMAGE_2";
    public static final String INDEX_IMAGE_3 = "INDEX_IMAGE_3";
    public static final String INDEX_IMAGE_4 = "INDEX_IMAGE_4";
    //欢迎页已经显示过
    public static final String WELCOME_PAGE_SHOWED = "WELCOME_PAGE_SHOWED";
    // 首次登录时未绑定用户，弹出提示窗口
    public static final String SHOW_PROMPT_IF_NOT_MEMBER_FIRST_TIME = "SHOW_PROMPT_IF_NOT_MEMBER_FIRST_TIME";

    /**
     * Removes every key in the file, not only the cookie. Afterwards isLoggedIn is false, most
     * getters return 0, false or an empty string, and isNeedToUpdateIndexImage and
     * isShowPromptIfNotMemberFirstTime read true again.
     */
    public static void clear(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Editor.clear is applied before any puts in the same edit. None are queued here, so the
        // commit leaves the file empty.
        editor.clear();
        // commit writes to disk on the calling thread and returns a success flag. Every setter in
        // this class discards that flag, so a failed write goes unnoticed by callers.
        editor.commit();
    }

    /**
     * Saves the cookie exactly as passed, replacing any earlier one. Passing null removes the key,
     * so getCookie then falls back to an empty string.
     */
    public static void setCookie(Context context, String cookie) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(COOKIE, cookie);
        editor.commit();
    }

    /**
     * The empty-string default means callers get a non-null value whenever the key is absent.
     * isLoggedIn and getUserName pass this result on directly.
     */
    public static String getCookie(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getString(COOKIE, "");
    }

    public static boolean isLoggedIn(Context context) {
        // True when the four letters "name" occur anywhere in the cookie, not only in a "name="
        // pair. For example, a cookie holding `x=1&name=abc"` gives true, and the empty default
        // gives false. This check can be true while getUserName still returns null.
        return getCookie(context).contains("name");
    }

    // returns null if the stored cookie holds no user name
    public static String getUserName(Context context) {
        // Takes the text between the first "name=" and the next double quote after it. For
        // example, `x=1&name=abc"; y=2` yields "abc", and `name="` yields an empty string. If no
        // closing quote follows, the result is null even though "name=" is present.
        return StringUtils.substringBetween(getCookie(context), "name=", "\"");
    }

    /**
     * Market identifier stored as a long, overwriting any earlier value.
     */
    public static void setMarketId(Context context, long marketId) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(MARKET_ID, marketId);
        editor.commit();
    }

    /**
     * Returns 0 when no market id has been saved or after clear.
     */
    public static long getMarketId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getLong(MARKET_ID, 0);
    }

    /**
     * Brand id is stored apart from the market id, and neither setter updates the other.
     */
    public static void setMarketBrandId(Context context, long marketBrandId) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(MARKET_BRAND_ID, marketBrandId);
        editor.commit();
    }

    /**
     * Returns 0 when never set.
     */
    public static long getMarketBrandId(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getLong(MARKET_BRAND_ID, 0);
    }

    /**
     * Brand text is stored independently of the brand id, so the two can disagree if only one is
     * updated.
     */
    public static void setMarketBrand(Context context, String marketBrand) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(MARKET_BRAND, marketBrand);
        editor.commit();
    }

    /**
     * Empty string when absent.
     */
    public static String getMarketBrand(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getString(MARKET_BRAND, "");
    }

    public static void setMarketName(Context context, String marketName) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(MARKET_NAME, marketName);
        editor.commit();
    }

    /**
     * Empty string when absent or cleared.
     */
    public static String getMarketName(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getString(MARKET_NAME, "");
    }

    /**
     * The small, medium and big bag codes are three separate string keys. No setter ties them to
     * MARKET_HAS_BAG, so codes may be present while the flag is false.
     */
    public static void setMarketSmallBagCode(Context context, String marketSmallBagCode) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(MARKET_SMALL_BAG_CODE, marketSmallBagCode);
        editor.commit();
    }

    public static String getMarketSmallBagCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getString(MARKET_SMALL_BAG_CODE, "");
    }

    public static void setMarketMediumBagCode(Context context, String marketMediumBagCode) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(MARKET_MEDIUM_BAG_CODE, marketMediumBagCode);
        editor.commit();
    }

    public static String getMarketMediumBagCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getString(MARKET_MEDIUM_BAG_CODE, "");
    }

    public static void setMarketBigBagCode(Context context, String marketBigBagCode) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(MARKET_BIG_BAG_CODE, marketBigBagCode);
        editor.commit();
    }

    public static String getMarketBigBagCode(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getString(MARKET_BIG_BAG_CODE, "");
    }

    /**
     * Overwrites the flag read by isMarketHasBag.
     */
    public static void setMarketHasBag(Context context, boolean marketHasBag) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(MARKET_HAS_BAG, marketHasBag);
        editor.commit();
    }

    /**
     * Defaults to false, so a market with no saved flag is treated as having no bag.
     */
    public static boolean isMarketHasBag(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(MARKET_HAS_BAG, false);
    }

    /**
     * Accepts any int, including negatives. No limit or increment logic is applied; callers write
     * the full count each time.
     */
    public static void setBookNumOfUnconfirmed(Context context, int num) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(BOOK_NUM_UNCONFIUMED, num);
        editor.commit();
    }

    /**
     * 0 when never written.
     */
    public static int getBookNumOfUnconfirmed(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getInt(BOOK_NUM_UNCONFIUMED, 0);
    }

    public static void setBookNumOfUnreviewed(Context context, int num) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(BOOK_NUM_UNREVIEWED, num);
        editor.commit();
    }

    public static int getBookNumOfUnreviewed(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getInt(BOOK_NUM_UNREVIEWED, 0);
    }

    /**
     * Writes under BOOK_NUM_UNREFUNDING.
     */
    public static void setBookNumOfRefunding(Context context, int num) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(BOOK_NUM_UNREFUNDING, num);
        editor.commit();
    }

    /**
     * Reads the value written by setBookNumOfRefunding, with a default of 0.
     */
    public static int getBookNumOfRefunding(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getInt(BOOK_NUM_UNREFUNDING, 0);
    }

    /**
     * Stores the profile image address as given. A null value removes the key, so the getter then
     * returns an empty string.
     */
    public static void setPersonalProfileImgUrl(Context context, String profileImgUrl) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PERSONAL_PROFILE_IMG_URL, profileImgUrl);
        editor.commit();
    }

    public static String getPersonalProfileImgUrl(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getString(PERSONAL_PROFILE_IMG_URL, "");
    }

    /**
     * Free-text string, stored without any check.
     */
    public static void setPersonalUsualLocation(Context context, String usualLocation) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PERSONAL_USUAL_LOCATION, usualLocation);
        editor.commit();
    }

    public static String getPersonalUsualLocation(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getString(PERSONAL_USUAL_LOCATION, "");
    }

    /**
     * The mobile number stored here is separate from LAST_LOGIN_PHONE. Updating one does not
     * change the other.
     */
    public static void setPersonalMobile(Context context, String mobile) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PERSONAL_MOBILE, mobile);
        editor.commit();
    }

    public static String getPersonalMobile(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getString(PERSONAL_MOBILE, "");
    }

    /**
     * Boolean message setting, overwritten on each call.
     */
    public static void setPersonalMessageSate(Context context, boolean messageState) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(PERSONAL_MESSAGE_SATE, messageState);
        editor.commit();
    }

    /**
     * Reads false until setPersonalMessageSate stores true.
     */
    public static boolean isPersonalMessageSate(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(PERSONAL_MESSAGE_SATE, false);
    }
    /**
     * A null nickname removes the key, and the getter then yields an empty string.
     */
    public static void setPersonalNickName(Context context, String nickName) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PERSONAL_NICK_NAME, nickName);
        editor.commit();
    }

    public static String getPersonalNickName(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getString(PERSONAL_NICK_NAME, "");
    }
    /**
     * Sex is kept as a raw int code. Any value is accepted and no mapping is applied here.
     */
    public static void setPersonalSex(Context context, int sex) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(PERSONAL_SEX, sex);
        editor.commit();
    }

    /**
     * Returns 0 when never set, so 0 also stands for "not saved".
     */
    public static int getPersonalSex(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getInt(PERSONAL_SEX, 0);
    }

    /**
     * Alias string with an empty-string default.
     */
    public static void setUserAlias(Context context, String alias) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(USER_ALIAS, alias);
        editor.commit();
    }

    public static String getUserAlias(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getString(USER_ALIAS, "");
    }

    /**
     * Cart count is whatever the caller last wrote. It is not computed from any other stored
     * value.
     */
    public static void setCartProductCnt(Context context, int cartProductCnt) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(CART_PRODUCT_CNT, cartProductCnt);
        editor.commit();
    }

    /**
     * 0 when no count has been saved.
     */
    public static int getCartProductCnt(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getInt(CART_PRODUCT_CNT, 0);
    }

    /**
     * Overwritten on each call and removed by clear along with everything else, so it is only kept
     * until the next clear.
     */
    public static void setLastLoginPhone(Context context, String phone) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LAST_LOGIN_PHONE, phone);
        editor.commit();
    }

    public static String getLastLoginPhone(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getString(LAST_LOGIN_PHONE, "");
    }
    /**
     * Explicit flag that callers set after refreshing or to force a refresh.
     */
    public static void setNeedToUpdateIndexImage(Context context, boolean needToUpdate) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(NEED_TO_UPDATE_INDEX_IMAGE, needToUpdate);
        editor.commit();
    }

    /**
     * Defaults to true, so a fresh install or a cleared file reports that the images need updating
     * until false is stored.
     */
    public static boolean isNeedToUpdateIndexImage(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(NEED_TO_UPDATE_INDEX_IMAGE, true);
    }
    /**
     * First of four image slots. Each is written on its own commit, so a set of four updates is
     * not atomic.
     */
    public static void setIndexImage1(Context context, String indexImage1) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(INDEX_IMAGE_1, indexImage1);
        editor.commit();
    }

    /**
     * Empty string until setIndexImage1 has stored a value.
     */
    public static String getIndexImage1(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getString(INDEX_IMAGE_1, "");
    }
    public static void setIndexImage2(Context context, String indexImage2) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(INDEX_IMAGE_2, indexImage2);
        editor.commit();
    }

    public static String getIndexImage2(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getString(INDEX_IMAGE_2, "");
    }
    public static void setIndexImage3(Context context, String indexImage3) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(INDEX_IMAGE_3, indexImage3);
        editor.commit();
    }

    public static String getIndexImage3(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getString(INDEX_IMAGE_3, "");
    }
    public static void setIndexImage4(Context context, String indexImage4) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(INDEX_IMAGE_4, indexImage4);
        editor.commit();
    }

    public static String getIndexImage4(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getString(INDEX_IMAGE_4, "");
    }
    /**
     * Writing true makes isWelcomePageShowed report true until the file is cleared.
     */
    public static void setWelcomePageShowed(Context context, boolean welcomePageShowed) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(WELCOME_PAGE_SHOWED, welcomePageShowed);
        editor.commit();
    }
    /**
     * Defaults to false, so the flag reads as not shown on first run and again after clear.
     */
    public static boolean isWelcomePageShowed(Context context) {
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(WELCOME_PAGE_SHOWED,false);
    }
    /**
     * Stores whether the prompt should still be shown. Callers write false to stop it.
     */
    public static void setShowPromptIfNotMemberFirstTime(Context context,boolean showPrompt){
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SHOW_PROMPT_IF_NOT_MEMBER_FIRST_TIME,showPrompt);
        editor.commit();
    }
    /**
     * Defaults to true, so the prompt is due on first run and again after clear, until false is
     * stored.
     */
    public static boolean isShowPromptIfNotMemberFirstTime(Context context){
        SharedPreferences settings = context.getSharedPreferences(
                PREFS_COOKIE_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(SHOW_PROMPT_IF_NOT_MEMBER_FIRST_TIME,true);
    }
}
