/*
 * Shows one voucher's details. onCreate reads the voucher id from the intent, closes the screen if
 * it is missing, builds a custom title bar with a back button and sends a detail request. On
 * resultCode 0 the listener fills the layout's text views and logo; any other code shows resultMsg
 * in a toast.
 */
package com.elrelio.chaokuai.chaokuai;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.model.json.VoucherDetailResult;
import com.elrelio.chaokuai.chaokuai.request.UserVoucherDetailQuery;
import com.elrelio.chaokuai.chaokuai.request.UserVoucherShowRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

public class ShowVoucherActivity extends BaseSpiceActivity {
	private static final String TAG = ShowVoucherActivity.class.getSimpleName();
	private Long voucherId;
	/**
	 * Callers must put the id under the key "VOUCHER_PLAN_ID", which is the value of this
	 * constant, not its name.
	 */
	public final static String VOUCHER_Id = "VOUCHER_PLAN_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showvoucher);
		// getLongExtra returns -1 when the extra is absent. The value is boxed into the Long field
		// and unboxed again for the comparison below.
		voucherId = getIntent().getLongExtra(VOUCHER_Id, -1);
		// -1 marks a missing extra: the screen closes and sends no request.
		if (voucherId==-1) {
			Toast.makeText(ShowVoucherActivity.this, "传入抵用券id有误",
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// The home icon and title are turned off so that only the custom view fills the bar.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		View mCustomView = getLayoutInflater().inflate(R.layout.common_img_title_bar, null);
		ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
		TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);
		leftImageButton.setImageResource(R.drawable.getback_icon);
		centerTextView.setText("抵用券详情");
		leftImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getSupportActionBar().setCustomView(
				mCustomView,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT));
		// The mask limits the change to DISPLAY_SHOW_CUSTOM, which is switched on while the other
		// display flags keep their values.
		getSupportActionBar().setDisplayOptions(
				getSupportActionBar().getDisplayOptions()
						| ActionBar.DISPLAY_SHOW_CUSTOM,
				ActionBar.DISPLAY_SHOW_CUSTOM);
		UserVoucherShowRequest userVoucherShowRequest = new UserVoucherShowRequest(
				this);
		UserVoucherDetailQuery userVoucherDetailQuery = new UserVoucherDetailQuery();
		userVoucherDetailQuery.voucherId = voucherId;
		userVoucherShowRequest.setUserVoucherDetailQuery(userVoucherDetailQuery);
		// The cache key is fixed and the data is treated as always expired, so each launch asks
		// for fresh details.
		getSpiceManager().execute(userVoucherShowRequest,
				"userVoucherShowRequest", DurationInMillis.ALWAYS_EXPIRED,
				new UserVoucherShowRequestListener());
	}

	private final class UserVoucherShowRequestListener implements
			RequestListener<VoucherDetailResult> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// On failure the detail views keep their layout defaults; the network error is passed
			// to Util.handleNetworkError with true.
			Util.handleNetworkError(ShowVoucherActivity.this, spiceException, true);
			Log.d(TAG, spiceException.toString());
		}

		@Override
		public void onRequestSuccess(VoucherDetailResult voucherResult) {
			Log.d(TAG, voucherResult.toString());
			if (0 == voucherResult.resultCode) {
				// The views are looked up when a result arrives rather than kept in fields, since
				// they are only used here.
				TextView marketBrand = (TextView) findViewById(R.id.marketBrand);
				TextView voucherMoney = (TextView) findViewById(R.id.voucherMoney);
				TextView thresholdMoney = (TextView) findViewById(R.id.thresholdMoney);
				TextView voucherValidStartAt = (TextView) findViewById(R.id.voucherValidStartAt);
				TextView voucherValidEndAt = (TextView) findViewById(R.id.voucherValidEndAt);
				TextView descript = (TextView) findViewById(R.id.descript);
				ImageView logoUrl = (ImageView) findViewById(R.id.logoUrl);
				marketBrand.setText(voucherResult.marketBrand);
				voucherMoney.setText(voucherResult.voucherMoney);
				thresholdMoney.setText(voucherResult.thresholdMoney);
				voucherValidStartAt.setText(voucherResult.voucherValidStartAt);
				voucherValidEndAt.setText(voucherResult.voucherValidEndAt);
				// 支持html富文本格式数据的解析
				descript.setText(Html.fromHtml(voucherResult.descript));
				// The logo is loaded only when logoUrl is not the empty string. A null logoUrl
				// does not equal "", so it still reaches displayImage.
				if (!"".equals(voucherResult.logoUrl)) {
					ImageLoader.getInstance().displayImage(
							voucherResult.logoUrl, logoUrl);
				}
			} else {
				Toast.makeText(ShowVoucherActivity.this,
						voucherResult.resultMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
