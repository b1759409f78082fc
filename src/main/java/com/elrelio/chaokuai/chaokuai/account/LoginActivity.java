/*
 * Displays a phone-and-password login form and sends the credentials as a JSON POST through the
 * activity's spice manager, using one reusable LoginSpiceRequest whose fields are refilled on each
 * tap. LoginSpiceRequestListener receives the outcome on the activity: it dismisses the shared
 * progress dialog, and on result code 0 it stores the returned profile in CookieUtil, registers
 * push alias and tags, and calls finish(). The overridden finish(), which the back button and the
 * title-bar back icon also reach, uses the RETURN_TYPE extra read in onCreate to choose which
 * screen to open instead of simply closing.
 */
package com.elrelio.chaokuai.chaokuai.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.elrelio.chaokuai.chaokuai.SettingsActivity;
import com.elrelio.chaokuai.chaokuai.SettlementActivity;
import com.elrelio.chaokuai.chaokuai.SuggestionsActivity;
import com.elrelio.chaokuai.chaokuai.config.Config;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.model.json.LoginResult;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import roboguice.util.temp.Ln;

public class LoginActivity extends BaseSpiceActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private EditText phoneEditText;
    private EditText pwdEditText;
    private CheckBox autoLoginCheckBox;
    private Button loginButton;
    private LoginSpiceRequest loginSpiceRequest;
    /**
     * Copied from the launching intent's RETURN_TYPE extra and read again by finish() and the
     * register button, so every exit path depends on it.
     */
    private int returnType;

    private ProgressDialog progressDialog;
    /**
     * Lazily builds a single indeterminate, non-cancelable dialog; both listener callbacks dismiss
     * this same instance, so the user cannot back out while a request is running.
     */
    private ProgressDialog getProgressDialog(){
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }
        return progressDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Defaults to 2 when the extra is absent, which makes finish() open SettingsActivity.
        returnType = getIntent().getIntExtra("RETURN_TYPE", 2);

        //初始化控件
        phoneEditText = (EditText) findViewById(R.id.phoneEditText);
        pwdEditText = (EditText) findViewById(R.id.pwdEditText);
        autoLoginCheckBox = (CheckBox) findViewById(R.id.autoLoginCheckBox);

        // 电话号码补全
        String oldPhone = CookieUtil.getLastLoginPhone(this);
        // Prefills the phone field with the number saved on the last login attempt, if there is
        // one.
        if (!StringUtils.isEmpty(oldPhone)) {
            phoneEditText.setText(oldPhone);
        }
        loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Overwrites the shared request's credentials on every tap, so a later tap sends
                // the current field contents rather than earlier ones.
                loginSpiceRequest.setName(phoneEditText.getText().toString());
                loginSpiceRequest.setPwd(pwdEditText.getText().toString());
                // StringUtils.isEmpty treats both null and "" as empty; a blank phone or password
                // only shows a reminder toast and sends nothing.
                if (StringUtils.isEmpty(loginSpiceRequest.name) || StringUtils.isEmpty(loginSpiceRequest.pwd)) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.login_toast_input_remind), Toast.LENGTH_SHORT).show();
                } else {
                    getProgressDialog().setMessage(getResources().getString(R.string.login_wait_login));
                    getProgressDialog().show();

                    // The phone is saved before the request runs, so it is prefilled next time
                    // even if this login fails.
                    CookieUtil.setLastLoginPhone(LoginActivity.this, loginSpiceRequest.name);

                    // ALWAYS_EXPIRED keeps a cached result under the "loginSpiceRequest" key from
                    // being returned, so each tap reaches the server.
                    getSpiceManager().execute(loginSpiceRequest, "loginSpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new LoginSpiceRequestListener());
                }
            }
        });

        //设置自定义标题栏
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View mCustomView = getLayoutInflater().inflate(R.layout.common_img_title_bar, null);
        ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
        TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);
        ImageButton rightButton = mCustomView.findViewById(R.id.rightImageButton);
        leftImageButton.setImageResource(R.drawable.getback_icon);
        centerTextView.setText(R.string.login_title_bar_center);
        rightButton.setImageResource(R.drawable.rigister);
        leftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // Clears the current task before opening registration, and forwards the same
                // RETURN_TYPE so registration can route back to the same screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("RETURN_TYPE", returnType);
                startActivity(intent);
            }
        });
        getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);

        // 忘记密码
        TextView forgetTextView = (TextView) findViewById(R.id.forgetTextView);
        forgetTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Util.startActivity(LoginActivity.this, FindPasswordActivity.class);

            }
        });

        // Focuses the phone field and keeps the soft keyboard shown as soon as the screen appears.
        phoneEditText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Created last in onCreate; the login listener reads this field only when tapped, which
        // happens after onCreate has returned.
        loginSpiceRequest = new LoginSpiceRequest(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Consumes the settings item without doing anything; every other item goes to the
        // superclass.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static nested request, so it reaches the activity only through its context field; name and
     * pwd are filled by the click handler before each execute.
     */
    private static class LoginSpiceRequest extends BaseGoogleHttpClientSpiceRequest<LoginResult> {

        private String name;
        private String pwd;

        /**
         * The baseUrl of the service.
         */
        private String baseUrl = Config.ACCOUNT_LOGIN_URL;

        /**
         * Passed to the base class hooks around the network call.
         */
        private Context context;

        public LoginSpiceRequest(Context context) {
            super(LoginResult.class);
            this.context = context;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }

        /**
         * Runs off the main thread under the spice service; the body sent is a JSON object with
         * keys "user" and "pwd", for example {"user":"<phone>","pwd":"<password>"}.
         */
        @Override
        public LoginResult loadDataFromNetwork() throws IOException {
            Ln.d("Call web service " + baseUrl);

            // Build JSON request body
            GenericData data = new GenericData();
            data.put("user", name);
            data.put("pwd", pwd);
            JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), data);

            // POST to the configured login URL; the Jackson object parser is set so parseAs below
            // can map the JSON reply.
            HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(baseUrl), content);
            request.setParser(new JacksonFactory().createJsonObjectParser());

            // The base-class hook is called before execute and serverResponded after it,
            // bracketing the exchange with the same context.
            requestToServer(context, request);

            HttpResponse response = request.execute();

            serverResponded(context, response);

            // Maps the response body onto LoginResult, the type passed to the superclass
            // constructor; an IOException here reaches onRequestFailure.
            return response.parseAs(getResultType());
        }
    }

    /**
     * Inner, not static, so it can use the activity's dialog, resources and finish().
     */
    public final class LoginSpiceRequestListener implements RequestListener<LoginResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The dialog is dismissed first in both callbacks so it never stays up after a
            // response or error.
            getProgressDialog().dismiss();

            Log.d(TAG, spiceException.toString(), spiceException);

            // 处理网络请求错误
            Util.handleNetworkError(LoginActivity.this,spiceException,false);
        }

        @Override
        public void onRequestSuccess(LoginResult loginResult) {
            getProgressDialog().dismiss();

            Log.d(TAG, loginResult.toString());

            // A result code of 0 is the only success case; any other code shows the server's
            // message and leaves the user on this screen.
            if (loginResult.getResultCode() == 0) {
                CookieUtil.setPersonalProfileImgUrl(LoginActivity.this, loginResult.getProfileImgUrl());
                CookieUtil.setPersonalNickName(LoginActivity.this, loginResult.getProfileNickName());
                CookieUtil.setPersonalSex(LoginActivity.this, loginResult.getProfileSex());
                CookieUtil.setPersonalMobile(LoginActivity.this, loginResult.getMobile());
                CookieUtil.setPersonalUsualLocation(LoginActivity.this, loginResult.getLocation());
                // Any nonzero receivePushMessage counts as enabled: 1 stores true, 0 stores false.
                CookieUtil.setPersonalMessageSate(LoginActivity.this, loginResult.getReceivePushMessage() != 0);
                // Reads the push state back from CookieUtil just after saving it, so the tag is
                // "RECEIVE" when receivePushMessage was nonzero and "NOT_RECEIVE" when it was 0.
                Push.setAliasAndTags(LoginActivity.this, CookieUtil.getUserName(LoginActivity.this), CookieUtil.isPersonalMessageSate(LoginActivity.this) ? "RECEIVE" : "NOT_RECEIVE");
                // Goes through the overridden finish(), so a successful login navigates according
                // to returnType before the success toast appears.
                finish();
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LoginActivity.this, loginResult.getResultMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void finish() {
        // Only the default branch calls super.finish(); for returnType 1, 2, 3, 4, 7 and 8 this
        // method only starts another activity.
        switch (returnType) {
            case 1:
                Util.startActivityWithNoHistory(LoginActivity.this, MainActivity.class);
                break;
            // Cases 2 and 3 both open SettingsActivity.
            case 2:
                Util.startActivityWithNoHistory(LoginActivity.this, SettingsActivity.class);
                break;
            case 3:
                Util.startActivityWithNoHistory(LoginActivity.this, SettingsActivity.class);
                break;
            // A logged-in user returns to settlement; one who is not returns to the cart.
            case 4://回退到结算-修改资料
                if (CookieUtil.isLoggedIn(LoginActivity.this)) {
                    Intent intent = new Intent(LoginActivity.this, SettlementActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Tells SettlementActivity it was reopened from this screen by passing return
                    // type 5.
                    intent.putExtra("RETURN_TYPE", 5);
                    startActivity(intent);
                } else {//后退到购物车
                    Util.startActivityWithNoHistory(LoginActivity.this, CartActivity.class);
                }
                break;
            case 7://后退到意见与反馈
                Util.startActivityWithNoHistory(LoginActivity.this, SuggestionsActivity.class);
                break;
            case 8://后退到登录帮助
                Util.startActivityWithNoHistory(LoginActivity.this, HelpLoginActivity.class);
                break;
            // Values with no case, such as 5 or 6, close the screen normally.
            default:
                super.finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through the overridden finish() so it follows the same returnType
        // navigation as the title-bar back icon.
        finish();
    }
}
