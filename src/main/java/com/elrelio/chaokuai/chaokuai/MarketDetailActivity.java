/*
 * Shows one supermarket's details and reviews, and lets the user make it the current market.
 * onCreate reads the market id from the launching Intent and sets up a custom action bar. It then
 * calls initUI to wire the list header and footer, and runs a detail request whose listener passes
 * a result with resultCode 0 to updateUI. updateUI fills the header, appends the reviews and wires
 * the enter button. That button either writes the market into CookieUtil and empties the cart at
 * once, or, when the cart holds products, first asks through DialogAlert, whose confirmation comes
 * back in onDialogAlertDismissed.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.adapter.MarketReviewListArrayAdapter;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.db.CartItemDataSource;
import com.elrelio.chaokuai.chaokuai.model.json.supermarket.SuperMarketDetailResult;
import com.elrelio.chaokuai.chaokuai.model.json.supermarket.SuperMarketReviewItemResult;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketDetailQuery;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketDetailSpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements the DialogAlert dismissal callback so the switch confirmation returns here, carrying
 * the market result it was given.
 */
public class MarketDetailActivity extends BaseFragmentSpiceActivity implements
		DialogAlert.OnDialogAlertDismissedListener {
	@SuppressWarnings("unused")
	private static final String TAG = MarketDetailActivity.class
			.getSimpleName();

	/**
	 * Intent extra key for the market id; a missing extra reads as -1, which closes the screen.
	 */
	public static final String MARKET_ID = "market_id";
	/**
	 * Intent extra key; when false or absent, the enter-market bar and the footer's spare blank
	 * area are hidden.
	 */
	public static final String SHOW_GO_INTO_BTN = "SHOW_GO_INTO_BTN";

	/**
	 * Request id given to DialogAlert and matched in onDialogAlertDismissed to tell this
	 * confirmation apart.
	 */
	private static final int REQ_SELECT_ANOTHER_MARKET = 1;

	private long marketId;
	private TextView brandTextView;
	private TextView nameTextView;
	private TextView mark1TextView;
	private TextView mark2TextView;
	private TextView mark3TextView;
	private TextView addressTextView;
	private TextView phoneTextView;
	private TextView dutyTimeTextView;
	private TextView reviewTotalCount;
	private ImageView imageView;
	private ListView reviewsListView;
	private RatingBar ratingBar;
	private MarketReviewListArrayAdapter marketReviewListArrayAdapter;
	private boolean showGoIntoBtn = false;
	private CartItemDataSource cartItemDataSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_detail);

		Intent intent = getIntent();
		// -1 is the default for an absent extra, so an explicit id of -1 is treated the same as no
		// id.
		marketId = intent.getLongExtra(MARKET_ID, -1);
		showGoIntoBtn = intent.getBooleanExtra(SHOW_GO_INTO_BTN, false);

		if (marketId == -1) {
			Toast.makeText(this, getResources()
					.getString(R.string.market_must_choose_a_market),
					Toast.LENGTH_SHORT).show();
			this.finish();
		} else {
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);

			View mCustomView = getLayoutInflater().inflate(
					R.layout.common_img_title_bar, null);

			ImageButton leftImageButton = mCustomView
					.findViewById(R.id.leftImageButton);
			TextView centerTextView = mCustomView
					.findViewById(R.id.centerTextView);

			leftImageButton.setImageResource(R.drawable.getback_icon);
			centerTextView
					.setText(R.string.title_activity_market_detail);

			leftImageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MarketDetailActivity.this.finish();
				}

			});

			getSupportActionBar().setCustomView(mCustomView,
					new ActionBar.LayoutParams(
							android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			// The mask limits the change to DISPLAY_SHOW_CUSTOM, so the custom title bar is
			// switched on without altering the other display options.
			getSupportActionBar().setDisplayOptions(
					getSupportActionBar().getDisplayOptions()
							| ActionBar.DISPLAY_SHOW_CUSTOM,
					ActionBar.DISPLAY_SHOW_CUSTOM);

			// Must run before the request is sent, since updateUI writes into the views that
			// initUI looks up.
			initUI();

			// The query carries only the market id; the response supplies the header fields and
			// the first reviews.
			SuperMarketDetailSpiceRequest superMarketDetailSpiceRequest = new SuperMarketDetailSpiceRequest(
					this);
			SuperMarketDetailQuery superMarketDetailQuery = new SuperMarketDetailQuery();
			superMarketDetailQuery.id = marketId;
			superMarketDetailSpiceRequest
					.setSuperMarketDetailQuery(superMarketDetailQuery);
			// Cache key with duration ALWAYS_EXPIRED. Every detail request from this screen shares the
			// one key "superMarketDetailSpiceRequest".
			getSpiceManager().execute(superMarketDetailSpiceRequest,
					"superMarketDetailSpiceRequest",
					DurationInMillis.ALWAYS_EXPIRED,
					new SuperMarketDetailSpiceRequestListener());

			// Used by the enter button and the dialog callback, which both clear the cart through
			// it; onResume and onPause open and close it.
			cartItemDataSource = new CartItemDataSource(this);
		}
	}

	/**
	 * Builds the review list with a header holding the market fields and a footer that opens the
	 * full review screen. It also hides or shows the enter bar and attaches the click handlers for
	 * phone, bus and reviews.
	 */
	private void initUI() {
		LayoutInflater inflater = getLayoutInflater();
		View listViewHeader = inflater.inflate(R.layout.market_detail_list_header,
				null);
		View listViewFooter = inflater.inflate(R.layout.market_detail_list_footer,
				null);
		
		reviewsListView = (ListView) findViewById(R.id.reviewsListView);
		// Header and footer are added before setAdapter, the order older ListView versions
		// require.
		reviewsListView.addHeaderView(listViewHeader);
		reviewsListView.addFooterView(listViewFooter);
		
		List<SuperMarketReviewItemResult> list = new ArrayList<SuperMarketReviewItemResult>();
		// Starts empty; updateUI appends the reviews once the detail response arrives.
		marketReviewListArrayAdapter = new MarketReviewListArrayAdapter(this,
				list, true);
		reviewsListView.setAdapter(marketReviewListArrayAdapter);
		
		ratingBar = listViewHeader.findViewById(R.id.ratingBar);

		brandTextView = listViewHeader.findViewById(R.id.brandTextView);
		nameTextView = listViewHeader.findViewById(R.id.nameTextView);
		mark1TextView = listViewHeader.findViewById(R.id.mark1TextView);
		mark2TextView = listViewHeader.findViewById(R.id.mark2TextView);
		mark3TextView = listViewHeader.findViewById(R.id.mark3TextView);
		addressTextView = listViewHeader
				.findViewById(R.id.addressTextView);
		phoneTextView = listViewHeader.findViewById(R.id.phoneTextView);
		dutyTimeTextView = listViewHeader
				.findViewById(R.id.dutyTimeTextView);
		reviewTotalCount = listViewHeader
				.findViewById(R.id.reviewTotalCount);
		imageView = listViewHeader.findViewById(R.id.imageView);

		View goToThisMarketPart = findViewById(R.id.goToThisMarketPart);
		// Hiding the enter bar also hides the footer's blank area below the list.
		if (showGoIntoBtn == true) {
			goToThisMarketPart.setVisibility(View.VISIBLE);
		} else {
			goToThisMarketPart.setVisibility(View.GONE);
			View footerBlankMore = listViewFooter.findViewById(R.id.footerBlankMore);
			footerBlankMore.setVisibility(View.GONE);
		}

		View phonePart = listViewHeader.findViewById(R.id.phonePart);
		phonePart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dashes are stripped before building the URI, e.g. a shown "12-34" becomes
				// "tel:1234"; ACTION_DIAL opens the dialer with the number but does not place the
				// call.
				String phone = StringUtils.replace(phoneTextView.getText().toString().trim(), "-", "");
				String number = "tel:" + phone;
				Intent callIntent = new Intent(Intent.ACTION_DIAL,
						Uri.parse(number));
				startActivity(callIntent);
			}

		});

		// Looked up in the activity layout, not the list header; passes the market id on under the
		// same extra key.
		View busPart = findViewById(R.id.busPart);
		busPart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MarketDetailActivity.this,
						MarketBusWebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra(MARKET_ID, marketId);
				startActivity(intent);
			}

		});

		// The footer and the header's review part below open the same review screen with the same
		// extra.
		listViewFooter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MarketDetailActivity.this,
						MarketReviewActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra(MarketReviewActivity.MARKET_ID, marketId);
				startActivity(intent);
			}

		});
		
		View mReviewPart = listViewHeader.findViewById(R.id.reviewPart);
		mReviewPart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MarketDetailActivity.this,
						MarketReviewActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra(MarketReviewActivity.MARKET_ID, marketId);
				startActivity(intent);
			}

		});
	}

	/**
	 * Colors a score by a fixed threshold: 2.9 gets the warning color, while 3.0 and above get the
	 * normal one. The text is String.valueOf of the float, so 4 is shown as "4.0".
	 */
	private void setMarkTextView(TextView tv, float value) {
		if (value < 3) {
			tv.setTextColor(getBaseContext().getResources().getColor(
					R.color.market_detail_market_star_less4_color));
		} else {
			tv.setTextColor(getBaseContext().getResources().getColor(
					R.color.market_detail_market_star_num_color));
		}

		tv.setText(String.valueOf(value));
	}

	/**
	 * Called only for a result with resultCode 0. It fills the header, sets the rating, loads the
	 * logo, wires the enter button with this result, and appends the reviews to the adapter.
	 */
	private void updateUI(final SuperMarketDetailResult superMarketDetailResult) {

		brandTextView.setText(superMarketDetailResult.brandName);
		// The name and review count are wrapped in full-width parentheses, the count with the
		// suffix "条", e.g. 12 gives "（12条）".
		nameTextView.setText("（" + superMarketDetailResult.name + "）");
		reviewTotalCount.setText("（" + superMarketDetailResult.reviewTotalCount
				+ "条）");
		setMarkTextView(mark1TextView, superMarketDetailResult.mark1);
		setMarkTextView(mark2TextView, superMarketDetailResult.mark2);
		setMarkTextView(mark3TextView, superMarketDetailResult.mark3);
		addressTextView.setText(superMarketDetailResult.detailAddr);
		phoneTextView.setText(superMarketDetailResult.phone);
		dutyTimeTextView.setText(superMarketDetailResult.dutyTime);

		Button goToThisMarketButton = (Button) findViewById(R.id.goToThisMarketButton);
		// A maximum of 5 with steps of 0.1 lets the bar show fractions of a star down to tenths.
		ratingBar.setMax(5);
		ratingBar.setStepSize(0.1f);
		ratingBar.setRating(superMarketDetailResult.rating);

		ImageLoader.getInstance().displayImage(superMarketDetailResult.logoUrl,
				imageView);
		
		// The listener keeps this result so it can hand it to the dialog and write its fields into
		// CookieUtil.
		goToThisMarketButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Choosing the market already stored in CookieUtil leaves the cart alone and goes
				// straight to MainActivity.
				if (marketId != CookieUtil.getMarketId(MarketDetailActivity.this)) {
					// A different market with a non-zero cart count needs confirmation, because
					// switching empties the cart.
					if (CookieUtil
							.getCartProductCnt(MarketDetailActivity.this) > 0) {
						// 需要弹出对话框
						DialogAlert newFragment = DialogAlert.newInstance(
								REQ_SELECT_ANOTHER_MARKET,
								getResources().getString(
										R.string.remind_box_title),
								getResources()
										.getString(
												R.string.market_detail_switch_remind),
								getResources()
										.getString(
												R.string.market_detail_switch_del_products),
								getResources().getString(
										R.string.remind_box_btn_ok),
								superMarketDetailResult);
						// The dialog's final argument is the detail result, which comes back as
						// additional_data in onDialogAlertDismissed.
						newFragment.show(getSupportFragmentManager(),
								"fragment_alert");
					} else {
						// 直接覆盖session、products
						CookieUtil.setMarketId(MarketDetailActivity.this,
								marketId);
						CookieUtil.setMarketBrandId(MarketDetailActivity.this,
								superMarketDetailResult.brandId);
						CookieUtil.setMarketName(MarketDetailActivity.this,
								superMarketDetailResult.name);
						CookieUtil.setMarketBrand(MarketDetailActivity.this,
								superMarketDetailResult.brandName);
						CookieUtil.setMarketSmallBagCode(
								MarketDetailActivity.this,
								superMarketDetailResult.smallBagCode);
						CookieUtil.setMarketMediumBagCode(
								MarketDetailActivity.this,
								superMarketDetailResult.mediumBagCode);
						CookieUtil.setMarketBigBagCode(
								MarketDetailActivity.this,
								superMarketDetailResult.bigBagCode);
						// The stored product count is set to 0 and the cart table emptied
						// together, so both records of the cart agree.
						CookieUtil.setCartProductCnt(MarketDetailActivity.this,
								0);
						cartItemDataSource.deleteAll();

						Util.startActivityWithNoHistory(MarketDetailActivity.this, MainActivity.class);
					}
				} else {
					Util.startActivityWithNoHistory(MarketDetailActivity.this, MainActivity.class);
				}

				Toast.makeText(
						MarketDetailActivity.this,
						getResources().getString(
								R.string.market_detail_enter_success),
						Toast.LENGTH_SHORT).show();
			}

		});
		
		// Appends after any items the adapter already holds; this screen loads the detail once per
		// onCreate.
		for (SuperMarketReviewItemResult eachItem : superMarketDetailResult.superMarketReviewItemResults) {
			marketReviewListArrayAdapter.add(eachItem);
		}

		// With no reviews, any empty view is cleared, so the list with its header and footer stays
		// on screen instead of being replaced by it.
		if (superMarketDetailResult.superMarketReviewItemResults.length == 0) {
			reviewsListView.setEmptyView(null);
		}

		marketReviewListArrayAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		// Opened here and closed in onPause, bracketing the time the enter button and dialog can
		// be used.
		cartItemDataSource.open();
		super.onResume();
	}

	@Override
	protected void onPause() {
		cartItemDataSource.close();
		super.onPause();
	}

	/**
	 * A cancelled dialog changes nothing; on confirmation for REQ_SELECT_ANOTHER_MARKET the same
	 * switch steps as the button's direct path run.
	 */
	@Override
	public void onDialogAlertDismissed(int reqId, boolean cancelled,
			Object additional_data) {
		if (cancelled) {
			// 取消

		} else {
			switch (reqId) {
			case REQ_SELECT_ANOTHER_MARKET:
				// additional_data is the detail result passed to DialogAlert.newInstance in
				// updateUI.
				final SuperMarketDetailResult superMarketDetailResult = (SuperMarketDetailResult) additional_data;
				// 直接覆盖session、products
				CookieUtil.setMarketId(MarketDetailActivity.this, marketId);
				CookieUtil.setMarketBrandId(MarketDetailActivity.this,
						superMarketDetailResult.brandId);
				CookieUtil.setMarketName(MarketDetailActivity.this,
						superMarketDetailResult.name);
				CookieUtil.setMarketBrand(MarketDetailActivity.this,
						superMarketDetailResult.brandName);
				CookieUtil.setMarketSmallBagCode(MarketDetailActivity.this,
						superMarketDetailResult.smallBagCode);
				CookieUtil.setMarketMediumBagCode(MarketDetailActivity.this,
						superMarketDetailResult.mediumBagCode);
				CookieUtil.setMarketBigBagCode(MarketDetailActivity.this,
						superMarketDetailResult.bigBagCode);
				CookieUtil.setCartProductCnt(MarketDetailActivity.this, 0);
				cartItemDataSource.deleteAll();

				Util.startActivityWithNoHistory(MarketDetailActivity.this, MainActivity.class);
				
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.market_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is reported as handled but does nothing.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Receives the detail response; a failure goes to the shared network-error handler.
	 */
	private final class SuperMarketDetailSpiceRequestListener implements
			RequestListener<SuperMarketDetailResult> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			Util.handleNetworkError(MarketDetailActivity.this, spiceException,
					false);
			Log.d(TAG, spiceException.toString());
		}

		@Override
		public void onRequestSuccess(
				SuperMarketDetailResult superMarketDetailResult) {
			Log.d(TAG, superMarketDetailResult.toString());

			// Any other resultCode leaves the header empty without a message.
			if (superMarketDetailResult.resultCode == 0) {
				updateUI(superMarketDetailResult);
			}
		}

	}
}
