/*
 * Runs the account screen, which switches between a logged-out panel with login and register
 * buttons and a logged-in panel with avatar and nickname, based on CookieUtil.isLoggedIn. It also
 * connects the order, profile, book, market, member card and voucher entries to the screens they
 * open. onCreate finds the views, attaches red-dot badges to the four order buttons and builds the
 * two spice requests that are reused later. Each onResume checks the login state again and sends a
 * book summary request whose listener passes the counts to updateUI. Tapping the member center
 * shows a progress dialog and sends a card query; its listener dismisses the dialog and uses the
 * result to choose the next screen.
 */
package com.elrelio.chaokuai.chaokuai;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.manuelpeinado.refreshactionitem.RefreshActionItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.readystatesoftware.viewbadger.BadgeView;
import com.elrelio.chaokuai.chaokuai.account.LoginActivity;
import com.elrelio.chaokuai.chaokuai.account.RegisterActivity;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookSummaryResult;
import com.elrelio.chaokuai.chaokuai.model.json.supermarket.SuperMarketCardResult;
import com.elrelio.chaokuai.chaokuai.request.BookSummaryQuery;
import com.elrelio.chaokuai.chaokuai.request.BookSummaryQuerySpiceRequest;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketCardQuery;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketCardSpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.commons.lang3.StringUtils;

public class SettingsActivity extends BaseSpiceActivity implements RefreshActionItem.RefreshActionListener {
	private static final String TAG = SettingsActivity.class.getSimpleName();

	private View memberCenter;
	private View shoppingSkills;
	private View allBooks;
	private View marketIntroduction;
	/**
	 * Built once in onCreate and reused on every member center tap, with a new
	 * SuperMarketCardQuery set on it before each execute.
	 */
	private SuperMarketCardSpiceRequest superMarketCardSpiceRequest;
	/**
	 * Created lazily; always read it through getProgressDialog, because the field stays null until
	 * the first call.
	 */
	private ProgressDialog progressDialog;

	private Button loginButton, registerButton;
	private View unloggedPart, loggedPart, toBePayment, toBeConfirmed,
			toBeRefund, toBeReview,upPart,systemSettingsPart;
	private Button toBePaymentButton, toBeConfirmedButton, toBeRefundButton,
			toBeReviewButton;
	private ImageButton goMySettingsImageButton;
	private CircleImageView headImageButton;
	private TextView nickNameTextView;
	/**
	 * badgeView belongs to the bottom navigation bar. badgeView0 to badgeView3 sit on the payment,
	 * confirmed, review and refund buttons in that order, so index 2 is review and index 3 is
	 * refund, which is not the order the buttons are declared in.
	 */
	private BadgeView badgeView, badgeView0,badgeView1, badgeView2, badgeView3;
	private BookSummaryQuerySpiceRequest bookSummaryQuerySpiceRequest;
	
