/*
 * Runs as a title-less screen over a masked background that Back cannot close. Its only exit is
 * finishPay, which returns RESULT_OK whatever the outcome and carries the real outcome in
 * PAY_STATUS. Control passes through two chained RoboSpice requests. The first listener stores
 * tradeNo and hands it to WXPay.pay. That call's boolean tells onWXPayFinished whether to send the
 * second, confirming request for the same tradeNo.
 */
package com.elrelio.chaokuai.chaokuai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.elrelio.chaokuai.chaokuai.model.json.pay.TenPayResult;
import com.elrelio.chaokuai.chaokuai.pay.AllTypePayActivity;
import com.elrelio.chaokuai.chaokuai.request.pay.ten.GetTenPayRequestSpiceRequest;
import com.elrelio.chaokuai.chaokuai.request.pay.ten.GetTenPayResultSpiceRequest;
import com.elrelio.chaokuai.chaokuai.request.pay.ten.TenPayRequestQuery;
import com.elrelio.chaokuai.chaokuai.request.pay.ten.TenPayResultQuery;
import com.tencent.mm.sdk.WXPay;

import org.apache.commons.lang3.StringUtils;

/**
 * Pays an order with WeChat (Tenpay), started by AllTypePayActivity for result with BOOK_NO. The
 * backend opens a trade for the order, the WeChat client pays it, and the backend confirms the
 * payment. The result Intent is the one AliPayActivity and UnionPayActivity return, with PAY_TYPE 3.
 */
public class WXPayEntryActivity extends BaseSpiceActivity {
    private static final String TAG = WXPayEntryActivity.class.getSimpleName();

    private static final int PAY_TYPE = 3;

    private String bookNo;
    private String tradeNo = "";

    private ProgressBar progressBar;
    private TextView tipTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both window calls come before super.onCreate and setContentView, because requestFeature
        // throws once content has been added.
        getWindow().setBackgroundDrawableResource(R.drawable.settlement_pay_type_mask_bg_color);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay);

        Intent intent = getIntent();

        bookNo = intent.getStringExtra(AllTypePayActivity.BOOK_NO);
        // Without a BOOK_NO no request is sent, and the screen closes at once with PAY_STATUS
        // false, no reload and a null message. The views are looked up only in the other branch,
        // the one whose listeners use them.
        if (StringUtils.isEmpty(bookNo)) {
            finishPay(false, false, null);
        } else {
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            tipTextView = (TextView) findViewById(R.id.tipTextView);
            tipTextView.setText("正在启动微信支付 ..");
            GetTenPayRequestSpiceRequest getTenPayRequestSpiceRequest = new GetTenPayRequestSpiceRequest(this);
            TenPayRequestQuery tenPayRequestQuery = new TenPayRequestQuery();
            tenPayRequestQuery.bookNo = bookNo;
            getTenPayRequestSpiceRequest.setTenPayRequestQuery(tenPayRequestQuery);
            // ALWAYS_EXPIRED keeps RoboSpice from answering out of its cache, so each start of the
            // screen asks the backend for a fresh trade.
            getSpiceManager().execute(getTenPayRequestSpiceRequest, "getTenPayRequestSpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new GetTenPayRequestSpiceRequestListener());
        }
    }

    @Override
    public void onBackPressed() {
        // Ignoring Back means the screen closes only through finishPay, so the caller always
        // receives a result Intent.
        return;
    }

    private final class GetTenPayRequestSpiceRequestListener implements RequestListener<TenPayResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            finishPay(false, AllTypePayActivity.UNPAY_TOAST);
        }

        @Override
        public void onRequestSuccess(TenPayResult tenPayResult) {
            Log.d(TAG, tenPayResult.toString());
            progressBar.setVisibility(View.GONE);
            tipTextView.setText("");
            // Result code 0 is the only path into WXPay.pay. Code 7 alone sets BOOK_RELOAD and
            // passes the server's message. Any other code ends with the generic UNPAY_TOAST.
            if (tenPayResult.getResultCode() == 0) {
                tradeNo = tenPayResult.getTradeNo();
                onWXPayFinished(WXPay.pay(tradeNo));
            } else if (tenPayResult.getResultCode() == 7) {
                finishPay(false, true, tenPayResult.getResultMsg());
            } else {
                finishPay(false, AllTypePayActivity.UNPAY_TOAST);
            }
        }

    }

    private final class GetTenPayResultSpiceRequestListener implements RequestListener<TenPayResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            finishPay(false, AllTypePayActivity.UNPAY_TOAST);
        }

        @Override
        public void onRequestSuccess(TenPayResult tenPayResult) {
            Log.d(TAG, tenPayResult.toString());
            // Only code 0 counts as paid, and the message is then empty; otherwise the server's
            // own text goes back to the caller.
            if (tenPayResult.getResultCode() == 0) {
                finishPay(true, "");
            } else {
                finishPay(false, tenPayResult.getResultMsg());
            }
        }

    }

    /**
     * 微信支付结果回调
     */
    private void onWXPayFinished(boolean paid) {
        Log.i(TAG, "tradeNo: " + tradeNo + ", paid: " + paid);
        // tradeNo was stored by the first listener before WXPay.pay ran, so the confirmation names
        // the same trade that was just paid.
        if (paid) {
            // 微信支付成功
            // 发送支付成功请求
            GetTenPayResultSpiceRequest getTenPayResultSpiceRequest = new GetTenPayResultSpiceRequest(this);
            TenPayResultQuery tenPayResultQuery = new TenPayResultQuery();
            tenPayResultQuery.tradeNo = tradeNo;
            tenPayResultQuery.tradeStatus = "success";
            getTenPayResultSpiceRequest.setTenPayResultQuery(tenPayResultQuery);
            getSpiceManager().execute(getTenPayResultSpiceRequest, "getTenPayResultSpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new GetTenPayResultSpiceRequestListener());
            // The progress bar comes back because the first listener hid it; the confirmation
            // answer arrives later on GetTenPayResultSpiceRequestListener.
            progressBar.setVisibility(View.VISIBLE);
            tipTextView.setText("正在确认支付结果 ...");
        } else {
            finishPay(false, AllTypePayActivity.UNPAY_TOAST);
        }
    }

    /**
     * Every path except the code-7 answer and the missing BOOK_NO goes through this overload,
     * which never asks the caller to reload.
     */
    private void finishPay(boolean payed, String message) {
        finishPay(payed, false, message);
    }

    private void finishPay(boolean payed, boolean reload, String message) {
        Intent dataIntent = new Intent();
        // RESULT_OK is set for failures as well, so the caller must read PAY_STATUS. BOOK_NO
        // echoes the order number the screen was started with.
        dataIntent.putExtra(AllTypePayActivity.PAY_STATUS, payed);
        dataIntent.putExtra(AllTypePayActivity.PAY_TYPE, PAY_TYPE);
        dataIntent.putExtra(AllTypePayActivity.PAY_MESSAGE, message);
        dataIntent.putExtra(AllTypePayActivity.BOOK_NO, bookNo);
        dataIntent.putExtra(AllTypePayActivity.BOOK_RELOAD, reload);
        setResult(Activity.RESULT_OK, dataIntent);
        finish();
    }

}
