/*
 * Runs an Alipay payment for one booking and returns the outcome to the activity that started it.
 * It reads the booking number, asks the server for order info, and passes that info to
 * MyAliPay.pay along with mHandler. mHandler then receives the payment status and, on success,
 * asks the server to confirm the trade. The trade number from the first response is stored in
 * tradeNo and read again by the confirmation step. Back is ignored throughout, so every path ends
 * in finishPay, which sets the extras defined in AllTypePayActivity and closes the screen.
 */
package com.elrelio.chaokuai.chaokuai.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.BaseSpiceActivity;
import com.elrelio.chaokuai.chaokuai.R;
import com.elrelio.chaokuai.chaokuai.model.json.pay.AliPayOrderInfoResult;
import com.elrelio.chaokuai.chaokuai.model.json.pay.AliPayResult;
import com.elrelio.chaokuai.chaokuai.pay.alipay.MyAliPay;
import com.elrelio.chaokuai.chaokuai.pay.alipay.Result;
import com.elrelio.chaokuai.chaokuai.request.pay.ali.AliPayOrderInfoQuery;
import com.elrelio.chaokuai.chaokuai.request.pay.ali.AliPayResultQuery;
import com.elrelio.chaokuai.chaokuai.request.pay.ali.GetAliPayOrderInfoSpiceRequest;
import com.elrelio.chaokuai.chaokuai.request.pay.ali.GetAliPayResultSpiceRequest;

import org.apache.commons.lang3.StringUtils;

public class AliPayActivity extends BaseSpiceActivity {
    private static final String TAG = AliPayActivity.class.getSimpleName();

    /**
     * Reported back under PAY_TYPE so the caller can tell which channel produced the result; it
     * matches the code AllTypePayActivity passes for the Alipay button.
     */
    private static final int PAY_TYPE = 1;

    private String bookNo;
    /**
     * Starts empty and is set only when the order-info request returns code 0; the confirmation
     * request in mHandler sends whatever value it holds at that moment.
     */
    private String tradeNo = "";

    private ProgressBar progressBar;
    private TextView tipTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawableResource(R.drawable.settlement_pay_type_mask_bg_color);
        // A window feature must be requested before setContentView, which is why this comes ahead
        // of the layout being set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_pay);

        Intent intent = getIntent();

        bookNo = intent.getStringExtra(AllTypePayActivity.BOOK_NO);
        // Without a booking number there is nothing to pay, so the activity returns at once with
        // no message and no reload request.
        if (StringUtils.isEmpty(bookNo)) {
            finishPay(false, false, null);
        } else {
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            tipTextView = (TextView) findViewById(R.id.tipTextView);
            tipTextView.setText("正在启动支付宝 ..");
            GetAliPayOrderInfoSpiceRequest getAliPayOrderInfoSpiceRequest = new GetAliPayOrderInfoSpiceRequest(this);
            AliPayOrderInfoQuery aliPayOrderInfoQuery = new AliPayOrderInfoQuery();
            aliPayOrderInfoQuery.bookNo = bookNo;
            getAliPayOrderInfoSpiceRequest.setAliPayOrderInfoQuery(aliPayOrderInfoQuery);
            // ALWAYS_EXPIRED makes RoboSpice skip any cached response, so each launch fetches
            // fresh order info; the listener is called back on the UI thread.
            getSpiceManager().execute(getAliPayOrderInfoSpiceRequest, "getAliPayOrderInfoSpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new GetAliPayOrderInfoSpiceRequestListener());
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while a payment is in progress, so the screen closes only through
        // finishPay.
        return;
    }

    /**
     * Decides what follows the order-info request: code 0 starts the payment, code 7 returns with
     * the server's message and a reload request, and any other code or a network failure returns
     * unpaid with the generic toast.
     */
    private final class GetAliPayOrderInfoSpiceRequestListener implements RequestListener<AliPayOrderInfoResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            finishPay(false, AllTypePayActivity.UNPAY_TOAST);
        }

