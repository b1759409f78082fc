/*
 * Pages through one market's reviews in a pull-to-refresh list. onCreate checks the market id,
 * sets up the title bar and asks for page 0. Pull-down asks for page 0 again, and pull-up asks for
 * the next page while currentPage is below totalPage. Every request reuses one
 * SuperMarketReviewSpiceRequest and one cache key, and each successful result goes through the
 * listener to updateReviews. That method clears the adapter on page 0, stores totalPage and
 * appends. currentPage moves forward before a request and back on failure, so it names the last
 * page that loaded.
 */
package com.elrelio.chaokuai.chaokuai;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.adapter.MarketReviewListArrayAdapter;
import com.elrelio.chaokuai.chaokuai.model.json.supermarket.SuperMarketReviewItemResult;
import com.elrelio.chaokuai.chaokuai.model.json.supermarket.SuperMarketReviewResult;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketReviewQuery;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketReviewSpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MarketReviewActivity extends BaseSpiceActivity {
	@SuppressWarnings("unused")
	private static final String TAG = MarketReviewActivity.class.getSimpleName();
	
	public static final String MARKET_ID = "market_id";
	
	private long marketId;
	private PullToRefreshListView reviewsListView;
	private MarketReviewListArrayAdapter marketReviewListArrayAdapter;
	private SuperMarketReviewSpiceRequest superMarketReviewSpiceRequest;
	/**
	 * Number of reviews asked for in each request.
	 */
	private static final int PAGE_SIZE = 10;
	private int currentPage;
	/**
	 * Stays -1 until the first successful page, so an early pull-up sees 0 < -1 as false and only
	 * ends the refresh.
	 */
	private int totalPage = -1;	// 后面有用
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_review);

		marketId = getIntent().getLongExtra(MARKET_ID, -1);

		if (marketId == -1) {
			Toast.makeText(this, getResources().getString(R.string.market_must_choose_a_market), Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		View mCustomView = getLayoutInflater().inflate(R.layout.common_img_title_bar, null);
		
		ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
		TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);
		
		leftImageButton.setImageResource(R.drawable.getback_icon);
		centerTextView.setText(getResources().getString(R.string.market_review_mark));
		
		leftImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MarketReviewActivity.this.finish();
			}
			
		});
		
		getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);

		initUI();
		
		superMarketReviewSpiceRequest = new SuperMarketReviewSpiceRequest(this);
		currentPage = 0;
		SuperMarketReviewQuery superMarketReviewQuery = new SuperMarketReviewQuery();
		superMarketReviewQuery.marketId = marketId;
		superMarketReviewQuery.page = currentPage;
		superMarketReviewQuery.pageSize = PAGE_SIZE;
		superMarketReviewSpiceRequest.setSuperMarketReviewQuery(superMarketReviewQuery);
		// Uses the same key and ALWAYS_EXPIRED as the refresh handlers below.
		getSpiceManager().execute(superMarketReviewSpiceRequest, "superMarketReviewSpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new SuperMarketReviewSpiceRequestListener());
		
	}
	
	private void initUI() {
		reviewsListView = (PullToRefreshListView) findViewById(R.id.reviewsListView);
		List<SuperMarketReviewItemResult> list = new ArrayList<SuperMarketReviewItemResult>();
		
		marketReviewListArrayAdapter = new MarketReviewListArrayAdapter(this, list, false);
		reviewsListView.setAdapter(marketReviewListArrayAdapter);
		Util.installEmptyView(reviewsListView, getLayoutInflater());
		// BOTH enables pull-down to reload from page 0 and pull-up to load the next page.
		reviewsListView.setMode(PullToRefreshBase.Mode.BOTH);
		reviewsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				currentPage = 0;
				SuperMarketReviewQuery superMarketReviewQuery = new SuperMarketReviewQuery();
				superMarketReviewQuery.marketId = marketId;
				superMarketReviewQuery.page = currentPage;
				superMarketReviewQuery.pageSize = PAGE_SIZE;
				superMarketReviewSpiceRequest.setSuperMarketReviewQuery(superMarketReviewQuery);
				getSpiceManager().execute(superMarketReviewSpiceRequest, "superMarketReviewSpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new SuperMarketReviewSpiceRequestListener());
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// For example, with totalPage 2, pull-ups starting from page 0 ask for pages 1 and
				// 2 and then stop asking.
				if (currentPage < totalPage) {
					currentPage++;
					SuperMarketReviewQuery superMarketReviewQuery = new SuperMarketReviewQuery();
					superMarketReviewQuery.marketId = marketId;
					superMarketReviewQuery.page = currentPage;
					superMarketReviewQuery.pageSize = PAGE_SIZE;
					superMarketReviewSpiceRequest.setSuperMarketReviewQuery(superMarketReviewQuery);
					getSpiceManager().execute(superMarketReviewSpiceRequest, "superMarketReviewSpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new SuperMarketReviewSpiceRequestListener());
				} else {
					// Without a request, no listener would end the pull, so the indicator is
					// stopped here.
					reviewsListView.onRefreshComplete();
				}
			}
			
		});
	}
	
	private void updateReviews(SuperMarketReviewResult superMarketReviewResult) {
		// Page 0 replaces the list contents; later pages are appended after what is already shown.
		if (currentPage == 0) {
			marketReviewListArrayAdapter.clear();
		}
		
		totalPage = superMarketReviewResult.totalPage;
		
		for (SuperMarketReviewItemResult eachItem : superMarketReviewResult.superMarketReviewItemResults) {
			marketReviewListArrayAdapter.add(eachItem);
		}
		
		marketReviewListArrayAdapter.notifyDataSetChanged();
		
		// Ends the pull indicator started by either refresh direction.
		reviewsListView.onRefreshComplete();
	}
	
	private final class SuperMarketReviewSpiceRequestListener implements
			RequestListener<SuperMarketReviewResult> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			Util.handleNetworkError(MarketReviewActivity.this, spiceException, true);
			Log.d(TAG, spiceException.toString());
			// A page that did not come is asked for again by the next pull-up.
			if (currentPage > 0) {
				currentPage--;
			}
			reviewsListView.onRefreshComplete();
		}

		@Override
		public void onRequestSuccess(
				SuperMarketReviewResult superMarketReviewResult) {
			Log.d(TAG, superMarketReviewResult.toString());
			
			if (superMarketReviewResult.resultCode == 0) {
				// An empty first page shows a message and empties the list.
				if (currentPage == 0 && superMarketReviewResult.superMarketReviewItemResults.length == 0) {
					Toast.makeText(MarketReviewActivity.this, "暂无评论", Toast.LENGTH_SHORT).show();
					updateReviews(superMarketReviewResult);
				} else {
					updateReviews(superMarketReviewResult);
				}
			} else {
				// A non-zero resultCode shows the server's message; the page is asked for again by
				// the next pull-up.
				Toast.makeText(MarketReviewActivity.this, superMarketReviewResult.resultMsg, Toast.LENGTH_SHORT).show();
				if (currentPage > 0) {
					currentPage--;
				}
				reviewsListView.onRefreshComplete();
			}
		}

	}
}
