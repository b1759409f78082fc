/*
 * Runs the phone-number registration screen: the user asks the server for a verification code,
 * then submits phone, password, the six-digit code and the key the server returned with that code.
 * On success the returned profile is saved through CookieUtil, the push alias is set, and finish()
 * sends the user to the screen chosen by the RETURN_TYPE extra. The resend countdown lives in
 * static fields (timeout, isRunning, the handler, the runnable and getCodeButton), so it outlives
 * a single instance. onPause drops the button reference and onResume rebinds it. The two request
 * objects are built once in onCreate and reused, with their fields overwritten before each run.
 */
package com.elrelio.chaokuai.chaokuai.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.client.util.GenericData;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.BaseGoogleHttpClientSpiceRequest;
import com.elrelio.chaokuai.chaokuai.BaseSpiceActivity;
import com.elrelio.chaokuai.chaokuai.CartActivity;
import com.elrelio.chaokuai.chaokuai.HelpLoginActivity;
import com.elrelio.chaokuai.chaokuai.MainActivity;
import com.elrelio.chaokuai.chaokuai.Push;
import com.elrelio.chaokuai.chaokuai.R;
import com.elrelio.chaokuai.chaokuai.ServiceAgreement;
import com.elrelio.chaokuai.chaokuai.SettingsActivity;
import com.elrelio.chaokuai.chaokuai.SettlementActivity;
import com.elrelio.chaokuai.chaokuai.SuggestionsActivity;
import com.elrelio.chaokuai.chaokuai.config.Config;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.model.json.CommonResult;
import com.elrelio.chaokuai.chaokuai.model.json.LoginResult;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import roboguice.util.temp.Ln;

public class RegisterActivity extends BaseSpiceActivity {
    private CheckBox agreementCheckBox;
    private EditText phoneEditText;
    private EditText pwdEditText;
    private EditText codeEditText;
    /**
     * Static so the static countdown runnable can reach it; it is null between onPause and the
     * next onResume, and every use in the runnable and the code listener checks for null first.
     */
    private static Button getCodeButton;
    private Button registerButton;

    /**
     * Read from the RETURN_TYPE extra with default 2; finish() picks the next screen from it, and
     * 2 has no case there, so it falls to the default branch.
     */
    private int returnType;

    private ProgressDialog progressDialog;

    /**
     * Set to resultMsg of the last successful code request and sent as "key" at registration;
     * being static it survives new instances, and it is null until some code request in the
     * process succeeds.
     */
    private static String verifyKey;