        @Override
        public void onRequestSuccess(AliPayOrderInfoResult aliPayOrderInfoResult) {
            Log.d(TAG, aliPayOrderInfoResult.toString());
            // The spinner is hidden before branching; mHandler shows it again if a confirmation
            // request is sent.
            progressBar.setVisibility(View.GONE);
            tipTextView.setText("");
            if (aliPayOrderInfoResult.getResultCode() == 0) {
                tradeNo = aliPayOrderInfoResult.getTradeNo();
                // tradeNo must be stored before the payment starts, because mHandler reads it when
                // the status arrives.
                MyAliPay.pay(AliPayActivity.this, mHandler, aliPayOrderInfoResult.getOrderInfo());
            } else if (aliPayOrderInfoResult.getResultCode() == 7) {
                finishPay(false, true, aliPayOrderInfoResult.getResultMsg());
            } else {
                finishPay(false, AllTypePayActivity.UNPAY_TOAST);
            }
        }

    }

    /**
     * Last network step. The server's code alone decides the payed flag, and a nonzero code passes
     * on the server's own message instead of the generic toast.
     */
    private final class GetAliPayResultSpiceRequestListener implements RequestListener<AliPayResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            finishPay(false, AllTypePayActivity.UNPAY_TOAST);
        }

        @Override
        public void onRequestSuccess(AliPayResult aliPayResult) {
            Log.d(TAG, aliPayResult.toString());
            if (aliPayResult.getResultCode() == 0) {
                finishPay(true, "");
            } else {
                finishPay(false, aliPayResult.getResultMsg());
            }
        }

    }

    /**
     * 支付宝支付结果回调
     */
    final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is cast to String before msg.what is checked, so any message posted to this
            // handler must carry a String (or null) in obj; any other type throws
            // ClassCastException here.
            Result result = new Result((String) msg.obj);
            Log.i(TAG, "status: " + result.resultStatus);
            Log.i(TAG, "status: " + result.getResult());
            Log.i(TAG, "msg: " + msg);
            // Only what == 1 is acted on; any other code is logged and ignored, leaving the screen
            // open.
            switch (msg.what) {
                case 1: {
                    result.parseResult();
                    Log.i(TAG, "status: " + result.resultStatus);
                    Log.i(TAG, "isSignOk: " + result.isSignOk);
                    // The check is a substring match: a status of "9000" passes and sends the
                    // confirmation request, while any status without it returns unpaid with the
                    // generic toast.
                    if (result.resultStatus.contains("9000")) {
                        // 支付宝支付成功
                        // 发送支付成功请求
                        GetAliPayResultSpiceRequest getAliPayResultSpiceRequest = new GetAliPayResultSpiceRequest(AliPayActivity.this);
                        AliPayResultQuery aliPayResultQuery = new AliPayResultQuery();
                        aliPayResultQuery.tradeNo = tradeNo;
                        aliPayResultQuery.tradeStatus = "success";
                        getAliPayResultSpiceRequest.setAliPayResultQuery(aliPayResultQuery);
                        getSpiceManager().execute(getAliPayResultSpiceRequest, "getAliPayResultSpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new GetAliPayResultSpiceRequestListener());
                        // Shows the spinner and tip again, since both were cleared when the order
                        // info arrived.
                        progressBar.setVisibility(View.VISIBLE);
                        tipTextView.setText("正在确认支付结果 ...");
                    } else {
                        finishPay(false, AllTypePayActivity.UNPAY_TOAST);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Shorthand for the common case, which never asks the caller to reload the booking.
     */
    private void finishPay(boolean payed, String message) {
        finishPay(payed, false, message);
    }

    /**
     * Always sets RESULT_OK, so the caller must read PAY_STATUS to learn whether payment
     * succeeded; PAY_TYPE is fixed to this channel's code.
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
