package com.elrelio.chaokuai.chaokuai.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alipay.android.app.sdk.AliPay;

/**
 * Hands an order to the Alipay client. The client call blocks until the user is done, so it runs
 * on its own thread; its raw answer comes back to the handler as Message what=1, obj=String
 * (read it with Result).
 */
public class MyAliPay {

    private static final String TAG = MyAliPay.class.getSimpleName();

    private static final int RQF_PAY = 1;

    /**
     * Returns at once. The answer later reaches the handler's own thread, which must have a
     * Looper. The handler is also passed to AliPay.
     */
    public static void pay(final Activity activity, final Handler handler, final String orderInfo) {
        new Thread() {
            @Override
            public void run() {
                String result = new AliPay(activity, handler).pay(orderInfo);
                Log.i(TAG, "result = " + result);
                // what is RQF_PAY (1) so the handler can tell this answer from its other messages.
                Message msg = handler.obtainMessage(RQF_PAY, result);
                handler.sendMessage(msg);
            }
        }.start();
    }
}
