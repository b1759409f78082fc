/*
 * Shows one system message in full, identified by the id that the list screen puts in the intent
 * under MESSAGE_ID. onCreate checks the id, sets up the custom action bar and views, then sends a
 * single detail request. The listener fills the views through updateUI when the result code is 0
 * and otherwise shows the server's message. Nothing is fetched again after onCreate, so the screen
 * shows whatever that one response carried.
 */
package com.elrelio.chaokuai.chaokuai;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.model.json.SystemMessageDetailResult;
import com.elrelio.chaokuai.chaokuai.request.SystemMessageDetailQuery;
import com.elrelio.chaokuai.chaokuai.request.SystemMessageDetailQuerySpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.util.Date;

public class SystemMessageDetailActivity extends BaseSpiceActivity {
	private final static String TAG = SystemMessageDetailActivity.class.getSimpleName();
	
	private ImageView logoImageView;
	private TextView titleTextView;
	private TextView timeTextView;
	private TextView contentTextView;
	private TextView contentDetailTextView;
	
	private long messageId;
	private SystemMessageDetailQuerySpiceRequest systemMessageDetailQuerySpiceRequest;
	/**
	 * Intent extra key shared with SystemMessageActivity, which stores the item's long messageId
	 * under it.
	 */
	public static final String MESSAGE_ID = "MESSAGE_ID";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message_detail);
		
		// getLongExtra returns 0 when the extra is absent, so a missing id and an id of 0 are both
		// rejected below.
		messageId = getIntent().getLongExtra(MESSAGE_ID, 0);
		if (messageId == 0) {
			Toast.makeText(this, getResources().getString(R.string.setting_system_message_invalid), Toast.LENGTH_LONG).show();
			finish();
			// Returning here stops onCreate before the action bar, views and request are set up,
			// so nothing is fetched for a rejected id.
			return;
		}
		
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		// Uses common_img_title_bar, not the list screen's common_title_bar, with the same back
		// button and centered title wiring.
		View mCustomView = getLayoutInflater().inflate(R.layout.common_img_title_bar, null);
		ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
		TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);
		
		leftImageButton.setImageResource(R.drawable.getback_icon);
		centerTextView.setText(getResources().getString(R.string.setting_system_message_detail));
		
		leftImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SystemMessageDetailActivity.this.finish();
			}
		});
		
		getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		// As on the list screen, the mask restricts the change to the custom-view bit.
		getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM,ActionBar.DISPLAY_SHOW_CUSTOM);
		
		// The views must be looked up before the request is sent, because updateUI writes into
		// these fields.
		initUI();
		
		systemMessageDetailQuerySpiceRequest = new SystemMessageDetailQuerySpiceRequest(this);
		SystemMessageDetailQuery systemMessageDetailQuery = new SystemMessageDetailQuery();
		systemMessageDetailQuery.message_id = messageId;
		systemMessageDetailQuerySpiceRequest.setSystemMessageDetailQuery(systemMessageDetailQuery);
		
		// ALWAYS_EXPIRED means a cached result is never accepted, so each opening of the screen
		// goes to the network.
		getSpiceManager().execute(systemMessageDetailQuerySpiceRequest, "systemMessageDetailQuerySpiceRequest",
				DurationInMillis.ALWAYS_EXPIRED,
				new SystemMessageDetailSpiceRequestListener());
		
	}
	
	private void initUI() {
		logoImageView = (ImageView) findViewById(R.id.logoImageView);
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		timeTextView = (TextView) findViewById(R.id.timeTextView);
		contentTextView = (TextView) findViewById(R.id.contentTextView);
		contentDetailTextView = (TextView) findViewById(R.id.contentDetailTextView);
	}
	
	private void updateUI(SystemMessageDetailResult systemMessageDetailResult) {
		ImageLoader.getInstance()
		.displayImage(systemMessageDetailResult.iconUrl, logoImageView);
		
		titleTextView.setText(systemMessageDetailResult.title);
		// at is passed to Date as milliseconds since the epoch before Util.prettyFormat formats
		// it.
		timeTextView.setText(Util.prettyFormat(new Date(systemMessageDetailResult.at)));
		contentTextView.setText(systemMessageDetailResult.contentBrief);
		
		// contentDetail is parsed as HTML so its markup is shown as styled text, while
		// contentBrief above is set as plain text.
		contentDetailTextView.setText(Html.fromHtml(systemMessageDetailResult.contentDetail));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// action_settings is consumed with no action; every other item goes to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private final class SystemMessageDetailSpiceRequestListener implements RequestListener<SystemMessageDetailResult> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// On failure only the shared error helper runs; the views keep what the layout gave
			// them.
			Util.handleNetworkError(SystemMessageDetailActivity.this, spiceException, true);
		}

		@Override
		public void onRequestSuccess(SystemMessageDetailResult systemMessageDetailResult) {
			Log.d(TAG, systemMessageDetailResult.toString());
			
			if (systemMessageDetailResult.resultCode == 0) {
				updateUI(systemMessageDetailResult);
			} else {
				// A non-zero resultCode leaves the views unfilled and briefly shows the server's
				// resultMsg.
				Toast.makeText(SystemMessageDetailActivity.this, systemMessageDetailResult.resultMsg, Toast.LENGTH_SHORT).show();
			}
			
		}
	}

}
