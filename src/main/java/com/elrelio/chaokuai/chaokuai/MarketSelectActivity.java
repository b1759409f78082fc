/*
 * Lets the user pick a supermarket branch. On create it asks the Tencent location service for a
 * fix, then sends the coordinates (or 0,0 when the fix fails) with the stored branch id through
 * the spice manager to fetch the branch list. The request listener fills the list adapter, and
 * each row either enters its branch or opens its detail screen. Entering a branch writes its id,
 * names and bag codes through CookieUtil. Switching to a different branch also zeroes the stored
 * cart count and empties the cart database, asking for confirmation through DialogAlert first when
 * the cart holds products.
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
import com.elrelio.chaokuai.chaokuai.db.CartItemDataSource;
import com.elrelio.chaokuai.chaokuai.model.json.supermarket.SuperMarketSelectItemResult;
import com.elrelio.chaokuai.chaokuai.model.json.supermarket.SuperMarketSelectResult;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketSelectQuery;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketSpiceSelectRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.ArrayList;
import java.util.List;

public class MarketSelectActivity extends BaseFragmentSpiceActivity implements DialogAlert.OnDialogAlertDismissedListener,
		TencentLocationListener {
	private final static String TAG = MarketSelectActivity.class.getSimpleName();
	/**
	 * Request id passed to DialogAlert.newInstance and checked in onDialogAlertDismissed, so only
	 * the branch-switch confirmation is acted on there.
	 */
	private final static int REQ_SELECT_ANOTHER_MARKET = 1; 
	/**
	 * Waiting view, hidden when the branch-list request either succeeds or fails.
	 */
	private View waitPart;
	
	private ListView marketsListView;
	private SuperMarketSelectArrayAdapter superMarketSelectArrayAdapter;
	/**
	 * Created once in onCreate and reused; getMarketsList replaces its query before each run.
	 */
	private SuperMarketSpiceSelectRequest superMarketSpiceSelectRequest;
	/**
	 * Open only between onResume and onPause; deleteAll is called on it from row clicks and from
	 * the dialog confirmation.
	 */
	private CartItemDataSource cartItemDataSource;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_select);

		this.waitPart = findViewById(R.id.waitPart);
		marketsListView = (ListView) findViewById(R.id.marketsListView);
		// The adapter starts empty; rows are appended by updateUI once the request succeeds.
		superMarketSelectArrayAdapter = new SuperMarketSelectArrayAdapter(this, new ArrayList<SuperMarketSelectItemResult>());
		marketsListView.setAdapter(superMarketSelectArrayAdapter);
		
	    //set up custom action bar
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		// The title bar is inflated with no parent, then attached through setCustomView with
		// MATCH_PARENT in both directions.
		View mCustomView = getLayoutInflater().inflate(R.layout.common_img_title_bar, null);
		ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
		TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);
		
		centerTextView.setText(R.string.title_activity_market_select);
		
		//如果用户已进入分店，设置导航中的返回按钮
		if (CookieUtil.getMarketId(this) != 0) {
			leftImageButton.setImageResource(R.drawable.getback_icon);
			leftImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MarketSelectActivity.this.finish();
				}
			});
		}
		getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		// The mask is DISPLAY_SHOW_CUSTOM, so only that flag is turned on and the other display
		// options keep their values.
		getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		
	    //初始化超市列表请求类
		superMarketSpiceSelectRequest = new SuperMarketSpiceSelectRequest(this);
		
	    //初始化购物车数据库类
		cartItemDataSource = new CartItemDataSource(this);

	    //先获取当前位置坐标
	    initLocation();
	}
	
	/**
	 * Must run after the request object and data source are created in onCreate, because a failed
	 * start calls getMarketsList at once, and that uses superMarketSpiceSelectRequest.
	 */
	private void initLocation() {
	    TencentLocationRequest locationRequest = TencentLocationRequest.create();

	    TencentLocationManager locationManager = TencentLocationManager.getInstance(this);
	    // A nonzero return means updates could not be started, so no fix will arrive; the list is
	    // then fetched with 0,0 so the screen still fills. On success the fix arrives later
	    // through onLocationChanged.
	    int error = locationManager.requestLocationUpdates(locationRequest, this);
	    
	    //定位失败，调用定位失败方法
        if (error != 0) {
        	Toast.makeText(this, getResources().getString(R.string.market_select_get_location_fail), Toast.LENGTH_SHORT).show();
        	getMarketsList(0, 0);
        }
	}
	
	/**
	 * Builds the query: type 0, the stored branch id (0 when none has been entered), and the
	 * coordinates narrowed to float. A float keeps about seven significant digits, so 39.90876543
	 * is sent as roughly 39.90877.
	 */
	private void getMarketsList(double lat, double lon) {
		//超市列表请求
		SuperMarketSelectQuery superMarketSelectQuery = new SuperMarketSelectQuery();
		superMarketSelectQuery.type = 0;
		superMarketSelectQuery.id = CookieUtil.getMarketId(this);
		superMarketSelectQuery.lat = (float) lat;
		superMarketSelectQuery.lon = (float) lon;
		superMarketSpiceSelectRequest.setSuperMarketSelectQuery(superMarketSelectQuery);
		// A cache duration of ALWAYS_EXPIRED is passed with a fixed cache key, so every call reuses
		// the same request object and key.
		this.getSpiceManager().execute(superMarketSpiceSelectRequest, "superMarketSpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new SuperMarketSelectSpiceRequestListener());
	}
	
	/**
	 * Appends each branch to whatever the adapter already holds, then refreshes the list. The
	 * array must not be null, because the for-each loop would throw NullPointerException.
	 */
	private void updateUI(SuperMarketSelectItemResult[] superMarketSelectItemResults) {
		for (SuperMarketSelectItemResult superMarketSelectItemResult: superMarketSelectItemResults) {
			superMarketSelectArrayAdapter.add(superMarketSelectItemResult);
		}
		superMarketSelectArrayAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		// Opened before super.onResume so the cart database is ready for the clicks and
		// confirmations handled while the screen is resumed.
		this.cartItemDataSource.open();
		super.onResume();
	}

	@Override
	protected void onPause() {
		this.cartItemDataSource.close();
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.market_select, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed and does nothing.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDialogAlertDismissed(int reqId, boolean cancel, Object data) {
		// Acts only on a confirmed branch-switch dialog. The data is the row item handed to
		// DialogAlert.newInstance, so the cast holds for this request id.
		if (!cancel && reqId == REQ_SELECT_ANOTHER_MARKET) {
			SuperMarketSelectItemResult superMarketSelectItemResult = (SuperMarketSelectItemResult) data;
			
			CookieUtil.setMarketId(MarketSelectActivity.this, superMarketSelectItemResult.marketId);
			CookieUtil.setMarketBrandId(MarketSelectActivity.this, superMarketSelectItemResult.brandId);
			CookieUtil.setMarketName(MarketSelectActivity.this, superMarketSelectItemResult.name);
			CookieUtil.setMarketBrand(MarketSelectActivity.this, superMarketSelectItemResult.brandName);

    		CookieUtil.setMarketSmallBagCode(MarketSelectActivity.this, superMarketSelectItemResult.smallBagCode);
    		CookieUtil.setMarketMediumBagCode(MarketSelectActivity.this, superMarketSelectItemResult.mediumBagCode);
    		CookieUtil.setMarketBigBagCode(MarketSelectActivity.this, superMarketSelectItemResult.bigBagCode);
			
	    	//设置初始购物车数量
			CookieUtil.setCartProductCnt(MarketSelectActivity.this, 0);
			// Zeroing the stored count and deleting the cart rows together keeps both empty for
			// the new branch.
			cartItemDataSource.deleteAll();
			Toast.makeText(MarketSelectActivity.this, getResources().getString(R.string.market_detail_enter_success), Toast.LENGTH_SHORT).show();
			
	    	//进入主页
			Util.startActivityWithNoHistory(MarketSelectActivity.this, MainActivity.class);
		}
	}
	
	/**
	 * Builds one row per branch result. Tapping the row enters the branch; the detail button opens
	 * MarketDetailActivity.
	 */
	public class SuperMarketSelectArrayAdapter extends ArrayAdapter<SuperMarketSelectItemResult> {
		private final Context context;

		public SuperMarketSelectArrayAdapter(Context context, List<SuperMarketSelectItemResult> values) {
			super(context, R.layout.market_select_list_item, values);
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Each call inflates a new row and ignores convertView, so no visibility or listener
			// carries over between positions.
			View rowView = inflater.inflate(R.layout.market_select_list_item, parent, false);
			final SuperMarketSelectItemResult superMarketSelectItemResult= getItem(position);
			
			ImageView logoImageView = rowView.findViewById(R.id.logoImageView);
			TextView marketBrandTextView = rowView.findViewById(R.id.marketBrandTextView);
			TextView marketNameTextView = rowView.findViewById(R.id.marketNameTextView);
			TextView marketPhoneTextView = rowView.findViewById(R.id.marketPhoneTextView);
			TextView marketAddressTextView = rowView.findViewById(R.id.marketAddressTextView);
			TextView marketDistanceTextView = rowView.findViewById(R.id.marketDistanceTextView);
			TextView currentMarketTextView = rowView.findViewById(R.id.currentMarketTextView);
			Button goDetailButton = rowView.findViewById(R.id.goDetailButton);
			
			marketBrandTextView.setText(superMarketSelectItemResult.brandName);
			// The branch name is wrapped in full-width parentheses after the brand.
			marketNameTextView.setText("（" + superMarketSelectItemResult.name + "）");
			marketPhoneTextView.setText(superMarketSelectItemResult.phone);
			marketAddressTextView.setText(superMarketSelectItemResult.address);
			marketDistanceTextView.setText(superMarketSelectItemResult.distance);
			// The current-branch marker is made visible only on the row whose marketId equals the
			// stored branch id.
			if (superMarketSelectItemResult.marketId == CookieUtil.getMarketId(MarketSelectActivity.this)) {
				currentMarketTextView.setVisibility(View.VISIBLE);
			}
			
			//Set market logo Image
			ImageLoader.getInstance().displayImage(superMarketSelectItemResult.logoUrl, logoImageView);
			
			//Add listener
			rowView.setOnClickListener(new View.OnClickListener() {
				// Three outcomes. Take a stored id of 5: tapping branch 7 with a cart count of 3
				// shows the confirmation dialog and changes nothing yet. Tapping branch 7 with a
				// count of 0 switches at once, clears the cart and starts MainActivity. Tapping
				// branch 5 rewrites the stored fields from this row and closes, keeping the cart.
				@Override
				public void onClick(View v) {
					//选择的分店不是当前分店
					if (superMarketSelectItemResult.marketId != CookieUtil.getMarketId(MarketSelectActivity.this)) {
						//由于选择分店需要清空购物车，提示该操作无法逆转
						if (CookieUtil.getCartProductCnt(MarketSelectActivity.this) > 0) {
				    		// The row item travels as the dialog data, so onDialogAlertDismissed
				    		// can apply it after confirmation.
				    		DialogAlert.newInstance(REQ_SELECT_ANOTHER_MARKET, 
				    				getResources().getString(R.string.remind_box_title), 
				    				getResources().getString(R.string.market_detail_switch_del_products), "", 
				    				getResources().getString(R.string.remind_box_btn_ok), 
				    				superMarketSelectItemResult).show(getSupportFragmentManager(), "fragment_alert");
							// the toast waits for the confirmation (onDialogAlertDismissed)
							return;
						} else {
							// Same writes as onDialogAlertDismissed; the two paths must stay in
							// step when stored fields are added or changed.
							CookieUtil.setMarketId(MarketSelectActivity.this, superMarketSelectItemResult.marketId);
							CookieUtil.setMarketBrandId(MarketSelectActivity.this, superMarketSelectItemResult.brandId);
							CookieUtil.setMarketName(MarketSelectActivity.this, superMarketSelectItemResult.name);
							CookieUtil.setMarketBrand(MarketSelectActivity.this, superMarketSelectItemResult.brandName);

				    		CookieUtil.setMarketSmallBagCode(MarketSelectActivity.this, superMarketSelectItemResult.smallBagCode);
				    		CookieUtil.setMarketMediumBagCode(MarketSelectActivity.this, superMarketSelectItemResult.mediumBagCode);
				    		CookieUtil.setMarketBigBagCode(MarketSelectActivity.this, superMarketSelectItemResult.bigBagCode);
							
					    	//设置初始购物车数量
							CookieUtil.setCartProductCnt(MarketSelectActivity.this, 0);
							cartItemDataSource.deleteAll();
							
					    	//进入主页
							Util.startActivityWithNoHistory(MarketSelectActivity.this, MainActivity.class);
						}
					//选择分店在当前分店，直接进入
					} else {
						// Rewrites the stored fields with this row's values even though the id is
						// unchanged, so names and bag codes follow the list just fetched.
						CookieUtil.setMarketId(MarketSelectActivity.this, superMarketSelectItemResult.marketId);
						CookieUtil.setMarketBrandId(MarketSelectActivity.this, superMarketSelectItemResult.brandId);
						CookieUtil.setMarketName(MarketSelectActivity.this, superMarketSelectItemResult.name);
						CookieUtil.setMarketBrand(MarketSelectActivity.this, superMarketSelectItemResult.brandName);

			    		CookieUtil.setMarketSmallBagCode(MarketSelectActivity.this, superMarketSelectItemResult.smallBagCode);
			    		CookieUtil.setMarketMediumBagCode(MarketSelectActivity.this, superMarketSelectItemResult.mediumBagCode);
			    		CookieUtil.setMarketBigBagCode(MarketSelectActivity.this, superMarketSelectItemResult.bigBagCode);

						//退出
						MarketSelectActivity.this.finish();
						// Passing 0,0 suppresses the closing animation.
						MarketSelectActivity.this.overridePendingTransition(0, 0);
					}
		    		
		    		// Shown once the branch is entered; the dialog path shows it on confirmation.
		    		Toast.makeText(MarketSelectActivity.this, getResources().getString(R.string.market_detail_enter_success), Toast.LENGTH_SHORT).show();
				}
			});
			
			// Opens the detail screen without animation, passing the branch id under market_id and
			// SHOW_GO_INTO_BTN set to true.
			goDetailButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MarketSelectActivity.this, MarketDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					intent.putExtra("market_id", superMarketSelectItemResult.marketId);
					intent.putExtra("SHOW_GO_INTO_BTN", true);
					startActivity(intent);
				}
			});

			return rowView;
		}
	}

	/**
	 * Both outcomes hide the waiting view. Only resultCode 0 fills the list; any other code shows
	 * the server's resultMsg as a toast.
	 */
	private final class SuperMarketSelectSpiceRequestListener implements RequestListener<SuperMarketSelectResult> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Error reporting is left to Util.handleNetworkError, and the list stays as it was.
			Util.handleNetworkError(MarketSelectActivity.this, spiceException, false);
			waitPart.setVisibility(View.GONE);
			
			Log.d(TAG, spiceException.toString());
		}

		@Override
		public void onRequestSuccess(SuperMarketSelectResult result) {
			// you can update your UI with the result
			Log.d(TAG, result.toString());
			waitPart.setVisibility(View.GONE);
			if (result.resultCode == 0) {
				updateUI(result.superMarketSelectItemResults);
			} else {
				Toast.makeText(MarketSelectActivity.this, result.resultMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onLocationChanged(TencentLocation location, int error, String reason) {
		if (error == 0) {
			getMarketsList(location.getLatitude(), location.getLongitude());
		} else {
			Log.e(TAG, "Error code: " + error + "; message: " + reason);
			Toast.makeText(this, getResources().getString(R.string.market_select_get_location_fail), Toast.LENGTH_SHORT).show();
			getMarketsList(0, 0);
		}
		
	    TencentLocationManager locationManager = TencentLocationManager.getInstance(this);
		locationManager.removeUpdates(this);
	}

	/**
	 * Required by TencentLocationListener; provider status changes are ignored.
	 */
	@Override
	public void onStatusUpdate(String provider, int status, String reason) {
	}

	@Override
	protected void onDestroy() {
		// a fix that has not come yet no longer reaches this screen
		TencentLocationManager.getInstance(this).removeUpdates(this);
		super.onDestroy();
	}
}
