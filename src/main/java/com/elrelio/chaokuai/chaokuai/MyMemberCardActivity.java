/*
 * Shows the member cards returned by a card query as a list and lets the user open a card or go
 * bind another one. onCreate sets up a custom title bar, gives the list an empty adapter and
 * creates one reusable request object. Each onResume sends a fresh query through the spice
 * manager. A successful reply (resultCode 0) goes to updateUI, which refills the adapter with the
 * card of the brand stored by CookieUtil first. It also shows or hides the bind-others section and
 * opens the bind screen when no card is left. The title-bar button and the back key both go
 * through the overridden finish, which opens SettingsActivity.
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
import android.widget.Button;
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
import com.elrelio.chaokuai.chaokuai.model.json.supermarket.SuperMarketCardMeItemResult;
import com.elrelio.chaokuai.chaokuai.model.json.supermarket.SuperMarketCardMeResult;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketCardMeQuery;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketCardMeSpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MyMemberCardActivity extends BaseSpiceActivity {
	private final static String TAG = MyMemberCardActivity.class.getSimpleName();
	
	/**
	 * Backs the list view; updateUI clears and refills it after every successful response.
	 */
	private MyMemberCardArrayAdapter myMemberCardArrayAdapter;
	
	/**
	 * Created once in onCreate; onResume sets a new query on this same object before each execute.
	 */
	private SuperMarketCardMeSpiceRequest superMarketCardMeSpiceRequest; 
	
	/**
	 * Intent extra key read in onCreate; true hides the bind-others section until the first
	 * response decides.
	 */
	public static final String NO_MORE = "NO_MORE";
	private boolean noMore;
	/**
	 * Section holding the bind-others button; its visibility is first set from noMore, then reset
	 * by updateUI from the reply's resultMsg.
	 */
	private View noMorePart;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_member_card);
		
		// Intent flag from callers; when true the bind-others section starts hidden.
		noMore = getIntent().getBooleanExtra(NO_MORE, false);
		
		getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Inflated with no parent because setCustomView with MATCH_PARENT layout params supplies
        // the sizing.
        View mCustomView = getLayoutInflater().inflate(R.layout.common_img_title_bar, null);
        ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
        TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);
        leftImageButton.setImageResource(R.drawable.getback_icon);
        centerTextView.setText(R.string.title_activity_my_member_card);
        leftImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // The mask limits the change to the DISPLAY_SHOW_CUSTOM bit, so other display flags keep
        // their values; without this bit the custom view is not shown.
        getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		
		initUI();
		
		// onResume always runs after onCreate, so this is set before the first execute uses it.
		superMarketCardMeSpiceRequest = new SuperMarketCardMeSpiceRequest(this);
	}
	
	@Override
	public void finish() {
		// super.finish() is never called here; leaving this screen instead goes through
		// Util.startActivityWithNoHistory to SettingsActivity.
		Util.startActivityWithNoHistory(this, SettingsActivity.class);
	}
	
	private void initUI() {
		noMorePart = findViewById(R.id.noMorePart);
		ListView listView = (ListView)findViewById(R.id.listView);
		// The adapter keeps working on this list, so clear/add in updateUI change it in place.
		List<SuperMarketCardMeItemResult> member_card_itemResults = new ArrayList<SuperMarketCardMeItemResult>();
		myMemberCardArrayAdapter = new MyMemberCardArrayAdapter(this, member_card_itemResults);
		listView.setAdapter(myMemberCardArrayAdapter);
		
		// noMore was read from the intent before initUI ran, so the flag is already set here.
		if (noMore) {
			noMorePart.setVisibility(View.GONE);
		}
		Button bindOthers = (Button)findViewById(R.id.bindOthers);
		bindOthers.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Util.startActivity(MyMemberCardActivity.this, CardBindActivity.class);
			}
		});
	}
	
	public class MyMemberCardArrayAdapter extends ArrayAdapter<SuperMarketCardMeItemResult> {
		private final Context context;

		public MyMemberCardArrayAdapter(Context context, List<SuperMarketCardMeItemResult> values) {
			super(context, R.layout.my_member_card_list_item, values);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is, so every view state below is set again on each call
			// to avoid showing a previous card's data.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.my_member_card_list_item, parent, false);
			}
			
			final SuperMarketCardMeItemResult superMarketCardMeItemResult = getItem(position);;
			
			TextView brandTextView = convertView.findViewById(R.id.brandTextView);
			TextView cityTextView = convertView.findViewById(R.id.cityTextView);
			TextView currentMarketTextView = convertView.findViewById(R.id.currentMarketTextView);
			TextView cardNoTextView = convertView.findViewById(R.id.cardNoTextView);
			TextView markTextView = convertView.findViewById(R.id.markTextView);
			ImageView logoImageView = convertView.findViewById(R.id.logoImageView);
			
			ImageLoader.getInstance().displayImage(superMarketCardMeItemResult.logoUrl, logoImageView);
			brandTextView.setText(superMarketCardMeItemResult.marketBrandName);
			cardNoTextView.setText(superMarketCardMeItemResult.cardNo);
			markTextView.setText(String.valueOf(superMarketCardMeItemResult.mark));
			// Marks the row whose brand matches the brand id stored by CookieUtil; all other rows
			// hide the marker.
			if (superMarketCardMeItemResult.marketBrandId == CookieUtil.getMarketBrandId(MyMemberCardActivity.this)) {
				currentMarketTextView.setVisibility(View.VISIBLE);
			} else {
				currentMarketTextView.setVisibility(View.GONE);
			}
			
			
			// A new listener per bind captures this position's item, so a recycled row opens the
			// right card.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyMemberCardActivity.this, CardDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtra("CARD_ID", superMarketCardMeItemResult.cardId);
					MyMemberCardActivity.this.startActivity(intent);
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Example: stored brand 5, cards of brands 3, 5, 7 gives rows 5, 3, 7. With a stored id of 0
	 * or less, or no match, the reply order is kept.
	 */
	private void updateUI(SuperMarketCardMeResult superMarketCardMeResult) {
		long marketBrandId = CookieUtil.getMarketBrandId(MyMemberCardActivity.this);
		
		SuperMarketCardMeItemResult current = null;
		// Only a positive stored brand id counts as a selected brand.
		if (marketBrandId > 0) {
			for (SuperMarketCardMeItemResult superMarketCardMeItemResult : superMarketCardMeResult.superMarketCardMeItemResults) {
				if (superMarketCardMeItemResult.marketBrandId == marketBrandId) {
					current = superMarketCardMeItemResult;
					break;
				}
			}
		}
		
		// Clearing first keeps repeated onResume responses from stacking duplicate rows.
		myMemberCardArrayAdapter.clear();
		
		if (current != null) {
			myMemberCardArrayAdapter.add(current);
		}
		
		for (SuperMarketCardMeItemResult superMarketCardMeItemResult : superMarketCardMeResult.superMarketCardMeItemResults) {
			// When a current card was found, every card of that brand is skipped here, so only the
			// first card of that brand appears, at the top. Otherwise every card is added in reply
			// order.
			if (!(marketBrandId > 0 && current != null) || superMarketCardMeItemResult.marketBrandId != marketBrandId) {
				myMemberCardArrayAdapter.add(superMarketCardMeItemResult);
			}
		}
		
		myMemberCardArrayAdapter.notifyDataSetChanged();
		
		// Compared case-insensitively; a "nomore" message hides the bind-others section, any other
		// message shows it.
		if (superMarketCardMeResult.resultMsg.equalsIgnoreCase("nomore")) {
			noMorePart.setVisibility(View.GONE);
		} else {
			noMorePart.setVisibility(View.VISIBLE);
		}
		
		// 没有已绑定的会员卡，跳转到绑卡页面
		if (myMemberCardArrayAdapter.isEmpty()) {
			// Runs on every successful refresh, so returning here without binding a card opens the
			// bind screen again.
			Util.startActivity(MyMemberCardActivity.this, CardBindActivity.class);
		}
	}
	
	private final class SuperMarketMeSpiceRequestListener implements RequestListener<SuperMarketCardMeResult> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// On failure the adapter keeps whatever rows it already had.
			Util.handleNetworkError(MyMemberCardActivity.this, spiceException, true);
			Log.d(TAG, spiceException.toString());
		}

		@Override
		public void onRequestSuccess(
				SuperMarketCardMeResult superMarketCardMeResult) {
			Log.d(TAG, superMarketCardMeResult.toString());

			// 调用成功
			if (superMarketCardMeResult.resultCode == 0) {
				updateUI(superMarketCardMeResult);
			} else {
				// A nonzero code shows the server message and leaves the list unchanged.
				Toast.makeText(MyMemberCardActivity.this, superMarketCardMeResult.resultMsg,
						Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new query with order "default" is built on every resume, so the list is refetched each
		// time the screen returns to the front.
		SuperMarketCardMeQuery superMarketCardMeQuery = new SuperMarketCardMeQuery();
		superMarketCardMeQuery.order = "default";
		superMarketCardMeSpiceRequest.setSuperMarketCardMeQuery(superMarketCardMeQuery);
		// 缓存总是过期，每次都重新请求
		getSpiceManager().execute(superMarketCardMeSpiceRequest, "superMarketCardMeSpiceRequest", DurationInMillis.ALWAYS_EXPIRED,
				new SuperMarketMeSpiceRequestListener());
	}
	
	@Override
	public void onBackPressed() {
		// Routes the back key through the overridden finish, which opens SettingsActivity.
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.my_member_card, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
