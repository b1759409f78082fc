/*
 * Lets the user type a new mobile number and save it. Each tap on save sends a CommonQuery with
 * type 0 and the typed text in extraStr to the mobile-edit URL. If the result code is 0, the
 * number is stored in CookieUtil and the screen closes, and the profile screen's onResume then
 * shows the new number. Any other code shows the server message as a toast.
 */
package com.elrelio.chaokuai.chaokuai;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

public class PersonalProfileMobileActivity extends BaseSpiceActivity {
    private static final String TAG = PersonalProfileMobileActivity.class.getSimpleName();

    private EditText phoneEditText;
    private Button saveButton;

    /**
     * Built once in onCreate and reused for every save. The query object is replaced before each
     * execute.
     */
    private CommonQuerySpiceRequest commonQuerySpiceRequest;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_profile_mobile);

        View mCustomView = getLayoutInflater().inflate(R.layout.common_title_bar, null);
        ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
        TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);
        leftImageButton.setImageResource(R.drawable.getback_icon);
        centerTextView.setText(R.string.change_mobile);
        leftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM);
        initUI();

        commonQuerySpiceRequest = new CommonQuerySpiceRequest(this);
        commonQuerySpiceRequest.setBaseUrl(Config.PROFILE_MOBILE_EDIT_URL);
    }

    private void initUI() {
        phoneEditText = (EditText)findViewById(R.id.newPhoneNumber);
        saveButton = (Button)findViewById(R.id.saveButton);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is sent as typed, with no local check. There is no progress dialog, so
                // repeated taps send repeated requests.
                CommonQuery commonQuery = new CommonQuery();
                commonQuery.type = 0;
                commonQuery.extraStr = phoneEditText.getText().toString();
                commonQuerySpiceRequest.setCommonQuery(commonQuery);
                // ALWAYS_EXPIRED stops RoboSpice from returning a cached reply for this key, so
                // every save goes to the server.
                getSpiceManager().execute(commonQuerySpiceRequest, "commonQuerySpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new PersonalProfileMobileSpiceRequestListener());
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

    private final class PersonalProfileMobileSpiceRequestListener implements RequestListener<CommonResult> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Util.handleNetworkError(PersonalProfileMobileActivity.this, spiceException, true);
        }

        @Override
        public void onRequestSuccess(CommonResult commonResult) {
            Log.d(TAG, commonResult.toString());
            if (commonResult.getResultCode() == 0) {
                Toast.makeText(PersonalProfileMobileActivity.this, getResources().getString(R.string.person_toast_set_success), Toast.LENGTH_SHORT).show();
                // Reads the EditText again when the response arrives. If the user changes the
                // field after tapping save, the newer text is stored instead of the one that was
                // sent.
                CookieUtil.setPersonalMobile(PersonalProfileMobileActivity.this, phoneEditText.getText().toString());
                finish();
            } else {
                Toast.makeText(PersonalProfileMobileActivity.this, commonResult.getResultMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
