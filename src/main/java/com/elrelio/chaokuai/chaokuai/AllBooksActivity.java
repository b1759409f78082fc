/*
 * Shows the signed-in user's order history as an expandable list with one group per month.
 * onCreate either builds the empty view for a signed-out user, or sets up the list and sends the
 * brief query for the month groups. The brief listener passes those groups to updateListGroup,
 * which also requests the first month's orders once. Each detail response carries its group number
 * and goes through updateListChild, which stores that month's orders in the shared map and expands
 * the group. The adapter reads the same header list and map that the activity fills, so changes
 * show only after notifyDataSetChanged.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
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
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookHistoryBriefItemResult;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookHistoryBriefResult;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookHistoryDetailItemResult;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookHistoryDetailResult;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookResult;
import com.elrelio.chaokuai.chaokuai.request.BookHistoryBriefQuery;
import com.elrelio.chaokuai.chaokuai.request.BookHistoryBriefQuerySpiceRequest;
import com.elrelio.chaokuai.chaokuai.request.BookHistoryDetailQuery;
import com.elrelio.chaokuai.chaokuai.request.BookHistoryDetailQuerySpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AllBooksActivity extends BaseSpiceActivity {
    private final static String TAG = AllBooksActivity.class.getSimpleName();

	/**
	 * Assigned only on the signed-in path of onCreate; it stays null when the empty view is shown
	 * instead.
	 */
	ExpandableListAdapter listAdapter;

	ExpandableListView expListView;

	/**
	 * Month groups in server order. The adapter holds this same list, so an index here is both the
	 * group position and the groupNo sent in a detail query.
	 */
	List<BookHistoryBriefItemResult> listDataHeader;

	/**
	 * Orders per month, keyed by the group object itself. A month has no entry until its detail
	 * query succeeds.
	 */
	HashMap<BookHistoryBriefItemResult, List<BookHistoryDetailItemResult>> listDataChild;

	/**
	 * One request object is shared by every detail query, and its query is replaced just before
	 * each execute.
	 */
	private BookHistoryDetailQuerySpiceRequest bookHistoryDetailQuerySpiceRequest;
	
	/**
	 * Group positions whose details have arrived. Only containsKey is checked, so the Boolean
	 * value is never read.
	 */
	private HashMap<Integer, Boolean> loaded;
	
	/**
	 * Makes sure the first month's details are requested automatically only once, on the first
	 * non-empty group update.
	 */
	private boolean firstItemLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The collections are created before the login check, so the adapter and listeners start
		// from empty, non-null state.
		listDataHeader = new ArrayList<BookHistoryBriefItemResult>();
		listDataChild = new HashMap<BookHistoryBriefItemResult, List<BookHistoryDetailItemResult>>();
		loaded = new HashMap<Integer, Boolean>();
		firstItemLoaded = false;

		// A signed-out user gets the empty layout, and no request is sent.
		if (!CookieUtil.isLoggedIn(this)) {
			setEmptyView();
		} else {
			setContentView(R.layout.activity_all_books);
			// get the listview
			expListView = (ExpandableListView) findViewById(R.id.expandableListView);
			Util.installEmptyView(expListView, getLayoutInflater());

			// setting list adapter
			listAdapter = new ExpandableListAdapter(this, listDataHeader,
					listDataChild);
			expListView.setAdapter(listAdapter);
			
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);

			// setup title bar action bar view
			View mCustomView = getLayoutInflater().inflate(
					R.layout.common_title_bar, null);
			ImageButton leftImageButton = mCustomView
					.findViewById(R.id.leftImageButton);
			TextView centerTextView = mCustomView
					.findViewById(R.id.centerTextView);

			// set the icon
			leftImageButton.setImageResource(R.drawable.getback_icon);
			centerTextView.setText(R.string.title_activity_all_books);
			leftImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			getSupportActionBar().setCustomView(mCustomView,
					new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
							ActionBar.LayoutParams.MATCH_PARENT));
			// The mask is DISPLAY_SHOW_CUSTOM, so only that flag changes; this turns on the custom
			// title bar set just above.
			getSupportActionBar().setDisplayOptions(
					getSupportActionBar().getDisplayOptions()
							| ActionBar.DISPLAY_SHOW_CUSTOM,
					ActionBar.DISPLAY_SHOW_CUSTOM);

			BookHistoryBriefQuerySpiceRequest bookHistoryBriefQuerySpiceRequest = new BookHistoryBriefQuerySpiceRequest(
					this);
			bookHistoryDetailQuerySpiceRequest = new BookHistoryDetailQuerySpiceRequest(
					this);
			// Only the first page is asked for: start 0 with 20 months per page. No later page is
			// requested here.
			BookHistoryBriefQuery bookHistoryBriefQuery = new BookHistoryBriefQuery();
			bookHistoryBriefQuery.type = 0;
			bookHistoryBriefQuery.start = 0L;
			bookHistoryBriefQuery.pageSize = 20;
			bookHistoryBriefQuery.order = "default";
			bookHistoryBriefQuerySpiceRequest
					.setBookHistoryBriefQuery(bookHistoryBriefQuery);
			// ALWAYS_EXPIRED treats any cached result as stale, so the history is fetched from the
			// network each time.
			this.getSpiceManager()
					.execute(
							bookHistoryBriefQuerySpiceRequest,
							"bookHistoryQuerySpiceRequest",
							DurationInMillis.ALWAYS_EXPIRED,
							new BookHistoryBriefQuerySpiceRequestListener());
		}
	}

	/**
	 * Used both for a signed-out user and when the brief query returns no months. It replaces the
	 * whole content view with a layout offering scan and cart shortcuts.
	 */
	private void setEmptyView() {
		setContentView(R.layout.activity_receipt);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		// setup title bar action bar view
		View mCustomView = getLayoutInflater().inflate(R.layout.common_img_title_bar,
				null);
		ImageButton leftImageButton = mCustomView
				.findViewById(R.id.leftImageButton);
		TextView centerTextView = mCustomView
				.findViewById(R.id.centerTextView);

		// set the icon
		leftImageButton.setImageResource(R.drawable.getback_icon);
		centerTextView.setText(R.string.title_activity_all_books);
		leftImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		getSupportActionBar().setCustomView(mCustomView,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT));
		getSupportActionBar().setDisplayOptions(
				getSupportActionBar().getDisplayOptions()
						| ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM);

		// set empty layout
		Button goScanButton = (Button) findViewById(R.id.goScanButton);
		Button goCartButton = (Button) findViewById(R.id.goCartButton);

		goScanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.startActivity(AllBooksActivity.this,
						ScannerActivity.class);
			}
		});

		// The cart shortcut is hidden when the cart count is zero or less, and its click listener
		// is set only when it stays visible.
		if (CookieUtil.getCartProductCnt(this) <= 0) {
			goCartButton.setVisibility(View.GONE);
		} else {
			goCartButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Util.startActivity(AllBooksActivity.this,
							CartActivity.class);
				}
			});
		}

	}

	/**
	 * Appends the months to the existing headers rather than replacing them, then refreshes the
	 * adapter.
	 */
	private void updateListGroup(
			BookHistoryBriefItemResult bookHistoryBriefItemResults[]) {
		for (BookHistoryBriefItemResult bookHistoryBriefItemResult : bookHistoryBriefItemResults) {
			listDataHeader.add(bookHistoryBriefItemResult);
		}
		listAdapter.notifyDataSetChanged();
		
		// On the first non-empty update, the first month is requested with groupNo 0. Its response
		// therefore lands in group 0 and opens it, so that month shows without a tap.
		if (!firstItemLoaded && !listDataHeader.isEmpty()) {
			BookHistoryDetailQuery bookHistoryDetailQuery = new BookHistoryDetailQuery();
			bookHistoryDetailQuery.groupNo = 0;
			bookHistoryDetailQuery.month = listDataHeader.get(0).monthDate;
			bookHistoryDetailQuery.order = "default";
			bookHistoryDetailQuerySpiceRequest
					.setBookHistoryDetailQuery(bookHistoryDetailQuery);
			AllBooksActivity.this.getSpiceManager().execute(
					bookHistoryDetailQuerySpiceRequest,
					"bookHistoryDetailQuerySpiceRequest",
					DurationInMillis.ALWAYS_EXPIRED,
					new BookHistoryDetailQuerySpiceRequestListener());
			firstItemLoaded = true;
		}
	}

	/**
	 * Copies the array into a fresh list and replaces any earlier entry for that month. groupNo
	 * comes from the response and must still be a valid index into listDataHeader.
	 */
	private void updateListChild(int groupNo,
			BookHistoryDetailItemResult bookHistoryDetailItemResults[]) {
		// updating list data
		List<BookHistoryDetailItemResult> bookHistoryDetailItemResultList = new ArrayList<BookHistoryDetailItemResult>();

		for (BookHistoryDetailItemResult bookHistoryDetailItemResult : bookHistoryDetailItemResults) {
			bookHistoryDetailItemResultList.add(bookHistoryDetailItemResult);
		}
		listDataChild.put(listDataHeader.get(groupNo),
				bookHistoryDetailItemResultList);
		listAdapter.notifyDataSetChanged();
		// Expanding here opens the month as soon as its orders arrive, so the tap that asked for
		// them needs no second tap.
		expListView.expandGroup(groupNo);
	}

	/**
	 * Instead of closing, this starts SettingsActivity through a Util helper. Back and the
	 * title-bar back button both route through here.
	 */
	@Override
	public void finish() {
        Util.startActivityWithNoHistory(this, SettingsActivity.class);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.all_books, menu);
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

	/**
	 * Renders months as group rows and orders as child rows. It keeps the activity's own list and
	 * map references, so it sees every later change to them.
	 */
	public class ExpandableListAdapter extends BaseExpandableListAdapter {

		private Context _context;
		private List<BookHistoryBriefItemResult> _listDataHeader; // header
																	// titles
		// child data in format of header title, child title
		private HashMap<BookHistoryBriefItemResult, List<BookHistoryDetailItemResult>> _listDataChild;

		public ExpandableListAdapter(Context context,
				List<BookHistoryBriefItemResult> listDataHeader,
				HashMap<BookHistoryBriefItemResult, List<BookHistoryDetailItemResult>> listChildData) {
			this._context = context;
			this._listDataHeader = listDataHeader;
			this._listDataChild = listChildData;
		}

		@Override
		public Object getChild(int groupPosition, int childPosititon) {
			// Looks the month object up in the map and then takes the order at the child position.
			// It expects that month's orders to be loaded already.
			return this._listDataChild.get(
					this._listDataHeader.get(groupPosition)).get(childPosititon);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are simply positions, which matches hasStableIds returning false.
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			final BookHistoryDetailItemResult bookHistoryDetailItemResult = (BookHistoryDetailItemResult) getChild(
					groupPosition, childPosition);
			// Recycled rows keep the state set by an earlier item, so the review button and the
			// status text are reset below before status 3 shows the one and hides the other.
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(
						R.layout.all_books_list_item, null);
			}

			TextView marketBrandTextView = convertView
					.findViewById(R.id.marketBrandTextView);
			TextView marketNameTextView = convertView
					.findViewById(R.id.marketNameTextView);
			TextView bookTotalMoneyTextView = convertView
					.findViewById(R.id.bookTotalMoneyTextView);
			TextView bookTimeTextView = convertView
					.findViewById(R.id.bookTimeTextView);
			TextView bookStatusTextView = convertView
					.findViewById(R.id.bookStatusTextView);
			Button bookButton = convertView
					.findViewById(R.id.bookButton);

			ImageView marketBrandImageView = convertView
					.findViewById(R.id.marketBrandImageView);
			// Universal Image Loader fetches the market logo asynchronously into the row's image
			// view.
			ImageLoader
					.getInstance()
					.displayImage(bookHistoryDetailItemResult.marketLogoUrl,
							marketBrandImageView);

			marketBrandTextView
					.setText(bookHistoryDetailItemResult.marketBrandName);
			marketNameTextView
					.setText(bookHistoryDetailItemResult.marketDetailName);
			bookTotalMoneyTextView.setText(Util
					.formatMoney(bookHistoryDetailItemResult.totalMoney));
			// The order's at field is used as epoch milliseconds.
			bookTimeTextView.setText(Util.prettyFormat(new Date(
					bookHistoryDetailItemResult.at)));
			bookButton.setVisibility(View.GONE);
			bookStatusTextView.setVisibility(View.VISIBLE);
			switch (bookHistoryDetailItemResult.status) {
			case BookResult.BOOK_STATUS_UNPAYED:
	            bookStatusTextView.setText(R.string.title_activity_to_be_payed);
	            // ARGB colours: pending states are shown in opaque red, and finished ones in
	            // opaque grey (0xFF666666).
	            bookStatusTextView.setTextColor(0xFFF00000);
				break;
			case BookResult.BOOK_STATUS_UNCONFIRMED:
	            bookStatusTextView.setText(R.string.title_activity_to_be_confirmed);
	            bookStatusTextView.setTextColor(0xFFF00000);
				break;
			// An unreviewed order shows a review button instead of status text. The button opens
			// ReviewActivity with the order number under book_no.
			case BookResult.BOOK_STATUS_UNREVIEWED:
				bookButton.setVisibility(View.VISIBLE);
				bookButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(AllBooksActivity.this,
								ReviewActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						intent.putExtra("book_no",
								bookHistoryDetailItemResult.bookNo);
						AllBooksActivity.this.startActivity(intent);
					}
				});

				bookStatusTextView.setVisibility(View.GONE);
				break;
			case BookResult.BOOK_STATUS_SUCCESS:
	            bookStatusTextView.setText(R.string.title_activity_is_finished);
	            bookStatusTextView.setTextColor(0xFF666666);
				break;
			case BookResult.BOOK_STATUS_REFUNDING:
	            // A refunding order shows the refund amount negated in place of the total. For
	            // example, a refundingMoney of 12.50 is formatted from -12.50.
	            bookTotalMoneyTextView.setText(Util.formatMoney(bookHistoryDetailItemResult.refundingMoney.multiply(new BigDecimal("-1"))));
	            bookStatusTextView.setText(R.string.title_activity_is_refunding);
	            bookStatusTextView.setTextColor(0xFFF00000);
				break;
			case BookResult.BOOK_STATUS_REFUNDED:
	            bookStatusTextView.setText(R.string.title_activity_is_refunded);
	            bookStatusTextView.setTextColor(0xFF666666);
				break;
			case BookResult.BOOK_STATUS_CLOSED:
	            bookStatusTextView.setText(R.string.title_activity_is_closed);
	            bookStatusTextView.setTextColor(0xFF666666);
				break;
			default:
				break;
			}

			// Tapping an order opens its detail screen with the pay pane turned off, passing the
			// order number and a RETURN_TYPE of 2.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(AllBooksActivity.this,
							BookDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					// do not show pay panes
					intent.putExtra("SHOW_PAY_PANE", false);
					intent.putExtra("BOOK_NO",
							bookHistoryDetailItemResult.bookNo);
					intent.putExtra("RETURN_TYPE", 2);
					AllBooksActivity.this.startActivity(intent);
				}
			});
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Expected to be called only for months that have a map entry, which updateListChild
			// adds before it expands a group.
			return this._listDataChild
					.get(this._listDataHeader.get(groupPosition)).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return this._listDataHeader.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return this._listDataHeader.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded,
				View convertView, ViewGroup parent) {

			final BookHistoryBriefItemResult bookHistoryBriefItemResult = (BookHistoryBriefItemResult) getGroup(groupPosition);
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this._context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(
						R.layout.all_books_list_group, null);
			}

			TextView timeTextView = convertView
					.findViewById(R.id.timeTextView);
			TextView totalPriceTextView = convertView
					.findViewById(R.id.totalPriceTextView);

			timeTextView.setText(bookHistoryBriefItemResult.monthStr);
			totalPriceTextView.setText(Util
					.formatMoney(bookHistoryBriefItemResult.totalMoney));

			// This listener on the row handles group taps itself. A collapsed month that has not
			// loaded sends a detail query and is expanded later by updateListChild; any other tap
			// toggles the group. For example, a first tap on position 2 sends groupNo 2, and later
			// taps collapse or expand it.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (isExpanded == false && !loaded.containsKey(groupPosition)) {
						BookHistoryDetailQuery bookHistoryDetailQuery = new BookHistoryDetailQuery();
						bookHistoryDetailQuery.groupNo = groupPosition;
						bookHistoryDetailQuery.month = bookHistoryBriefItemResult.monthDate;
						bookHistoryDetailQuery.order = "default";
						bookHistoryDetailQuerySpiceRequest
								.setBookHistoryDetailQuery(bookHistoryDetailQuery);
						AllBooksActivity.this
								.getSpiceManager()
								.execute(
										bookHistoryDetailQuerySpiceRequest,
										"bookHistoryDetailQuerySpiceRequest",
										DurationInMillis.ALWAYS_EXPIRED,
										new BookHistoryDetailQuerySpiceRequestListener());
					} else {
						if (isExpanded) {
							expListView.collapseGroup(groupPosition);
						} else {
							expListView.expandGroup(groupPosition);
						}
					}
				}
			});
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// False because ids are positions, and rows can be appended to the list.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * On success with resultCode 0, this marks the group loaded and fills its children. A non-zero
	 * code shows the server's message as a toast. Failures go to the shared network error handler.
	 */
	private final class BookHistoryDetailQuerySpiceRequestListener implements
			RequestListener<BookHistoryDetailResult> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			Util.handleNetworkError(AllBooksActivity.this, spiceException, true);
            Log.d(TAG, spiceException.toString());
		}

		@Override
		public void onRequestSuccess(BookHistoryDetailResult bookHistoryDetailResult) {
            Log.d(TAG, bookHistoryDetailResult.toString());
			if (bookHistoryDetailResult.resultCode == 0) {
				// Marking the group before updating means later taps on it toggle the group
				// instead of fetching it again.
				loaded.put(bookHistoryDetailResult.groupNo, true);
				updateListChild(bookHistoryDetailResult.groupNo,
						bookHistoryDetailResult.bookHistoryDetailItemResults);
			} else {
				Toast.makeText(AllBooksActivity.this,
						bookHistoryDetailResult.resultMsg, Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

	/**
	 * A successful response with no months switches to the empty layout. Otherwise the months are
	 * appended as groups, and a non-zero resultCode shows the server message.
	 */
	private final class BookHistoryBriefQuerySpiceRequestListener implements
			RequestListener<BookHistoryBriefResult> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
            Log.d(TAG, spiceException.toString());
			Util.handleNetworkError(AllBooksActivity.this, spiceException, true);
		}

		@Override
		public void onRequestSuccess(BookHistoryBriefResult bookHistoryBriefResult) {
            Log.d(TAG, bookHistoryBriefResult.toString());
			if (bookHistoryBriefResult.resultCode == 0) {
				if (bookHistoryBriefResult.bookHistoryBriefItemResults.length == 0) {
					setEmptyView();
				} else {
					updateListGroup(bookHistoryBriefResult.bookHistoryBriefItemResults);
				}
			} else {
				Toast.makeText(AllBooksActivity.this,
						bookHistoryBriefResult.resultMsg, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