	/**
	 * Makes a single cancelable, indeterminate dialog on first use and returns the same one
	 * afterwards, so the member center click and SuperMarketSpiceRequestListener show and dismiss
	 * the same instance.
	 */
	private ProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(true);
			progressDialog.setIndeterminate(true);
		}
		return progressDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// The action bar is hidden only when one exists; the screen shows its own title in
		// centerTextView.
		if(getSupportActionBar()!=null){
			getSupportActionBar().hide();
		}
		loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingsActivity.this, LoginActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				// Both the login and register buttons pass RETURN_TYPE 3 to the screen they open.
				i.putExtra("RETURN_TYPE", 3);
				startActivity(i);
			}
		});
		registerButton = (Button) findViewById(R.id.registerButton);
		registerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(SettingsActivity.this, RegisterActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i.putExtra("RETURN_TYPE", 3);
				startActivity(i);
			}
		});
		upPart = findViewById(R.id.upPart);
		unloggedPart = findViewById(R.id.unloggedPart);
		loggedPart = findViewById(R.id.loggedPart);
		goMySettingsImageButton = (ImageButton) findViewById(R.id.goMySettingsImageButton);
		headImageButton = (CircleImageView) findViewById(R.id.headImageButton);
		nickNameTextView = (TextView) findViewById(R.id.nickNameTextView);
		// Only the panel visibility is set here. onResume repeats the check and also loads the
		// avatar and nickname.
		if (CookieUtil.isLoggedIn(this)) {
			unloggedPart.setVisibility(View.GONE);
			loggedPart.setVisibility(View.VISIBLE);
			goMySettingsImageButton.setVisibility(View.VISIBLE);
		} else {
			unloggedPart.setVisibility(View.VISIBLE);
			loggedPart.setVisibility(View.GONE);
			goMySettingsImageButton.setVisibility(View.GONE);
		}
		
	
		systemSettingsPart = findViewById(R.id.systemSettingsPart);
		systemSettingsPart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.startActivity(SettingsActivity.this, SystemSettingsActivity.class);
			}
		});
		// 得到按钮
		toBePaymentButton = (Button) findViewById(R.id.toBePaymentButton);
		toBeConfirmedButton = (Button) findViewById(R.id.toBeConfirmedButton);
		toBeRefundButton = (Button) findViewById(R.id.toBeRefundButton);
		toBeReviewButton = (Button) findViewById(R.id.toBeReviewButton);
		// 这儿在按钮上加一个小红点
		badgeView0 = new BadgeView(this, toBePaymentButton);
		// Each badge is attached to the top-right corner of its button and stays hidden until
		// updateUI shows it with a non-zero count.
		badgeView0.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badgeView1 = new BadgeView(this, toBeConfirmedButton);
		badgeView1.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badgeView2 = new BadgeView(this, toBeReviewButton);
		badgeView2.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badgeView3 = new BadgeView(this, toBeRefundButton);
		badgeView3.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		// Must run after upPart, loggedPart, headImageButton and goMySettingsImageButton are found
		// above, because it attaches listeners to them.
		handleButtons();
		handleClickableBar();

		((TextView) findViewById(R.id.centerTextView))
				.setText(R.string.action_settings);
		// Both requests exist before onResume first runs, so the book summary execute there always
		// has a request to use.
		superMarketCardSpiceRequest = new SuperMarketCardSpiceRequest(this);
		bookSummaryQuerySpiceRequest = new BookSummaryQuerySpiceRequest(this);
		// The value 3 is passed to the bottom bar setup. The badge it returns is refreshed by
		// Util.processBottomBadge on every resume.
		badgeView = Util.initBottomNavBar(this, 3);
		
	}

	/**
	 * For each of the four counts, a non-zero value is shown as text in its badge with size 10 and
	 * zero margin, and zero hides the badge. Example: unpayed 3 and refunding 0 give badgeView0
	 * showing "3" and badgeView3 hidden. Any non-zero value, including a negative one, is shown.
	 */
	private void updateUI(BookSummaryResult bookSummaryResult) {
		int unpayed = bookSummaryResult.getUnpayed();
		if(unpayed!=0){
			badgeView0.setText(String.valueOf(unpayed));
			badgeView0.setTextSize(10);
			badgeView0.setBadgeMargin(0,0);
			badgeView0.show();
		} else{
			badgeView0.hide();
		}
		int unconfirmed = bookSummaryResult.getUnconfirmed();
		if(unconfirmed!=0){
			badgeView1.setText(String.valueOf(unconfirmed));
			badgeView1.setTextSize(10);
			badgeView1.setBadgeMargin(0,0);
			badgeView1.show();
		} else{
			badgeView1.hide();
		}
		int unreviewed = bookSummaryResult.getToBeReviewed();
		if(unreviewed!=0){
			badgeView2.setText(String.valueOf(unreviewed));
			badgeView2.setTextSize(10);
			badgeView2.setBadgeMargin(0,0);
			badgeView2.show();
		} else{
			badgeView2.hide();
		}
		int refunding = bookSummaryResult.getRefunding();
		if(refunding!=0){
			badgeView3.setText(String.valueOf(refunding));
			badgeView3.setTextSize(10);
			badgeView3.setBadgeMargin(0,0);
			badgeView3.show();
		} else{
			badgeView3.hide();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is checked again on every resume, so coming back from login or register switches
		// panels without recreating the activity.
		if (CookieUtil.isLoggedIn(SettingsActivity.this)) {
			unloggedPart.setVisibility(View.GONE);
			loggedPart.setVisibility(View.VISIBLE);
			goMySettingsImageButton.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					CookieUtil.getPersonalProfileImgUrl(SettingsActivity.this),
					headImageButton);
			nickNameTextView.setText(CookieUtil
					.getPersonalNickName(SettingsActivity.this));
			// An empty or missing nickname hides the text view, so no blank line is left under the
			// avatar.
			if (StringUtils.isEmpty(nickNameTextView.getText().toString())) {
				nickNameTextView.setVisibility(View.GONE);
			} else {
				nickNameTextView.setVisibility(View.VISIBLE);
			}
		} else {
			unloggedPart.setVisibility(View.VISIBLE);
			loggedPart.setVisibility(View.GONE);
			goMySettingsImageButton.setVisibility(View.GONE);
		}
		// The summary request is sent with type 0 on every resume, whether the user is logged in
		// or not.
		BookSummaryQuery bookSummaryQuery = new BookSummaryQuery();
		bookSummaryQuerySpiceRequest.setBookSummaryQuery(bookSummaryQuery);
		bookSummaryQuery.type = 0;
		// With cache key "bookSummaryQuerySpiceRequest" and duration ALWAYS_EXPIRED, the cache
		// handling is left to the spice manager. A result is only applied when resultCode is 0.
		getSpiceManager().execute(bookSummaryQuerySpiceRequest,
				"bookSummaryQuerySpiceRequest",
				DurationInMillis.ALWAYS_EXPIRED,
				new BookSummarySpiceRequestListener());
		// The bottom navigation badge is refreshed each time the screen returns to the foreground.
		Util.processBottomBadge(this, badgeView);

	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * For each order type, both the row view and its button open the same screen, so a tap on
	 * either place works. The four buttons are looked up again here, which gives the same views
	 * onCreate found.
	 */
	private void handleButtons() {
		// 待付账单等
		toBePayment = findViewById(R.id.toBePayment);
		toBePaymentButton = (Button) findViewById(R.id.toBePaymentButton);
		toBePayment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.startActivity(SettingsActivity.this,
						 ToBePayedActivity.class);
			}
		});
		toBePaymentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.startActivity(SettingsActivity.this,
						 ToBePayedActivity.class);
			}
		});

		toBeConfirmed = findViewById(R.id.toBeConfirmed);
		toBeConfirmedButton = (Button) findViewById(R.id.toBeConfirmedButton);
		toBeConfirmed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.startActivity(SettingsActivity.this,
						 ToBeConfirmedActivity.class);
			}
		});
		toBeConfirmedButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.startActivity(SettingsActivity.this,
						ToBeConfirmedActivity.class);
			}
		});

		toBeRefund = findViewById(R.id.toBeRefund);
		toBeRefundButton = (Button) findViewById(R.id.toBeRefundButton);
		toBeRefund.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.startActivity(SettingsActivity.this,
					 ToBeRefundedActivity.class);
			}
		});
		toBeRefundButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.startActivity(SettingsActivity.this,
						 ToBeRefundedActivity.class);
			}
		});

		toBeReview = findViewById(R.id.toBeReview);
		toBeReviewButton = (Button) findViewById(R.id.toBeReviewButton);
		toBeReview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.startActivity(SettingsActivity.this,
						 ToBeReviewedActivity.class);
			}
		});
		toBeReviewButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.startActivity(SettingsActivity.this, ToBeReviewedActivity.class);
			}
		});
		// 点这个按钮转到个人信息界面
		goMySettingsImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.startActivity(SettingsActivity.this, PersonalProfileActivity.class);
			}
		});
		
		// These profile listeners are attached only once, from onCreate, and only if the user was
		// logged in then. goMySettingsImageButton above gets its listener in either case.
		if (CookieUtil.isLoggedIn(SettingsActivity.this)) {
			upPart.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Util.startActivity(SettingsActivity.this,
							PersonalProfileActivity.class);
				}
			});
			loggedPart.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Util.startActivity(SettingsActivity.this,
						PersonalProfileActivity.class);
				}
			});
			headImageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Util.startActivity(SettingsActivity.this,
							PersonalProfileActivity.class);
				}
			});
		}
	}

	private void handleClickableBar() {
		allBooks = findViewById(R.id.allBooks);
		allBooks.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.startActivity(SettingsActivity.this, AllBooksActivity.class);

			}
		});
		// The market detail screen gets the stored market id and SHOW_GO_INTO_BTN set to false.
		marketIntroduction = findViewById(R.id.marketIntroduction);
		marketIntroduction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(SettingsActivity.this, MarketDetailActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i.putExtra("market_id", CookieUtil.getMarketId(SettingsActivity.this));
				i.putExtra("SHOW_GO_INTO_BTN", false);
				startActivity(i);
			}
		});
		memberCenter = findViewById(R.id.memberCenter);
		memberCenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is shown before the request is executed. Both callbacks of
				// SuperMarketSpiceRequestListener dismiss it.
				getProgressDialog()
						.setMessage(
								getResources()
										.getString(
												R.string.settings_remind_wait_for_load));
				getProgressDialog().show();
				SuperMarketCardQuery superMarketCardLocationQuery = new SuperMarketCardQuery();
				superMarketCardSpiceRequest
						.setSuperMarketCardQuery(superMarketCardLocationQuery);
				getSpiceManager().execute(superMarketCardSpiceRequest,
						"superMarketCardSpiceRequest",
						DurationInMillis.ALWAYS_EXPIRED,
						new SuperMarketSpiceRequestListener());
			}
		});
		shoppingSkills = findViewById(R.id.shoppingSkills);
		shoppingSkills.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Here login is judged by a null user name from CookieUtil, not by isLoggedIn as
				// elsewhere on this screen.
				if(CookieUtil.getUserName(SettingsActivity.this)==null){
					Toast.makeText(SettingsActivity.this, "需要登录", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent(SettingsActivity.this,VoucherActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				}
				
			}
		});
	}

	/**
	 * Back opens MainActivity through Util.startActivity instead of calling the default back
	 * handling.
	 */
	@Override
	public void onBackPressed() {
		Util.startActivity(this, MainActivity.class);
	}

	/**
	 * Returning false means no options menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		return false;
	}
	
	/**
	 * The refresh action item opens the cart screen.
	 */
	@Override
	public void onRefreshButtonClick(RefreshActionItem sender) {
		Util.startActivity(this, CartActivity.class);
	}

	private final class SuperMarketSpiceRequestListener implements
			RequestListener<SuperMarketCardResult> {
		/**
		 * The dialog is dismissed first so it does not stay on screen while the network error is
		 * handled.
		 */
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			getProgressDialog().dismiss();
			Util.handleNetworkError(SettingsActivity.this, spiceException, true);
			Log.d(TAG, spiceException.toString());
		}

		@Override
		public void onRequestSuccess(SuperMarketCardResult superMarketCardResult) {
			Log.d(TAG, superMarketCardResult.toString());
			getProgressDialog().dismiss();
			// resultCode 0 means success. A resultMsg of "empty" (any case) opens
			// CardBindActivity. Otherwise MyMemberCardActivity opens, with NO_MORE true for
			// "nomore" and false for any other message. A non-zero code only shows resultMsg in a
			// toast.
			if (0 == superMarketCardResult.resultCode) {
				if (superMarketCardResult.resultMsg.equalsIgnoreCase("empty")) {
					Util.startActivity(SettingsActivity.this,
							CardBindActivity.class);
				} else {
					Intent i = new Intent(SettingsActivity.this, MyMemberCardActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					if (superMarketCardResult.resultMsg.equalsIgnoreCase("nomore")) {
						i.putExtra("NO_MORE", true);
					} else {
						i.putExtra("NO_MORE", false);
					}
					startActivity(i);
				}
			} else {
				Toast.makeText(SettingsActivity.this, superMarketCardResult.resultMsg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private final class BookSummarySpiceRequestListener implements
			RequestListener<BookSummaryResult> {
		/**
		 * A failure is only logged, so the badges keep whatever state they had before.
		 */
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			Log.d(TAG, spiceException.toString());
		}

		@Override
		public void onRequestSuccess(BookSummaryResult bookSummaryResult) {
			Log.d(TAG, bookSummaryResult.toString());
			// A non-zero result code is logged but ignored, and the badges stay as they were.
			if (0 == bookSummaryResult.getResultCode()) {
				updateUI(bookSummaryResult);
			}
		}
	}
}
