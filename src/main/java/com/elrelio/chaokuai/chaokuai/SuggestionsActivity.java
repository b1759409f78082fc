package com.elrelio.chaokuai.chaokuai;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.config.Config;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.model.json.CommonResult;
import com.elrelio.chaokuai.chaokuai.request.CommonQuery;
import com.elrelio.chaokuai.chaokuai.request.CommonQuerySpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

/**
 * Sends a free-text suggestion to the server. Closing always leads back to SystemSettingsActivity.
 */
public class SuggestionsActivity extends BaseSpiceActivity {
    private static final String TAG = SuggestionsActivity.class.getSimpleName();

    private EditText codeEditText;

    private CommonQuerySpiceRequest commonQuerySpiceRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestions);

        // Without a login the user is sent to the settings screen, and none of the views below are
        // set up.
        if (!CookieUtil.isLoggedIn(this)) {
            Util.startActivityWithNoHistory(this, SystemSettingsActivity.class);
        } else {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // Inflated without a parent; the layout params are supplied by setCustomView().
            View mCustomView = getLayoutInflater().inflate(R.layout.common_title_bar, null);
            ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
            TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);
            leftImageButton.setImageResource(R.drawable.getback_icon);
            centerTextView.setText(getResources().getString(R.string.person_suggestion_text));
            leftImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            // The mask limits the change to DISPLAY_SHOW_CUSTOM and keeps the other display
            // options as they are.
            getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);

            Button submitButton = (Button) findViewById(R.id.submitButton);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // codeEditText is assigned just below. The listener reads it only when
                    // clicked, and by then it is set.
                    submitReview(codeEditText.getText().toString());
                }
            });
            codeEditText = (EditText) findViewById(R.id.codeEditText);
            codeEditText.requestFocus();
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            // One request object is reused, and each submit replaces its query and URL.
            commonQuerySpiceRequest = new CommonQuerySpiceRequest(this);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * super.finish() is never called. Back, the title-bar button and a successful submit all
     * navigate to SystemSettingsActivity with no history instead.
     */
    @Override
    public void finish() {
        Util.startActivityWithNoHistory(this, SystemSettingsActivity.class);
    }

    private void submitReview(String review) {
        CommonQuery commonQuery = new CommonQuery();
        commonQuery.extraStr = review;
        commonQuerySpiceRequest.setCommonQuery(commonQuery);
        commonQuerySpiceRequest.setBaseUrl(Config.SYSTEM_APP_REVIEW_URL);
        // ALWAYS_EXPIRED makes every submit reach the server.
        getSpiceManager().execute(commonQuerySpiceRequest,
                "commonQuerySpiceRequest", DurationInMillis.ALWAYS_EXPIRED,
                new SystemAppReviewSpiceRequestListener());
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

    private final class SystemAppReviewSpiceRequestListener implements RequestListener<CommonResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Util.handleNetworkError(SuggestionsActivity.this, spiceException, true);
            Log.d(TAG, spiceException.toString());
        }

        @Override
        public void onRequestSuccess(CommonResult commonResult) {
            Log.d(TAG, commonResult.toString());
            // Only code 0 leaves the screen. Otherwise the server message is shown and the text
            // stays for another try.
            if (commonResult.getResultCode() == 0) {
                Toast.makeText(SuggestionsActivity.this,
                        getResources().getString(R.string.person_suggestion_commit_success),
                        Toast.LENGTH_SHORT).show();
                SuggestionsActivity.this.finish();
            } else {
                Toast.makeText(SuggestionsActivity.this,
                        commonResult.getResultMsg(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

}
