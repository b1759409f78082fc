/*
 * Stand-in for the UnionPay payment plug-in's launcher (com.unionpay.UPPayAssistEx), which can't be
 * had. It starts the given payment screen (the stand-in com.unionpay.uppay.PayActivity) for result,
 * the way the plug-in does. The code is this project's own.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    /** The request code the payment screen is started with. */
    public static final int REQUEST_CODE = 10;

    public static final String EXTRA_TN = "tn";
    public static final String EXTRA_MODE = "mode";

    private UPPayAssistEx() {
    }

    /**
     * @param tn the payment order number the backend issued
     * @param mode "00" production, "01" test
     * @return 0: the payment screen was started
     */
    public static int startPayByJAR(Activity activity, Class<?> payActivityClass, String spId,
                                    String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, payActivityClass);
        intent.putExtra(EXTRA_TN, tn);
        intent.putExtra(EXTRA_MODE, mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
