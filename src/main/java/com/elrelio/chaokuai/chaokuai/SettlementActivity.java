/*
 * Runs the order settlement screen, either for a new order built from the locally stored cart or
 * for an existing order whose number arrives in the "book_no" extra, with its items taken from
 * Util.getItemsHashMap(). onCreate picks the mode and creates the matching query request.
 * onResume, after opening the cart data source in creation mode, calls updateUI, which sends a
 * cart or order query through the spice manager. Its listener hands the result to updateListView
 * or updateBookEditView, which fill the list header, the product rows and the bottom total. The
 * settle button, sometimes after a member prompt dialog, sends a create or edit request, and
 * success opens BookDetailActivity with return type 6.
 */
package com.elrelio.chaokuai.chaokuai;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.adapter.ProductListArrayAdapter;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.db.CartItemDataSource;
import com.elrelio.chaokuai.chaokuai.model.json.CommonResult;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookCartResult;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookItemPayResult;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookItemResult;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookResult;
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartItem;
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartItemProductResult;
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartItemResult;
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartResult;
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartVoucherResult;
import com.elrelio.chaokuai.chaokuai.request.BookCreate;
import com.elrelio.chaokuai.chaokuai.request.BookCreateSpiceRequest;
import com.elrelio.chaokuai.chaokuai.request.BookEditNo;
import com.elrelio.chaokuai.chaokuai.request.BookEditNoSpiceRequest;
import com.elrelio.chaokuai.chaokuai.request.BookQueryNo;
import com.elrelio.chaokuai.chaokuai.request.BookQueryNoSpiceRequest;
import com.elrelio.chaokuai.chaokuai.request.CartItemQuery;
import com.elrelio.chaokuai.chaokuai.request.CartQuery;
import com.elrelio.chaokuai.chaokuai.request.CartQuerySpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class SettlementActivity extends BaseFragmentSpiceActivity implements
		DialogMemberAlert.OnDialogMemberAlertDismissedListener {
	private final static String TAG = SettlementActivity.class.getSimpleName();
	public final static int REQ_TO_PAY = 123;
	/**
	 * Request code used each time BindCardDetailActivity is started for a result from this screen.
	 */
	public final static int REQ_TO_BIND = 234;
	/**
	 * Product code to count, read only in edit mode; its iteration order decides the order of the
	 * item queries built in updateUI and editBook.
	 */
	private LinkedHashMap<String, Integer> itemsHashMap;
	/**
	 * Null means creation mode; in creation mode the create listener fills it with the new order
	 * number before finishBookCreate reads it.
	 */
	private String bookNo;
	private ProgressDialog progressDialog;
	private CartQuerySpiceRequest cartQuerySpiceRequest;
	private BookQueryNoSpiceRequest bookQueryNoSpiceRequest;
	/**
	 * First order item of the last order query result; it supplies member status, market name,
	 * logo and payments in edit mode.
	 */
	private BookItemResult bookItemResult;
	/**
	 * Created only in creation mode and null in edit mode, so every use is guarded by inEditMode
	 * or reached only from creation paths.
	 */
	private CartItemDataSource cartItemDataSource;
	private ProductListArrayAdapter productListArrayAdapter;

	private TextView voucherMoneyTextView;
	private TextView voucherThresholdMoneyTextView;
	private TextView voucherTitleTextView;
	private TextView voucherValidDateTextView;
	private TextView bookTotalMoneyTextView;
	private TextView bookMoney1NameTextView;
	private TextView bookMoney1ValueTextView;
	private TextView bookMoney2NameTextView;
	private TextView bookMoney2ValueTextView;
	private TextView voucherUseStrTextView;
	private TextView promotionUseStrTextView;
	private TextView promotionUseMoneyTextView;
	private View bookTopPart2;
	private View bookTopPart3;
	private TextView voucherUseMoneyTextView;
	private TextView totalPriceNameTextView;
	private TextView totalPriceTextView;
	private View bookTopPart4;
	private TextView settlementMarketNametextView;
	private TextView settlementPromotionTextView;
	private ImageView logoImageView;
	private TextView settlementProductsCntTextView;
	private View markPart;
	private View voucherPart;
	private TextView settlementMarkTipTextView;
	private TextView settlementMarkAddedTextView;
	private ImageButton rightImageButton;
	private View refundTip;
	private Button settleButton;
	/**
	 * Fixed in onCreate from whether "book_no" was given; it selects every branch between order
	 * editing and order creation.
	 */
	private boolean inEditMode;
	// 2: back to previous, 5: back to cart, anything else is unsupported
	private int returnType;

	/**
	 * Lazily builds one non-cancelable, indeterminate dialog that is shared by createBook and
	 * editBook and dismissed by their request listeners.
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
		setContentView(R.layout.activity_settlement);
		Intent intent = getIntent();
		// A missing extra defaults to 2, so back navigation then simply closes the screen.
		this.returnType = intent.getIntExtra("RETURN_TYPE", 2);
		this.bookNo = intent.getStringExtra("book_no");
		// into edit mode if user Book not null
		if (this.bookNo == null) {
			this.inEditMode = false;
		} else {
			this.inEditMode = true;
			// Snapshot of the items to edit, used both for the preview query and for the edit
			// request.
			this.itemsHashMap = Util.getItemsHashMap();
		}

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View mCustomView = getLayoutInflater().inflate(
				R.layout.common_img_title_bar, null);
		ImageButton leftImageButton = mCustomView
				.findViewById(R.id.leftImageButton);
		TextView centerTextView = mCustomView
				.findViewById(R.id.centerTextView);
		this.rightImageButton = mCustomView
				.findViewById(R.id.rightImageButton);

		leftImageButton.setImageResource(R.drawable.getback_icon);
		centerTextView.setText(R.string.action_settlement);
		this.rightImageButton.setImageResource(R.drawable.icon_bdhy);
		// Stays hidden until a query result shows the user has no member card.
		rightImageButton.setVisibility(View.GONE);

		leftImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the overridden finish, so the return type decides what happens.
				finish();
			}
		});
		getSupportActionBar().setCustomView(mCustomView,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		getSupportActionBar().setDisplayOptions(
				getSupportActionBar().getDisplayOptions()
						| ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);

		initUI();

		// Only the request object for the current mode is created; the other stays null, so
		// updateUI must branch on the same flag.
		if (this.inEditMode) {
			bookQueryNoSpiceRequest = new BookQueryNoSpiceRequest(this);
		} else {
			cartQuerySpiceRequest = new CartQuerySpiceRequest(this);
			cartItemDataSource = new CartItemDataSource(this);
		}
	}

	@Override
	public void finish() {
		// Return type 2 closes normally; return type 5 starts CartActivity without calling
		// super.finish here.
		if (this.returnType == 2) {
			super.finish();
		} else if (this.returnType == 5) {
			Util.startActivityWithNoHistory(this, CartActivity.class);
		} else {
			// Any other return type only logs, so back and the title bar button then do nothing.
			Log.e(TAG, "It is a return error.");
		}
	}

	@Override
	public void onBackPressed() {
		// Routes the system back key through the same return-type handling as the title bar
		// button.
		finish();
	}

	private void initUI() {
		ListView listView = (ListView) findViewById(R.id.listView);
		// Gives the list the helper's empty view before any data arrives.
		Util.installEmptyView(listView, getLayoutInflater());
		this.settleButton = (Button) findViewById(R.id.settleButton);
		this.totalPriceNameTextView = (TextView) findViewById(R.id.totalPriceNameTextView);
		this.totalPriceTextView = (TextView) findViewById(R.id.totalPriceTextView);
		// List header with market, voucher, money and mark parts
		LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.settlement_list_header, null);
		settlementMarketNametextView = linearLayout
				.findViewById(R.id.settlementMarketNametextView);
		settlementPromotionTextView = linearLayout
				.findViewById(R.id.settlementPromotionTextView);
		settlementProductsCntTextView = linearLayout
				.findViewById(R.id.settlementProductsCntTextView);
		settlementMarkTipTextView = linearLayout
				.findViewById(R.id.settlementMarkTipTextView);
		settlementMarkAddedTextView = linearLayout
				.findViewById(R.id.settlementMarkAddedTextView);
		this.markPart = linearLayout.findViewById(R.id.markPart);
		this.voucherPart = linearLayout.findViewById(R.id.voucherPart);
		this.voucherMoneyTextView = linearLayout.findViewById(R.id.voucherMoneyTextView);
		this.voucherThresholdMoneyTextView = linearLayout.findViewById(R.id.voucherThresholdMoneyTextView);
		this.voucherTitleTextView = linearLayout.findViewById(R.id.voucherTitleTextView);
		this.voucherValidDateTextView = linearLayout.findViewById(R.id.voucherValidDateTextView);
		this.bookTotalMoneyTextView = linearLayout.findViewById(R.id.bookTotalMoneyTextView);
		this.bookMoney1NameTextView = linearLayout.findViewById(R.id.bookMoney1NameTextView);
		this.bookMoney2NameTextView = linearLayout.findViewById(R.id.bookMoney2NameTextView);
		this.bookMoney1ValueTextView = linearLayout.findViewById(R.id.bookMoney1ValueTextView);
		this.bookMoney2ValueTextView = linearLayout.findViewById(R.id.bookMoney2ValueTextView);
		this.refundTip = linearLayout.findViewById(R.id.refundTip);
		this.logoImageView = linearLayout.findViewById(R.id.logoImageView);
		this.bookTopPart2 = linearLayout.findViewById(R.id.bookTopPart2);
		this.bookTopPart3 = linearLayout.findViewById(R.id.bookTopPart3);
		this.bookTopPart4 = linearLayout.findViewById(R.id.bookTopPart4);
		this.voucherUseStrTextView = linearLayout.findViewById(R.id.voucherUseStrTextView);
		this.voucherUseMoneyTextView = linearLayout.findViewById(R.id.voucherUseMoneyTextView);
		this.promotionUseStrTextView = linearLayout.findViewById(R.id.promotionUseStrTextView);
		this.promotionUseMoneyTextView = linearLayout.findViewById(R.id.promotionUseMoneyTextView);
		// The adapter starts empty and is refilled by the query listeners on every resume.
		List<CartItemResult> cartItemResultlist = new ArrayList<CartItemResult>();
		productListArrayAdapter = new ProductListArrayAdapter(
				SettlementActivity.this, cartItemResultlist);
		// Header and footer are added before setAdapter, which older Android versions require.
		listView.addHeaderView(linearLayout);
		View bottomContainer = getLayoutInflater()
				.inflate(R.layout.settlement_list_footer, null);
		listView.addFooterView(bottomContainer);
		listView.setAdapter(productListArrayAdapter);
		this.settleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A button reading this label skips the member prompt and submits at once.
				if (settleButton.getText().equals("确认修改")) {
					checkCreateOrEdit();
				} else {
					// The prompt appears only while CookieUtil still allows it and the bind button
					// is visible, which happens only after a result with card id 0; its outcome
					// returns through onDialogMemberAlertDismissed.
					if (CookieUtil.isShowPromptIfNotMemberFirstTime(SettlementActivity.this)
							&& rightImageButton.isShown()) {
						FragmentManager fm = getSupportFragmentManager();
						DialogMemberAlert alertDialog = DialogMemberAlert.newInstance();
						alertDialog.show(fm, "fragment_member_alert");
					} else {
						checkCreateOrEdit();
					}
				}
			}
		});
	}

	private void updateUI() {
		// updateUI for edit mode
		if (this.inEditMode) {
			// Builds one query per map entry in the map's order; each count is unboxed from the
			// map value.
			CartItemQuery[] cartItemQueries = new CartItemQuery[this.itemsHashMap
					.size()];
			Set<String> codeSets = this.itemsHashMap.keySet();
			Iterator<String> iter = codeSets.iterator();
			for (int i = 0; i < cartItemQueries.length; i++) {
				cartItemQueries[i] = new CartItemQuery();
				String key = iter.next();
				cartItemQueries[i].code = key;
				cartItemQueries[i].cnt = itemsHashMap.get(key).intValue();
			}
			// Create cartQuery
			CartQuery cartQuery = new CartQuery();
			cartQuery.cartItemQueries = cartItemQueries;
			// Edit-mode queries send -1 as the market id instead of the stored market id used in
			// creation mode.
			cartQuery.marketId = -1;

			BookQueryNo bookQueryNo = new BookQueryNo();
			bookQueryNo.no = this.bookNo;
			bookQueryNo.cartQuery = cartQuery;
			this.bookQueryNoSpiceRequest.setBookQueryNo(bookQueryNo);
			// ALWAYS_EXPIRED keeps a cached result from being served, so every resume fetches
			// fresh totals.
			this.getSpiceManager().execute(this.bookQueryNoSpiceRequest,
					"bookQueryNoSpiceRequest", DurationInMillis.ALWAYS_EXPIRED,
					new BookQueryNoSpiceRequestListener());
		} else {// updateUI for creation mode
			List<CartItem> cartList = this.cartItemDataSource.getAllCartItems();
			// Deal with some UI
			int intproductcnt = 0;
			for (CartItem cartItem : cartList) {
				intproductcnt += cartItem.getCnt();
			}
			this.settlementProductsCntTextView.setText(String
					.valueOf(intproductcnt));
			CartItemQuery[] cartItemQueries = new CartItemQuery[cartList.size()];
			for (int i = 0; i < cartItemQueries.length; i++) {
				cartItemQueries[i] = new CartItemQuery();
				cartItemQueries[i].code = cartList.get(i).getCode();
				cartItemQueries[i].cnt = cartList.get(i).getCnt();
			}
			// Create cartQuery
			CartQuery cartQuery = new CartQuery();
			// Creation-mode queries take the market id from CookieUtil.
			cartQuery.marketId = CookieUtil.getMarketId(this);
			cartQuery.cartItemQueries = cartItemQueries;
			this.cartQuerySpiceRequest.setCartQuery(cartQuery);
			this.getSpiceManager().execute(this.cartQuerySpiceRequest,
					"cartQuerySpiceRequest", DurationInMillis.ALWAYS_EXPIRED,
					new SettlementQuerySpiceRequestListener());
		}
	}

	private void updateBookEditView(BookCartResult bookCartResult) {

		// Only the first order item is read; the rest of the array is ignored.
		this.bookItemResult = bookCartResult.getBookResult().getBookItemResults()[0];
		// A card id of 0 is treated as no membership: the mark part is hidden and the bind button
		// is offered.
		if (this.bookItemResult.getCardId() == 0) {
			// 不是会员
			markPart.setVisibility(View.GONE);
			this.rightImageButton.setVisibility(View.VISIBLE);
			this.rightImageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 绑卡
					Intent bindCardIntent = new Intent(SettlementActivity.this, BindCardDetailActivity.class);
					bindCardIntent.putExtra("MARKET_BRAND_ID", CookieUtil.getMarketBrandId(SettlementActivity.this));
					bindCardIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					// Returning from binding runs onResume again, which re-queries and redraws
					// this screen.
					startActivityForResult(bindCardIntent, SettlementActivity.REQ_TO_BIND);
				}
			});
		} else {
			// 是会员
			rightImageButton.setVisibility(View.GONE);
			markPart.setVisibility(View.VISIBLE);
		}
		// Voucher and discount rows use the same helpers as the creation path.
		processVoucher(bookCartResult.getCartResult().getCartVoucherResult());
		processFeeReduction(bookCartResult.getCartResult());

		// Update mark part
		if (bookCartResult.getCartResult().getIncreasedMark() <= 0) {
			this.settlementMarkTipTextView.setVisibility(View.GONE);
			this.settlementMarkAddedTextView.setText(bookCartResult
					.getCartResult().getHintOfNoMark());
		} else {
			this.settlementMarkTipTextView.setVisibility(View.VISIBLE);
			this.settlementMarkAddedTextView.setText(String
					.valueOf(bookCartResult.getCartResult().getIncreasedMark()));
		}

		this.settlementMarketNametextView.setText(this.bookItemResult
				.getMarketBrand()
				+ " "
				+ this.bookItemResult.getMarketName());

		ImageLoader.getInstance().displayImage(
				this.bookItemResult.getMarketLogoUrl(), this.logoImageView);
		// 合计
		BigDecimal totalMoney = bookCartResult.getCartResult().getTotalMoney();
		this.bookTotalMoneyTextView.setText(Util.formatMoney(totalMoney));
		// 已付
		BigDecimal payedMoney = BigDecimal.ZERO;
		BookItemPayResult[] bookItemPayResults = this.bookItemResult
				.getBookItemPayResults();
		for (BookItemPayResult bookItemPayResult : bookItemPayResults) {
			if (bookItemPayResult.isPayedOnline()) {
				payedMoney = payedMoney.add(bookItemPayResult.getPayedMoney());
			}
		}
		// Present and voucher money each count only when their has-flag is set; otherwise they
		// stay zero.
		BigDecimal presentMoney = BigDecimal.ZERO;
		if (bookCartResult.getCartResult().isHasPresentMoney()) {
			presentMoney = bookCartResult.getCartResult().getPresentMoney();
		}
		BigDecimal VoucherMoney = BigDecimal.ZERO;
		if (bookCartResult.getCartResult().isHasVoucherMoney()) {
			VoucherMoney = bookCartResult.getCartResult().getVoucherMoney();
		}
		BigDecimal offerMoney = presentMoney.add(VoucherMoney);
		// BigDecimal.compareTo returns exactly -1, 0 or 1, so these three cases cover every
		// result; total 100 against paid 80 plus offers 30 gives -1, against paid 70 plus 30 gives
		// 0, against paid 50 plus 20 gives 1.
		switch (totalMoney.compareTo(payedMoney.add(offerMoney))) {
		case -1: {
			// 退款
			this.bookMoney2NameTextView.setText(this.getResources().getString(
					R.string.settlement_refund_money));
			// Shows total minus offers minus paid, so with total 100, offers 30 and paid 80 the
			// shown value is -10.
			this.bookMoney2ValueTextView.setText(Util.formatMoney(totalMoney
					.subtract(offerMoney).subtract(payedMoney)));
			this.bookMoney2ValueTextView.setTextColor(Color.rgb(240, 0, 0));
			this.totalPriceNameTextView.setText(this.getResources().getString(
					R.string.settlement_refund_money));
			this.totalPriceTextView.setText(this.bookMoney2ValueTextView
					.getText());
			// This label also makes the button skip the member prompt on its next tap; only this
			// branch shows the refund tip.
			this.settleButton.setText(this.getResources().getString(
					R.string.settlement_edit_confirm));
			this.refundTip.setVisibility(View.VISIBLE);
			break;
		}
		case 0: {
			// 已支付
			this.bookMoney2NameTextView.setText(this.getResources().getString(
					R.string.settlement_not_need_pay));
			// An exact match leaves nothing to pay or refund, so both amounts show zero and the
			// bottom name label is left unchanged.
			this.bookMoney2ValueTextView.setText(Util
					.formatMoney(BigDecimal.ZERO));
			this.totalPriceTextView.setText(Util.formatMoney(BigDecimal.ZERO));
			this.settleButton.setText(this.getResources().getString(
					R.string.settlement_edit_confirm));
			break;
		}
		case 1: {
			// 需要付款
			this.bookMoney2NameTextView.setText(this.getResources().getString(
					R.string.settlement_need_pay_money));
			// The amount due is total minus paid plus offers, for example 100 minus 50 plus 20
			// gives 30; the button label is not changed here.
			this.bookMoney2ValueTextView.setText(Util
					.formatMoney(totalMoney.subtract(payedMoney
							.add(offerMoney))));
			this.bookMoney2ValueTextView.setTextColor(Color.rgb(240, 0, 0));
			this.totalPriceNameTextView.setText(this.getResources().getString(
					R.string.settlement_need_pay_money));
			this.totalPriceTextView.setText(this.bookMoney2ValueTextView
					.getText());
			break;
		}
		}
		// 已付
		if (payedMoney.compareTo(BigDecimal.ZERO) == 0) {
			// 0
			this.bookTopPart2.setVisibility(View.GONE);
		} else {
			// >0
			this.bookTopPart2.setVisibility(View.VISIBLE);
			// 已付
			this.bookMoney1ValueTextView.setText(Util
					.formatMoney(payedMoney));
		}
		if (payedMoney.compareTo(BigDecimal.ZERO) > 0) {
		}

		// Rebuilds the list from the result, counting the products inside each item rather than
		// the items themselves.
		this.productListArrayAdapter.clear();
		int cnt = 0;
		for (CartItemResult cartItemResult : bookCartResult.getCartResult()
				.getCartItemResults()) {
			for (CartItemProductResult cartItemProductResult : cartItemResult
					.getCartItemProductResults()) {
				cnt += cartItemProductResult.getCnt();
			}
			this.productListArrayAdapter.add(cartItemResult);
		}
		productListArrayAdapter.notifyDataSetChanged();
		this.settlementProductsCntTextView.setText(String.valueOf(cnt));
	}
	
	/**
	 * The voucher block is shown only when the result has a present voucher, and then filled
	 * straight from its fields.
	 */
	private void processVoucher(CartVoucherResult cartVoucherResult) {
		if (cartVoucherResult.isPresentVoucher()) {
			// 优惠卷
			voucherPart.setVisibility(View.VISIBLE);

			voucherTitleTextView.setText(cartVoucherResult
					.getVoucherPromotion());
			voucherValidDateTextView.setText(cartVoucherResult
					.getVoucherValidDate());
			voucherMoneyTextView.setText(cartVoucherResult.getVoucherMoney());
			voucherThresholdMoneyTextView.setText(cartVoucherResult.getVoucherThreshold());
		}
		else 
			voucherPart.setVisibility(View.GONE);
	}

	/**
	 * Each discount row appears only when its has-flag is set, so rows left from an earlier result
	 * are hidden again on refresh.
	 */
	private void processFeeReduction(CartResult cartResult) {
		if (cartResult.isHasVoucherMoney()) {
			this.bookTopPart3.setVisibility(View.VISIBLE);
			this.voucherUseStrTextView.setText(cartResult
					.getVoucherStr());
			this.voucherUseMoneyTextView.setText(Util
					.formatMoney(cartResult
							.getVoucherMoney()));
		}
		else
			this.bookTopPart3.setVisibility(View.GONE);
		
		if (cartResult.isHasPresentMoney()) {
			this.bookTopPart4.setVisibility(View.VISIBLE);
			this.promotionUseStrTextView.setText(cartResult
					.getPresentStr());
			this.promotionUseMoneyTextView.setText(Util
					.formatMoney(cartResult
							.getPresentMoney()));
		}
		else
			this.bookTopPart4.setVisibility(View.GONE);
		
		// StringUtils.isEmpty treats null and empty alike, so either hides the global promotion
		// line.
		if (StringUtils.isEmpty(cartResult.getGlobalPresentStr())) {
			this.settlementPromotionTextView.setVisibility(View.GONE);
		} else {
			this.settlementPromotionTextView.setVisibility(View.VISIBLE);
			this.settlementPromotionTextView.setText(cartResult
					.getGlobalPresentStr());
		}
	}

	/**
	 * Renders a creation-mode cart result; nothing has been paid yet, so the paid row is hidden
	 * and shows zero.
	 */
	private void updateListView(CartResult cartResult) {
		this.productListArrayAdapter.clear();
		for (CartItemResult itemResult : cartResult.getCartItemResults()) {
			this.productListArrayAdapter.add(itemResult);
		}
		productListArrayAdapter.notifyDataSetChanged();
		// 合计
		this.bookTotalMoneyTextView.setText(Util.formatMoney(cartResult
				.getTotalMoney()));
		// 已付
		this.bookMoney1ValueTextView.setText("￥0.00");
		this.bookTopPart2.setVisibility(View.GONE);
		// Amount due is total minus present and voucher money when flagged, for example 100 minus
		// 10 minus 5 gives 85, shown both in the header and at the bottom.
		BigDecimal payMoney = cartResult.getTotalMoney();
		if (cartResult.isHasPresentMoney()) {
			payMoney = payMoney.subtract(cartResult.getPresentMoney());
		}
		if (cartResult.isHasVoucherMoney()) {
			payMoney = payMoney.subtract(cartResult.getVoucherMoney());
		}
		this.bookMoney2ValueTextView.setText(Util.formatMoney(payMoney));
		bookMoney2ValueTextView.setTextColor(Color.rgb(240, 0, 0));
		this.totalPriceTextView.setText(Util.formatMoney(payMoney));

		//优惠券
		processVoucher(cartResult.getCartVoucherResult());
		//优惠金额
		processFeeReduction(cartResult);

		// Update mark part
		if (cartResult.getIncreasedMark() <= 0) {
			this.settlementMarkTipTextView.setVisibility(View.GONE);
			this.settlementMarkAddedTextView.setText(cartResult
					.getHintOfNoMark());
		} else {
			this.settlementMarkTipTextView.setVisibility(View.VISIBLE);
			this.settlementMarkAddedTextView.setText(String.valueOf(cartResult
					.getIncreasedMark()));
		}
		
		this.settlementMarketNametextView.setText(cartResult.getMarketBrand()
				+ " " + cartResult.getMarketName());

		ImageLoader.getInstance().displayImage(
				cartResult.getMarketBrandLogoUrl(), this.logoImageView);
		// Same membership rule as the edit path, but the card id comes from the cart result.
		if (cartResult.getCardId() == 0) {
			markPart.setVisibility(View.GONE);
			this.rightImageButton.setVisibility(View.VISIBLE);
			this.rightImageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 绑卡
					Intent bindCardIntent = new Intent(SettlementActivity.this,BindCardDetailActivity.class);
					bindCardIntent.putExtra("MARKET_BRAND_ID", CookieUtil.getMarketBrandId(SettlementActivity.this));
					bindCardIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivityForResult(bindCardIntent, SettlementActivity.REQ_TO_BIND);
				}
			});
		} else {
			// 是会员
			rightImageButton.setVisibility(View.GONE);
			markPart.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		// The data source is opened before updateUI, which reads all cart items from it; onPause
		// closes it again.
		if (!this.inEditMode) {
			this.cartItemDataSource.open();
		}
		super.onResume();
		updateUI();
	}

	@Override
	protected void onPause() {
		if (!this.inEditMode) {
			this.cartItemDataSource.close();
		}
		super.onPause();
	}

	/**
	 * Edit mode goes straight to editBook; creation mode disables the button first.
	 */
	private void checkCreateOrEdit() {
		if (this.inEditMode) {
			this.editBook();
		} else {
			// The button is disabled only on creation; finishBookCreate enables it again when the
			// create fails, so the user can retry.
			this.settleButton.setEnabled(false);
			this.createBook();
		}
	}

	private void createBook() {
		// Show progress
		this.getProgressDialog().setMessage("正在生成订单，请等待 ...");
		this.getProgressDialog().show();
		// Get all items from cart
		List<CartItem> cartList = this.cartItemDataSource.getAllCartItems();
		CartItemQuery[] cartItemQueries = new CartItemQuery[cartList.size()];
		for (int i = 0; i < cartItemQueries.length; i++) {
			cartItemQueries[i] = new CartItemQuery();
			cartItemQueries[i].code = cartList.get(i).getCode();
			cartItemQueries[i].cnt = cartList.get(i).getCnt();
		}
		// Create cartQuery
		CartQuery cartQuery = new CartQuery();
		cartQuery.marketId = CookieUtil.getMarketId(this);
		cartQuery.cartItemQueries = cartItemQueries;
		// Create book create
		BookCreate bookCreate = new BookCreate();
		bookCreate.cartQuery = cartQuery;
		// The market id is sent both in the cart query and on the create request itself.
		bookCreate.marketId = CookieUtil.getMarketId(this);
		bookCreate.payType = -1;
		bookCreate.appVersion = Util.getAppVersion(this);
		bookCreate.platform = "android";
		// A failure to collect phone info is only logged; the request is still sent without it.
		try {
			bookCreate.phoneInfo = Util.getPhoneInfo(this);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}

		// A new request object is built for each submit rather than reusing one held in a field.
		BookCreateSpiceRequest bookCreateSpiceRequest = new BookCreateSpiceRequest(
				this);
		bookCreateSpiceRequest.setBookCreate(bookCreate);
		this.getSpiceManager().execute(bookCreateSpiceRequest,
				"bookCreateSpiceRequest", DurationInMillis.ALWAYS_EXPIRED,
				new BookCreateSpiceRequestListener());
		if (StringUtils.isEmpty(CookieUtil.getUserAlias(this))) {
		}
	}

	public void finishBookCreate(boolean success, String resultMsg) {
		if (success) {
			// Relies on the create listener having stored the new order number in bookNo just
			// before this call.
			goBookDetail(this.bookNo, 6, true);
		} else {
			// Re-enabling the button lets the user submit again after the error toast.
			this.settleButton.setEnabled(true);
			Toast.makeText(SettlementActivity.this, resultMsg,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Unlike creation, the button is not disabled here, so failure needs no re-enable.
	 */
	private void editBook() {
		this.getProgressDialog().setMessage("正在更改订单，请等待 ...");
		this.getProgressDialog().show();
		// set ProductCodeAndCnt
		CartItemQuery[] cartItemQueries = new CartItemQuery[this.itemsHashMap
				.size()];
		Set<String> codeSets = this.itemsHashMap.keySet();
		Iterator<String> iter = codeSets.iterator();
		for (int i = 0; i < cartItemQueries.length; i++) {
			cartItemQueries[i] = new CartItemQuery();
			String key = iter.next();
			cartItemQueries[i].code = key;
			cartItemQueries[i].cnt = itemsHashMap.get(key).intValue();
		}
		// Create cartQuery
		CartQuery cartQuery = new CartQuery();
		cartQuery.cartItemQueries = cartItemQueries;
		// Matches the preview query, which also sends -1 as market id in edit mode.
		cartQuery.marketId = -1;

		BookEditNo bookEditNo = new BookEditNo();
		bookEditNo.no = this.bookNo;
		bookEditNo.payType = -1;
		bookEditNo.cartQuery = cartQuery;
		BookEditNoSpiceRequest bookEditNoSpiceRequest = new BookEditNoSpiceRequest(
				this);
		bookEditNoSpiceRequest.setBookEditNo(bookEditNo);
		this.getSpiceManager().execute(bookEditNoSpiceRequest,
				"bookEditNoSpiceRequest", DurationInMillis.ALWAYS_EXPIRED,
				new BookEditNoSpiceRequestListener());
	}

	public void finishBookEdit(boolean success, String resultMsg) {
		if (success) {
			// Goes to the edited order's detail with return type 6.
			goBookDetail(this.bookNo, 6);
		} else {
			Toast.makeText(this, resultMsg, Toast.LENGTH_SHORT).show();
		}
	}

	private void goBookDetail(String no, int returnType) {
		goBookDetail(no, returnType, false);
	}

	/**
	 * NEW_TASK with CLEAR_TASK empties the current task, so the detail screen starts as the only
	 * activity and this screen is gone.
	 */
	private void goBookDetail(String no, int returnType, boolean needPay) {
		Intent intent = new Intent(SettlementActivity.this,
				BookDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("BOOK_NO", no);
		intent.putExtra("RETURN_TYPE", returnType);
		startActivity(intent);
	}

	/**
	 * Handles order query results in edit mode: 0 renders the order, 2 shows the message and
	 * leaves through finish, 3 opens ReviewActivity for this order, and any other code only shows
	 * the message.
	 */
	private final class BookQueryNoSpiceRequestListener implements
			RequestListener<BookCartResult> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			Util.handleNetworkError(SettlementActivity.this, spiceException,
					true);
			Log.d(TAG, spiceException.toString());
		}

		@Override
		public void onRequestSuccess(BookCartResult bookCartResult) {
			Log.d(TAG, bookCartResult.toString());
			if (bookCartResult.getResultCode() == 0) {
				updateBookEditView(bookCartResult);
			} else if (bookCartResult.getResultCode() == 2) {
				Toast.makeText(SettlementActivity.this,
						bookCartResult.getResultMsg(), Toast.LENGTH_SHORT)
						.show();
				finish();
			} else if (bookCartResult.getResultCode() == 3) {
				// Go to review page
				Intent intent = new Intent(SettlementActivity.this,
						ReviewActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				intent.putExtra("book_no",
						SettlementActivity.this.bookNo);
				startActivity(intent);
			} else {
				Toast.makeText(SettlementActivity.this,
						bookCartResult.getResultMsg(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Handles cart query results in creation mode; only result code 0 updates the screen, others
	 * just show the server message.
	 */
	private final class SettlementQuerySpiceRequestListener implements
			RequestListener<CartResult> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			Util.handleNetworkError(SettlementActivity.this, spiceException,
					true);
			Log.d(TAG, spiceException.toString());
		}

		@Override
		public void onRequestSuccess(CartResult cartResult) {
			Log.d(TAG, cartResult.toString());
			if (cartResult.getResultCode() == 0) {
				updateListView(cartResult);
			} else {
				Toast.makeText(SettlementActivity.this,
						cartResult.getResultMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Dismisses the progress dialog on every outcome before reporting; any nonzero code, including
	 * 3, is reported as a failure with the server message.
	 */
	private final class BookEditNoSpiceRequestListener implements
			RequestListener<CommonResult> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			getProgressDialog().dismiss();
			finishBookEdit(false, "订单编辑失败");
			Log.d(TAG, spiceException.toString());
		}

		@Override
		public void onRequestSuccess(CommonResult commonResult) {
			getProgressDialog().dismiss();
			Log.d(TAG, commonResult.toString());
			if (commonResult.getResultCode() == 0) {
				finishBookEdit(true, "");
			} else if (commonResult.getResultCode() == 3) {
				finishBookEdit(false, commonResult.getResultMsg());
			} else {
				finishBookEdit(false, commonResult.getResultMsg());
			}
		}
	}

	/**
	 * Dismisses the progress dialog on every outcome; network failures report a fixed message.
	 */
	private final class BookCreateSpiceRequestListener implements
			RequestListener<BookResult> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			getProgressDialog().dismiss();
			finishBookCreate(false, "无法生成订单.");
			Log.d(TAG, spiceException.toString());
		}

		@Override
		public void onRequestSuccess(BookResult bookResult) {
			getProgressDialog().dismiss();
			Log.d(TAG, bookResult.toString());
			if (bookResult.getResultCode() == 0) {
				// The order number is taken from the first returned order item and must be stored
				// before finishBookCreate, which reads it.
				bookNo = bookResult.getBookItemResults()[0].getNo();
				// A successful order empties the local cart, resets the stored product count to 0
				// and clears the market bag flag.
				cartItemDataSource.deleteAll();
				CookieUtil.setCartProductCnt(SettlementActivity.this, 0);
				// 清空
				CookieUtil.setMarketHasBag(SettlementActivity.this, false);
				finishBookCreate(true, "");
			} else {
				finishBookCreate(false, bookResult.getResultMsg());
			}
		}
	}


    @Override
    public void onDialogMemberAlertDismissed(boolean userCancel,
            boolean userSkip, boolean userDontRemindMeAgain) {
        // A cancelled dialog does nothing; otherwise "don't remind" turns the prompt off, skip
        // submits as usual, and the remaining choice opens card binding.
        if (!userCancel) {
            if (userDontRemindMeAgain) {
                CookieUtil.setShowPromptIfNotMemberFirstTime(SettlementActivity.this, false);
            }
            if (userSkip) {
                checkCreateOrEdit();
            } else {
                // 绑卡
                Intent bindCardIntent = new Intent(
                        SettlementActivity.this,
                        BindCardDetailActivity.class);
                bindCardIntent.putExtra(
                        "MARKET_BRAND_ID",
                        CookieUtil
                                .getMarketBrandId(SettlementActivity.this));
                bindCardIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(
                        bindCardIntent,
                        SettlementActivity.REQ_TO_BIND);
            }
        }
    }

}
