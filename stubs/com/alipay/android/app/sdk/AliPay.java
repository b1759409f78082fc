/*
 * Stand-in for the Alipay mobile payment client SDK (com.alipay.android.app.sdk.AliPay, 2013-era),
 * which can't be had. Payment is a billing service this project does not have, so pay() answers
 * that the user cancelled (resultStatus 6001); only a test's own call to answerPaidForTest(true)
 * makes it answer success (9000). The code is this project's own.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

public class AliPay {
    private static final String TAG = AliPay.class.getSimpleName();

    private static volatile boolean answerPaid;

    private final Activity activity;

    /**
     * For tests: whether the following payments answer success (true) or cancelled (false, the
     * default). It stays set until changed, so a test that sets it should reset it.
     */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    public AliPay(Activity activity, Handler handler) {
        this.activity = activity;
    }

    /**
     * Blocks like the real client, so call it off the main thread.
     *
     * @return the raw result, resultStatus={…};memo={…};result={…}
     */
    public String pay(String orderInfo) {
        String raw;
        // Unlike the real client, this never contacts Alipay; only the test flag decides.
        if (answerPaid) {
            raw = "resultStatus={9000};memo={};result={" + orderInfo + "}";
        } else {
            raw = "resultStatus={6001};memo={用户取消};result={}";
        }
        Log.i(TAG, activity.getClass().getSimpleName() + ": " + raw);
        return raw;
    }
}
