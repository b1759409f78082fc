/*
 * Shows the payment-method panel for one booking and routes the choice to a channel activity. It
 * reads the booking number and the amount due. Each channel button checks the amount against that
 * channel's limit before starting the matching activity for a result. A child result that comes
 * back with RESULT_OK is forwarded to the caller unchanged. Tapping the background or the collapse
 * button returns unpaid. All results use the extra keys defined here, which the channel activities
 * also write.
 */
package com.elrelio.chaokuai.chaokuai.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.elrelio.chaokuai.chaokuai.BaseSpiceActivity;
import com.elrelio.chaokuai.chaokuai.R;
import com.elrelio.chaokuai.chaokuai.wxapi.WXPayEntryActivity;

import java.math.BigDecimal;

public class AllTypePayActivity extends BaseSpiceActivity {

    private static final String TAG = AllTypePayActivity.class.getSimpleName();

    private static final int REQ_PAY = 1;

    /**
     * Extra keys shared by this picker, the channel activities and the caller that reads the final
     * result.
     */
    public static final String BOOK_NO = "BOOK_NO";
    public static final String MONEY_TO_PAY = "MONEY_TO_PAY";
    public static final String PAY_STATUS = "PAY_STATUS";
    public static final String PAY_TYPE = "PAY_TYPE";
    public static final String PAY_MESSAGE = "PAY_MESSAGE";
    public static final String PAY_CANCELED = "PAY_CANCELED";
    public static final String BOOK_RELOAD = "BOOK_RELOAD";

    /**
     * Generic message returned whenever a payment ends without a more specific reason.
     */
    public static final String UNPAY_TOAST = "未完成支付";

    /**
     * Per-channel upper limits, compared with MONEY_TO_PAY; an amount equal to a limit is still
     * allowed, because startPay rejects only when compareTo is greater than 0.
     */
    private static final BigDecimal LIMIT_WX = new BigDecimal("1000");
    private static final BigDecimal LIMIT_ALI = new BigDecimal("10000");
    private static final BigDecimal LIMIT_UNION = new BigDecimal("10000");

    private String bookNo;

    private boolean inChaosState;
    private String chaosStateMessage;

    private BigDecimal moneyToPay;

    private ImageButton alipayImageButton;
    private ImageButton tenpayImageButton;
    private ImageButton unionpayImageButton;
    private ImageButton offlineImageButton;

    /**
     * Stays -1 until a button passes its limit check; finishPay reports it as PAY_TYPE, so closing
     * without choosing a channel reports -1.
     */
    private int currentPayType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawableResource(R.drawable.settlement_pay_type_mask_bg_color);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_type_pay);

        Intent intent = getIntent();

        // 订单号
        bookNo = intent.getStringExtra(BOOK_NO);
        // 待支付金额
        moneyToPay = (BigDecimal) intent.getSerializableExtra(MONEY_TO_PAY);

        inChaosState = false;
        currentPayType = -1;

        initUI();

    }

    private void initUI() {

        View backgroundView = findViewById(R.id.backgroundView);
        backgroundView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping outside the panel counts as giving up: the picker returns unpaid with
                // the generic toast.
                finishPay(false, UNPAY_TOAST, true);
            }
        });

        ImageButton collapseImageButton = (ImageButton) findViewById(R.id.collapseImageButton);
        alipayImageButton = (ImageButton) findViewById(R.id.alipayImageButton);
        tenpayImageButton = (ImageButton) findViewById(R.id.tenpayImageButton);
        unionpayImageButton = (ImageButton) findViewById(R.id.unionpayImageButton);
        offlineImageButton = (ImageButton) findViewById(R.id.offlineImageButton);

        collapseImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishPay(false, UNPAY_TOAST, true);
            }
        });

        alipayImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startPay(1, LIMIT_ALI);
            }
        });

        tenpayImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startPay(3, LIMIT_WX);
            }
        });

        unionpayImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startPay(2, LIMIT_UNION);
            }
        });

        alipayImageButton.setEnabled(true);
        unionpayImageButton.setEnabled(true);
        tenpayImageButton.setEnabled(true);

        View choosePayTypeLinearLayout = findViewById(R.id.choosePayTypeLinearLayout);
        // Slides the method list up when the picker opens.
        choosePayTypeLinearLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up));

    }

    // 支付方式：0 线下，1 支付宝，2 银联，3 微信
    private void startPay(int payType, BigDecimal limit) {
        // Example: 1500 against LIMIT_WX (1000) gives compareTo 1 and returns unpaid with a hint
        // to choose another method or split the order. Exactly 1000, or 1000.00 since compareTo
        // ignores scale, proceeds. currentPayType is not updated on rejection.
        if (moneyToPay.compareTo(limit) > 0) {
            finishPay(false, bookNo, "请选择其他支付方式或拆分订单.");
        } else {
            currentPayType = payType;
            switch (currentPayType) {
                // Code 0 reports success at once without starting a child activity.
                case 0:
                    finishPay(true, "");
                    break;
                case 1:
                    Intent aliPayIntent = new Intent(this, AliPayActivity.class);
                    aliPayIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    aliPayIntent.putExtra(AllTypePayActivity.BOOK_NO, bookNo);
                    // Every channel uses REQ_PAY, and onActivityResult does not look at
                    // requestCode.
                    startActivityForResult(aliPayIntent, REQ_PAY);
                    break;
                case 3:
                    Intent weixinPayIntent = new Intent(this, WXPayEntryActivity.class);
                    weixinPayIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    weixinPayIntent.putExtra(AllTypePayActivity.BOOK_NO, bookNo);
                    startActivityForResult(weixinPayIntent, REQ_PAY);
                    break;
                case 2:
                    Intent unionPayIntent = new Intent(this, UnionPayActivity.class);
                    unionPayIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    unionPayIntent.putExtra(AllTypePayActivity.BOOK_NO, bookNo);
                    startActivityForResult(unionPayIntent, REQ_PAY);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent, as when a child finishes without calling setResult, returns unpaid
        // with an empty message.
        if (data == null) {
            finishPay(false, "");
        } else if (resultCode == Activity.RESULT_OK) {
            // The child's intent already holds every result extra, including its own PAY_TYPE and
            // BOOK_RELOAD, so it is handed to the caller as is.
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            finishPay(false, UNPAY_TOAST);
        }
    }

    private void finishPay(boolean payed, String message) {
        finishPay(payed, bookNo, message);
    }

    /**
     * Produces the same result as the two-argument form; the canceled argument is not written into
     * the intent.
     */
    private void finishPay(boolean payed, String message, boolean canceled) {
        finishPay(payed, bookNo, message);
    }

    /**
     * The bookNo parameter shadows the field. BOOK_RELOAD is always false here, so only a channel
     * activity's own result can ask for a reload.
     */
    private void finishPay(boolean payed, String bookNo, String message) {
        Intent dataIntent = new Intent();
        dataIntent.putExtra(PAY_STATUS, payed);
        dataIntent.putExtra(PAY_TYPE, currentPayType);
        dataIntent.putExtra(PAY_MESSAGE, message);
        dataIntent.putExtra(BOOK_NO, bookNo);
        dataIntent.putExtra(BOOK_RELOAD, false);
        setResult(Activity.RESULT_OK, dataIntent);
        finish();
    }

}
