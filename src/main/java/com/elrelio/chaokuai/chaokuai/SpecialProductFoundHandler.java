package com.elrelio.chaokuai.chaokuai;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.client.util.GenericData;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.config.Config;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.model.json.product.SpecialProductResult;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.io.IOException;
import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

import roboguice.util.temp.Ln;

/**
 * Runs the special-product price entry inside the host activity's own layout. The host must
 * implement SpecialProductFinishSelectListener, because every outcome is reported through a cast
 * to it. Nothing is editable until the product query returns.
 */
public class SpecialProductFoundHandler {
    private static final String TAG = SpecialProductFoundHandler.class.getSimpleName();

    private BaseFragmentSpiceActivity activity;

    private String baseCode;
    private String name;
    private String productCode;
    private String bookNo;

    private EditText moneyEditText;
    private View specialProgressPart;
    private View specialContentView;

    public SpecialProductFoundHandler(BaseFragmentSpiceActivity activity, String productCode) {
        this(activity, null, productCode);
    }

    /**
     * bookNo may be null and is sent as is. The progress part stays visible and the content hidden
     * until the query answers.
     */
    public SpecialProductFoundHandler(BaseFragmentSpiceActivity activity, String bookNo, String productCode) {
        this.activity = activity;
        this.bookNo = bookNo;
        this.productCode = productCode;
        specialProgressPart = activity.findViewById(R.id.specialProgressPart);
        specialContentView = activity.findViewById(R.id.specialContentView);

        specialProgressPart.setVisibility(View.VISIBLE);
        specialContentView.setVisibility(View.GONE);
        fetchNameInfo();
    }

    private void fetchNameInfo() {
        SpecialProductQuerySpiceRequest specialProductQuerySpiceRequest =
                new SpecialProductQuerySpiceRequest(activity);
        specialProductQuerySpiceRequest.setCode(productCode);
        specialProductQuerySpiceRequest.setBookNo(bookNo);
        // ALWAYS_EXPIRED keeps any cached result from being used, so each new handler queries the
        // server again.
        activity.getSpiceManager().execute(specialProductQuerySpiceRequest,
                "specialProductQuerySpiceRequest", DurationInMillis.ALWAYS_EXPIRED,
                new SpecialProductQuerySpiceRequestListener());
    }

