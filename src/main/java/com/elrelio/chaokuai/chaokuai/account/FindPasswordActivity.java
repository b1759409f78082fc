/*
 * Drives a reset-password screen. The get-code button posts the phone number to the
 * code-generation endpoint. On success it keeps the returned message as verifyKey and starts a
 * 60-second countdown on the button. The OK button checks the inputs, then posts phone, new
 * password, code and key to the find-password endpoint. On result code 0 it stores profile fields
 * through CookieUtil, sets push alias and tags, and opens MainActivity with no history. The
 * countdown state is static, so it carries over to later instances of the activity: onResume
 * rebinds the static button and resumes ticking when needed, and onPause clears the button
 * reference.
 */
package com.elrelio.chaokuai.chaokuai.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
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
import com.elrelio.chaokuai.chaokuai.MainActivity;
import com.elrelio.chaokuai.chaokuai.Push;
import com.elrelio.chaokuai.chaokuai.R;
import com.elrelio.chaokuai.chaokuai.config.Config;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.model.json.CommonResult;
import com.elrelio.chaokuai.chaokuai.model.json.LoginResult;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import roboguice.util.temp.Ln;

public class FindPasswordActivity extends BaseSpiceActivity {

	/**
	 * Both request objects are built once in onCreate and reused. The setters overwrite their
	 * fields before each execute.
	 */
	private FindPasswordSpiceRequest findPasswordSpiceRequest;
	private GetCodeSpiceRequest getCodeSpiceRequest;
	private Button okButton;
	private EditText phoneEditText;
	private EditText pwdEditText;
	private EditText codeEditText;
	private ProgressDialog progressDialog;
	/**
	 * Set from the code request's result message. It stays null until a code request succeeds.
	 */
	private String verifyKey;
	private static Handler timeoutHandler = new Handler();
	/**
	 * Integer.MIN_VALUE means no countdown has ever started. A successful code request sets it to
	 * 60, and ticks bring it down to 0.
	 */
	private static int timeout = Integer.MIN_VALUE;
	/**
	 * Set true before each tick is posted and false once the countdown ends. onResume checks it so
	 * it does not start a second tick chain.
	 */
	private static boolean isRunning = false;
	/**
	 * Assigned in onResume and nulled in onPause. While the activity is paused, ticks still count
	 * down but skip all view updates.
	 */
	private static Button getCodeButton;
	private static Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (timeout > 0) {
				if (getCodeButton != null) {
					getCodeButton.setEnabled(false);

					getCodeButton.setText("重发" + timeout + "秒");

					getCodeButton.setBackgroundColor(0XFFAAAAAA);
					getCodeButton.setTextColor(0XFF333333);
				}
				timeout--;
				isRunning = true;
				// Reposts itself through the static handler, so the chain keeps running while the
				// activity is paused.
				timeoutHandler.postDelayed(runnable, 1000L);
			} else {
				isRunning = false;
				if (getCodeButton != null) {
					getCodeButton.setEnabled(true);
					getCodeButton.setText("重发");
					// Puts back the drawable background in place of the flat gray set during the
					// countdown.
					getCodeButton.setBackgroundResource(R.drawable.my_button);
					getCodeButton.setTextColor(0XFFFFFFFF);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);

		okButton = (Button) findViewById(R.id.okButton);
		phoneEditText = (EditText) findViewById(R.id.phoneEditText);
		pwdEditText = (EditText) findViewById(R.id.pwdEditText);
		codeEditText = (EditText) findViewById(R.id.codeEditText);

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = phoneEditText.getText().toString();
				String pwd = pwdEditText.getText().toString();
				String code = codeEditText.getText().toString();
				// Checks run in order phone, password, code. Only the first failure shows a toast,
				// and nothing is sent.
				if (StringUtils.isEmpty(phone)) {
					Toast.makeText(
							FindPasswordActivity.this,
							getResources().getString(
									R.string.find_password_input_phone),
							Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isEmpty(pwd)) {
					Toast.makeText(
							FindPasswordActivity.this,
							getResources().getString(
									R.string.find_password_input_password),
							Toast.LENGTH_SHORT).show();
				} else if (StringUtils.isEmpty(code)
						|| StringUtils.length(code) != 6) {
					Toast.makeText(
							FindPasswordActivity.this,
							getResources().getString(
									R.string.find_input_valid_check_code),
							Toast.LENGTH_SHORT).show();
				} else {
					findPasswordSpiceRequest.setName(phone);
					findPasswordSpiceRequest.setPwd(pwd);
					findPasswordSpiceRequest.setCode(code);
					// Sends the key from the most recent successful code request.
					findPasswordSpiceRequest.setKey(verifyKey);
					getProgressDialog().setMessage(
							getResources().getString(
									R.string.wait_communication));
					getProgressDialog().show();
					// With ALWAYS_EXPIRED, a cached result is never reused, so each click goes to
					// the network.
					getSpiceManager().execute(findPasswordSpiceRequest,
							"findPasswordSpiceRequest",
							DurationInMillis.ALWAYS_EXPIRED,
							new FindPasswordSpiceRequestListener());
				}
			}
		});

		// 设置ActionBar标题
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View mCustomView = getLayoutInflater().inflate(
				R.layout.common_title_bar, null);
		ImageButton leftImageButton = mCustomView
				.findViewById(R.id.leftImageButton);
		TextView centerTextView = mCustomView
				.findViewById(R.id.centerTextView);
		leftImageButton.setImageResource(R.drawable.getback_icon);
		centerTextView.setText(R.string.find_password_title_bar_center);
		leftImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FindPasswordActivity.this.finish();
			}
		});

		getSupportActionBar().setCustomView(mCustomView,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT));
		getSupportActionBar().setDisplayOptions(
				getSupportActionBar().getDisplayOptions()
						| ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);

		// Focuses the phone field and keeps the soft keyboard shown when the window opens.
		phoneEditText.requestFocus();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		findPasswordSpiceRequest = new FindPasswordSpiceRequest(this);
		getCodeSpiceRequest = new GetCodeSpiceRequest(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Looked up here, not in onCreate, because onPause nulls the static reference and each
		// resume must restore it.
		getCodeButton = (Button) findViewById(R.id.getCodeButton);
		getCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = phoneEditText.getText().toString();
				if (!Util.isMobilePhone(phone)) {
					Toast.makeText(
							FindPasswordActivity.this,
							getResources().getString(
									R.string.find_password_input_valid_phone),
							Toast.LENGTH_SHORT).show();
				} else {
					getProgressDialog()
							.setMessage(
									getResources()
											.getString(
													R.string.find_password_wait_check_code));
					getProgressDialog().show();
					getCodeSpiceRequest.setMobile(phone);
					getSpiceManager().execute(getCodeSpiceRequest,
							"getCodeSpiceRequest",
							DurationInMillis.ALWAYS_EXPIRED,
							new GetCodeSpiceRequestListener());
				}
			}
		});

		// Resume the countdown if one was started earlier and isn't ticking
		if (timeout != Integer.MIN_VALUE && !isRunning) {
			// Covers a countdown that ended while the activity was paused or gone: timeout is 0
			// and isRunning is false. run then takes its else branch and re-enables the button and
			// sets its label. A chain still ticking is skipped, since its next tick updates the
			// button.
			runnable.run();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops the paused activity's button so later ticks leave the view alone.
		getCodeButton = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getSupportMenuInflater().inflate(R.menu.find_password, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// noinspection SimplifiableIfStatement
		if (item.getItemId() == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public final class FindPasswordSpiceRequestListener implements
			RequestListener<LoginResult> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Both listeners dismiss the dialog first, so it never stays up after a reply or an
			// error.
			getProgressDialog().dismiss();
			Util.handleNetworkError(FindPasswordActivity.this, spiceException,
					false);
		}

		@Override
		public void onRequestSuccess(LoginResult result) {
			getProgressDialog().dismiss();
			// A result code of 0 means success. Any other code shows the server's message instead.
			if (result.getResultCode() == 0) {
				Toast.makeText(
						FindPasswordActivity.this,
						getResources()
								.getString(R.string.find_password_login_ok),
						Toast.LENGTH_SHORT).show();
				CookieUtil.setPersonalProfileImgUrl(FindPasswordActivity.this,
						result.getProfileImgUrl());
				CookieUtil.setPersonalNickName(FindPasswordActivity.this,
						result.getProfileNickName());
                CookieUtil.setPersonalSex(FindPasswordActivity.this, result.getProfileSex());
				CookieUtil.setPersonalMobile(FindPasswordActivity.this,
						result.getMobile());
				CookieUtil.setPersonalUsualLocation(
						FindPasswordActivity.this, result.getLocation());
                // A receivePushMessage of 0 maps to false, and any other value maps to true.
                CookieUtil.setPersonalMessageSate(FindPasswordActivity.this,
                        result.getReceivePushMessage() == 0 ? false : true);
                // The push tag reads back the setting stored just above, so the two calls must
                // stay in this order.
                Push.setAliasAndTags(FindPasswordActivity.this, CookieUtil.getUserName(FindPasswordActivity.this),
                        CookieUtil.isPersonalMessageSate(FindPasswordActivity.this) ?
                                "RECEIVE" : "NOT_RECEIVE");
				// Opens the main screen with no history, so Back does not return to this form.
				Util.startActivityWithNoHistory(FindPasswordActivity.this,
						MainActivity.class);
			} else {
				Toast.makeText(FindPasswordActivity.this,
						result.getResultMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Static nested class. It reaches the activity only through the Context passed to its
	 * constructor.
	 */
	private static class FindPasswordSpiceRequest extends
			BaseGoogleHttpClientSpiceRequest<LoginResult> {
		private String baseUrl;
		private Context context;
		private String name;
		private String pwd;
		private String rptpwd;
		private String code;
		private String key;

		public FindPasswordSpiceRequest(Context context) {
			super(LoginResult.class);
			this.baseUrl = Config.ACCOUNT_FIND_PASSWORD_URL;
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

		public void setCode(String code) {
			this.code = code;
		}

		public void setKey(String key) {
			this.key = key;
		}

		/**
		 * Builds a JSON body from phone, pwd, key and code, posts it, and parses the reply as
		 * LoginResult with Jackson. The base-class hooks requestToServer and serverResponded wrap
		 * the execute call.
		 */
		@Override
		public LoginResult loadDataFromNetwork()
				throws IOException {
			Ln.d("Call web service " + baseUrl);

			GenericData data = new GenericData();
			data.put("phone", name);
			data.put("pwd", pwd);
			data.put("key", key);
			data.put("code", code);

			HttpContent content = new JsonHttpContent(new JacksonFactory(), data);
			HttpRequest request = getHttpRequestFactory().buildPostRequest(
					new GenericUrl(baseUrl), content);
			request.setParser(new JacksonFactory().createJsonObjectParser());
			requestToServer(context, request);
			HttpResponse response = request.execute();
			serverResponded(context, response);
			return response.parseAs(getResultType());
		}
	}

    private static class GetCodeSpiceRequest extends
			BaseGoogleHttpClientSpiceRequest<CommonResult> {
        private String baseUrl;
		private Context context;
        private String mobile;

        public GetCodeSpiceRequest(Context context) {
			super(CommonResult.class);
			this.baseUrl = Config.ACCOUNT_GENERATE_CODE_URL;
			this.context = context;
		}

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

		@Override
		public CommonResult loadDataFromNetwork()
				throws IOException {
			Ln.d("Call web service " + baseUrl);

            GenericData data = new GenericData();
            data.put("mobile", mobile);
            // Sends the mobile number with a findPassword flag of true.
            data.put("findPassword", true);

			HttpContent content = new JsonHttpContent(new JacksonFactory(), data);
			HttpRequest request = getHttpRequestFactory().buildPostRequest(
					new GenericUrl(baseUrl), content);
			request.setParser(new JacksonFactory().createJsonObjectParser());
			requestToServer(context, request);
			HttpResponse response = request.execute();
			serverResponded(context, response);
			return response.parseAs(getResultType());
		}
	}

	public final class GetCodeSpiceRequestListener implements
            RequestListener<CommonResult> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			getProgressDialog().dismiss();
			Util.handleNetworkError(FindPasswordActivity.this, spiceException,
					false);
		}

		@Override
        public void onRequestSuccess(CommonResult result) {
			getProgressDialog().dismiss();
			if (result.getResultCode() == 0) {
				// On success, the result message carries the key that the find-password request
				// must send back.
				verifyKey = result.getResultMsg();
				// The first label uses string resources, while later ticks use hard-coded text.
				timeout = 60;
				if (getCodeButton != null) {
					getCodeButton.setEnabled(false);
					getCodeButton
							.setText(getResources().getString(
									R.string.find_password_send_repeat)
									+ timeout
									+ getResources().getString(
											R.string.find_password_time_second));
					getCodeButton.setBackgroundColor(0XFFAAAAAA);
					getCodeButton.setTextColor(0XFF333333);
				}
				// Marked running before the first post, so an onResume in the next second will not
				// start a second chain.
				isRunning = true;
				timeoutHandler.postDelayed(runnable, 1000L);
			} else {
				Toast.makeText(FindPasswordActivity.this,
						result.getResultMsg(), Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Created lazily once, not cancelable and indeterminate. The code and reset requests share it,
	 * and only the message changes.
	 */
	private ProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(FindPasswordActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
		}
		return progressDialog;
	}
}
