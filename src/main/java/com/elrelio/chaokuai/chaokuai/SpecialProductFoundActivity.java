package com.elrelio.chaokuai.chaokuai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

/**
 * Asks for a price for a special product and returns a product code built from the eight-character
 * base code passed in BASE_CODE. The name passed in NAME is shown.
 */
@Deprecated
public class SpecialProductFoundActivity extends SherlockActivity {
    public static final String BASE_CODE = "BASE_CODE";
    public static final String NAME = "NAME";

    private TextView nameTextView;
    private EditText moneyEditText;
    private Button okButton;
    private Button cancelButton;
    private View backgroundView;

    private String baseCode;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window setup runs before super.onCreate(). requestFeature() has to come before any
        // content is set, or the platform throws.
        getWindow().setBackgroundDrawableResource(R.drawable.settlement_pay_type_mask_bg_color);
        getWindow().requestFeature(
                Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        baseCode = intent.getStringExtra(BASE_CODE);
        name = intent.getStringExtra(NAME);
        // The base code must be exactly eight characters, as its first seven become the prefix of
        // the returned code.
        if (baseCode.length() != 8) {
            // super.onCreate() is still called on this path, because an activity that skips it
            // fails even when it finishes at once.
            super.onCreate(savedInstanceState);
            Toast.makeText(this, getResources()
                            .getString(R.string.zhuan_gui_input_error_code),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (null != getSupportActionBar()) {
                getSupportActionBar().hide();
            }
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_special_product_found);
            initUI();

            if (null != getSupportActionBar()) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
            moneyEditText.requestFocus();
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back counts as a cancel, with an empty code and count 0.
        finishProductSelect(true, "", 0, getResources().getString(R.string.remind_box_btn_user_cancel));
    }

    /**
     * The extras are set on both paths, so a canceled result still carries PRODUCT_CODE and
     * PRODUCT_CNT, as an empty code and 0.
     */
    private void finishProductSelect(boolean canceled, String code, int cnt, String message) {
        Intent dataIntent = new Intent();
        dataIntent.putExtra("PRODUCT_CODE", code);
        dataIntent.putExtra("PRODUCT_CNT", cnt);

        if (!canceled) {
            setResult(Activity.RESULT_OK, dataIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, dataIntent);
        }
        finish();
    }

    private void initUI() {
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        moneyEditText = (EditText) findViewById(R.id.moneyEditText);
        okButton = (Button) findViewById(R.id.okButton);
        cancelButton = (Button) findViewById(R.id.cancelButton);
        backgroundView = findViewById(R.id.backgroundView);
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishProductSelect(true, "", 0,
                        getResources().getString(R.string.remind_box_btn_user_cancel));
            }
        });

        nameTextView.setText(name);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String moneyText = moneyEditText.getText().toString();
                BigDecimal bigDecimal;
                try {
                     // Empty or non-numeric text throws here; the user only gets a toast and the
                     // screen stays open.
                     bigDecimal = new BigDecimal(moneyText);
                } catch (Exception e) {
                    Toast.makeText(SpecialProductFoundActivity.this,
                            getResources().getString(R.string.zhuan_gui_please_enter_money),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both bounds are inclusive: 0.1 is accepted, and so is the value of
                // zhuan_gui_max_price.
                if (bigDecimal.compareTo(new BigDecimal("0.1")) < 0) {
                    Toast.makeText(SpecialProductFoundActivity.this,
                            getResources().getString(R.string.zhuan_gui_more_than_min_price),
                            Toast.LENGTH_SHORT).show();
                } else if (bigDecimal.compareTo(new BigDecimal(getResources().getString(R.string.zhuan_gui_max_price))) > 0) {
                    Toast.makeText(SpecialProductFoundActivity.this,
                            getResources().getString(R.string.zhuan_gui_more_than_max_price),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Example: 12.34 rounds to 12.3, and 12.35 rounds to 12.4.
                    bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
                    // After multiplying by 10 the scale is still 1 (123.0), so setScale(0) drops
                    // the fraction before toString(). leftPad pads but never truncates, so five
                    // digits hold at most 9999.9.
                    String code = StringUtils.leftPad(bigDecimal.multiply(new BigDecimal("10")).setScale(0, BigDecimal.ROUND_HALF_UP).toString(),
                            5, '0');
                    // Seven base characters plus five price digits make twelve, for example
                    // "xxxxxxx00123", before the checksum over all of them is appended.
                    code = baseCode.substring(0, 7) + code;
                    code = code + Util.getCheckSum(code);
                    // Count 1 marks a chosen product.
                    finishProductSelect(false, code, 1, "ok");
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishProductSelect(true, "", 0,
                        getResources().getString(R.string.remind_box_btn_user_cancel));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
