/*
 * Displays one order fetched from the server by its number and offers the actions its status
 * allows: paying online, editing, giving it up, or reviewing it. onCreate reads the intent extras,
 * builds the title bar and the list header in initUI, registers a broadcast receiver for push
 * messages about this order, and fires the query. The query listener caches the result, renders it
 * through updateUI and may open the payment screen through checkWhetherNeedToPay. Button handlers,
 * the alert callback onDialogAlertDismissed and the payment result either read the cached result
 * or re-run the same query, so changes appear by redrawing from a new server response. updateUI
 * sets editImageButtonAction and moneyToPay, which click handlers and the payment launcher read
 * later, and the overridden finish picks the next screen from returnType.
 */
package com.elrelio.chaokuai.chaokuai;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.LetterSpacingTextView;
import com.elrelio.chaokuai.chaokuai.adapter.ProductListArrayAdapter;
import com.elrelio.chaokuai.chaokuai.model.json.CommonResult;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookItemPayResult;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookItemResult;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookResult;
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartItemProductResult;
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartItemResult;
import com.elrelio.chaokuai.chaokuai.pay.AllTypePayActivity;
import com.elrelio.chaokuai.chaokuai.request.BookDeleteNo;
import com.elrelio.chaokuai.chaokuai.request.BookDeleteNoSpiceRequest;
import com.elrelio.chaokuai.chaokuai.request.BookQuery;
import com.elrelio.chaokuai.chaokuai.request.BookQuerySpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives alert results through onDialogAlertDismissed, keyed by the REQ_ constants below; every
 * DialogAlert shown here uses the tag "fragment_alert".
 */
