/*
 * Runs a UnionPay payment for one booking and returns the outcome to the activity that started it.
 * It asks the server for a tn and a trade number, then hands the tn to UPPayAssistEx.startPayByJAR
 * with PayActivity. The plugin's answer arrives in onActivityResult as a pay_result extra. On
 * success, the activity asks the server to confirm, using the tradeNo saved from the first
 * response. Back is ignored, so every path ends in finishPay, which returns RESULT_OK with the
 * shared extras and PAY_TYPE 2.
 */
package com.elrelio.chaokuai.chaokuai.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.BaseSpiceActivity;
import com.elrelio.chaokuai.chaokuai.R;
import com.elrelio.chaokuai.chaokuai.model.json.pay.UnionPayResult;
import com.elrelio.chaokuai.chaokuai.model.json.pay.UnionPayTnResult;
import com.elrelio.chaokuai.chaokuai.request.pay.union.GetUnionPayResultSpiceRequest;
import com.elrelio.chaokuai.chaokuai.request.pay.union.GetUnionPayTnSpiceRequest;
import com.elrelio.chaokuai.chaokuai.request.pay.union.UnionPayResultQuery;
import com.elrelio.chaokuai.chaokuai.request.pay.union.UnionPayTnQuery;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.apache.commons.lang3.StringUtils;

public class UnionPayActivity extends BaseSpiceActivity {
    private static final String TAG = UnionPayActivity.class.getSimpleName();

    /**
     * Matches the code AllTypePayActivity passes for the UnionPay button.
     */
    private static final int PAY_TYPE = 2;

    private String bookNo;
    /**
     * Set when the tn request returns code 0, and sent in the confirmation query.
     */
    private String tradeNo;

    private TextView tipTextView;

    /**
     * 银联控件运行模式，"00" 为正式环境
     */
    public String mMode = "00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawableResource(R.drawable.settlement_pay_type_mask_bg_color);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_union_pay);

        Intent intent = getIntent();

        bookNo = intent.getStringExtra(AllTypePayActivity.BOOK_NO);
        if (StringUtils.isEmpty(bookNo)) {
            // With no booking number the activity returns at once, with a null message and no
            // reload request.
            finishPay(false, false, null);
        } else {
            tipTextView = (TextView) findViewById(R.id.tipTextView);
            tipTextView.setText("正在启动银联支付 ...");
            GetUnionPayTnSpiceRequest getUnionPayTnSpiceRequest = new GetUnionPayTnSpiceRequest(this);
            UnionPayTnQuery unionPayTnQuery = new UnionPayTnQuery();
            unionPayTnQuery.bookNo = bookNo;
            getUnionPayTnSpiceRequest.setUnionPayTnQuery(unionPayTnQuery);
            // ALWAYS_EXPIRED bypasses the RoboSpice cache, so each launch fetches a fresh tn.
            getSpiceManager().execute(getUnionPayTnSpiceRequest, "getUnionPayTnSpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new GetUnionPayTnSpiceRequestListener());
        }
    }

    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Code 0 launches the plugin, code 7 returns the server's message with a reload request, and
     * any other code or a failure returns unpaid.
     */
    private final class GetUnionPayTnSpiceRequestListener implements RequestListener<UnionPayTnResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            finishPay(false, AllTypePayActivity.UNPAY_TOAST);
        }

        @Override
        public void onRequestSuccess(UnionPayTnResult unionPayTnResult) {
            Log.d(TAG, unionPayTnResult.toString());
            if (unionPayTnResult.getResultCode() == 0) {
                tradeNo = unionPayTnResult.getTradeNo();
                // The plugin is started from this activity, and its outcome comes back through
                // onActivityResult below.
                UPPayAssistEx.startPayByJAR(UnionPayActivity.this, PayActivity.class, null, null, unionPayTnResult.getTn(), mMode);
            } else if (unionPayTnResult.getResultCode() == 7) {
                finishPay(false, true, unionPayTnResult.getResultMsg());
            } else {
                finishPay(false, AllTypePayActivity.UNPAY_TOAST);
            }
        }

    }

    /**
     * The confirmation's code alone sets the payed flag; a nonzero code passes on the server's
     * message.
     */
    private final class GetUnionPayResultSpiceRequestListener implements RequestListener<UnionPayResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            finishPay(false, AllTypePayActivity.UNPAY_TOAST);
        }

        @Override
        public void onRequestSuccess(UnionPayResult unionPayResult) {
            Log.d(TAG, unionPayResult.toString());
            if (unionPayResult.getResultCode() == 0) {
                finishPay(true, "");
            } else {
                finishPay(false, unionPayResult.getResultMsg());
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the plugin's return; requestCode and resultCode are not examined, only the data
        // intent.
        if (data == null) {
            finishPay(false, "");
        } else {
            // getExtras() and the pay_result string are used without null checks, so the returned
            // intent must carry pay_result. The comparison ignores case, so "SUCCESS" and
            // "success" both start confirmation.
            String str = data.getExtras().getString("pay_result");
            if (str.equalsIgnoreCase("success")) {
                // 支付成功
                // 发送支付成功请求
                GetUnionPayResultSpiceRequest getUnionPayResultSpiceRequest = new GetUnionPayResultSpiceRequest(UnionPayActivity.this);
                UnionPayResultQuery unionPayResultQuery = new UnionPayResultQuery();
                unionPayResultQuery.tradeNo = tradeNo;
                unionPayResultQuery.tradeStatus = "success";
                getUnionPayResultSpiceRequest.setUnionPayResultQuery(unionPayResultQuery);
                getSpiceManager().execute(getUnionPayResultSpiceRequest, "getUnionPayResultSpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new GetUnionPayResultSpiceRequestListener());
                // Only the tip text changes while confirmation runs; no progress bar is shown,
                // unlike the Alipay flow.
                tipTextView.setText("正在确认支付结果 ...");
            } else {
                finishPay(false, AllTypePayActivity.UNPAY_TOAST);
            }
        }
    }

    private void finishPay(boolean payed, String message) {
        finishPay(payed, false, message);
    }

    /**
     * Always sets RESULT_OK, so the caller reads PAY_STATUS for the outcome and BOOK_RELOAD to
     * learn whether to refresh the booking.
     */
    private void finishPay(boolean payed, boolean reload, String message) {
        Intent dataIntent = new Intent();
        dataIntent.putExtra(AllTypePayActivity.PAY_STATUS, payed);
        dataIntent.putExtra(AllTypePayActivity.PAY_TYPE, PAY_TYPE);
        dataIntent.putExtra(AllTypePayActivity.PAY_MESSAGE, message);
        dataIntent.putExtra(AllTypePayActivity.BOOK_NO, bookNo);
        dataIntent.putExtra(AllTypePayActivity.BOOK_RELOAD, reload);
        setResult(Activity.RESULT_OK, dataIntent);
        finish();
    }

}
