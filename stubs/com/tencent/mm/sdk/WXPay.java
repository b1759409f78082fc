/*
 * Stand-in for the WeChat client's payment (the WeChat SDK, com.tencent.mm.sdk, which can't be
 * had), reduced to the one step the app's WXPayEntryActivity needs: pay a prepaid trade and say
 * whether it was paid. Payment is a billing service this project does not have, so it answers
 * "not paid" (the user cancelled); only a test's own call to answerPaidForTest(true) makes it
 * answer paid. The code is this project's own.
 */
package com.tencent.mm.sdk;

import android.util.Log;

public class WXPay {
    private static final String TAG = WXPay.class.getSimpleName();

    private static volatile boolean answerPaid;

    private WXPay() {
    }

    /**
     * For tests: whether the following payments answer paid (true) or cancelled (false, the
     * default). It stays set until changed, so a test that sets it should reset it.
     */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    /**
     * @return true when the user paid the trade, false when the payment was cancelled
     */
    public static boolean pay(String tradeNo) {
        boolean paid = answerPaid;
        Log.i(TAG, "trade " + tradeNo + (paid ? ": paid" : ": cancelled"));
        return paid;
    }
}