    /**
     * Not a lifecycle callback. It runs only after a successful query has set baseCode and name.
     */
    private void onCreate() {
        // The base code from the server must be exactly eight characters, since its first seven
        // become the code prefix.
        if (baseCode.length() != 8) {
            finishSpecialProductSelect(true, activity.getResources()
                    .getString(R.string.zhuan_gui_input_error_code));
        } else {
            initUI();
            moneyEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(moneyEditText, 0);
                        // Resize mode lets the layout shrink above the keyboard while the amount
                        // is edited.
                        activity.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }
            });
        }
    }

    private void initUI() {
        TextView nameTextView = (TextView) activity.findViewById(R.id.nameTextView);
        moneyEditText = (EditText) activity.findViewById(R.id.moneyEditText);
        Button okButton = (Button) activity.findViewById(R.id.okButton);
        Button cancelButton = (Button) activity.findViewById(R.id.cancelButton);

        // The views belong to the activity, so an amount left from an earlier entry is cleared.
        moneyEditText.setText("");
        View backgroundView = activity.findViewById(R.id.specialBackgroundView);
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSpecialProductSelect(true, activity.getResources().getString(R
                        .string.remind_box_btn_user_cancel));
            }
        });

        nameTextView.setText(name);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moneyText = moneyEditText.getText().toString();
                BigDecimal bigDecimal;
                try {
                    bigDecimal = new BigDecimal(moneyText);
                } catch (Exception e) {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string
                                    .zhuan_gui_please_enter_money),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (bigDecimal.compareTo(new BigDecimal("0.1")) < 0) {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string
                                    .zhuan_gui_more_than_min_price),
                            Toast.LENGTH_SHORT).show();
                } else if (bigDecimal.compareTo(new BigDecimal(activity.getResources()
                        .getString(R.string.zhuan_gui_max_price))) > 0) {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string
                                    .zhuan_gui_more_than_max_price),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Same encoding as the price screen. 12.34 rounds to 12.3, becomes 123, pads
                    // to 00123, follows the first seven base characters, and then gets the
                    // checksum appended.
                    bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
                    String code = StringUtils.leftPad(bigDecimal.multiply(new BigDecimal("10"))
                                    .setScale(0, BigDecimal.ROUND_HALF_UP).toString(),
                            5, '0');
                    code = baseCode.substring(0, 7) + code;
                    code = code + Util.getCheckSum(code);

                    // A chosen price reports state 0; state 1 is used only for result code 9.
                    finishSpecialProductSelect(false, code, 0, "ok");
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSpecialProductSelect(true, activity.getResources().getString(R.string.remind_box_btn_user_cancel));
            }
        });
    }

    public final class SpecialProductQuerySpiceRequestListener implements RequestListener<SpecialProductResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The progress part is hidden on both outcomes.
            specialProgressPart.setVisibility(View.GONE);
            finishSpecialProductSelect(true, spiceException.getLocalizedMessage());
        }

        @Override
        public void onRequestSuccess(SpecialProductResult result) {
            specialProgressPart.setVisibility(View.GONE);
            Log.d(TAG, result.toString());
            specialContentView.setVisibility(View.VISIBLE);

            // On result code 0, resultMsg carries the base code rather than a message.
            if (result.resultCode == 0) {
                baseCode = result.resultMsg;
                name = result.name;
                onCreate();
            } else if (result.resultCode == 9) {
                // Code 9 cancels with state 1 and an empty message. This lets the host tell it
                // apart from other failures, which report state 0 and the server's message.
                finishSpecialProductSelect(true, "", 1, "");
            } else {
                finishSpecialProductSelect(true, result.resultMsg);
            }
        }
    }

    public static class SpecialProductQuerySpiceRequest extends BaseGoogleHttpClientSpiceRequest<SpecialProductResult> {
        private String baseUrl = Config.PRODUCT_SPECIAL_QUERY_URL;

        private String code;
        private String bookNo;
        private Context context;

        public SpecialProductQuerySpiceRequest(Context context) {
            super(SpecialProductResult.class);
            this.context = context;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setBookNo(String bookNo) {
            this.bookNo = bookNo;
        }

        @Override
        public SpecialProductResult loadDataFromNetwork() throws IOException {

            Ln.d("Call web service " + baseUrl);
            GenericData data = new GenericData();
            // The market id read from the stored cookies goes with every query.
            data.put("marketid", CookieUtil.getMarketId(context));
            data.put("code", code);
            data.put("bookNo", bookNo);

            JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), data);
            HttpRequest request = getHttpRequestFactory()
                    .buildPostRequest(new GenericUrl(baseUrl), content);

            // The JSON parser must be set before execute() so that parseAs() can map the body onto
            // SpecialProductResult.
            request.setParser(new JacksonFactory().createJsonObjectParser());
            requestToServer(context, request);
            HttpResponse response = request.execute();
            serverResponded(context, response);

            return response.parseAs(getResultType());
        }
    }

    /**
     * canceled is false only for a chosen price, which comes with the full code. state is 1 only
     * for result code 9.
     */
    public interface SpecialProductFinishSelectListener {
        public void onSpecialProductFinishSelect(boolean canceled, String code, int state, String message);
    }

    private void finishSpecialProductSelect(boolean canceled, String message) {
        finishSpecialProductSelect(canceled, "", 0, message);
    }

    /**
     * The host is told first, and the keyboard is hidden afterwards.
     */
    private void finishSpecialProductSelect(boolean canceled, String code, int state, String message) {
        SpecialProductFinishSelectListener specialProductFinishSelectListener
                = (SpecialProductFinishSelectListener) activity;
        specialProductFinishSelectListener.onSpecialProductFinishSelect(canceled, code, state, message);

        // moneyEditText is still null when finishing before initUI() ran: on a failed request, a
        // non-zero result code, or a base code of the wrong length. In those cases there is no
        // keyboard to hide.
        if (null != moneyEditText) {
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(moneyEditText.getWindowToken(), 0);

        }
    }
}
