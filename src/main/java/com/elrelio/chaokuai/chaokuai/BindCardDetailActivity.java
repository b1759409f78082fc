/*
 * Shows a supermarket brand's membership-card page where the user can apply for a new card or bind
 * an existing one, then either opens the card detail screen or returns a result to the caller.
 * onCreate reads the brand id, wires the buttons and fetches the brand texts. Each step builds a
 * query carrying marketBrandId, shows the shared progress dialog and runs a RoboSpice request.
 * That request's listener dismisses the dialog and branches on resultCode. Alert, prompt and
 * chooser dialogs report back through the three callback interfaces, which start the next request.
 * At every successful bind, reqForResult decides between starting CardDetailActivity and finishing
 * with RESULT_OK.
 */
package com.elrelio.chaokuai.chaokuai;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.config.Config;
import com.elrelio.chaokuai.chaokuai.model.json.CommonResult;
import com.elrelio.chaokuai.chaokuai.model.json.supermarket.SuperMarketCardBindResult;
import com.elrelio.chaokuai.chaokuai.model.json.supermarket.SuperMarketCardDetailBindResult;
import com.elrelio.chaokuai.chaokuai.model.json.supermarket.SuperMarketCardNewResult;
import com.elrelio.chaokuai.chaokuai.request.CommonQuery;
import com.elrelio.chaokuai.chaokuai.request.CommonQuerySpiceRequest;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketCardBindDirectlySpiceRequest;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketCardBindQuery;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketCardBindSpiceRequest;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketCardDetailBindQuery;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketCardDetailBindSpiceRequest;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketCardNewQuery;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketCardNewSpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the three dialog dismissal callbacks so the dialogs it opens can hand control back
 * here; the alert callback tells its steps apart by the request id it was opened with.
 */
