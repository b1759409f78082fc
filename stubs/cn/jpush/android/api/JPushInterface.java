/*
 * Stand-in for the JPush push service SDK (cn.jpush.android.api.JPushInterface, the old 1.x/2.x
 * API the app calls), which can't be had. The push service is another party: here it keeps the
 * device's alias and tags in memory and answers every setting with code 0 on the main thread, as
 * the service would after registering them. Its delivery side is deliverCustomMessage(), which a
 * test or the start class calls to send the app the broadcast the service sends for a custom
 * message. The code is this project's own.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static final String TAG = JPushInterface.class.getSimpleName();

    /** The action of the broadcast that carries a custom (in-app) message. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** The message text of a custom message. */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** The extras of a custom message, a JSON object as a String. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static String alias;
    private static Set<String> tags = Collections.emptySet();
    private static boolean debugMode;

    private JPushInterface() {
    }

    /**
     * Only logs here; the real SDK starts the push service and registers the device at this call.
     */
    public static void init(Context context) {
        Log.i(TAG, "Push service started for " + context.getPackageName());
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void onResume(Context context) {
        if (debugMode) {
            Log.d(TAG, "onResume " + context);
        }
    }

    public static void onPause(Context context) {
        if (debugMode) {
            Log.d(TAG, "onPause " + context);
        }
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        setAliasAndTags(context, alias, null, callback);
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        setAliasAndTags(context, null, tags, callback);
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
        setAliasAndTags(context, alias, tags, null);
    }

    /**
     * A null alias or null tags leave the stored value as it is; an empty one clears it.
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags,
                                       final TagAliasCallback callback) {
        final String resultAlias;
        final Set<String> resultTags;
        synchronized (JPushInterface.class) {
            if (alias != null) {
                JPushInterface.alias = alias.length() == 0 ? null : alias;
            }
            if (tags != null) {
                JPushInterface.tags = Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
            }
            resultAlias = JPushInterface.alias;
            resultTags = JPushInterface.tags;
        }
        Log.i(TAG, "alias: " + resultAlias + ", tags: " + resultTags);
        // The answer is always code 0 here, whatever the alias or tags; the real service can
        // answer a non-zero code when it refuses them.
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, resultAlias, resultTags);
                }
            });
        }
    }

    /**
     * The alias the app last set, or null. For tests.
     */
    public static synchronized String getAliasForTest() {
        return alias;
    }

    /**
     * The tags the app last set (empty when none). For tests.
     */
    public static synchronized Set<String> getTagsForTest() {
        return tags;
    }

    /**
     * The push service's delivery side: sends the app the broadcast JPush sends when a custom
     * message arrives for this device. The app's receiver gets it on the main looper.
     *
     * @param extrasJson the message's extras as a JSON object, e.g. {"bookNo":"…","hasRefunding":true}
     */
    public static void deliverCustomMessage(Context context, String message, String extrasJson) {
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_EXTRA, extrasJson);
        context.sendBroadcast(intent);
    }
}