public class BookDetailActivity extends BaseFragmentSpiceActivity implements
		DialogAlert.OnDialogAlertDismissedListener {

	private static final String TAG = BookDetailActivity.class.getSimpleName();

	/**
	 * Intent extra key for the order number; it is read in onCreate and also passed on to
	 * AllTypePayActivity under the same key.
	 */
	public static final String BOOK_NO = "BOOK_NO";

	/**
	 * Intent extra key; when absent, onCreate treats it as true, so an unpaid order opens the
	 * payment screen after each successful load.
	 */
	public static final String SHOW_PAY_PANE = "SHOW_PAY_PANE";

	/**
	 * Static, so it is shared by every instance; it is true only between onResume and onPause of
	 * the most recent call.
	 */
	public static boolean isForeground = false;

	private BookQuerySpiceRequest bookQuerySpiceRequest;

	private ProgressDialog progressDialog;

	private String bookNo;

	private boolean showPayPane;

	/**
	 * Read from the "RETURN_TYPE" extra (default 2) and changed to 6 by some alert results; finish
	 * uses it to choose the screen it starts next.
	 */
	private int returnType;

	/** Alert Dialog 请求常量 */
	private final int REQ_DELETE_BOOK = 1;
	/**
	 * Alert shown by a push message for a non-refunding order; confirming opens ReviewActivity,
	 * cancelling reloads the order and sets returnType to 6.
	 */
	private final int REQ_REVIEW_BOOK = 2;
	/**
	 * Alert shown by a push message for a refunding order; dismissing it either way reloads the
	 * order and sets returnType to 6.
	 */
	private final int REQ_SEE_BOOK = 3;
	/**
	 * Alert shown when a locked order is tapped; onDialogAlertDismissed takes no action for this
	 * id.
	 */
	private final int REQ_BOOK_LOCKED = 4;

	// 控件
	private ImageButton cancelBookButton;
	private View bottomPart;
	private Button editBookButton;
	private Button payOnlineButton;
	/** 所在商圈连锁名 + 店名 */
	private TextView marketNameTextView;
	private View memberCardPart;
	/** 会员卡号 */
	private TextView memberCardNoTextView;
	/** 订单编号 */
	private TextView bookNoTextView;
	/** 订单日期 */
	private TextView bookCreatedAtTextView;
	/** 产品总数 */
	private TextView bookGoodsCntTextView;
	/** 结算积分提示 */
	private TextView settlementMarkTipTextView;
	/** 结算所得积分-总得积分 */
	private TextView settlementMarkAddedTextView;
	/** 订单状态 */
	private TextView bookStatusTextView;
	/** 订单总额 */
	private TextView bookTotalMoneyTextView;
	/** 第一行-已经支付金额的提示信息 */
	private TextView bookMoney1NameTextView;
	/** 第一行-已经支付金额 */
	private TextView bookMoney1ValueTextView;
	/** 第二行-买单金额的提示信息 */
	private TextView bookMoney2NameTextView;
	/** 第二行-买单金额 */
	private TextView bookMoney2ValueTextView;
	/** 订单产品列表 */
	private ListView listView;
	/** 订单产品列表附加部分显示的第一条提示信息 */
	private TextView footerTextView1;
	/** 订单产品列表附加部分显示的第二条提示信息 */
	private TextView footerTextView2;
	/** 订单产品列表的附加View */
	private View footerView;
	/** 免密条码 */
	private LetterSpacingTextView barcodeTextView;
	/** 条码图片 */
	private ImageView barcodeImageView;
	/** 提示信息 */
	private TextView tipTextView;

	/** 订单产品列表的Adapter */
	private ProductListArrayAdapter productListArrayAdapter;

	/** 条码图片 + 免密条码 的View */
	private View barcodePart;
	/** 会员卡当前可用积分Part */
	private View markPart;
	/** 已支付部分 */
	private View payedPart;

	// 将底部五个条线及分隔线列出来
	private View lineSecond;
	private View lineSecondDivider;
	private View lineThird;
	private View lineThirdDivider;
	private View reviewLine;

	private View listHeader;

	/** 使用的优惠券-提示 */
	private TextView voucherStrTextView;
	/** 使用的优惠券-金额 */
	private TextView voucherMoneyTextView;
	/** 优惠的满减金额-提示 */
	private TextView presentStrTextView;
	/** 优惠的满减金额-金额 */
	private TextView presentMoneyTextView;

	/** 使用的优惠券-部分 */
	private View voucherPart;
	/** 优惠的满减金额-部分 */
	private View presentPart;

	/** 点评编辑按钮 */
	private Button reviewButton;

	// 数据
	/** 缓存的订单结果 */
	private BookResult cachedBookResult;

	/**
	 * Created once in onCreate and reused for every give-up request; setBookDeleteNo is called
	 * before each execute.
	 */
	private BookDeleteNoSpiceRequest bookDeleteNoSpiceRequest;

	/**
	 * Lazily creates a single dialog that the back key cannot cancel, so it stays up until a
	 * give-up listener callback dismisses it.
	 */
	private ProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
		}
		return progressDialog;
	}

	/**
	 * Must run before updateUI: the pay launcher and the edit and cancel handlers read the cached
	 * result, not the views.
	 */
	private void cacheBookResult(BookResult bookResult) {
		this.cachedBookResult = bookResult;
	}

	/**
	 * 用于接收Jpush消息
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	/**
	 * Keys read from push broadcast intents; only KEY_MESSAGE and KEY_EXTRAS are looked up here.
	 */
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Stays null when onCreate returns early for an empty order number, which is why onDestroy
	 * checks it before unregistering.
	 */
	private MessageReceiver mMessageReceiver;

	/**
	 * Registers the receiver for MESSAGE_RECEIVED_ACTION; onDestroy unregisters it, so it listens
	 * for as long as this activity exists.
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only affects ordered broadcasts, where it asks for this receiver to run ahead
		// of lower-priority ones.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * Reacts only to push messages whose extras JSON carries this screen's order number, showing
	 * an alert that depends on the "hasRefunding" flag.
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!StringUtils.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}

				try {
					// A null or empty extras string becomes "", which the JSONObject constructor
					// rejects with a JSONException, so such messages fall through to the catch and
					// are ignored.
					JSONObject extraJson = new JSONObject(StringUtils.defaultString(extras));
					// getString throws JSONException when "bookNo" is missing, so messages without
					// an order number are also dropped in the catch.
					if (StringUtils.equals(extraJson.getString("bookNo"),
							bookNo)) {
						// getBoolean also throws when "hasRefunding" is absent; true shows the
						// refund notice, false shows the prompt to review.
						if (extraJson.getBoolean("hasRefunding") == true) {
							// onReceive for a receiver registered without a handler runs on the
							// main thread, so this Handler posts the fragment transaction to run
							// after the receive callback returns.
							new Handler().post(new Runnable() {

								@Override
								public void run() {
									FragmentTransaction ft = BookDetailActivity.this
											.getSupportFragmentManager()
											.beginTransaction();
									ft.add(
											DialogAlert
													.newInstance(
															REQ_SEE_BOOK,
															BookDetailActivity.this
																	.getResources()
																	.getString(
																			R.string.book_detail_remind_title),
															BookDetailActivity.this
																	.getResources()
																	.getString(
																			R.string.book_detail_pass_refund_remind),
															"",
															BookDetailActivity.this
																	.getResources()
																	.getString(
																			R.string.book_detail_button_name_ok),
															false, null),
											"fragment_alert");
									// Allows the commit even after the activity state has been
									// saved, for example when the message arrives while the screen
									// is not in the foreground.
									ft.commitAllowingStateLoss();
								}
							});
						} else {
							new Handler().post(new Runnable() {

								@Override
								public void run() {
									FragmentTransaction ft = BookDetailActivity.this
											.getSupportFragmentManager()
											.beginTransaction();
									// Uses the newInstance overload without the boolean argument,
									// unlike the refund notice above.
									ft.add(
											DialogAlert
													.newInstance(
															REQ_REVIEW_BOOK,
															BookDetailActivity.this
																	.getResources()
																	.getString(
																			R.string.book_detail_remind_title),
															BookDetailActivity.this
																	.getResources()
																	.getString(
																			R.string.book_detail_to_review_remind),
															"",
															BookDetailActivity.this
																	.getResources()
																	.getString(
																			R.string.book_detail_button_name_review),
															null),
											"fragment_alert");
									ft.commitAllowingStateLoss();
								}
							});
						}
					}
				} catch (JSONException e) {
					// Any malformed or incomplete extras end here; no alert is shown and the
					// screen is left as it was.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// registerMessageReceiver is skipped when onCreate finishes early, leaving the receiver
		// null.
		if (mMessageReceiver != null) {
			unregisterReceiver(mMessageReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);

		Intent intent = getIntent();
		// The order number is the only required extra; the pay-pane flag and return type have
		// defaults.
		bookNo = intent.getStringExtra(BOOK_NO);
		showPayPane = intent.getBooleanExtra(SHOW_PAY_PANE, true);
		// Read before the empty-number check so the early finish below already routes through the
		// chosen returnType.
		this.returnType = intent.getIntExtra("RETURN_TYPE", 2);
		if (StringUtils.isEmpty(bookNo)) {
			Toast.makeText(
					this,
					this.getResources().getString(
							R.string.book_detail_book_no_error),
					Toast.LENGTH_SHORT).show();
			// This calls the overridden finish, which may start another screen according to
			// returnType.
			this.finish();
			return;
		}
		// ActionBar
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		View mCustomView = this.getLayoutInflater().inflate(
				R.layout.common_img_title_bar, null);
		ImageButton leftImageButton = mCustomView
				.findViewById(R.id.leftImageButton);
		TextView centerTextView = mCustomView
				.findViewById(R.id.centerTextView);
		cancelBookButton = mCustomView
				.findViewById(R.id.rightImageButton);

		leftImageButton.setImageResource(R.drawable.getback_icon);
		centerTextView.setText(R.string.title_activity_book_detail);
		cancelBookButton.setImageResource(R.drawable.icon_fqdd);
		leftImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getSupportActionBar().setCustomView(mCustomView,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT));
		// The mask restricts the change to the custom-view display bit.
		getSupportActionBar().setDisplayOptions(
				getSupportActionBar().getDisplayOptions()
						| ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);

		// Views must exist before the query is started, because its listener writes straight into
		// them through updateUI.
		initUI();

		// 用于接收Jpush消息
		registerMessageReceiver();

		// Both request objects live as long as the activity; each query only swaps in a new
		// BookQuery before executing.
		this.bookQuerySpiceRequest = new BookQuerySpiceRequest(this);
		this.bookDeleteNoSpiceRequest = new BookDeleteNoSpiceRequest(this);

		BookQuery bookQuery = new BookQuery();
		// Every query in this class uses type 2 with the order number; reloadBook and
		// onDialogAlertDismissed build the same query.
		bookQuery.type = 2;
		bookQuery.no = bookNo;

		this.bookQuerySpiceRequest.setBookQuery(bookQuery);
		// A cache expiry of ALWAYS_EXPIRED makes the spice manager's default handling apply to this
		// request key; each query reuses the same key.
		getSpiceManager().execute(this.bookQuerySpiceRequest,
				"bookQuerySpiceRequest", DurationInMillis.ALWAYS_EXPIRED,
				new BookQuerySpiceRequestListener());
	}

	/**
	 * Opens the payment screen with the order number, the amount still due and a
	 * product-code-to-count map of the first order item; the result returns to onActivityResult
	 * with request code 123.
	 */
	private void popupPaytypeChoosePane() {
		Intent intent = new Intent(this, AllTypePayActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra(BOOK_NO, bookNo);
		LinkedHashMap<String, Integer> itemsHashMap = new LinkedHashMap<String, Integer>();
		// Only the first order item is used; the method needs cachedBookResult, so it can only run
		// after a successful load.
		BookItemResult bookItemResult = this.cachedBookResult
				.getBookItemResults()[0];
		for (CartItemResult cartItemResult : bookItemResult
				.getCartItemResults()) {
			for (CartItemProductResult cartItemProductResult : cartItemResult
					.getCartItemProductResults()) {
				// Counts are stored, not summed: a product code that appears in two cart items
				// with counts 2 and 3 ends up mapped to 3, the later value.
				itemsHashMap.put(cartItemProductResult.getProductCode(),
						cartItemProductResult.getCnt());
			}
		}
		Util.setItemsHashMap(itemsHashMap);
		// moneyToPay is set by updateUI only when the paid amount plus discounts is below the
		// total; otherwise it keeps its previous value.
		intent.putExtra("MONEY_TO_PAY", moneyToPay);
		// 123 must match the request code checked in onActivityResult.
		startActivityForResult(intent, 123);
	}

	/**
	 * 提供给弹出的支付页面
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results with other request codes, or with codes other than cancelled and OK, are
		// ignored.
		if (requestCode == 123) {
			if (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(
						BookDetailActivity.this,
						BookDetailActivity.this.getResources().getString(
								R.string.book_detail_pay_cancelled),
						Toast.LENGTH_SHORT).show();
			} else if (data != null && resultCode == Activity.RESULT_OK) {
				// PAY_STATUS, PAY_TYPE, PAY_MESSAGE and BOOK_RELOAD are passed unchanged to
				// onPayFinished; BOOK_RELOAD defaults to false.
				final boolean payed = data.getExtras().getBoolean("PAY_STATUS");
				final int payType = data.getExtras().getInt("PAY_TYPE");
				final String message = data.getExtras()
						.getString("PAY_MESSAGE");
				final boolean reloadBook = data.getExtras().getBoolean("BOOK_RELOAD",
						false);
				// 延迟处理，让从Activity带过来的数据先处理完。
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						BookDetailActivity.this.onPayFinished(payed, payType,
								message, reloadBook);
					}
				}, 50);
			}
		}
	}

	/**
	 * Runs 50 ms after an OK result from the payment screen; when it reloads, the new response
	 * goes through updateUI and checkWhetherNeedToPay again.
	 */
	public void onPayFinished(boolean payed, int payType, String message,
			boolean reloadBook) {
		// A payType of -1 or an unpaid result shows the message, then reloads when asked to. A paid
		// result with payType >= 0 always reloads and shows no message. Other negative pay types
		// reload only when asked to, and still show the message.
		if (payType != -1 && payed) {
			if (payType >= 0) {
				reloadBook();
			} else {
				if (reloadBook) {
					reloadBook();
				}
				if (!StringUtils.isEmpty(message)) {
					Toast.makeText(BookDetailActivity.this, message,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			if (!StringUtils.isEmpty(message)) {
				Toast.makeText(BookDetailActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}
			if (reloadBook) {
				reloadBook();
			}
		}
	}

	/**
	 * Repeats the query from onCreate with a new listener; a successful response re-caches the
	 * order and redraws the whole screen.
	 */
	private void reloadBook() {
		BookQuery bookQuery = new BookQuery();
		bookQuery.type = 2;
		bookQuery.no = bookNo;
		this.bookQuerySpiceRequest.setBookQuery(bookQuery);
		getSpiceManager().execute(this.bookQuerySpiceRequest,
				"bookQuerySpiceRequest", DurationInMillis.ALWAYS_EXPIRED,
				new BookQuerySpiceRequestListener());
	}

	/**
	 * Draws the order number as an EAN-13 barcode sized to the screen, with black modules on a
	 * transparent background.
	 */
	public Bitmap CreateOneDCode(String content) throws WriterException {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int w = displaymetrics.widthPixels;
		// Example: a 1080-pixel-wide screen gives a width of 972 and a height of (int)(972 * 0.35)
		// = 340.
		w = (int) (w * 0.90);
		int h = (int) (w * 0.35);

		// ZXing throws for content that is not a valid EAN-13 digit string; updateUI catches any
		// Exception from here and shows an error toast.
		BitMatrix matrix = new MultiFormatWriter().encode(content,
				BarcodeFormat.EAN_13, w, h);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// The new int array starts at zero, which is fully transparent ARGB, so only set modules
		// are painted opaque black.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (matrix.get(x, y)) {
					pixels[y * width + x] = 0xff000000;
				}
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		// The stride equals the width because pixels holds one row after another with no padding.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Builds the list with its header and footer, binds the header's views to fields, and attaches
	 * the initial click handlers, which updateUI may replace later.
	 */
	private void initUI() {

		listView = (ListView) this.findViewById(R.id.listView);
		// Installs an empty-list placeholder; updateUI removes it when the order has no cart
		// items.
		Util.installEmptyView(listView, getLayoutInflater());

		List<CartItemResult> list = new ArrayList<CartItemResult>();

		productListArrayAdapter = new ProductListArrayAdapter(this, list);

		View listViewHeader = this.getLayoutInflater().inflate(
				R.layout.book_detail_list_header, null);
		// Header and footer are added before setAdapter, which older ListView versions require.
		listView.addHeaderView(listViewHeader);

		footerView = this.getLayoutInflater().inflate(
				R.layout.settlement_list_footer, null);
		footerTextView1 = footerView
				.findViewById(R.id.footerTextView1);
		footerTextView2 = footerView
				.findViewById(R.id.footerTextView2);
		listView.addFooterView(footerView);

		// The adapter starts empty; updateUI clears and refills it on every load.
		listView.setAdapter(productListArrayAdapter);

		// Most display views live in the list header, so they scroll with the product list.
		barcodeImageView = listViewHeader
				.findViewById(R.id.barcodeImageView);
		barcodeTextView = listViewHeader
				.findViewById(R.id.barcodeTextView);
		barcodePart = listViewHeader.findViewById(R.id.barcodePart);
		lineThird = listViewHeader.findViewById(R.id.lineThird);
		lineThirdDivider = listViewHeader.findViewById(R.id.lineThirdDivider);
		lineSecondDivider = listViewHeader.findViewById(R.id.lineSecondDivider);
		lineSecond = listViewHeader.findViewById(R.id.lineSecond);

		listHeader = listViewHeader.findViewById(R.id.listHeader);

		markPart = listViewHeader.findViewById(R.id.markPart);

		marketNameTextView = listViewHeader
				.findViewById(R.id.marketNameTextView);
		memberCardNoTextView = listViewHeader
				.findViewById(R.id.memberCardNoTextView);
		memberCardPart = listViewHeader.findViewById(R.id.memberCardPart);
		bookNoTextView = listViewHeader
				.findViewById(R.id.bookNoTextView);
		bookCreatedAtTextView = listViewHeader
				.findViewById(R.id.bookCreatedAtTextView);
		bookStatusTextView = listViewHeader
				.findViewById(R.id.bookStatusTextView);
		bookTotalMoneyTextView = listViewHeader
				.findViewById(R.id.bookTotalMoneyTextView);
		bookMoney1NameTextView = listViewHeader
				.findViewById(R.id.bookMoney1NameTextView);
		bookMoney2NameTextView = listViewHeader
				.findViewById(R.id.bookMoney2NameTextView);
		bookMoney1ValueTextView = listViewHeader
				.findViewById(R.id.bookMoney1ValueTextView);
		bookMoney2ValueTextView = listViewHeader
				.findViewById(R.id.bookMoney2ValueTextView);
		bookGoodsCntTextView = listViewHeader
				.findViewById(R.id.bookGoodsCntTextView);
		settlementMarkTipTextView = listViewHeader
				.findViewById(R.id.settlementMarkTipTextView);
		settlementMarkAddedTextView = listViewHeader
				.findViewById(R.id.settlementMarkAddedTextView);

		payedPart = listViewHeader.findViewById(R.id.payedPart);
		voucherPart = listViewHeader.findViewById(R.id.voucherPart);
		presentPart = listViewHeader.findViewById(R.id.presentPart);
		voucherStrTextView = listViewHeader
				.findViewById(R.id.voucherStrTextView);
		voucherMoneyTextView = listViewHeader
				.findViewById(R.id.voucherMoneyTextView);
		presentStrTextView = listViewHeader
				.findViewById(R.id.presentStrTextView);
		presentMoneyTextView = listViewHeader
				.findViewById(R.id.presentMoneyTextView);

		tipTextView = listViewHeader.findViewById(R.id.tipTextView);

		// The bottom buttons belong to the activity layout, not the list header, so they stay
		// fixed below the list.
		bottomPart = this.findViewById(R.id.bottomPart);
		editBookButton = (Button) this.findViewById(R.id.editBookButton);
		payOnlineButton = (Button) this.findViewById(R.id.payOnlineButton);
		reviewButton = (Button) this.findViewById(R.id.reviewButton);
		reviewLine = this.findViewById(R.id.reviewLine);

		// Acts only when editImageButtonAction is 2, which updateUI sets for unreviewed orders;
		// before the first load the value is -1 and taps do nothing.
		reviewButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (editImageButtonAction >= 0) {
					switch (editImageButtonAction) {
					case 2:
						Intent i = new Intent(BookDetailActivity.this,
								ReviewActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						i.putExtra("book_no", bookNo);
						BookDetailActivity.this.startActivity(i);
						break;
					}
				}
			}
		});

		// Hidden until updateUI finds an unpaid or unconfirmed order with a positive amount still
		// due.
		payOnlineButton.setVisibility(View.GONE);
		payOnlineButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupPaytypeChoosePane();
			}
		});

		editBookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Action 1 (unpaid or unconfirmed) opens BookEditActivity with the items; action 2
				// (unreviewed) opens ReviewActivity; -1 does nothing.
				if (editImageButtonAction >= 0) {
					switch (editImageButtonAction) {
					case 1: {
						LinkedHashMap<String, Integer> hashMap = new LinkedHashMap<String, Integer>();
						// Safe to read here because action 1 is only set by updateUI, which runs
						// after the result has been cached.
						BookItemResult bookItemResult = cachedBookResult
								.getBookItemResults()[0];
						for (CartItemResult cartItemResult : bookItemResult
								.getCartItemResults()) {
							for (CartItemProductResult cartItemProductResult : cartItemResult
									.getCartItemProductResults()) {
								hashMap.put(cartItemProductResult
										.getProductCode(),
										cartItemProductResult.getCnt());
							}
						}

						Intent intent = new Intent(BookDetailActivity.this,
								BookEditActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						Util.setItemsHashMap(hashMap);
						// The editor gets the first item's number and market id, while the items
						// themselves travel through Util.setItemsHashMap rather than the intent.
						intent.putExtra("book_no", bookItemResult.getNo());
						intent.putExtra("MARKET_ID",
								bookItemResult.getMarketId());
						BookDetailActivity.this.startActivity(intent);
						break;
					}
					case 2: {
						Intent i = new Intent(BookDetailActivity.this,
								ReviewActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						i.putExtra("book_no", bookNo);
						BookDetailActivity.this.startActivity(i);
						break;
					}
					}
				}
			}
		});

		cancelBookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 订单尚未加载完成
				if (BookDetailActivity.this.cachedBookResult == null) {
					return;
				}
				// Only the first order item is checked for online payments.
				BookItemResult bookItemResult = BookDetailActivity.this.cachedBookResult
						.getBookItemResults()[0];
				// Adds payed minus refunded for each online payment; example: 50 paid online with
				// 10 refunded gives 40, while offline payments add nothing.
				BigDecimal moneyToBeRefunded = BigDecimal.ZERO;
				for (BookItemPayResult bookItemPayResult : bookItemResult
						.getBookItemPayResults()) {
					if (bookItemPayResult.isPayedOnline()) {
						moneyToBeRefunded = moneyToBeRefunded
								.add(bookItemPayResult.getPayedMoney())
								.subtract(
										bookItemPayResult.getRefundedMoney());
					}
				}

				String refundTip = "";
				// Only a positive balance adds the red refund line; zero or less leaves the tip
				// empty, and Html.fromHtml then yields empty text.
				if (moneyToBeRefunded.compareTo(BigDecimal.ZERO) > 0) {
					refundTip = "<html>"
							+ BookDetailActivity.this
									.getResources()
									.getString(
											R.string.book_detail_your_refund)
							+ "<font color=red>"
							+ Util.formatMoney(moneyToBeRefunded)
							+ "</font>"
							+ BookDetailActivity.this
									.getResources()
									.getString(
											R.string.book_detail_return_back_acct)
							+ "</html>";

				}

				// Confirming or cancelling comes back through onDialogAlertDismissed with
				// REQ_DELETE_BOOK.
				DialogAlert
						.newInstance(
								REQ_DELETE_BOOK,
								BookDetailActivity.this
										.getResources()
										.getString(
												R.string.book_detail_remind_title),
								BookDetailActivity.this.getResources()
										.getString(
												R.string.book_detail_give_up),
								Html.fromHtml(refundTip),
								BookDetailActivity.this
										.getResources()
										.getString(
												R.string.book_detail_button_name_give_up),
								null)
						.show(getSupportFragmentManager(), "fragment_alert");
			}
		});
	}

	/**
	 * Raises only this window's brightness, so the barcode shown for unconfirmed orders is easier
	 * to scan.
	 */
	private void setScreenBrightnessToMax() {
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		this.getWindow().setAttributes(lp);
	}

	/**
	 * returnType 1, 3 and 6 start MainActivity, SettingsActivity or AllBooksActivity through
	 * Util.startActivityWithNoHistory; 3, 6 and any other value then reach super.finish().
	 */
	@Override
	public void finish() {
		switch (returnType) {
		case 1:
			Util.startActivityWithNoHistory(this, MainActivity.class);
			return;
		case 3: {
			Util.startActivityWithNoHistory(this, SettingsActivity.class);
			break;
		}
		case 6: {
			Util.startActivityWithNoHistory(this, AllBooksActivity.class);
			break;
		}
		default:
			break;
		}
		super.finish();
	}

	@Override
	protected void onResume() {
		// Updated before the super calls, so the flag already changes while the lifecycle callback
		// is still running.
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	/**
	 * Routes the back key through the overridden finish so returnType decides where the user
	 * lands.
	 */
	@Override
	public void onBackPressed() {
		this.finish();
	}

	/**
	 * Chooses what the edit and review buttons do: -1 none, 1 edit the order, 2 review it;
	 * updateUI resets it to -1 and then sets it from the order status.
	 */
	private int editImageButtonAction = -1;

	/**
	 * Amount still due, taken from the last updateUI in the unpaid or unconfirmed branches and
	 * sent to the payment screen.
	 */
	private BigDecimal moneyToPay;

	/**
	 * Redraws every view from the first order item, first resetting the views that vary by status,
	 * then applying the status-specific branch, then refilling the product list and points line.
	 */
	private void updateUI(BookResult bookResult) {

		// 第一块
		BookItemResult bookItemResult = bookResult.getBookItemResults()[0];
		// The barcode text shows the order number, the same string CreateOneDCode encodes for
		// unconfirmed orders.
		barcodeTextView.setLetterSpacing(22);
		barcodeTextView.setText(bookItemResult.getNo());
		marketNameTextView.setText(bookItemResult.getMarketBrand() + " "
				+ bookItemResult.getMarketName());
		// A card id of 0 means no member card, so the card row and the points row are hidden.
		if (bookItemResult.getCardId() == 0) {
			memberCardPart.setVisibility(View.GONE);
		} else {
			memberCardNoTextView.setText(bookItemResult.getCardNo());
		}
		bookNoTextView.setText(bookItemResult.getNo());
		// Date treats the creation value as milliseconds since the epoch before Util.prettyFormat
		// formats it.
		bookCreatedAtTextView.setText(Util.prettyFormat(new Date(bookItemResult
				.getCreatedAt())));
		bookStatusTextView.setText(Util.parseBookStatus(bookItemResult
				.getStatus()));
		// Giving up is offered only for unpaid and unconfirmed orders; for other statuses the
		// title-bar button is hidden.
		if (bookItemResult.getStatus() != BookResult.BOOK_STATUS_UNPAYED
				&& bookItemResult.getStatus() != BookResult.BOOK_STATUS_UNCONFIRMED) {
			cancelBookButton.setVisibility(View.GONE);
		}
		bookTotalMoneyTextView.setText(Util.formatMoney(bookItemResult
				.getTotalMoney()));

		// Sums payed money over all payment records, skipping those with pay type 0 while the
		// order is not checked.
		BigDecimal payedMoney = BigDecimal.ZERO;
		for (BookItemPayResult bookItemPayResult : bookItemResult
				.getBookItemPayResults()) {

			// Example: unchecked order with a type-0 payment of 30 and a type-1 payment of 20
			// gives 20; once checked, both count and the sum is 50.
			if (!bookItemResult.isChecked()
					&& bookItemPayResult.getPayType() == 0) {
				continue;
			}
			payedMoney = payedMoney.add(bookItemPayResult.getPayedMoney());
		}

		// A zero sum hides the paid row; anything else, including a negative sum, shows it.
		if (payedMoney.compareTo(BigDecimal.ZERO) == 0) {
			payedPart.setVisibility(View.GONE);
		} else {
			payedPart.setVisibility(View.VISIBLE);
			bookMoney1ValueTextView.setText(Util.formatMoney(payedMoney));
		}

		// These resets matter on reloads, because the views keep whatever a previous status branch
		// set.
		payOnlineButton.setVisibility(View.GONE);

		editImageButtonAction = -1;

		barcodeImageView.setVisibility(View.GONE);
		barcodePart.setVisibility(View.GONE);

		footerTextView1.setVisibility(View.INVISIBLE);
		footerTextView2.setVisibility(View.INVISIBLE);

		tipTextView.setVisibility(View.GONE);

		if (bookItemResult.getCardId() == 0) {
			markPart.setVisibility(View.GONE);
		}

		// 预优惠部分
		if (bookItemResult.isHasPresentMoney()) {
			presentPart.setVisibility(View.VISIBLE);
			// intValue drops the fraction, so a present money of 12.50 reads as 12 in the label
			// while the amount field shows the formatted 12.50.
			presentStrTextView.setText("满减省"
					+ bookItemResult.getPresentMoney().intValue() + "元");
			presentMoneyTextView.setText(Util.formatMoney(bookItemResult
					.getPresentMoney()));
		} else {
			presentPart.setVisibility(View.GONE);
		}

		if (bookItemResult.isHasVoucherMoney()) {
			voucherPart.setVisibility(View.VISIBLE);
			voucherStrTextView.setText("抵用券省"
					+ bookItemResult.getVoucherMoney().intValue() + "元");
			voucherMoneyTextView.setText(Util.formatMoney(bookItemResult
					.getVoucherMoney()));
		} else {
			voucherPart.setVisibility(View.GONE);
		}

		// Discounts count only when their has-flag is set; otherwise they are zero even if the
		// amount field is filled.
		BigDecimal presentMoney = BigDecimal.ZERO;
		if (bookItemResult.isHasPresentMoney()) {
			presentMoney = bookItemResult.getPresentMoney();
		}
		BigDecimal voucherMoney = BigDecimal.ZERO;
		if (bookItemResult.isHasVoucherMoney()) {
			voucherMoney = bookItemResult.getVoucherMoney();
		}
		BigDecimal discountedMoney = presentMoney.add(voucherMoney);

		// From here payedMoney means paid plus discounts, and every status branch compares this
		// sum against the total.
		payedMoney = payedMoney.add(discountedMoney);

		// Default red for the second money line; the refunded branches switch it to black, so it
		// must be reset on each redraw.
		bookMoney2ValueTextView.setTextColor(0xfff00000);

		// 订单状态判断
		switch (bookItemResult.getStatus()) {
		// An unpaid order can be edited; the sign of (paid plus discounts) compared with the total
		// picks between refund, amount to pay, and a settled order.
		case BookResult.BOOK_STATUS_UNPAYED:

			editImageButtonAction = 1;

			// BigDecimal.compareTo returns only -1, 0 or 1, so checking 1 and -1 covers every case
			// except equal.
			int unpayedBalanceSign = payedMoney.compareTo(bookItemResult.getTotalMoney());
			// Overpaid: the shown amount is total minus the sum and so is negative; example: total
			// 100 with 110 paid shows -10.
			if (unpayedBalanceSign == 1) {
				bookMoney2NameTextView.setText(this.getResources().getString(
						R.string.book_detail_order_to_be_refund_text));
				bookMoney2ValueTextView.setText(Util.formatMoney(bookItemResult
						.getTotalMoney().subtract(payedMoney)));
				tipTextView.setVisibility(View.VISIBLE);
				tipTextView.setText(this.getResources().getString(
						R.string.book_detail_refund_remind));
			} else if (unpayedBalanceSign == -1) {
				bookMoney2NameTextView
						.setText(this
								.getResources()
								.getString(
										R.string.book_detail_order_to_be_pay_text));
				BigDecimal leftToPay = bookItemResult.getTotalMoney()
						.subtract(payedMoney);
				bookMoney2ValueTextView.setText(Util
						.formatMoney(leftToPay));
				// Example: total 100, 80 paid, voucher 10 gives a sum of 90, so 10 is shown,
				// stored as moneyToPay and the pay button appears.
				moneyToPay = leftToPay;
				// Always true in this branch because the sum is below the total; the check keeps
				// the button hidden for a zero amount.
				if (leftToPay.compareTo(BigDecimal.ZERO) > 0) {
					payOnlineButton.setText("在线支付");
					payOnlineButton.setVisibility(View.VISIBLE);
				}
			} else {
				// 不需要出现在线支付按钮
				lineThird.setVisibility(View.GONE);
			}
			// Editing and paying stay possible, so the bottom buttons and both footer hints are
			// shown.
			bottomPart.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.VISIBLE);
			footerTextView1.setVisibility(View.VISIBLE);
			footerTextView2.setVisibility(View.VISIBLE);

			// While an order is not checked but locked, edit, cancel and pay all get one listener
			// that only shows the locked alert, replacing the handlers attached in initUI.
			if (!bookItemResult.isChecked()) {
				if (bookItemResult.isLocked()) {
					View.OnClickListener onClickListener = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogAlert
									.newInstance(
											REQ_BOOK_LOCKED,
											BookDetailActivity.this
													.getResources()
													.getString(
															R.string.book_detail_remind_title),
											BookDetailActivity.this
													.getResources()
													.getString(
															R.string.book_detail_checking_cannot_edit),
											"",
											BookDetailActivity.this
													.getResources()
													.getString(
															R.string.book_detail_button_name_ok),
											false, null)
									.show(getSupportFragmentManager(),
											"fragment_alert");
						}
					};

					// The same listener instance is shared by the three buttons; it ignores which
					// view was tapped.
					editBookButton.setOnClickListener(onClickListener);
					cancelBookButton.setOnClickListener(onClickListener);
					payOnlineButton.setOnClickListener(onClickListener);
				}
			}
			barcodePart.setVisibility(View.GONE);
			barcodeImageView.setVisibility(View.GONE);
			break;
		// Same money and lock handling as unpaid orders, and additionally shows the barcode and
		// maximises brightness.
		case BookResult.BOOK_STATUS_UNCONFIRMED:
			editImageButtonAction = 1;

			int unconfirmedBalanceSign = payedMoney.compareTo(bookItemResult.getTotalMoney());
			if (unconfirmedBalanceSign == 1) {
				bookMoney2NameTextView.setText(this.getResources().getString(
						R.string.book_detail_order_to_be_refund_text));
				bookMoney2ValueTextView.setText(Util.formatMoney(bookItemResult
						.getTotalMoney().subtract(payedMoney)));
				tipTextView.setVisibility(View.VISIBLE);
				tipTextView.setText(this.getResources().getString(
						R.string.book_detail_refund_remind));
			} else if (unconfirmedBalanceSign == -1) {
				bookMoney2NameTextView.setText(this.getResources().getString(
						R.string.book_detail_order_to_be_pay_text));
				BigDecimal leftToPay = bookItemResult.getTotalMoney()
						.subtract(payedMoney);
				bookMoney2ValueTextView.setText(Util
						.formatMoney(leftToPay));
				moneyToPay = leftToPay;
				if (leftToPay.compareTo(BigDecimal.ZERO) > 0) {
					payOnlineButton.setText("在线支付");
					payOnlineButton.setVisibility(View.VISIBLE);
				}
			} else {
				// 不需要出现在线支付按钮
				lineThird.setVisibility(View.GONE);
			}
			bottomPart.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.VISIBLE);
			footerTextView1.setVisibility(View.VISIBLE);
			footerTextView2.setVisibility(View.VISIBLE);

			if (!bookItemResult.isChecked()) {
				if (bookItemResult.isLocked()) {
					View.OnClickListener onClickListener = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogAlert
									.newInstance(
											REQ_BOOK_LOCKED,
											BookDetailActivity.this
													.getResources()
													.getString(
															R.string.book_detail_remind_title),
											BookDetailActivity.this
													.getResources()
													.getString(
															R.string.book_detail_checking_cannot_edit),
											"",
											BookDetailActivity.this
													.getResources()
													.getString(
															R.string.book_detail_button_name_ok),
											false, null)
									.show(getSupportFragmentManager(),
											"fragment_alert");
						}
					};

					editBookButton.setOnClickListener(onClickListener);
					cancelBookButton.setOnClickListener(onClickListener);
					payOnlineButton.setOnClickListener(onClickListener);
				}
			}

			// The barcode area is shown even if drawing the bitmap fails below; only the image
			// stays empty.
			barcodePart.setVisibility(View.VISIBLE);
			barcodeImageView.setVisibility(View.VISIBLE);

			// Brightness stays at maximum for this window after the order leaves this status; no
			// other path here lowers it.
			this.setScreenBrightnessToMax();
			try {
				// CreateOneDCode reads the display metrics, so it needs the activity's window to
				// be available.
				barcodeImageView.setImageBitmap(CreateOneDCode(bookItemResult
						.getNo()));
			} catch (Exception e) {
				Log.e(TAG,
						this.getResources().getString(
								R.string.book_detail_cannot_make_barcode), e);
				Toast.makeText(
						this,
						this.getResources()
								.getString(
										R.string.book_detail_make_barcode_error),
						Toast.LENGTH_SHORT).show();
			}
			break;
		// Unreviewed orders only allow reviewing: the edit and give-up buttons are hidden and
		// action 2 drives both bottom buttons.
		case BookResult.BOOK_STATUS_UNREVIEWED:
			editImageButtonAction = 2;

			footerView.setVisibility(View.VISIBLE);
			footerTextView1.setVisibility(View.VISIBLE);
			footerTextView2.setVisibility(View.VISIBLE);

			reviewLine.setVisibility(View.VISIBLE);
			editBookButton.setVisibility(View.GONE);
			cancelBookButton.setVisibility(View.GONE);
			bottomPart.setVisibility(View.VISIBLE);

			int unreviewedBalanceSign = payedMoney.compareTo(bookItemResult.getTotalMoney());
			// The third money line is hidden first and shown again only for an overpaid order.
			lineThird.setVisibility(View.GONE);
			// Overpaid means money was returned: the black negative difference is labelled as
			// refunded.
			if (unreviewedBalanceSign == 1) {
				bookMoney2NameTextView.setText(this.getResources().getString(
						R.string.book_detail_order_is_refunded_text));
				bookMoney2ValueTextView.setText(Util.formatMoney(bookItemResult
						.getTotalMoney().subtract(payedMoney)));
				bookMoney2ValueTextView.setTextColor(0xff000000);
				lineThird.setVisibility(View.VISIBLE);
				lineThirdDivider.setVisibility(View.VISIBLE);
				tipTextView.setVisibility(View.VISIBLE);
				tipTextView.setText(this.getResources().getString(
						R.string.book_detail_is_refunded_remind));
			} else if (unreviewedBalanceSign == -1) {
				// An unreviewed order with less than the total paid is only logged; the views keep
				// their reset state.
				Log.e(TAG, "BOOK_STATUS_SUCCESS | BOOK_STATUS_UNREVIEWED");
				Log.e(TAG,
						"It cannot be happen: payedMoney[" + payedMoney
								+ "], bookItemResult.getTotalMoney()["
								+ bookItemResult.getTotalMoney() + "]");
			}

			// These footer settings override the VISIBLE ones set at the start of this branch, so
			// the footer hints end up GONE.
			footerView.setVisibility(View.VISIBLE);
			footerTextView1.setVisibility(View.GONE);
			footerTextView2.setVisibility(View.GONE);
			break;
		// Completed orders allow no action: the bottom buttons are hidden and
		// editImageButtonAction stays -1.
		case BookResult.BOOK_STATUS_SUCCESS:

			int successBalanceSign = payedMoney.compareTo(bookItemResult.getTotalMoney());
			lineThird.setVisibility(View.GONE);
			lineThirdDivider.setVisibility(View.GONE);
			if (successBalanceSign == 1) {
				bookMoney2NameTextView
						.setText(R.string.book_detail_order_is_refunded_text);
				bookMoney2ValueTextView.setText(Util.formatMoney(bookItemResult
						.getTotalMoney().subtract(payedMoney)));
				lineThird.setVisibility(View.VISIBLE);
				lineThirdDivider.setVisibility(View.VISIBLE);
				bookMoney2ValueTextView.setTextColor(0xff000000);
				tipTextView.setVisibility(View.VISIBLE);
				tipTextView.setText(R.string.book_detail_is_refunded_remind);
			} else if (successBalanceSign == -1) {
				Log.e(TAG, "BOOK_STATUS_SUCCESS | BOOK_STATUS_UNREVIEWED");
				Log.e(TAG,
						"It cannot be happen: payedMoney[" + payedMoney
								+ "], bookItemResult.getTotalMoney()["
								+ bookItemResult.getTotalMoney() + "]");
			}
			// Hiding the bottom part removes the pay, edit and review buttons together.
			bottomPart.setVisibility(View.GONE);

			footerView.setVisibility(View.VISIBLE);
			footerTextView1.setVisibility(View.GONE);
			footerTextView2.setVisibility(View.GONE);
			break;
		// The amount shown is the negated sum of refunding money over every payment record;
		// example: 25 and 5 refunding show -30 before formatting.
		case BookResult.BOOK_STATUS_REFUNDING:

			BigDecimal totalRefundingMoney = BigDecimal.ZERO;
			for (BookItemPayResult bookItemPayResult : bookItemResult
					.getBookItemPayResults()) {
				totalRefundingMoney = totalRefundingMoney
						.add(bookItemPayResult.getRefundingMoney());
			}
			lineThird.setVisibility(View.VISIBLE);
			bookMoney2NameTextView
					.setText(R.string.book_detail_order_to_be_refund_text);
			// Multiplying by -1 keeps the sign convention of the other branches, where refunds
			// appear as negative values.
			bookMoney2ValueTextView.setText(Util.formatMoney(totalRefundingMoney
					.multiply(new BigDecimal("-1"))));
			bottomPart.setVisibility(View.GONE);

			tipTextView.setVisibility(View.VISIBLE);
			tipTextView.setText(R.string.book_detail_refund_remind);

			footerView.setVisibility(View.VISIBLE);
			footerTextView1.setVisibility(View.GONE);
			footerTextView2.setVisibility(View.GONE);
			break;
		// A refunded order is expected to have paid plus discounts above the total; equal or lower
		// is only logged.
		case BookResult.BOOK_STATUS_REFUNDED:

			int refundedBalanceSign = payedMoney.compareTo(bookItemResult.getTotalMoney());
			if (refundedBalanceSign == 1) {
				bookMoney2NameTextView
						.setText(R.string.book_detail_order_is_refunded_text);
				bookMoney2ValueTextView.setText(Util.formatMoney(bookItemResult
						.getTotalMoney().subtract(payedMoney)));
				bookMoney2ValueTextView.setTextColor(0xff000000);
				tipTextView.setVisibility(View.VISIBLE);
				tipTextView.setText(R.string.book_detail_is_refunded_remind);
			} else if (refundedBalanceSign <= 0) {
				Log.e(TAG, "BOOK_STATUS_REFUNDING");
				Log.e(TAG,
						"It cannot be happen: payedMoney[" + payedMoney
								+ "], bookItemResult.getTotalMoney()["
								+ bookItemResult.getTotalMoney() + "]");
			}

			footerView.setVisibility(View.VISIBLE);
			footerTextView1.setVisibility(View.GONE);
			footerTextView2.setVisibility(View.GONE);
			break;
		// A closed order must have a zero total; any other total logs, shows a toast and throws,
		// ending the update with an exception.
		case BookResult.BOOK_STATUS_CLOSED:

			// compareTo ignores scale, so 0.00 counts as zero here and does not throw.
			if (bookItemResult.getTotalMoney().compareTo(BigDecimal.ZERO) != 0) {
				Log.e(TAG, "it is a bug.");
				Toast.makeText(this, "it is a but, please check it.",
						Toast.LENGTH_SHORT).show();
				throw new RuntimeException("please check it.");
			}

			int closedBalanceSign = payedMoney.compareTo(bookItemResult.getTotalMoney());
			if (closedBalanceSign == 1) {
				bookMoney2NameTextView
						.setText(R.string.book_detail_order_to_be_refund_text);
				bookMoney2ValueTextView.setText(Util.formatMoney(bookItemResult
						.getTotalMoney().subtract(payedMoney)));
				tipTextView.setVisibility(View.VISIBLE);
				tipTextView.setText(R.string.book_detail_refund_remind);
			} else {
				// With nothing paid or owed on a closed order, both lower money lines and their
				// dividers are hidden.
				lineSecond.setVisibility(View.GONE);
				lineThird.setVisibility(View.GONE);
				lineThirdDivider.setVisibility(View.GONE);
				lineSecondDivider.setVisibility(View.GONE);
			}

			footerView.setVisibility(View.VISIBLE);
			footerTextView1.setVisibility(View.GONE);
			footerTextView2.setVisibility(View.GONE);
			break;
		}

		// When there are no cart items, the list header is hidden and no empty view is used, so
		// the placeholder installed in initUI (shown while the list was empty) is hidden too.
		if (bookItemResult.getCartItemResults().length == 0) {
			this.listHeader.setVisibility(View.GONE);
			if (listView.getEmptyView() != null) {
				listView.getEmptyView().setVisibility(View.GONE);
			}
			listView.setEmptyView(null);
		}

		// 第二块
		int cnt = 0;
		// The adapter holds one row per cart item, while the count below adds up every product
		// inside them.
		productListArrayAdapter.clear();
		for (CartItemResult cartItemResult : bookItemResult
				.getCartItemResults()) {
			for (CartItemProductResult cartItemProductResult : cartItemResult
					.getCartItemProductResults()) {
				// Example: two cart items whose products have counts 1 and 2, and 3, give 6 goods
				// and two list rows.
				cnt += cartItemProductResult.getCnt();
			}
			productListArrayAdapter.add(cartItemResult);
		}
		productListArrayAdapter.notifyDataSetChanged();

		bookGoodsCntTextView.setText(String.valueOf(cnt));
		// Zero or negative points hide the tip and put the server's hint text where the points
		// would appear.
		if (bookItemResult.getIncreasedMark() > 0) {
			settlementMarkTipTextView.setVisibility(View.VISIBLE);
			settlementMarkAddedTextView.setText(String
					.valueOf(bookItemResult.getIncreasedMark()));
		} else {
			settlementMarkTipTextView.setVisibility(View.GONE);
			settlementMarkAddedTextView.setText(bookItemResult
					.getHintOfNoMark());
		}

	}

	/**
	 * Handles alert results by request id: give-up confirmation, review prompt and refund notice;
	 * other ids, including the locked alert, do nothing.
	 */
	@Override
	public void onDialogAlertDismissed(int reqId, boolean canceled, Object data) {
		if (reqId == REQ_DELETE_BOOK) {
			// 放弃点餐后，按ok，提示跳转
			if (!canceled) {
				// The non-cancelable progress dialog stays up until either give-up listener
				// callback dismisses it.
				getProgressDialog()
						.setMessage(
								this.getResources().getString(
										R.string.book_detail_is_giving_up));
				getProgressDialog().show();
				BookDeleteNo bookDeleteNo = new BookDeleteNo();
				bookDeleteNo.no = bookNo;
				this.bookDeleteNoSpiceRequest.setBookDeleteNo(bookDeleteNo);
				getSpiceManager().execute(this.bookDeleteNoSpiceRequest,
						"bookDeleteNoSpiceRequest",
						DurationInMillis.ALWAYS_EXPIRED,
						new BookDeleteNoSpiceRequestListener());
			}
		} else if (reqId == REQ_REVIEW_BOOK) {
			// Cancelling the review prompt reloads the order and sets returnType 6, so leaving
			// this screen goes to AllBooksActivity.
			if (canceled) {
				// 如果不需要点评，重新加载订单，返回时跳转到订单列表
				this.returnType = 6;
				BookQuery bookQuery = new BookQuery();
				bookQuery.type = 2;
				bookQuery.no = bookNo;
				this.bookQuerySpiceRequest.setBookQuery(bookQuery);
				getSpiceManager().execute(this.bookQuerySpiceRequest,
						"bookQuerySpiceRequest", DurationInMillis.ALWAYS_EXPIRED,
						new BookQuerySpiceRequestListener());
			} else {
				// 点评
				Intent i = new Intent(BookDetailActivity.this,
						ReviewActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i.putExtra("book_no", bookNo);
				startActivity(i);
			}
		} else if (reqId == REQ_SEE_BOOK) {
			// The refund notice has a single button, so the canceled flag is ignored and the order
			// is always reloaded.
			this.returnType = 6;
			BookQuery bookQuery = new BookQuery();
			bookQuery.type = 2;
			bookQuery.no = bookNo;
			this.bookQuerySpiceRequest.setBookQuery(bookQuery);
			getSpiceManager().execute(this.bookQuerySpiceRequest,
					"bookQuerySpiceRequest", DurationInMillis.ALWAYS_EXPIRED,
					new BookQuerySpiceRequestListener());
		}
	}

	/**
	 * Shared by onCreate, reloadBook and onDialogAlertDismissed; a new instance is passed to each
	 * execute.
	 */
	private final class BookQuerySpiceRequestListener implements
			RequestListener<BookResult> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Network errors go to Util.handleNetworkError and the screen keeps showing its
			// previous state.
			Util.handleNetworkError(BookDetailActivity.this, spiceException, true);
			Log.d(TAG, spiceException.toString());
		}

		@Override
		public void onRequestSuccess(BookResult bookResult) {
			Log.d(TAG, bookResult.toString());
			// 更新UI
			if (bookResult.getResultCode() == 0) {
				// Caching before updateUI lets click handlers and the pay launcher see the same
				// result the views show.
				BookDetailActivity.this.cacheBookResult(bookResult);
				BookDetailActivity.this.updateUI(bookResult);

				// Runs after updateUI so moneyToPay is already set for the payment screen.
				BookDetailActivity.this.checkWhetherNeedToPay(bookResult);
			} else {
				Toast.makeText(BookDetailActivity.this,
						bookResult.getResultMsg(), Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Opens the payment screen after every successful load of an unpaid order unless SHOW_PAY_PANE
	 * was false, including reloads after a payment attempt.
	 */
	private void checkWhetherNeedToPay(BookResult bookResult) {
		BookItemResult bookItemResult = bookResult.getBookItemResults()[0];
		if (bookItemResult.getStatus() == BookResult.BOOK_STATUS_UNPAYED && showPayPane) {
			// 显示支付界面
			this.popupPaytypeChoosePane();
		}
	}

	/**
	 * Handles the give-up response: result code 0 goes to the order list, 2 opens the review
	 * screen, any other code shows the server message.
	 */
	private final class BookDeleteNoSpiceRequestListener implements
			RequestListener<CommonResult> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Dismissed first in both callbacks so the blocking dialog never outlives the request.
			getProgressDialog().dismiss();
			Util.handleNetworkError(BookDetailActivity.this, spiceException, true);
			Log.d(TAG, spiceException.toString());
		}

		@Override
		public void onRequestSuccess(CommonResult commonResult) {
			Log.d(TAG, commonResult.toString());
			getProgressDialog().dismiss();
			// On success AllBooksActivity is started through Util.startActivityWithNoHistory; this
			// activity is not finished here.
			if (commonResult.getResultCode() == 0) {
				Toast.makeText(
						BookDetailActivity.this,
						BookDetailActivity.this.getResources().getString(
								R.string.book_detail_is_give_up),
						Toast.LENGTH_SHORT).show();

				// 跳转到订单列表
				Util.startActivityWithNoHistory(BookDetailActivity.this,
						AllBooksActivity.class);
			} else if (commonResult.getResultCode() == 2) {
				// Result code 2 sends the user to ReviewActivity for this order instead of giving
				// it up.
				Intent i = new Intent(BookDetailActivity.this,
						ReviewActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				i.putExtra("book_no", bookNo);
				BookDetailActivity.this.startActivity(i);
			} else if (commonResult.getResultCode() == 3) {
				// Code 3 and any other non-zero code are handled the same way, by showing the
				// server's message.
				Toast.makeText(BookDetailActivity.this,
						commonResult.getResultMsg(), Toast.LENGTH_SHORT)
						.show();

			} else {
				Toast.makeText(BookDetailActivity.this,
						commonResult.getResultMsg(), Toast.LENGTH_SHORT)
						.show();
			}
		}

	}

}