public class BindCardDetailActivity extends BaseFragmentSpiceActivity implements DialogPrompt.OnDialogPromptDismissedListener,
        DialogAlert.OnDialogAlertDismissedListener,DialogChooserCard.OnDialogChooserCardDismissedListener{

	private static final String TAG = BindCardDetailActivity.class.getSimpleName();

	/**
	 * Intent extra key for the brand id; a missing or zero value makes onCreate show an error
	 * toast and finish.
	 */
	public static final String MARKET_BRAND_ID = "MARKET_BRAND_ID";

	private ImageView cardImageView;
	private View requestNewCard,bindOldCard,cardDetail, memberRight, markRules;
	/**
	 * One instance of each of these four requests is created in onCreate and reused; every call
	 * site sets a fresh query on it just before executing.
	 */
	private SuperMarketCardDetailBindSpiceRequest superMarketCardDetailBindSpiceRequest;
	private SuperMarketCardBindSpiceRequest superMarketCardBindSpiceRequest;
	private SuperMarketCardBindDirectlySpiceRequest superMarketCardBindDirectlySpiceRequest;
	private SuperMarketCardNewSpiceRequest superMarketCardNewSpiceRequest;

	/**
	 * Nonzero once onCreate passes its check, and copied into every query this screen sends.
	 */
	private long marketBrandId;

	/**
	 * Request ids given to DialogAlert and DialogPrompt; onDialogAlertDismissed branches on the
	 * two alert ids, while onDialogPromptDismissed does not look at reqId at all.
	 */
	private static final int REQ_NEW_CARD_SUCCESS = 1;
	private static final int BIND_OLD_CARD = 2;

	private static final int REQ_NEW_CARD_ALREADY_MEMBER = 3;
	/**
	 * True when a calling activity exists, i.e. the screen was started with
	 * startActivityForResult.
	 */
	private boolean reqForResult;
	/**
	 * Set true only right before finish() in the for-result success branches, which makes finish()
	 * report RESULT_OK instead of RESULT_CANCELED.
	 */
	private boolean binded = false;

	private ProgressDialog progressDialog;

	private String marketBrandText;
	/**
	 * Filled by updateUI from the brand detail reply; until that reply arrives with code 0 they
	 * stay null, and the info views pass null to MembersTemplateActivity.
	 */
	private String marketDetailIntroText;
	private String memberRightText;
	private String markRuleText;

	private ImageView introductionUp, introductionDown,memberRightUp,memberRightDown,markRuleUp,markRuleDown;

	/**
	 * Creates the dialog on first use and returns the same one afterwards, so each step's
	 * setMessage and each listener's dismiss act on one instance. It cannot be cancelled by the
	 * user, so it stays up until a listener dismisses it.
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
		setContentView(R.layout.activity_bind_card_detail);
		// getCallingActivity is non-null only for startActivityForResult launches, which is what
		// later decides between returning a result and opening CardDetailActivity.
		if (getCallingActivity() != null) {
			reqForResult = true;
		} else {
			reqForResult = false;
		}

		// getLongExtra returns the default 0 when the extra is absent, so 0 stands for no brand.
		marketBrandId = getIntent().getLongExtra(MARKET_BRAND_ID, 0);
		if (marketBrandId == 0) {
			Toast.makeText(this, getResources().getString(R.string.market_detail_market_brand_error), Toast.LENGTH_SHORT).show();
			// This runs the overridden finish(), so without a caller it hands off to
			// CardBindActivity instead of calling super.finish().
			finish();
		} else {
			// Home icon and title are hidden so the inflated bar with its back button and centered
			// title is the only content.
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			View mCustomView = getLayoutInflater().inflate(R.layout.common_img_title_bar, null);
			ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
			TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);
			leftImageButton.setImageResource(R.drawable.getback_icon);
			centerTextView.setText(R.string.card_bind_market_card_detail);
			leftImageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// MATCH_PARENT in both directions lets the custom bar fill the action bar; the mask
			// argument limits the change to the DISPLAY_SHOW_CUSTOM bit and keeps the other
			// options.
			getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
			// The click handlers set up here read the request fields only when clicked, so
			// creating those requests after initUI is fine.
			initUI();
			
			superMarketCardDetailBindSpiceRequest = new SuperMarketCardDetailBindSpiceRequest(this);
			superMarketCardBindSpiceRequest = new SuperMarketCardBindSpiceRequest(this);
			superMarketCardBindDirectlySpiceRequest = new SuperMarketCardBindDirectlySpiceRequest(this);
			superMarketCardNewSpiceRequest = new SuperMarketCardNewSpiceRequest(this);
			SuperMarketCardDetailBindQuery superMarketCardDetailBindQuery = new SuperMarketCardDetailBindQuery();
			superMarketCardDetailBindQuery.marketBrandId = marketBrandId;
			superMarketCardDetailBindSpiceRequest.setSuperMarketCardDetailBindQuery(superMarketCardDetailBindQuery);
			// ALWAYS_EXPIRED makes RoboSpice treat any cached copy as stale, so the brand detail
			// is fetched again on each launch. No progress dialog is shown for this request, and
			// its listener does not dismiss one.
			getSpiceManager().execute(superMarketCardDetailBindSpiceRequest, "superMarketCardDetailBindSpiceRequest", DurationInMillis.ALWAYS_EXPIRED,
					new SuperMarketCardDetailBindSpiceRequestListener());
		}


	}

	private void initUI() {
		cardImageView = (ImageView) findViewById(R.id.cardImageView);
		requestNewCard = findViewById(R.id.requestNewCard);
		bindOldCard = findViewById(R.id.bindOldCard);
		
		requestNewCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The message is set before show because the single dialog is reused by every step
				// with different text.
				getProgressDialog().setMessage(getResources().getString(R.string.card_bind_applying_new_card));
				getProgressDialog().show();
				SuperMarketCardNewQuery superMarketCardNewQuery = new SuperMarketCardNewQuery();
				superMarketCardNewQuery.marketBrandId = marketBrandId;
				superMarketCardNewSpiceRequest.setSuperMarketCardNewQuery(superMarketCardNewQuery);
				getSpiceManager().execute(superMarketCardNewSpiceRequest, "superMarketCardNewSpiceRequest", DurationInMillis.ALWAYS_EXPIRED,
						new SuperMarketCardNewSpiceRequestListener());
			}
		});
		bindOldCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens a text prompt for the card or phone number; OK and cancel come back
				// through onDialogPromptDismissed.
				DialogPrompt.newInstance(BIND_OLD_CARD, getResources().getString(R.string.card_bind_old_title_text), getResources()
						.getString(R.string.card_bind_old_input_code), getResources().getString(R.string.card_bind_old_btn_ok),
						getResources().getString(R.string.card_bind_old_btn_cancel), null).show(getSupportFragmentManager(), "fragment_prompt");
			
			}
		});
		
		cardDetail = findViewById(R.id.cardDetail);
		memberRight = findViewById(R.id.memberRight);
		markRules = findViewById(R.id.markRules);
		
		cardDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each of the three info views opens the same template activity, differing only in
				// the text and title extras.
				Intent intent = new Intent(BindCardDetailActivity.this, MembersTemplateActivity.class);
				intent.putExtra("MEMBER_CONTEXT_TEXT", marketDetailIntroText);
				intent.putExtra("MEMBER_TITLE_TEXT", getResources().getString(R.string.card_detail_market_introduction));
				BindCardDetailActivity.this.startActivity(intent);
			}
		});
		
		memberRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BindCardDetailActivity.this, MembersTemplateActivity.class);
				intent.putExtra("MEMBER_CONTEXT_TEXT", memberRightText);
				intent.putExtra("MEMBER_TITLE_TEXT", getResources().getString(R.string.card_detail_member_right));
				BindCardDetailActivity.this.startActivity(intent);
			}
		});
		
		markRules.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BindCardDetailActivity.this, MembersTemplateActivity.class);
				intent.putExtra("MEMBER_CONTEXT_TEXT", markRuleText);
				intent.putExtra("MEMBER_TITLE_TEXT", getResources().getString(R.string.card_detail_mark_rule));
				BindCardDetailActivity.this.startActivity(intent);
			}
		});
		
	}

	@Override
	public void finish() {
		// Only a for-result launch really closes this screen; binded picks the result code sent
		// back.
		if (reqForResult) {
			if (binded) {
				setResult(RESULT_OK, null);
			} else {
				setResult(RESULT_CANCELED, null);
			}
			super.finish();
		} else {
			// super.finish() is not called in this branch; control is passed to
			// Util.startActivityWithNoHistory with CardBindActivity.
			Util.startActivityWithNoHistory(this, CardBindActivity.class);
		}
	}

	@Override
	public void onBackPressed() {
			// Routed through the overridden finish(), so Back also sets the result or hands off to
			// CardBindActivity.
			finish();
	}
	
	
	/**
	 * Keeps the three texts for the info views; the listener calls this only for resultCode 0.
	 */
	private void updateUI(SuperMarketCardDetailBindResult superMarketCardDetailBindResult) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(30)).build();

		marketDetailIntroText = superMarketCardDetailBindResult.marketDetailIntro;
		memberRightText = superMarketCardDetailBindResult.memberRight;
		markRuleText = superMarketCardDetailBindResult.markRule;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the menu has nothing to show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private final class SuperMarketCardNewSpiceRequestListener implements RequestListener<SuperMarketCardNewResult> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// The progress dialog is dismissed on failure as well, so it never stays stuck after a
			// network error.
			Util.handleNetworkError(BindCardDetailActivity.this, spiceException,true);
			getProgressDialog().dismiss();
			Log.d(TAG, spiceException.toString());
		}

		@Override
		public void onRequestSuccess(SuperMarketCardNewResult result) {
			Log.d(TAG, result.toString());
			getProgressDialog().dismiss();
			// Code 0 means a card was issued: the alert shows the card number and carries the
			// whole result as extraData, so onDialogAlertDismissed can read cardId.
			if (result.resultCode == 0) {
				DialogAlert.newInstance(
						REQ_NEW_CARD_SUCCESS,
						getResources().getString(R.string.card_bind_list_alert_title),
						Html.fromHtml(getResources().getString(R.string.card_detail_bind_number) + "<font color='#0ba0dd'>" + result.cardNo + "</font> 。"),
						"", getResources().getString(R.string.card_detail_bind_to_ok), false, false, result).show(getSupportFragmentManager(),
						"fragment_alert");
			} else if (result.resultCode == 1) {
				// Code 1 opens an alert with the already-member id, so confirming it leads to a
				// direct bind. Code 4 below does the same, using a different message and a shorter
				// newInstance overload.
				DialogAlert
						.newInstance(
								REQ_NEW_CARD_ALREADY_MEMBER,
								getResources().getString(R.string.card_bind_list_alert_title),
								Html.fromHtml(getResources().getString(R.string.card_detail_bind_number) + "<font color='#0ba0dd'>" + result.cardNo
										+ "</font>。"), "", getResources().getString(R.string.card_detail_bind_to_ok), false, false, result)
						.show(getSupportFragmentManager(), "fragment_alert");
			} else if (result.resultCode == 2) {
				// Codes 2 and 3 put a local explanation in front of the server message; codes 5, 9
				// and any other value below show only the server message.
				Toast.makeText(BindCardDetailActivity.this, getResources().getString(R.string.card_detail_market_not_exist) + result.resultMsg,
						Toast.LENGTH_SHORT).show();
			} else if (result.resultCode == 3) {
				Toast.makeText(BindCardDetailActivity.this, getResources().getString(R.string.card_detail_card_is_bind) + result.resultMsg,
						Toast.LENGTH_SHORT).show();
			} else if (result.resultCode == 4) {
				// 会员存在...
				DialogAlert.newInstance(REQ_NEW_CARD_ALREADY_MEMBER, getResources().getString(R.string.card_bind_list_alert_title),
						Html.fromHtml(getResources().getString(R.string.card_detail_had_registered) + result.cardNo + getResources().getString(R.string.card_detail_can_bind_now)),
						"", getResources().getString(R.string.card_detail_bind_to_bind), result).show(getSupportFragmentManager(),
						"fragment_alert");
			}else if(result.resultCode == 5){
				Toast.makeText(BindCardDetailActivity.this, result.resultMsg,
						Toast.LENGTH_SHORT).show();
			}else if(result.resultCode == 9){
				Toast.makeText(BindCardDetailActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(BindCardDetailActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onDialogAlertDismissed(int reqId, boolean cancelled, Object extraData) {
		// For the success alert the cancelled flag is ignored, so dismissing it any way proceeds.
		if (reqId == REQ_NEW_CARD_SUCCESS) {
			if(!reqForResult){
				// The cast holds because only the code-0 branch opens an alert with this id, and
				// that branch passes its SuperMarketCardNewResult.
				SuperMarketCardNewResult superMarketCardNewResult = (SuperMarketCardNewResult) extraData;
				Intent intent = new Intent(this, CardDetailActivity.class);
				// CLEAR_TASK together with NEW_TASK clears the current task, so CardDetailActivity
				// becomes its root. RETURN_TYPE_BACK is sent only on this path.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("CARD_ID", superMarketCardNewResult.cardId);
				intent.putExtra("RETURN_TYPE", CardDetailActivity.RETURN_TYPE_BACK);
				this.startActivity(intent);
			}else{
				binded = true;
				this.finish();
			}
			// Shown on both branches, after either starting the detail screen or finishing.
			Toast.makeText(BindCardDetailActivity.this, getResources().getString(R.string.card_detail_apply_success), Toast.LENGTH_SHORT).show();
		} else if (reqId == REQ_NEW_CARD_ALREADY_MEMBER) {
			// Dismissing with cancel skips the bind; only a confirm sends the request.
			if (!cancelled) {
				getProgressDialog().setMessage(getResources().getString(R.string.card_detail_is_binding));
				getProgressDialog().show();
				SuperMarketCardBindQuery superMarketCardBindQuery = new SuperMarketCardBindQuery();
				superMarketCardBindQuery.marketBrandId = marketBrandId;
				// The direct-bind query carries only the brand id, no card number.
				superMarketCardBindDirectlySpiceRequest.setSuperMarketCardBindQuery(superMarketCardBindQuery);
				getSpiceManager().execute(superMarketCardBindDirectlySpiceRequest, "superMarketCardBindDirectlySpiceRequest",
						DurationInMillis.ALWAYS_EXPIRED, new SuperMarketCardBindDirectlySpiceRequestListener());
			}
		}
	}

	@Override
	public void onDialogPromptDismissed(int reqId, boolean cancelled, String text, Object extraData) {
		// A cancelled prompt or empty text does nothing, and no toast is shown.
		if (!cancelled) {
			if (!StringUtils.isEmpty(text)) {
				// Accepts anything Util.isMobilePhone accepts, or any text exactly 12 or 13
				// characters long whatever its content. A 10-character string is rejected unless
				// isMobilePhone takes it.
				if (Util.isMobilePhone(text) || StringUtils.length(text) == 13 || StringUtils.length(text) == 12) {
					getProgressDialog().setMessage(getResources().getString(R.string.card_detail_is_binding));
					getProgressDialog().show();
					SuperMarketCardBindQuery superMarketCardBindQuery = new SuperMarketCardBindQuery();
					superMarketCardBindQuery.marketBrandId = marketBrandId;
					// The typed text is sent unchanged as the number to bind.
					superMarketCardBindQuery.num = text;
					superMarketCardBindSpiceRequest.setSuperMarketCardBindQuery(superMarketCardBindQuery);
					getSpiceManager().execute(superMarketCardBindSpiceRequest, "superMarketCardBindSpiceRequest", DurationInMillis.ALWAYS_EXPIRED,
							new SuperMarketCardBindSpiceRequestListener());
				} else {
					Toast.makeText(this, getResources().getString(R.string.card_detail_number_input_error), Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	private final class SuperMarketCardBindSpiceRequestListener implements RequestListener<SuperMarketCardBindResult> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			Util.handleNetworkError(BindCardDetailActivity.this, spiceException,true);
			Log.d(TAG, spiceException.toString());
			getProgressDialog().dismiss();
		}

		@Override
		public void onRequestSuccess(SuperMarketCardBindResult result) {
			Log.d(TAG, result.toString());
			getProgressDialog().dismiss();
			// Code 0 binds the card. Code 7 opens DialogChooserCard with the three parallel name,
			// number and mark arrays, and the choice comes back through
			// onDialogChooserCardDismissed. Code 9 and any other code show the server message.
			if (result.resultCode == 0) {
				if (!reqForResult) {
					// 需要跳转到卡详情页面
					Intent intent = new Intent(BindCardDetailActivity.this, CardDetailActivity.class);
					// Unlike the new-card path, CLEAR_TASK is not set here, so the existing task
					// stays; this screen is also not finished on this branch.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtra("CARD_ID", result.cardId);
					BindCardDetailActivity.this.startActivity(intent);
				} else {
					binded = true;
					finish();
				}
				Toast.makeText(BindCardDetailActivity.this, getResources().getString(R.string.card_detail_bind_success), Toast.LENGTH_SHORT).show();
			} else if (result.resultCode == 7) {
				// Multiple choise...
				DialogChooserCard.newInstance(result.multipleNames, result.multipleCardNos, result.multipleMarks).show(
						getSupportFragmentManager(), "DialogChooserCard");
			}else if(result.resultCode == 9){
				Toast.makeText(BindCardDetailActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(BindCardDetailActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private final class SuperMarketCardBindDirectlySpiceRequestListener implements RequestListener<CommonResult> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			Util.handleNetworkError(BindCardDetailActivity.this, spiceException,true);
			getProgressDialog().dismiss();
			Log.d(TAG, spiceException.toString());
		}

		@Override
		public void onRequestSuccess(CommonResult result) {
			Log.d(TAG, result.toString());
			getProgressDialog().dismiss();
			// On success the result message carries the new card id as text.
			if (result.getResultCode() == 0) {
				Toast.makeText(BindCardDetailActivity.this, getResources().getString(R.string.card_detail_apply_success), Toast.LENGTH_SHORT).show();
				if (!reqForResult) {
					Intent intent = new Intent(BindCardDetailActivity.this, CardDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					// Long.parseLong needs plain decimal digits, so a message such as "1024" gives
					// 1024L, and any other text throws NumberFormatException inside the callback.
					intent.putExtra("CARD_ID", Long.parseLong(result.getResultMsg()));
					BindCardDetailActivity.this.startActivity(intent);
				} else {
					binded = true;
					finish();
				}
			} else if (result.getResultCode() == 1) {
				// Codes 1 to 3 prefix the server message with a matching local explanation; any
				// other nonzero code prefixes it with the input-error text.
				Toast.makeText(BindCardDetailActivity.this, getResources().getString(R.string.card_detail_market_not_exist) + result.getResultMsg(),
						Toast.LENGTH_SHORT).show();
			} else if (result.getResultCode() == 2) {
				Toast.makeText(BindCardDetailActivity.this, getResources().getString(R.string.card_detail_card_not_exist) + result.getResultMsg(),
						Toast.LENGTH_SHORT).show();
			} else if (result.getResultCode() == 3) {
				Toast.makeText(BindCardDetailActivity.this, getResources().getString(R.string.card_detail_card_is_bind) + result.getResultMsg(),
						Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(BindCardDetailActivity.this, getResources().getString(R.string.card_detail_input_error) + result.getResultMsg(), Toast.LENGTH_SHORT).show();
			}

		}
	}

	private final class SuperMarketCardDetailBindSpiceRequestListener implements RequestListener<SuperMarketCardDetailBindResult> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// No progress dialog is shown for the detail request, so none is dismissed here.
			Util.handleNetworkError(BindCardDetailActivity.this, spiceException,true);
			Log.d(TAG, spiceException.toString());
		}

		@Override
		public void onRequestSuccess(SuperMarketCardDetailBindResult result) {
			Log.d(TAG, result.toString());
			// Only code 0 fills the info texts; any other code leaves them null and shows the
			// server message.
			if (result.resultCode == 0) {
				updateUI(result);
			} else {
				Toast.makeText(BindCardDetailActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onDialogChooserCardDismissed(boolean cancelled, String selectedCardNo) {
		// A cancelled chooser does nothing and leaves the user on this screen.
		if(!cancelled){
			getProgressDialog().setMessage(getResources().getString(R.string.card_detail_is_binding));
			getProgressDialog().show();
			CommonQuery commonQuery = new CommonQuery();
			// The chosen card number travels in extraStr and the brand id in extraLong of the
			// generic query.
			commonQuery.extraStr = selectedCardNo;
			commonQuery.extraLong = marketBrandId;
			// A new request is built each time, and its base URL is set explicitly because
			// CommonQuerySpiceRequest is generic.
			CommonQuerySpiceRequest commonQuerySpiceRequest = new CommonQuerySpiceRequest(this);
			commonQuerySpiceRequest.setCommonQuery(commonQuery);
			commonQuerySpiceRequest.setBaseUrl(Config.SUPERMARKET_CARD_BIND_CARDNO_QUERY_URL);
			getSpiceManager().execute(commonQuerySpiceRequest, "commonQuerySpiceRequest", DurationInMillis.ALWAYS_EXPIRED,
				new SuperMarketCardBingCardNoSpiceRequestListener());
		}
	}
	
	private final class SuperMarketCardBingCardNoSpiceRequestListener implements RequestListener<CommonResult> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			Util.handleNetworkError(BindCardDetailActivity.this, spiceException,true);
			getProgressDialog().dismiss();
			Log.d(TAG, spiceException.toString());
		}

		@Override
		public void onRequestSuccess(CommonResult result) {
			Log.d(TAG, result.toString());
			getProgressDialog().dismiss();
			// Success follows the same pattern as the other bind paths: open CardDetailActivity
			// with the id parsed from the message, or set binded and finish.
			if(result.getResultCode() == 0){
				if (!reqForResult) {
					Intent intent = new Intent(BindCardDetailActivity.this, CardDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
					// As with the direct bind, the result message must be a plain decimal card id,
					// or parseLong throws.
					intent.putExtra("CARD_ID", Long.parseLong(result.getResultMsg()));
					BindCardDetailActivity.this.startActivity(intent);
				} else {
					binded = true;
					finish();
				}
				Toast.makeText(BindCardDetailActivity.this, getResources().getString(R.string.card_detail_bind_success), Toast.LENGTH_SHORT).show();
			}else{
				// Any nonzero code only shows the server message; the progress dialog is already
				// dismissed above.
				Toast.makeText(BindCardDetailActivity.this, result.getResultMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

}
