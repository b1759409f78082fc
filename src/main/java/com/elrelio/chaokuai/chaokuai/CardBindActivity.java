/*
 * Shows a list of supermarket brands that the user can bind a card to. onCreate sets up a custom
 * title bar, creates an empty adapter, builds one reusable location request and sends it. The
 * listener refills the adapter when resultCode is 0, and otherwise shows the server's message.
 * Tapping a row opens BindCardDetailActivity for that brand. Leaving the screen, by the title-bar
 * button or by back, goes through the overridden finish, which opens SettingsActivity.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.model.json.supermarket.SuperMarketCardLocationItemResult;
import com.elrelio.chaokuai.chaokuai.model.json.supermarket.SuperMarketCardLocationResult;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketCardLocationQuery;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketCardLocationSpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CardBindActivity extends BaseSpiceActivity {

	private static final String TAG = CardBindActivity.class.getSimpleName();

	/**
	 * This request is created once in onCreate and reused. getMarketsList replaces its query
	 * before each execute.
	 */
	private SuperMarketCardLocationSpiceRequest superMarketCardLocationSpiceRequest;

	/**
	 * UI
	 */
	private ListView listView;
	/**
	 * This adapter is backed by the list made in initUI. updateUI clears and refills it, so it
	 * always holds only the latest response.
	 */
	private CardBindArrayAdapter cardBindArrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_bind);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		View mCustomView = getLayoutInflater().inflate(
				R.layout.common_img_title_bar, null);

		ImageButton leftImageButton = mCustomView
				.findViewById(R.id.leftImageButton);
		TextView centerTextView = mCustomView
				.findViewById(R.id.centerTextView);

		leftImageButton.setImageResource(R.drawable.getback_icon);
		centerTextView.setText(R.string.title_activity_card_bind);

		leftImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		getSupportActionBar().setCustomView(mCustomView,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT));

		// The second argument is a mask, so only the DISPLAY_SHOW_CUSTOM bit changes. The OR with
		// the current options turns that bit on and leaves the other flags as they are.
		getSupportActionBar().setDisplayOptions(
				getSupportActionBar().getDisplayOptions()
						| ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);

		// initUI must run before the request is sent, because the success listener calls updateUI,
		// which uses cardBindArrayAdapter.
		initUI();

		superMarketCardLocationSpiceRequest = new SuperMarketCardLocationSpiceRequest(
				CardBindActivity.this);

		// The coordinates are always sent as 0, 0. The brand id that getMarketsList reads from
		// CookieUtil is the only value in the query that changes between calls.
		getMarketsList(0, 0);
	}

	@Override
	public void finish() {
		// This does not call super.finish(). Instead it opens SettingsActivity through
		// Util.startActivityWithNoHistory. Both the title-bar back button and onBackPressed come
		// here.
		Util.startActivityWithNoHistory(this, SettingsActivity.class);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	private void getMarketsList(double lat, double lon) {
		SuperMarketCardLocationQuery superMarketCardLocationQuery = new SuperMarketCardLocationQuery();

		superMarketCardLocationQuery.marketBrandId = CookieUtil
				.getMarketBrandId(this);

		// The query fields are floats, so the double coordinates are narrowed and may lose
		// precision.
		superMarketCardLocationQuery.lat = (float) lat;
		superMarketCardLocationQuery.lon = (float) lon;

		superMarketCardLocationSpiceRequest
				.setSuperMarketCardLocationQuery(superMarketCardLocationQuery);

		// ALWAYS_EXPIRED treats any data cached under this key as stale, so each call goes to the
		// server again instead of showing an older list.
		getSpiceManager().execute(superMarketCardLocationSpiceRequest,
				"superMarketCardLocationSpiceRequest", DurationInMillis.ALWAYS_EXPIRED,
				new SuperMarketLocationSpiceRequestListener());
	}

	private void initUI() {
		listView = (ListView) findViewById(R.id.listView);

		List<SuperMarketCardLocationItemResult> list = new ArrayList<SuperMarketCardLocationItemResult>();
		cardBindArrayAdapter = new CardBindArrayAdapter(this, list);
		listView.setAdapter(cardBindArrayAdapter);
	}

	private void updateUI(
			SuperMarketCardLocationResult superMarketCardLocationResult) {
		// The adapter is emptied first, so brands from an earlier response are dropped rather than
		// shown twice.
		cardBindArrayAdapter.clear();

		for (SuperMarketCardLocationItemResult superMarketCardLocationItemResult : superMarketCardLocationResult.superMarketCardLocationItemResults) {
			cardBindArrayAdapter.add(superMarketCardLocationItemResult);
		}
		cardBindArrayAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.card_bind, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The settings item is consumed by returning true and no other action is taken. All other
		// items go to the superclass.
		case R.id.action_settings:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private final class SuperMarketLocationSpiceRequestListener implements
			RequestListener<SuperMarketCardLocationResult> {

		public void onRequestFailure(SpiceException spiceException) {
			Util.handleNetworkError(CardBindActivity.this, spiceException,
					true);
			Log.d(TAG, spiceException.toString());
		}

		public void onRequestSuccess(
				SuperMarketCardLocationResult superMarketCardLocationResult) {

			Log.d(TAG, superMarketCardLocationResult.toString());

			// A resultCode of 0 means success. With any other code, the list keeps its old
			// contents and only resultMsg is shown.
			if (superMarketCardLocationResult.resultCode == 0) {
				updateUI(superMarketCardLocationResult);
			} else {
				Toast.makeText(CardBindActivity.this,
						superMarketCardLocationResult.resultMsg,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public class CardBindArrayAdapter extends
			ArrayAdapter<SuperMarketCardLocationItemResult> {
		private final Context context;

		public CardBindArrayAdapter(Context context,
				List<SuperMarketCardLocationItemResult> values) {
			super(context, R.layout.card_bind_list_item, values);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and a new view is inflated only when there is none.
			// Passing false with the parent gives the row the right layout params without adding
			// it to the parent, which the ListView does itself.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.card_bind_list_item,
						parent, false);

			}

			// This is final so that the click listener below can capture the item for this
			// position.
			final SuperMarketCardLocationItemResult superMarketCardLocationItemResult = getItem(position);

			TextView brandTextView = convertView
					.findViewById(R.id.brandTextView);
			TextView cityTextView = convertView
					.findViewById(R.id.cityTextView);

			TextView currentMarketTextView = convertView
					.findViewById(R.id.currentMarketTextView);
			TextView marketBriefIntroTextView = convertView
					.findViewById(R.id.marketBriefIntroTextView);
			ImageView marketBrandImageView = convertView
					.findViewById(R.id.marketBrandImageView);

			ImageLoader.getInstance().displayImage(
					superMarketCardLocationItemResult.logoUrl,
					marketBrandImageView);

			brandTextView.setText(superMarketCardLocationItemResult.marketBrandName);

			// The "current market" label is shown only for the brand whose id matches the one
			// stored in CookieUtil. Both branches set visibility, because a recycled row may still
			// show the label from an earlier item.
			if (superMarketCardLocationItemResult.marketBrandId == CookieUtil
					.getMarketBrandId(CardBindActivity.this)) {
				currentMarketTextView.setVisibility(TextView.VISIBLE);
			} else {
				currentMarketTextView.setVisibility(TextView.GONE);
			}

			marketBriefIntroTextView.setText(superMarketCardLocationItemResult.marketBrandBriefIntro);

			convertView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(getContext(),
							BindCardDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					// BindCardDetailActivity gets the brand through the "MARKET_BRAND_ID" extra.
					intent.putExtra("MARKET_BRAND_ID",
							superMarketCardLocationItemResult.marketBrandId);
					getContext().startActivity(intent);
				}
			});

			return convertView;
		}
	}

}
