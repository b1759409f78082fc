/*
 * Shows a paged, pull-to-refresh list of system messages fetched over the network, and opens a
 * detail screen when a row is tapped. onResume and a pull-down both ask for the first page, and a
 * pull-up asks for the page after currentPage while currentPage is below totalPage. Every fetch
 * goes through one shared request object whose query is replaced just before it is executed.
 * Responses reach a listener that hands successful results to updateMessages, which keeps
 * currentPage and totalPage in step with the server and either clears or appends rows.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.model.json.SystemMessageItemResult;
import com.elrelio.chaokuai.chaokuai.model.json.SystemMessageResult;
import com.elrelio.chaokuai.chaokuai.request.SystemMessageQuery;
import com.elrelio.chaokuai.chaokuai.request.SystemMessageSpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SystemMessageActivity extends BaseSpiceActivity {

	private final static String TAG = SystemMessageActivity.class
			.getSimpleName();
	/**
	 * Number of messages asked for in every page request, from both pull directions and from
	 * onResume.
	 */
	private static final int PAGE_SIZE = 10;

	private PullToRefreshListView messagesListView;
	private SystemMessageArrayAdapter systemMessageArrayAdapter;
	/**
	 * Created once in onCreate and reused by every fetch; each caller sets a new query on it right
	 * before execute, so the query of the latest call is the one sent.
	 */
	private SystemMessageSpiceRequest systemMessageSpiceRequest;

	/**
	 * Starts at -1 so that a pull-up before any response has arrived finds currentPage (0) not
	 * below it and only ends the refresh.
	 */
	private int totalPage = -1;
	/**
	 * This is zero-based: pull-down and onResume reset it to 0, updateMessages sets it to the page
	 * that arrived and clears the list only when it is 0.
	 */
	private int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
		
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		View mCustomView = getLayoutInflater().inflate(R.layout.common_title_bar, null);
		ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
		TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);
		
		leftImageButton.setImageResource(R.drawable.getback_icon);
		centerTextView.setText(getResources().getString(R.string.settings_menu_sys_message));
		
		leftImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SystemMessageActivity.this.finish();
			}
		});
		
		getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		// The mask argument limits the change to the custom-view bit, so the title and home
		// settings made above stay as they are.
		getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM,ActionBar.DISPLAY_SHOW_CUSTOM);
		
		// initUI builds the adapter and list view that every response writes into; the first fetch
		// is started later, in onResume.
		initUI();
		systemMessageSpiceRequest = new SystemMessageSpiceRequest(this);
	}

	private void initUI() {
		messagesListView = (PullToRefreshListView) findViewById(R.id.messagesListView);

		// The adapter starts empty; rows appear only after updateMessages adds them.
		List<SystemMessageItemResult> list = new ArrayList<SystemMessageItemResult>();

		systemMessageArrayAdapter = new SystemMessageArrayAdapter(this, list);
		messagesListView.setAdapter(systemMessageArrayAdapter);

		messagesListView.setEmptyView(getLayoutInflater().inflate(
				R.layout.system_message_empty_view, null));

		// BOTH allows pulling down from the top and pulling up from the bottom, each served by one
		// of the handlers below.
		messagesListView.setMode(PullToRefreshBase.Mode.BOTH);

		messagesListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down always restarts at page 0, so its response clears the
						// existing rows in updateMessages.
						currentPage = 0;
						SystemMessageQuery systemMessageQuery = new SystemMessageQuery();
						systemMessageQuery.page = currentPage;
						systemMessageQuery.pageSize = PAGE_SIZE;

						systemMessageSpiceRequest
								.setSystemMessageQuery(systemMessageQuery);

						getSpiceManager().execute(systemMessageSpiceRequest,
								"systemMessageSpiceRequest",
								DurationInMillis.ALWAYS_EXPIRED,
								new SystemMessageSpiceRequestListener());
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Example: after page 0 arrives with totalPage 3, pull-ups ask for pages
						// 1, 2 and 3 in turn; once page 3 arrives currentPage equals totalPage and
						// further pulls only stop the indicator.
						if (currentPage < totalPage) {
							SystemMessageQuery systemMessageQuery = new SystemMessageQuery();
							// currentPage is not advanced here; it changes only when a response is
							// applied in updateMessages, so a failed request leaves it as it was
							// and the next pull asks for the same page again.
							systemMessageQuery.page = currentPage + 1;
							systemMessageQuery.pageSize = PAGE_SIZE;

							systemMessageSpiceRequest
									.setSystemMessageQuery(systemMessageQuery);

							getSpiceManager().execute(systemMessageSpiceRequest,
									"systemMessageSpiceRequest",
									DurationInMillis.ALWAYS_EXPIRED,
									new SystemMessageSpiceRequestListener());
						} else {
							// No request is sent on this path, so no listener will end the
							// refresh; this call stops the pull-up indicator instead.
							messagesListView.onRefreshComplete();
						}
					}
				});

	}

	/**
	 * A failure or a non-zero resultCode leaves the list and currentPage as they were and ends the
	 * refresh.
	 */
	private final class SystemMessageSpiceRequestListener implements
			RequestListener<SystemMessageResult> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			Util.handleNetworkError(SystemMessageActivity.this, spiceException, true);
			messagesListView.onRefreshComplete();
		}

		@Override
		public void onRequestSuccess(
				SystemMessageResult systemMessageResult) {
			// The whole result is logged at debug level before its code is checked.
			Log.d(TAG, systemMessageResult.toString());
			if (systemMessageResult.resultCode == 0) {
				updateMessages(systemMessageResult);
			} else {
				Toast.makeText(SystemMessageActivity.this,
						systemMessageResult.resultMsg, Toast.LENGTH_SHORT)
						.show();
				messagesListView.onRefreshComplete();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back to the screen reloads from page 0, so its response replaces the rows loaded
		// before.
		currentPage = 0;
		SystemMessageQuery systemMessageQuery = new SystemMessageQuery();
		systemMessageQuery.page = currentPage;
		systemMessageQuery.pageSize = PAGE_SIZE;

		systemMessageSpiceRequest
				.setSystemMessageQuery(systemMessageQuery);

		// This cache key is not the one the pull handlers use. An ALWAYS_EXPIRED cache duration is
		// passed in every case.
		getSpiceManager().execute(systemMessageSpiceRequest,
				"superMarketReviewSpiceRequest", DurationInMillis.ALWAYS_EXPIRED,
				new SystemMessageSpiceRequestListener());
	}

	/**
	 * currentPage becomes the page of the response, so the rows are cleared for page 0 and
	 * appended for the others.
	 */
	private void updateMessages(
			SystemMessageResult systemMessageResult) {
		// Taking the page from the response rather than from the request keeps currentPage
		// matching what is displayed.
		currentPage = systemMessageResult.page;
		if (currentPage == 0) {
			systemMessageArrayAdapter.clear();
		}

		// Overwritten on every successful response, so the pull-up limit follows the server's
		// latest value.
		totalPage = systemMessageResult.totalPage;

		// An empty item list adds nothing; for page 0 this leaves the list empty, so the empty
		// view set in initUI is shown.
		for (SystemMessageItemResult systemMessageItemResult : systemMessageResult.systemMessageItemResults) {
			systemMessageArrayAdapter.add(systemMessageItemResult);
		}
		systemMessageArrayAdapter.notifyDataSetChanged();
		// The refresh is ended only after the rows are in place, so the indicator stops on a list
		// that already shows the new page.
		messagesListView.onRefreshComplete();
	}

	/**
	 * Binds each SystemMessageItemResult into a system_message_list_item row and makes the row
	 * open the detail screen for that message.
	 */
	public class SystemMessageArrayAdapter extends
			ArrayAdapter<SystemMessageItemResult> {
		private final Context context;

		public SystemMessageArrayAdapter(Context context,
				List<SystemMessageItemResult> values) {
			super(context, R.layout.system_message_list_item, values);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is not used, so each row's views
			// and click listener belong to the item at this position only.
			View rowView = inflater.inflate(R.layout.system_message_list_item,
					parent, false);

			final SystemMessageItemResult systemMessageItemResult = getItem(position);

			ImageView logoImageView = rowView
					.findViewById(R.id.logoImageView);
			TextView titleTextView = rowView
					.findViewById(R.id.titleTextView);
			TextView timeTextView = rowView
					.findViewById(R.id.timeTextView);
			TextView contentTextView = rowView
					.findViewById(R.id.contentTextView);

			titleTextView.setText(systemMessageItemResult.title);
			// time is passed to Date as milliseconds since the epoch, then formatted by
			// Util.prettyFormat.
			timeTextView.setText(Util.prettyFormat(new Date(
					systemMessageItemResult.time)));
			contentTextView.setText(systemMessageItemResult.message);
			// The shared ImageLoader loads the logo from its URL into this row's image view.
			ImageLoader.getInstance().displayImage(
					systemMessageItemResult.logoUrl, logoImageView);

			// The listener sits on clickableView inside the row and captures this row's item, so a
			// tap opens that item's message.
			rowView.findViewById(R.id.clickableView).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(SystemMessageActivity.this,
									SystemMessageDetailActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							// The detail screen reads this id under the same key and rejects 0 as
							// invalid.
							intent.putExtra(SystemMessageDetailActivity.MESSAGE_ID,
									systemMessageItemResult.messageId);
							startActivity(intent);
						}
					});
			return rowView;
		}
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

}