    /**
     * One lazily built dialog is shared by both requests; it cannot be cancelled, so it stays up
     * until a listener dismisses it on success or on failure.
     */
    private ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }
        return progressDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        returnType = getIntent().getIntExtra("RETURN_TYPE", 2);
        getCodeButton = (Button) findViewById(R.id.getCodeButton);
        registerButton = (Button) findViewById(R.id.registerButton);
        phoneEditText = (EditText) findViewById(R.id.phoneEditText);
        pwdEditText = (EditText) findViewById(R.id.pwdEditText);
        codeEditText = (EditText) findViewById(R.id.codeEditText);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = phoneEditText.getText().toString();
                String pwd = pwdEditText.getText().toString();
                String code = codeEditText.getText().toString();
                if (StringUtils.isEmpty(mobile)) {
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.register_hint_phone), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(pwd)) {
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.register_hint_pwd), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The code must be exactly six characters, so "12345" or "1234567" shows the
                // invalid-code toast and no request is sent.
                if (StringUtils.isEmpty(code) || StringUtils.length(code) != 6) {
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.find_input_valid_check_code), Toast.LENGTH_SHORT).show();
                    return;
                }

                // agreementCheckBox is assigned further down in onCreate, which finishes before
                // any click can be delivered, so it is set by the time this runs.
                if (!agreementCheckBox.isChecked()) {
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.register_pls_read_agreement), Toast.LENGTH_SHORT).show();
                } else {
                    registerSpiceRequest.setName(mobile);
                    registerSpiceRequest.setPwd(pwd);
                    // The form has one password field, so the same value is sent as both pwd and
                    // rptpwd.
                    registerSpiceRequest.setRptpwd(pwd);
                    registerSpiceRequest.setCode(code);
                    // If no code request has succeeded in this process, verifyKey is still null
                    // and is sent as such.
                    registerSpiceRequest.setKey(verifyKey);
                    getProgressDialog().setMessage(getResources().getString(R.string.register_wait_register));
                    getProgressDialog().show();
                    // Cache duration ALWAYS_EXPIRED keeps the result out of the cache, so every tap sends a
                    // new request. The same request objects are reused, with their fields
                    // overwritten before each run.
                    getSpiceManager().execute(registerSpiceRequest, "registerSpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new RegisterSpiceRequestListener());
                }
            }
        });

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        View mCustomView = getLayoutInflater().inflate(R.layout.common_title_bar, null);

        ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
        TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);
        Button rightButton = mCustomView.findViewById(R.id.rightButton);

        leftImageButton.setImageResource(R.drawable.getback_icon);
        centerTextView.setText(R.string.register_title_bar_center);
        rightButton.setText(R.string.register_title_bar_right);

        leftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });

        //goto login
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RegisterActivity.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK makes the login screen the root of a fresh task;
                // RETURN_TYPE is passed through so login can route back the same way.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("RETURN_TYPE", returnType);
                startActivity(i);
            }
        });

        TextView privacyTextView = (TextView)findViewById(R.id.privacyTextView);
        privacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.startActivity(RegisterActivity.this, ServiceAgreement.class);
            }
        });

        agreementCheckBox = (CheckBox) findViewById(R.id.agreementCheckBox);

        getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions()
                | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);

        phoneEditText.requestFocus();
        // Together with the focus request above, this opens the keyboard on the phone field as
        // soon as the screen appears.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Built last, but the register and get-code listeners can only fire after onCreate has
        // returned, so both requests exist by then.
        registerSpiceRequest = new RegisterSpiceRequest(this);
        getCodeSpiceRequest = new GetCodeSpiceRequest(this);
    }

    @Override
    public void finish() {
        // super.finish() runs only in the default branch; e.g. with the default RETURN_TYPE 2 the
        // screen closes normally, while 1, 3, 4, 7 and 8 start another activity instead.
        switch (returnType) {
            case 1:
                Util.startActivityWithNoHistory(this, MainActivity.class);
                break;
            case 3:
                Util.startActivityWithNoHistory(this, SettingsActivity.class);
                break;
            case 4:
                // Return type 4: a logged-in user goes to settlement on a cleared task with
                // RETURN_TYPE 5, anyone else goes to the cart.
                if (CookieUtil.isLoggedIn(this)) {
                    Intent intent = new Intent(this, SettlementActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("RETURN_TYPE", 5);
                    startActivity(intent);
                } else {
                    Util.startActivityWithNoHistory(this, CartActivity.class);
                }
                break;
            case 7:
                Util.startActivityWithNoHistory(this, SuggestionsActivity.class);
                break;
            case 8:
                Util.startActivityWithNoHistory(this, HelpLoginActivity.class);
                break;
            default:
                super.finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the overridden finish(), so it follows the same RETURN_TYPE routing as
        // the title-bar back button.
        this.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Looked up again because onPause cleared the static reference; the code button's listener
        // is attached here, on each resume, not in onCreate.
        getCodeButton = (Button) findViewById(R.id.getCodeButton);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = phoneEditText.getText().toString();

                // A number that Util.isMobilePhone rejects only shows a toast; no dialog is shown
                // and no request is sent.
                if (!Util.isMobilePhone(mobile)) {
                    Toast.makeText(RegisterActivity.this, getResources().getString(R.string.register_need_valid_phone), Toast.LENGTH_SHORT).show();
                    return;
                }

                getProgressDialog().setMessage(getResources().getString(R.string.register_getting_check_code));
                getProgressDialog().show();
                getCodeSpiceRequest.setMobile(mobile);
                getSpiceManager().execute(getCodeSpiceRequest, "getCodeSpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new GetCodeSpiceRequestListener());
            }
        });


        // resume the resend countdown if it was interrupted while paused
        if (timeout != Integer.MIN_VALUE && isRunning == false) {
            // timeout still at Integer.MIN_VALUE means no code was ever requested, so nothing
            // runs. With a finished countdown (timeout 0, isRunning false), run() takes its else
            // branch and just restores the enabled button look. While a chain is live, isRunning
            // is true and the next tick picks up the new button.
            runnable.run();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ticks keep firing while paused; with the reference gone they only count down and leave
        // the paused screen's views alone.
        getCodeButton = null;
    }

    /**
     * Integer.MIN_VALUE marks "no code requested yet in this process"; otherwise it holds the
     * seconds left before resend is allowed.
     */
    private static int timeout = Integer.MIN_VALUE;
    /**
     * True while a tick is posted, so onResume does not start a second chain that would count down
     * twice as fast.
     */
    private static boolean isRunning = false;
    /**
     * new Handler() binds to the looper of the thread that first loads this class, and all ticks
     * run on that thread.
     */
    private static Handler timeoutHandler = new Handler();
    /**
     * Each tick with timeout above 0 shows the current value, decrements, and reposts itself one
     * second later; at 0 or below it re-enables the button. From 60, the first tick shows 60
     * again, so the label goes 60, 60, 59 … 1 and the button comes back about 61 seconds after the
     * code arrived.
     */
    private static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (timeout > 0) {
                if (getCodeButton != null) {
                    getCodeButton.setEnabled(false);
                    getCodeButton.setText("重发" + timeout +"秒");
                    getCodeButton.setBackgroundColor(0xFFAAAAAA);
                    getCodeButton.setTextColor(0xFF333333);
                }
                timeout--;
                isRunning = true;
                timeoutHandler.postDelayed(runnable, 1000);
            } else {
                isRunning = false;
                if (getCodeButton != null) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText("重发");
                    getCodeButton.setBackgroundResource(R.drawable.my_button);
                    getCodeButton.setTextColor(0xFFFFFFFF);
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so no options items appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_settings:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private GetCodeSpiceRequest getCodeSpiceRequest;

    /**
     * Inner, not static, so it can use the activity's dialog, toasts and resources.
     */
    public final class GetCodeSpiceRequestListener implements
            RequestListener<CommonResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            getProgressDialog().dismiss();
            Util.handleNetworkError(RegisterActivity.this, spiceException, false);
        }

        @Override
        public void onRequestSuccess(CommonResult result) {
            getProgressDialog().dismiss();
            // Result code 0 is success; the message then holds the verification key, and in any
            // other case it is text shown to the user.
            if (result.getResultCode() == 0) {
                verifyKey = result.getResultMsg();
                // Start of the 60-second resend wait; the label is set here at once because the
                // first tick only runs one second later.
                timeout = 60;
                if (getCodeButton != null) {
                    getCodeButton.setEnabled(false);
                    getCodeButton.setText("重发 " + timeout + " 秒");
                    getCodeButton.setBackgroundColor(0xFFAAAAAA);
                    getCodeButton.setTextColor(0xFF333333);
                }
                // Set before posting so an onResume landing before the first tick sees a live
                // chain and does not start another one.
                isRunning = true;
                timeoutHandler.postDelayed(runnable, 1000);
            } else {
                Toast.makeText(RegisterActivity.this, result.getResultMsg(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Static nested class, so it keeps the Context it is given explicitly rather than an implicit
     * link to the activity.
     */
    private static class GetCodeSpiceRequest extends
            BaseGoogleHttpClientSpiceRequest<CommonResult> {

        private Context context;
        private String baseUrl = Config.ACCOUNT_GENERATE_CODE_URL;
        private String mobile;

        public GetCodeSpiceRequest(Context context) {
            super(CommonResult.class);
            this.context = context;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        @Override
        public CommonResult loadDataFromNetwork() throws IOException {
            Ln.d("Call web service " + baseUrl);

            GenericData data = new GenericData();
            // The POST body is JSON of the form {"mobile": ..., "findPassword": false}.
            data.put("mobile", mobile);
            data.put("findPassword", false);

            JsonHttpContent content = new JsonHttpContent(new JacksonFactory(),
                    data);

            HttpRequest request = getHttpRequestFactory().buildPostRequest(
                    new GenericUrl(baseUrl), content);
            // The JSON parser lets parseAs below decode the body into the type given to super,
            // here CommonResult.
            request.setParser(new JacksonFactory().createJsonObjectParser());
            requestToServer(context, request);
            HttpResponse response = request.execute();
            serverResponded(context, response);
            return response.parseAs(getResultType());
        }
    }

    private RegisterSpiceRequest registerSpiceRequest;

    /**
     * Holds whatever the setters last stored; the click handler overwrites every field before each
     * run.
     */
    private static class RegisterSpiceRequest extends
            BaseGoogleHttpClientSpiceRequest<LoginResult> {

        private Context context;
        private String baseUrl = Config.ACCOUNT_REGISTER_URL;
        private String name;
        private String pwd;
        private String rptpwd;
        private  String key;
        private  String code;

        public RegisterSpiceRequest(Context context) {
            super(LoginResult.class);
            this.context = context;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }

        public void setRptpwd(String rptpwd) {
            this.rptpwd = rptpwd;
        }

        public void setCode(String code) { this.code = code; }

        public void setKey(String key) { this.key = key; }

        @Override
        public LoginResult loadDataFromNetwork() throws IOException {
            Ln.d("Call web service " + baseUrl);

            GenericData data = new GenericData();
            // The phone number travels under the key "phone", not "name" as the field is called.
            data.put("phone", name);
            data.put("pwd", pwd);
            data.put("rptpwd", rptpwd);
            data.put("key", key);
            data.put("code", code);

            JsonHttpContent content = new JsonHttpContent(new JacksonFactory(),
                    data);

            HttpRequest request = getHttpRequestFactory().buildPostRequest(
                    new GenericUrl(baseUrl), content);
            request.setParser(new JacksonFactory().createJsonObjectParser());
            requestToServer(context, request);
            HttpResponse response = request.execute();
            serverResponded(context, response);
            return response.parseAs(getResultType());
        }
    }

    public final class RegisterSpiceRequestListener implements
            RequestListener<LoginResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            getProgressDialog().dismiss();
            Util.handleNetworkError(RegisterActivity.this, spiceException, false);
        }

        @Override
        public void onRequestSuccess(LoginResult result) {
            getProgressDialog().dismiss();
            // Only result code 0 saves anything; any other code shows the server's message and
            // leaves the screen open.
            if (result.getResultCode() == 0) {
                Toast.makeText(RegisterActivity.this, getResources().getString(R.string.register_success),
                        Toast.LENGTH_SHORT).show();
                // save the returned profile locally
                CookieUtil.setPersonalProfileImgUrl(RegisterActivity.this, result.getProfileImgUrl());
                CookieUtil.setPersonalNickName(RegisterActivity.this, result.getProfileNickName());
                CookieUtil.setPersonalSex(RegisterActivity.this, result.getProfileSex());
                CookieUtil.setPersonalMobile(RegisterActivity.this, result.getMobile());
                CookieUtil.setPersonalUsualLocation(RegisterActivity.this, result.getLocation());
                // Any nonzero receivePushMessage counts as opted in; e.g. 2 stores true.
                CookieUtil.setPersonalMessageSate(RegisterActivity.this, result.getReceivePushMessage() != 0);
                // The last login phone comes from the input field, while the profile mobile above
                // comes from the server's reply.
                CookieUtil.setLastLoginPhone(RegisterActivity.this, phoneEditText.getText().toString());

                // The push tag is picked from the state just saved: "RECEIVE" when opted in, else
                // "NOT_RECEIVE".
                Push.setAliasAndTags(RegisterActivity.this, result.getMobile(), CookieUtil.isPersonalMessageSate(RegisterActivity.this) ? "RECEIVE" : "NOT_RECEIVE");

                // Leaving goes through the overridden finish(), so the user lands on the screen
                // chosen by RETURN_TYPE.
                RegisterActivity.this.finish();
            } else {
                Toast.makeText(RegisterActivity.this, result.getResultMsg(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
