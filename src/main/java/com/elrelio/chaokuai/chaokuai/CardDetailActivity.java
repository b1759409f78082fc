/*
 * Shows one membership card and lets the user unbind it. onCreate reads the card id from the
 * intent. An id of 0 ends the screen at once. Otherwise it builds a title bar with back and unbind
 * buttons and asks the server for the card details. On success the card number, mark and creation
 * date are filled in, and three texts are stored; the three rows pass these texts to
 * MembersTemplateActivity. The unbind button opens a DialogAlert. When that dialog is closed
 * without cancelling, an unbind request is sent while a progress dialog is shown. finish sends the
 * user to a screen chosen by RETURN_TYPE.
 */
package com.elrelio.chaokuai.chaokuai;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.config.Config;
import com.elrelio.chaokuai.chaokuai.model.json.CommonResult;
import com.elrelio.chaokuai.chaokuai.model.json.supermarket.SuperMarketCardDetailResult;
import com.elrelio.chaokuai.chaokuai.request.CommonQuery;
import com.elrelio.chaokuai.chaokuai.request.CommonQuerySpiceRequest;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketCardDetailQuery;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketCardDetailSpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.util.Date;

public class CardDetailActivity extends BaseFragmentSpiceActivity implements
		DialogAlert.OnDialogAlertDismissedListener {

	private static final String TAG = CardDetailActivity.class.getSimpleName();

	/**
	 * RETURN_TYPE is an intent extra that sets where finish goes: RETURN_TYPE_INDEX goes to
	 * MainActivity, and RETURN_TYPE_BACK (also used when the extra is missing) goes to
	 * MyMemberCardActivity. Any other value ends this activity normally.
	 */
	public static final String RETURN_TYPE = "RETURN_TYPE";

	public static final int RETURN_TYPE_INDEX = 1;
	public static final int RETURN_TYPE_BACK = 2;

	/**
	 * CARD_ID is a long extra. A missing extra reads as 0, which onCreate treats as an invalid
	 * card.
	 */
	public static final String CARD_ID = "CARD_ID";

	/**
	 * This id is passed to DialogAlert and checked again in onDialogAlertDismissed, so that the
	 * unbind runs only for this dialog.
	 */
	private final static int REQ_UNBIND = 1;

	private SuperMarketCardDetailSpiceRequest superMarketCardDetailSpiceRequest;
	/**
	 * This request is reused for unbinding. Its base URL is set each time just before it runs.
	 */
	private CommonQuerySpiceRequest commonQuerySpiceRequest;

	/**
	 * UI
	 */
	private ImageView cardImageView;
	private TextView cardNoTextView;
	private TextView markTextView;
	private TextView cardCreatedAtTextView;
	private View cardDetail;
	private View cardNewRight;
	private View cardNewRules;

	private ImageView cardNewBtn1;
	private ImageView cardNewBtn2;
	private ImageView cardNewBtn3;
	private ImageView cardNewBtn4;
	private ImageView cardNewBtn5;
	private ImageView cardNewBtn6;

	private ProgressDialog progressDialog;

	private long cardId;
	/**
	 * These texts stay null until the detail request succeeds. A row tapped before then passes a
	 * null text extra.
	 */
	private String marketDetailIntroText;
	private String memberRightText;
	private String markRuleText;

	private int returnType;

	private ImageView tmpImageView;

	/**
	 * A single ProgressDialog is created lazily and shared by the unbind flow's show and dismiss
	 * calls. It cannot be cancelled, so the user waits until a listener dismisses it.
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
		setContentView(R.layout.activity_card_detail);

		Intent intent = getIntent();

		cardId = intent.getLongExtra(CARD_ID, 0);
		returnType = intent.getIntExtra(RETURN_TYPE, RETURN_TYPE_BACK);

		// 0 is the default of getLongExtra, so a missing card id ends up here too. finish is
		// overridden, so with the default RETURN_TYPE_BACK this opens MyMemberCardActivity rather
		// than just closing.
		if (cardId == 0) {
			Toast.makeText(this,
					getResources().getString(R.string.card_detail_invalid_card),
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);

			View mCustomView = getLayoutInflater().inflate(
					R.layout.common_img_title_bar, null);

			ImageButton leftImageButton = mCustomView
					.findViewById(R.id.leftImageButton);
			TextView centerTextView = mCustomView
					.findViewById(R.id.centerTextView);

			ImageButton rightImageButton = mCustomView
					.findViewById(R.id.rightImageButton);

			leftImageButton.setImageResource(R.drawable.getback_icon);
			centerTextView.setText(getResources().getString(
					R.string.card_detail_bar_title));
			rightImageButton.setImageResource(R.drawable.icon_jcbd);

			leftImageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});

			// The answer comes back through onDialogAlertDismissed with REQ_UNBIND, not through a
			// callback here.
			rightImageButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DialogAlert
							.newInstance(
									REQ_UNBIND,
									getResources().getString(
											R.string.remind_box_title),
									getResources()
											.getString(
													R.string.card_detail_if_relieve_bind),
									"",
									getResources().getString(
											R.string.remind_box_btn_ok), null)
							.show(getSupportFragmentManager(), "fragment_alert");
				}
			});

			getSupportActionBar().setCustomView(mCustomView,
					new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
							ActionBar.LayoutParams.MATCH_PARENT));

			getSupportActionBar().setDisplayOptions(
					getSupportActionBar().getDisplayOptions()
							| ActionBar.DISPLAY_SHOW_CUSTOM,
					ActionBar.DISPLAY_SHOW_CUSTOM);

			initUI();

			superMarketCardDetailSpiceRequest = new SuperMarketCardDetailSpiceRequest(
					CardDetailActivity.this);

			commonQuerySpiceRequest = new CommonQuerySpiceRequest(
					CardDetailActivity.this);

			// The detail query carries only the card id.
			SuperMarketCardDetailQuery superMarketCardDetailQuery = new SuperMarketCardDetailQuery();
			superMarketCardDetailQuery.cardId = cardId;

			superMarketCardDetailSpiceRequest
					.setSuperMarketCardDetailQuery(superMarketCardDetailQuery);

			// ALWAYS_EXPIRED makes the details load fresh from the server each time the screen
			// opens.
			getSpiceManager().execute(superMarketCardDetailSpiceRequest,
					"superMarketCardDetailSpiceRequest",
					DurationInMillis.ALWAYS_EXPIRED,
					new SuperMarketCardDetailSpiceRequestListener());
		}
	}

	private void initUI() {
		cardImageView = (ImageView) findViewById(R.id.cardImageView);
		cardNoTextView = (TextView) findViewById(R.id.cardNoTextView);
		markTextView = (TextView) findViewById(R.id.markTextView);
		cardCreatedAtTextView = (TextView) findViewById(R.id.cardCreatedAtTextView);
		cardDetail = findViewById(R.id.cardDetail);
		cardNewRight = findViewById(R.id.cardNewRight);
		cardNewRules = findViewById(R.id.cardNewRules);

		cardDetail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CardDetailActivity.this,
						MembersTemplateActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("MEMBER_CONTEXT_TEXT",
						marketDetailIntroText);

				intent.putExtra(
						"MEMBER_TITLE_TEXT",
						getResources().getString(
								R.string.card_detail_market_introduction));
				startActivity(intent);
			}
		});

		cardNewRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CardDetailActivity.this,
						MembersTemplateActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("MEMBER_CONTEXT_TEXT",
						memberRightText);

				intent.putExtra(
						"MEMBER_TITLE_TEXT",
						getResources().getString(
								R.string.card_detail_member_right));
				startActivity(intent);
			}
		});

		cardNewRules.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CardDetailActivity.this,
						MembersTemplateActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("MEMBER_CONTEXT_TEXT",
						markRuleText);
				intent.putExtra(
						"MEMBER_TITLE_TEXT",
						getResources().getString(
								R.string.card_detail_mark_rule));
				startActivity(intent);
			}
		});

	}

	private void updateUI(
			SuperMarketCardDetailResult superMarketCardDetailResult) {

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(30)).build();

		cardNoTextView.setText(superMarketCardDetailResult.cardNo);
		markTextView.setText(superMarketCardDetailResult.cardMark);
		// createdAt is treated as milliseconds since the epoch, since it goes straight into new
		// Date(long).
		cardCreatedAtTextView.setText(Util
				.prettyFormat(new Date(superMarketCardDetailResult.createdAt)));

		marketDetailIntroText = superMarketCardDetailResult.marketDetailIntro;

		memberRightText = superMarketCardDetailResult.memberRight;

		markRuleText = superMarketCardDetailResult.markRule;
	}

	@Override
	public void finish() {
		// Both navigation cases replace this screen through Util.startActivityWithNoHistory. Only
		// the default case calls super.finish().
		switch (returnType) {
		case RETURN_TYPE_INDEX:
			Util.startActivityWithNoHistory(this, MainActivity.class);
			break;
		case RETURN_TYPE_BACK:
			Util.startActivityWithNoHistory(this, MyMemberCardActivity.class);
			break;
		default:
			super.finish();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating a menu leaves the action bar with only the custom view.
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

	@Override
	public void onDialogAlertDismissed(int reqId, boolean canceled, Object data) {
		// Dismissals with any other request id, and a cancelled unbind dialog, are ignored.
		switch (reqId) {
		case REQ_UNBIND:
			if (!canceled) {
				getProgressDialog().setMessage(
						getResources().getString(
								R.string.card_detail_is_relieving_bind));
				getProgressDialog().show();

				CommonQuery commonQuery = new CommonQuery();
				// The unbind query sends the card id in extraLong. The shared request is then
				// pointed at the unbind URL.
				commonQuery.extraLong = cardId;
				commonQuerySpiceRequest.setCommonQuery(commonQuery);
				commonQuerySpiceRequest
						.setBaseUrl(Config.SUPERMARKET_CARD_UNBIND_QUERY_URL);
				getSpiceManager().execute(
						commonQuerySpiceRequest,
						"commonQuerySpiceRequest",
						DurationInMillis.ALWAYS_EXPIRED,
						new SuperMarketCardUnbindSpiceRequestListener());
			}
		}
	}

	private final class SuperMarketCardUnbindSpiceRequestListener implements
			RequestListener<CommonResult> {

		public void onRequestFailure(SpiceException spiceException) {
			Util.handleNetworkError(CardDetailActivity.this, spiceException,
					true);
			Log.d(TAG, spiceException.toString());
			// The progress dialog is dismissed on failure as well, because it cannot be cancelled
			// by the user.
			getProgressDialog().dismiss();
		}

		public void onRequestSuccess(CommonResult result) {
			Log.d(TAG, result.toString());
			getProgressDialog().dismiss();
			// A resultCode of 0 restarts MyMemberCardActivity. NEW_TASK together with CLEAR_TASK
			// clears the task first, so back cannot return to the unbound card. Code 3 shows the
			// server's own message, and any other code shows a general failure text.
			if (result.getResultCode() == 0) {

				Intent intent = new Intent(CardDetailActivity.this,
						MyMemberCardActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_NO_ANIMATION
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);

				Toast.makeText(
						CardDetailActivity.this,
						getResources().getString(
								R.string.card_detail_is_relieved_bind),
						Toast.LENGTH_SHORT).show();
			} else {
				if (result.getResultCode() == 3) {
					Toast.makeText(CardDetailActivity.this,
							result.getResultMsg(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							CardDetailActivity.this,
							getResources().getString(
									R.string.card_detail_relieve_bind_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private final class SuperMarketCardDetailSpiceRequestListener implements
			RequestListener<SuperMarketCardDetailResult> {

		public void onRequestFailure(SpiceException spiceException) {
			Util.handleNetworkError(CardDetailActivity.this, spiceException,
					true);
			Log.d(TAG, spiceException.toString());
		}

		public void onRequestSuccess(
				SuperMarketCardDetailResult superMarketCardDetailResult) {

			Log.d(TAG, superMarketCardDetailResult.toString());

			// A resultCode of 0 fills the screen. Otherwise only the server message is shown, and
			// the three detail texts stay null.
			if (superMarketCardDetailResult.resultCode == 0) {
				updateUI(superMarketCardDetailResult);
			} else {
				Toast.makeText(CardDetailActivity.this,
						superMarketCardDetailResult.resultMsg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
