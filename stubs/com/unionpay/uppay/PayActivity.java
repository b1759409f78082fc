/*
 * Stand-in for the UnionPay payment plug-in's screen (com.unionpay.uppay.PayActivity), which can't
 * be had. Payment is a billing service this project does not have, so the screen answers at once
 * that the user cancelled (pay_result "cancel"); only a test's own call to answerPaidForTest(true)
 * makes it answer "success". Declared in the app's manifest. The code is this project's own.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {
    private static final String TAG = PayActivity.class.getSimpleName();

    public static final String EXTRA_PAY_RESULT = "pay_result";

    private static volatile boolean answerPaid;

    /**
     * For tests: whether the following payments answer "success" (true) or "cancel" (false, the
     * default). It stays set until changed, so a test that sets it should reset it.
     */
    public static void answerPaidForTest(boolean paid) {
        answerPaid = paid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = answerPaid ? "success" : "cancel";
        Log.i(TAG, "tn " + getIntent().getStringExtra(UPPayAssistEx.EXTRA_TN) + ": " + result);
        Intent data = new Intent();
        data.putExtra(EXTRA_PAY_RESULT, result);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
