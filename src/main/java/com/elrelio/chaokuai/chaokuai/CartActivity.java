/*
 * Shows the shopping cart held in a local cart-item store and lets the user change quantities,
 * delete items, add a shopping bag and go on to settlement. Every refresh runs through updateUI.
 * It sums the stored counts, updates the shared cart count and the badge, then sends each code and
 * count with the market id to the server through RoboSpice. The server's CartResult fills the list
 * adapter and the total. Quantity buttons and delete dialogs write to the store first and then
 * call updateUI, so the list shows server-priced data rather than local edits. The store is opened
 * in onResume and closed in onPause.
 */
package com.elrelio.chaokuai.chaokuai;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.readystatesoftware.viewbadger.BadgeView;
import com.elrelio.chaokuai.chaokuai.account.LoginActivity;
import com.elrelio.chaokuai.chaokuai.account.RegisterActivity;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.db.CartItemDataSource;
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartItem;
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartItemProductResult;
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartItemPromotionResult;
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartItemResult;
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartResult;
import com.elrelio.chaokuai.chaokuai.request.CartItemQuery;
import com.elrelio.chaokuai.chaokuai.request.CartQuery;
import com.elrelio.chaokuai.chaokuai.request.CartQuerySpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Receives the dismiss callbacks of DialogAlert (clear cart, delete item) and DialogChooserBag
 * (bag choice before settling); the request id handed to each dialog tells the callback which
 * action was confirmed.
 */
public class CartActivity extends BaseFragmentSpiceActivity implements DialogAlert.OnDialogAlertDismissedListener, DialogChooserBag.OnDialogChooserBagDismissedListener {

    private static final String TAG = CartActivity.class.getSimpleName();

    /**
     * Request ids for dialogs and startActivityForResult; REQ_CHOOSE_BAG serves both the bag
     * chooser activity and the bag dialog shown before settling, which report back through
     * different callbacks.
     */
    private final int REQ_EMPTY_CART = 1;
    private final int REQ_DELETE_ITEM = 2;
    private final static int REQ_CHOOSE_BAG = 3;

    private TextView allCountTextView;
    private TextView totalPriceTextView;
    private ListView cartListView;
    private Button bagButton;
    private Button settleButton;
    private Button clearAllButton;
    private View emptyView;
    private RelativeLayout cartBottomBar;
    private ProgressDialog progressDialog;

    /**
     * One request object is reused for every refresh; updateUI replaces its query before each
     * execute.
     */
    private CartQuerySpiceRequest cartQuerySpiceRequest;
    private CartItemDataSource cartItemDataSource;
    private CartArrayAdapter cartArrayAdapter;
    /**
     * False only between opening the bag chooser and the next onResume, so the return from the
     * chooser skips the refresh there and addBagToCart refreshes instead.
     */
    private boolean needResumeRefresh;

    private BadgeView badgeView;

    private boolean editState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets needResumeRefresh at the end so the onResume that follows creation loads the cart;
        // the data source is only constructed here and is opened later, in onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View mCustomView = getLayoutInflater().inflate(R.layout.common_img_title_bar, null);

        ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
        TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);
        ImageButton rightImageButton = mCustomView.findViewById(R.id.rightImageButton);
        leftImageButton.setVisibility(View.GONE);
        centerTextView.setText(R.string.action_cart);
        rightImageButton.setImageResource(R.drawable.shopingcart_icon_scanning);
        rightImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.startActivity(CartActivity.this, ScannerActivity.class);
            }
        });
        getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Passing DISPLAY_SHOW_CUSTOM as both the value and the mask turns on only the custom-view
        // flag and leaves the other display flags as they were.
        getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);

        initUI();

        this.cartQuerySpiceRequest = new CartQuerySpiceRequest(this);
        this.cartItemDataSource = new CartItemDataSource(this);
        // The returned badge is kept so updateUI can refresh it with the new cart count.
        this.badgeView = Util.initBottomNavBar(this, 2);
        this.needResumeRefresh = true;
    }

    private ProgressDialog getProgressDialog() {
        // Created once on first use and shared by updateUI and the request listener; it is
        // cancelable, so the user can dismiss it while the query is still running.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setIndeterminate(true);
        }
        return this.progressDialog;
    }


    /**
     * 初始化界面
     */
    private void initUI() {
        // Views are looked up once here and kept in fields for updateUI and updateListView.
        this.allCountTextView = (TextView) findViewById(R.id.allCountTextView);
        this.totalPriceTextView = (TextView) findViewById(R.id.totalPriceTextView);
        this.cartListView = (ListView) findViewById(R.id.cartListView);
        this.bagButton = (Button) findViewById(R.id.bagButton);
        this.settleButton = (Button) findViewById(R.id.settleButton);
        this.cartBottomBar = (RelativeLayout) findViewById(R.id.cartBottomBar);

        // 购物袋
        this.bagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the horizontal centre and the top edge of the bag button in window
                // coordinates; a button at x 100 with width 80 gives OFFSET_X 140.
                int[] coords = new int[2];
                bagButton.getLocationInWindow(coords);
                int beginX = coords[0] + bagButton.getWidth() / 2;
                int beginY = coords[1];
                Intent intent = new Intent(CartActivity.this, BagChooserActivity.class);
                intent.putExtra("OFFSET_X", beginX);
                intent.putExtra("OFFSET_Y", beginY);
                // 返回时不在onResume()中刷新界面
                needResumeRefresh = false;
                // Started for a result so that onActivityResult receives the chosen bag size.
                startActivityForResult(intent, REQ_CHOOSE_BAG);
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        });

        // 主动扫码
        this.emptyView = findViewById(R.id.emptyView);
        Button goScanButton = (Button) this.emptyView.findViewById(R.id.goScanButton);
        goScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.startActivity(CartActivity.this, ScannerActivity.class);
            }
        });

        // 结算
        this.settleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the current market has no bag in the cart yet, the bag dialog comes first
                // and settling continues in onDialogChooserBagDismissed; otherwise settling starts
                // at once.
                if (!CookieUtil.isMarketHasBag(CartActivity.this)) {
                    DialogChooserBag dialog =
                            DialogChooserBag.newInstance(REQ_CHOOSE_BAG, 0, 0, null);
                    dialog.show(getSupportFragmentManager(), "fragment_alert");
                } else {
                    doSettle();
                }

            }
        });

        // 清空购物车；增加一个footer
        LayoutInflater layoutInflater = getLayoutInflater();
        View footer = layoutInflater.inflate(R.layout.cart_clear, null);
        clearAllButton = footer.findViewById(R.id.clearAll);
        // The footer is added before setAdapter further down, an order that list views on older
        // Android versions require for footers.
        this.cartListView.addFooterView(footer);

        this.clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes REQ_EMPTY_CART and no data; the store is cleared only in
                // onDialogAlertDismissed, after the user confirms.
                DialogAlert dialog =
                        DialogAlert.newInstance(REQ_EMPTY_CART, getResources().getString(R.string.remind_box_title),
                                getResources().getString(R.string.cart_settle_if_clean_cart), "", getResources().getString(R.string.remind_box_btn_ok), null);
                dialog.show(getSupportFragmentManager(), "fragment_alert");
            }
        });

        // Starts empty; rows arrive only after a successful server query, through updateListView.
        List<CartItemResult> cartItemResults = new ArrayList<CartItemResult>();
        this.cartArrayAdapter = new CartArrayAdapter(this, cartItemResults);
        this.cartListView.setAdapter(cartArrayAdapter);
    }

    /**
     * 结算。
     * 1. 如果没有帐号登录，则跳转到登录页或注册页；
     * 2. 否则进入结算页。
     */
    private void doSettle() {
        // Without a login, a user with no remembered phone number goes to registration and one
        // with a number goes to login.
        if (!CookieUtil.isLoggedIn(CartActivity.this)) {
            Intent intent;
            if (StringUtils.isEmpty(CookieUtil.getLastLoginPhone(CartActivity.this))) {
                intent = new Intent(CartActivity.this, RegisterActivity.class);
            } else {
                intent = new Intent(CartActivity.this, LoginActivity.class);
            }
            // NEW_TASK together with CLEAR_TASK clears the current task, this cart screen
            // included, before the login or register screen starts; RETURN_TYPE 4 goes along as an
            // extra.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("RETURN_TYPE", 4);
            startActivity(intent);
            Toast.makeText(CartActivity.this, getResources().getString(R.string.need_login), Toast.LENGTH_SHORT).show();
        } else {
            Util.startActivity(CartActivity.this, SettlementActivity.class);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful bag choice is handled here; any other result adds nothing.
        if (requestCode == REQ_CHOOSE_BAG && resultCode == Activity.RESULT_OK) {
            // A missing extra gives 0, which addBagToCart treats as an invalid size.
            final int size = data.getIntExtra("CHOOSED_BAG", 0);
            // Posting defers the store write until after onResume, which Android runs after
            // onActivityResult and which reopens the data source that onPause closed.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    addBagToCart(size, 1, true);
                }
            });
        }
    }

    private void addBagToCart(int bagSize, int cnt, boolean updateUIList) {
        String bagCode = "";
        // Sizes 1, 2 and 3 map to the market's big, medium and small bag codes; any other size, or
        // a market with no code stored for that size, leaves bagCode empty, so only the
        // invalid-size toast is shown.
        switch (bagSize) {
            case 1:
                bagCode = CookieUtil.getMarketBigBagCode(this);
                break;
            case 2:
                bagCode = CookieUtil.getMarketMediumBagCode(this);
                break;
            case 3:
                bagCode = CookieUtil.getMarketSmallBagCode(this);
                break;
        }
        if (StringUtils.isEmpty(bagCode)) {
            Toast.makeText(this, getResources().getString(R.string.book_edit_invalid_bag_size), Toast.LENGTH_SHORT).show();
        } else {
            // Marks the market as having a bag so the next settle press skips the bag dialog;
            // updateUI clears this flag again when the cart becomes empty.
            CookieUtil.setMarketHasBag(this, true);
            CartItem cartItem = this.cartItemDataSource.findByCode(bagCode);
            if (cartItem == null) {
                // A new entry gets a timestamp one day ahead (24 × 3600 × 1000 = 86,400,000 ms,
                // which fits in an int); an existing entry only has its count raised by cnt.
                this.cartItemDataSource.createCartItem(bagCode, new Date().getTime() + 24 * 3600 * 1000, cnt);
            } else {
                this.cartItemDataSource.increaseCartItemCnt(cartItem, cnt);
            }
            // 因为在结算时需要增加购物袋，在增加后需要刷新界面，所以需将updateUIList标识传入
            if (updateUIList) {
                updateUI();
            }
            Toast.makeText(this, getResources().getString(R.string.book_edit_add_car_success), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 刷新界面
     */
    private void updateUI() {
        // The total is the sum of counts, not the number of entries: entries with counts 2 and 3
        // give 5, which is shown in allCountTextView and stored as the cart product count.
        List<CartItem> cartItems = this.cartItemDataSource.getAllCartItems();
        int itemSum = 0;
        for (CartItem item : cartItems) {
            itemSum += item.getCnt();
        }
        // 设置总数
        CookieUtil.setCartProductCnt(this, itemSum);
        Util.processBottomBadge(this, badgeView);

        // With nothing in the cart the bag flag is reset, so the next settle asks for a bag again,
        // and no server query is sent.
        if (itemSum == 0) {
            // 购物车为空的情形
            CookieUtil.setMarketHasBag(CartActivity.this, false);
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            // 购物车不为空的情形，需异步查询购物车的明细信息
            this.getProgressDialog().setMessage(getResources().getString(R.string.cart_settle_is_querying));
            this.getProgressDialog().show();

            this.emptyView.setVisibility(View.GONE);
            this.allCountTextView.setText(String.valueOf(itemSum));
            // One query for each stored entry, in the store's order, carrying only code and count;
            // prices, grouping and promotions come back from the server.
            CartItemQuery[] cartItemQueries = new CartItemQuery[cartItems.size()];
            for (int i = 0; i < cartItemQueries.length; i++) {
                cartItemQueries[i] = new CartItemQuery();
                cartItemQueries[i].code = cartItems.get(i).getCode();
                cartItemQueries[i].cnt = cartItems.get(i).getCnt();
            }
            CartQuery cartQuery = new CartQuery();
            cartQuery.marketId = CookieUtil.getMarketId(CartActivity.this);
            cartQuery.cartItemQueries = cartItemQueries;
            this.cartQuerySpiceRequest.setCartQuery(cartQuery);
            // The cache duration ALWAYS_EXPIRED is passed to RoboSpice with the fixed key
            // "cartQuerySpiceRequest". The listener dismisses the progress dialog on both success
            // and failure.
            getSpiceManager().execute(cartQuerySpiceRequest, "cartQuerySpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new CartQuerySpiceRequestListener());
        }
    }



    /**
     * 根据服务器端返回的结果更新购物车列表
     */
    private void updateListView(CartResult cartResult) {
        // Replaces every row with the server's results instead of merging, so a row the server
        // drops disappears; the total comes from the server's totalMoney, not from a local sum.
        this.cartArrayAdapter.clear();
        for (CartItemResult cartItemResult : cartResult.getCartItemResults()) {
            this.cartArrayAdapter.add(cartItemResult);
        }
        this.cartArrayAdapter.notifyDataSetChanged();
        this.totalPriceTextView.setText(Util.formatMoney(cartResult.getTotalMoney()));
    }

    /**
     * Turns each server CartItemResult into one list row: a vertical group of product views
     * followed by an optional promotion view.
     */
    public class CartArrayAdapter extends ArrayAdapter<CartItemResult> {
        private final Context context;
        /**
         * Set to true in the constructor, so quantity controls show for every editable product
         * unless setInEditMode turns them off.
         */
        private boolean inEditMode;

        public void setInEditMode(boolean editMode) {
            this.inEditMode = editMode;
        }

        public CartArrayAdapter(Context context, List<CartItemResult> values) {
            super(context, R.layout.cart_list_product_item, values);
            this.context = context;

            this.inEditMode = true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh cart_list_item group is inflated on every call and filled with new child
            // views, so nothing from a recycled convertView carries over.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup listGroup = (ViewGroup) inflater.inflate(R.layout.cart_list_item, parent, false);

            CartItemResult cartItemResult = getItem(position);

            boolean canEdit = this.inEditMode;
            CartItemProductResult[] cartItemProductResults = cartItemResult.getCartItemProductResults();
            CartItemPromotionResult[] cartItemPromotionResults = cartItemResult.getCartItemPromotionResults();

            // compareTo ignores scale, so 10.0 and 10.00 count as equal; when the plain total (say
            // 12.00) differs from the combined price (say 9.90), product prices are struck through
            // and the promotion row shows 9.90.
            boolean isInvalid = cartItemResult.getTotalPrice().compareTo(cartItemResult.getCombinedPrice()) != 0;
            boolean showPromotion = cartItemPromotionResults.length > 0;

            // The first product gets the first-row styling and each later one the other-row
            // styling; an item with no products adds no product views.
            if (cartItemProductResults.length == 1) {
                listGroup.addView(createTheFirstProductView(cartItemProductResults[0], inflater, listGroup, canEdit, isInvalid));
            } else if (cartItemProductResults.length > 1) {
                listGroup.addView(createTheFirstProductView(cartItemProductResults[0], inflater, listGroup, canEdit, isInvalid));
                for (int i=1; i< cartItemProductResults.length; i++) {
                    listGroup.addView(createTheOtherProductView(cartItemProductResults[i], inflater, listGroup, canEdit, isInvalid));
                }
            }
            // 有促销信息才显示Promotion行
            if (showPromotion) {
                listGroup.addView(createPromotionView(cartItemPromotionResults, inflater, listGroup, cartItemResult.getCombinedPrice(), isInvalid));
            }
            return listGroup;
        }

        /**
         * 创建Promotion的行
         */
        private View createPromotionView(CartItemPromotionResult[] cartItemPromotionResults,
                                         LayoutInflater inflater, ViewGroup listGroup, BigDecimal promotionPrice, boolean isInvalid) {

            // Shows at most three promotions and ignores any past the third; divider 1 appears
            // with the second promotion and divider 2 with the third, so two promotions show one
            // divider.
            View rowView = inflater.inflate(R.layout.cart_list_promotion_item, listGroup, false);

            View promotionDetail1View = rowView.findViewById(R.id.promotionDetail1);
            View promotionDetail2View = rowView.findViewById(R.id.promotionDetail2);
            View promotionDetail3View = rowView.findViewById(R.id.promotionDetail3);

            // 第一个行View下面的分隔线
            View promotionDetailDivider1 = rowView.findViewById(R.id.promotionDetailDivider1);
            View promotionDetailDivider2 = rowView.findViewById(R.id.promotionDetailDivider2);

            TextView productRealPriceTextView = rowView.findViewById(R.id.productRealPriceTextView);

            ImageView promotion1ImageView = rowView.findViewById(R.id.promotion1ImageView);
            ImageView promotion2ImageView = rowView.findViewById(R.id.promotion2ImageView);
            ImageView promotion3ImageView = rowView.findViewById(R.id.promotion3ImageView);

            TextView promotion1TextView = rowView.findViewById(R.id.promotion1TextView);
            TextView promotion2TextView = rowView.findViewById(R.id.promotion2TextView);
            TextView promotion3TextView = rowView.findViewById(R.id.promotion3TextView);

            // NumberFormat.getCurrencyInstance formats in the device's default locale, while
            // product prices use Util.formatMoney.
            if (isInvalid) {
                productRealPriceTextView.setText(NumberFormat.getCurrencyInstance().format(promotionPrice));
            } else {
                productRealPriceTextView.setVisibility(View.GONE);
            }

            // First promotion
            if (cartItemPromotionResults.length >= 1) {
                promotionDetail1View.setVisibility(View.VISIBLE);
                promotion1TextView.setText(cartItemPromotionResults[0].getDescript());
                setPromotionImage(promotion1ImageView, cartItemPromotionResults[0].getType());
            } else {
                promotionDetail1View.setVisibility(View.GONE);
            }
            // Second promotion
            if (cartItemPromotionResults.length >= 2) {
                promotionDetail2View.setVisibility(View.VISIBLE);
                promotionDetailDivider1.setVisibility(View.VISIBLE);
                promotion2TextView.setText(cartItemPromotionResults[1].getDescript());
                setPromotionImage(promotion2ImageView, cartItemPromotionResults[1].getType());
            } else {
                promotionDetail2View.setVisibility(View.GONE);
                promotionDetailDivider1.setVisibility(View.GONE);
            }
            // Third promotion
            if (cartItemPromotionResults.length >= 3) {
                promotionDetail3View.setVisibility(View.VISIBLE);
                promotionDetailDivider2.setVisibility(View.VISIBLE);
                promotion3TextView.setText(cartItemPromotionResults[2].getDescript());
                setPromotionImage(promotion3ImageView, cartItemPromotionResults[2].getType());
            } else {
                promotionDetail3View.setVisibility(View.GONE);
                promotionDetailDivider2.setVisibility(View.GONE);
            }
            return rowView;
        }

        private void setPromotionImage(ImageView promotionImageView, int promotionType) {
            // Types 1 to 5 each pick a label drawable; any other type leaves the ImageView with
            // whatever image the layout gave it.
            switch (promotionType) {
                case 1:
                    promotionImageView.setImageResource(R.drawable.label_2);
                    break;
                case 2:
                    promotionImageView.setImageResource(R.drawable.label_5);
                    break;
                case 3:
                    promotionImageView.setImageResource(R.drawable.label_4);
                    break;
                case 4:
                    promotionImageView.setImageResource(R.drawable.label_3);
                    break;
                case 5:
                    promotionImageView.setImageResource(R.drawable.label_1);
                    break;
                default:
                    break;
            }
        }

        /**
         * 创建购物车中的第一个Item的产品View
         */
        private View createTheFirstProductView(CartItemProductResult cartItemProductResult,
                                               LayoutInflater inflater, ViewGroup listGroup, boolean canEdit, boolean isInvalid) {

            View rowView;
            // An unsplit product keeps one row; a split product gets one row per unit in a
            // vertical LinearLayout, so a count of 3 gives three rows, each showing a third of the
            // price, and a count of 0 gives an empty layout.
            if (!shouldSeparateProducts(cartItemProductResult)) {
                rowView = inflater.inflate(R.layout.cart_list_product_item, listGroup, false);
                // 因为只有一个，故去掉虚线框
                View dashedBorderView = rowView.findViewById(R.id.listProductDashedBorder);
                dashedBorderView.setVisibility(View.GONE);
                handleProductEvents(cartItemProductResult, rowView, canEdit, isInvalid);
            } else {
                LinearLayout linearLayout = new LinearLayout(CartActivity.this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                int count = cartItemProductResult.getCnt();
                for (int i=0; i<count;i++) {
                    rowView = inflater.inflate(R.layout.cart_list_product_item, linearLayout, false);
                    // 第一个Item只去掉虚线框，其它Item只去掉白色Div线
                    if (i != 0) {
                        View dividedView = rowView.findViewById(R.id.listProductDivider);
                        dividedView.setVisibility(View.GONE);
                    } else {
                        View dashedBorderView = rowView.findViewById(R.id.listProductDashedBorder);
                        dashedBorderView.setVisibility(View.GONE);
                    }
                    handleProductEvents(cartItemProductResult, rowView, canEdit, isInvalid, true);
                    linearLayout.addView(rowView);
                }
                rowView = linearLayout;
            }
            return rowView;
        }

        /**
         * 创建购物车中的其它Item的产品View
         */
        private View createTheOtherProductView(CartItemProductResult cartItemProductResult,
                                               LayoutInflater inflater, ViewGroup listGroup, boolean canEdit, boolean isInvalid) {
            View rowView;
            // Unlike the first product view, every row here hides the divider and keeps its dashed
            // border, including the first unit of a split product.
            if (!shouldSeparateProducts(cartItemProductResult)) {
                rowView = inflater.inflate(R.layout.cart_list_product_item, listGroup, false);
                // 因不是第一个，故去掉白色Div线
                View dividedView = rowView.findViewById(R.id.listProductDivider);
                dividedView.setVisibility(View.GONE);
                handleProductEvents(cartItemProductResult, rowView, canEdit, isInvalid);
            } else {
                LinearLayout linearLayout = new LinearLayout(CartActivity.this);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                int count = cartItemProductResult.getCnt();
                for (int i=0; i<count;i++) {
                    rowView = inflater.inflate(R.layout.cart_list_product_item, linearLayout, false);
                    // 因不是第一个，故去掉白色Div线
                    View dividedView = rowView.findViewById(R.id.listProductDivider);
                    dividedView.setVisibility(View.GONE);
                    handleProductEvents(cartItemProductResult, rowView, canEdit, isInvalid, true);
                    linearLayout.addView(rowView);
                }
                rowView = linearLayout;
            }
            return rowView;
        }

        private void handleProductEvents(final CartItemProductResult cartItemProductResult,
                                         final View rowView, boolean canEdit, boolean isInvalid) {
            // Unsplit rows show the whole count and the whole total price.
            handleProductEvents(cartItemProductResult, rowView, canEdit, isInvalid, false);
        }
        private boolean shouldSeparateProducts(CartItemProductResult cartItemProductResult) {
            // “软去重”的商品不用进行Products separate(分组)
            boolean shouldSeparate = !cartItemProductResult.getPluType().equalsIgnoreCase("S") && !(cartItemProductResult.getPluType().equalsIgnoreCase("Q") && cartItemProductResult.isEditable());
            return shouldSeparate;
        }

        /**
         * Fills one product row and wires its delete, decrease and increase buttons; isDivedToOne
         * marks a row that stands for one unit of a split product.
         */
        private void handleProductEvents(final CartItemProductResult cartItemProductResult,
                                         final View rowView, boolean canEdit, boolean isInvalid, final boolean isDivedToOne) {
            // 产品名字
            TextView productNameTextView = rowView.findViewById(R.id.productNameTextView);
            // 单价、数量
            TextView productInfoTextView = rowView.findViewById(R.id.productInfoTextView);
            // 产品的总价
            TextView productTotalPriceTextView = rowView.findViewById(R.id.productTotalPriceTextView);
            // 产品图片
            ImageView productImageView = rowView.findViewById(R.id.productImageView);
            ImageLoader.getInstance().displayImage(cartItemProductResult.getImgUrl(), productImageView, Util.getProductDisplayImageOptions());
            // 删除、增加、减少按钮
            ImageButton deleteImageButton = rowView.findViewById(R.id.deleteImageButton);
            final ImageButton increaseImageButton = rowView.findViewById(R.id.increaseImageButton);
            final ImageButton decreaseImageButton = rowView.findViewById(R.id.decreaseImageButton);
            final EditText productNumEditText = rowView.findViewById(R.id.productNumEditText);
            // 显示总价
            BigDecimal price;

            // 如果对一个商品进行了分割，需将其价格分割成同等的份额；否则，不平分
            if (isDivedToOne) {
                if (cartItemProductResult.getPluType().equalsIgnoreCase("Q")) {
                    price = cartItemProductResult.getTotalPrice().divide(new BigDecimal(cartItemProductResult.getCnt()), 2, BigDecimal.ROUND_HALF_UP);
                } else {
                    price = cartItemProductResult.getTotalPrice().divide(new BigDecimal(cartItemProductResult.getCnt()), 2, BigDecimal.ROUND_HALF_UP);
                }
            } else {
                price = cartItemProductResult.getTotalPrice();
            }
            if (cartItemProductResult.isSpecial()) {
                productTotalPriceTextView.setText(Util.formatMoney(price));
            } else {
                productTotalPriceTextView.setText(Util.formatMoney(price));
            }

            // Invalid rows keep their style and get a strike-through; valid rows are drawn in
            // opaque red at text size 15.
            if (isInvalid) {
                productTotalPriceTextView.setPaintFlags(productTotalPriceTextView.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                productTotalPriceTextView.setTextColor(0xffF00000);
                productTotalPriceTextView.setTextSize(15);
            }

            productNameTextView.setText(cartItemProductResult.getName());


            // A split row shows a count of 1; an unsplit row shows the full count.
            int displayCount = isDivedToOne?1:cartItemProductResult.getCnt();

            // Lowercased so the cases match either case from the server. "w" shows price times
            // weight at three decimals plus the unit, and non-editable "q" always shows 1. "s" and
            // "p" fall into default, which only breaks. Any other type leaves the info text and
            // the number field as the layout set them.
            switch (cartItemProductResult.getPluType().toLowerCase()) {
                case "w":
                    // 称重是“价格” x “重量”的形式
                    productInfoTextView.setText(NumberFormat.getCurrencyInstance().format(cartItemProductResult.getPrice()) + " x " + cartItemProductResult.getWeight().setScale(3, BigDecimal.ROUND_HALF_UP).toString() + cartItemProductResult.getUnit());
                    break;
                case "q":
                    if (cartItemProductResult.isEditable()) {
                        productInfoTextView.setText(NumberFormat.getCurrencyInstance().format(cartItemProductResult.getPrice()) + " x " + displayCount);
                        productNumEditText.setText(String.valueOf(displayCount));
                    } else {
                        productInfoTextView.setText(NumberFormat.getCurrencyInstance().format(cartItemProductResult.getPrice()) + " x " + 1);
                        productNumEditText.setText(String.valueOf(1));
                    }
                    break;
                case "s":
                case "p":
                    productInfoTextView.setText(NumberFormat.getCurrencyInstance().format(cartItemProductResult.getPrice()) + " x " + displayCount);
                    productNumEditText.setText(String.valueOf(displayCount));
                default:
                    break;
            }

            // Non-editable products never show the stepper, whatever mode the adapter is in.
            canEdit = cartItemProductResult.isEditable()?canEdit:false;

            if (canEdit) {
                increaseImageButton.setVisibility(View.VISIBLE);
                decreaseImageButton.setVisibility(View.VISIBLE);
                productNumEditText.setVisibility(View.VISIBLE);
                deleteImageButton.setVisibility(View.VISIBLE);

                // Button states follow the count just written into the number field.
                int cnt = Integer.parseInt(productNumEditText.getText().toString());
                if (cnt == 1) {
                    decreaseImageButton.setEnabled(false);
                } else {
                    decreaseImageButton.setEnabled(true);
                }
                // Increase is enabled only when limitQty is zero or more and the count differs
                // from it: a limit of 5 with a count of 5 disables it, and a negative limit always
                // does.
                if (cartItemProductResult.getLimitQty()>=0 && cnt != cartItemProductResult.getLimitQty()) {
                    increaseImageButton.setEnabled(true);
                } else {
                    increaseImageButton.setEnabled(false);
                }

                productInfoTextView.setVisibility(View.GONE);
            } else {
                increaseImageButton.setVisibility(View.GONE);
                decreaseImageButton.setVisibility(View.GONE);
                productNumEditText.setVisibility(View.GONE);
                // Delete stays visible whether or not the row can be edited.
                deleteImageButton.setVisibility(View.VISIBLE);
                productInfoTextView.setVisibility(View.VISIBLE);
            }

            deleteImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Pair<String, Integer> item;
                    // -1 tells onDialogAlertDismissed to delete the whole stored entry, and 1 to
                    // remove one unit; the product code is what it uses to find that entry.
                    if (!shouldSeparateProducts(cartItemProductResult)) {
                        item =  new Pair<String, Integer>(cartItemProductResult.getProductCode(), -1);
                    } else {
                        item =  new Pair<String, Integer>(cartItemProductResult.getProductCode(), 1);
                    }
                    DialogAlert dialog =
                            DialogAlert.newInstance(REQ_DELETE_ITEM, getResources().getString(R.string.remind_box_title),
                                    getResources().getString(R.string.cart_settle_if_del_product), "", getResources().getString(R.string.remind_box_btn_ok), item);
                    dialog.show(getSupportFragmentManager(), "fragment_alert");
                }
            });

            decreaseImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count never drops below 1: at 1 it stays 1 and is still written back and
                    // refreshed.
                    int cnt = Integer.parseInt(productNumEditText.getText().toString());
                    if (cnt>=2) {
                        cnt--;
                    }
                    // 到达了最小值，禁用减少按钮
                    if (cnt == 1) {
                        decreaseImageButton.setEnabled(false);
                    }
                    // 如果数量小于上限，重新激活增加按钮
                    if (cartItemProductResult.getLimitQty() < 0) {
                        increaseImageButton.setEnabled(false);
                    } else if (cartItemProductResult.getLimitQty() > 0 && cnt < cartItemProductResult.getLimitQty()) {
                        increaseImageButton.setEnabled(true);
                    }

                    // Saves the new count under the product code; updateUI then rebuilds the list
                    // from the server, which replaces this row.
                    cartItemDataSource.changeCartItemCnt(cartItemProductResult.getProductCode(), cnt);
                    updateUI();
                }
            });

            increaseImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A split row shows 1, so it counts on from the whole entry's count.
                    int cnt = isDivedToOne ? cartItemProductResult.getCnt() : Integer.parseInt(productNumEditText.getText().toString());
                    // With a limit of 3, a count of 3 becomes 4, exceeds the limit, disables the
                    // button and saves nothing; a count of 2 becomes 3 and is saved. A limit of 0
                    // never blocks a press, and a negative one blocks every press.
                    cnt++;
                    // 超过了最小值，重新激活减少按钮
                    if (cnt >= 2) {
                        decreaseImageButton.setEnabled(true);
                    }

                    if (cartItemProductResult.getLimitQty() < 0) {
                        increaseImageButton.setEnabled(false);
                    } else if (cartItemProductResult.getLimitQty() > 0 && cnt > cartItemProductResult.getLimitQty()) {
                        increaseImageButton.setEnabled(false);
                    } else {
                        // Saving and then calling updateUI rebuilds every row, so the button
                        // states set above give way to those computed for the new row.
                        cartItemDataSource.changeCartItemCnt(cartItemProductResult.getProductCode(), cnt);
                        updateUI();
                    }
                }
            });
        }
    }

    /**
     * Both callbacks dismiss the progress dialog first, so neither a network failure nor a
     * server-side error leaves it showing.
     */
    private final class CartQuerySpiceRequestListener implements RequestListener<CartResult> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            CartActivity.this.getProgressDialog().dismiss();
            Util.handleNetworkError(CartActivity.this, spiceException, true);
        }

        @Override
        public void onRequestSuccess(CartResult cartResult) {
            Log.d(TAG, cartResult.toString());
            CartActivity.this.getProgressDialog().dismiss();
            // Result code 0 means success; any other code leaves the previous list on screen and
            // shows the server's message.
            if (cartResult.getResultCode() == 0) {
                updateListView(cartResult);
            } else {
                Toast.makeText(CartActivity.this, cartResult.getResultMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        // Opened before super.onResume and before updateUI reads the store; the refresh on every
        // other return keeps the list in step with changes written while this screen was paused.
        this.cartItemDataSource.open();
        super.onResume();
        if (this.needResumeRefresh) {
            updateUI();
        } else {
            // Skipped only for the return from the bag chooser; later returns refresh again.
            this.needResumeRefresh = true;
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the open in onResume.
        this.cartItemDataSource.close();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back opens the main screen through Util.startActivity instead of finishing this
        // activity.
        Util.startActivity(this, MainActivity.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this screen.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean isHandledEvent = true;

        if (id == R.id.action_index) {
            Util.startActivity(this, MainActivity.class);
        } else if (id == R.id.action_promotion) {
            Util.startActivity(this, PromotionActivity.class);
        } else if (id == R.id.action_cart) {
            // 本身就处于Cart页面
        } else if (id == R.id.action_settings) {
            Util.startActivity(this, SettingsActivity.class);
        } else {
            // Any id not matched above goes to the superclass, and its result is returned.
            isHandledEvent = super.onOptionsItemSelected(item);
        }
        return isHandledEvent;
    }

    @Override
    public void onDialogAlertDismissed(int reqId, boolean canceled, Object data) {
        // A cancelled dialog changes nothing; for REQ_DELETE_ITEM the data is the Pair built by
        // the row's delete button.
        if (!canceled) {
            if (reqId == REQ_DELETE_ITEM) {
                Pair<String, Integer> pair = (Pair<String, Integer>) data;
                // -1表示删除整项；其它表示只删除一个
                if (pair.second == -1) {
                    this.cartItemDataSource.deleteCartItemByCode(pair.first);
                } else {
                    // 查询此购物车项
                    CartItem cartItem = this.cartItemDataSource.findByCode(pair.first);
                    // 如果数量大于1，只需减少1个即可
                    if (cartItem.getCnt() > 1) {
                        this.cartItemDataSource.increaseCartItemCnt(cartItem, -1);
                    } else {
                        // 否则，删除整项
                        this.cartItemDataSource.deleteCartItemByCode(pair.first);
                    }
                }
                updateUI();
                Toast.makeText(this, getResources().getString(R.string.cart_settle_del_success), Toast.LENGTH_SHORT).show();
            } else if (reqId == REQ_EMPTY_CART) {
                // Emptying the store makes updateUI see a sum of 0, which shows the empty view and
                // resets the bag flag.
                this.cartItemDataSource.deleteAll();
                updateUI();
                Toast.makeText(this, getResources().getString(R.string.cart_settle_clean_success), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDialogChooserBagDismissed(int reqId, int choose, int orderBagSize, int orderCnt, Object data) {
        // choose 0 stops settling; 2 adds the chosen bag size and count and then settles; any
        // other non-zero value settles without a bag. updateUIList is false here, so the list is
        // not refreshed before doSettle runs.
        if (choose != 0) {
            if (choose == 2) {
                addBagToCart(orderBagSize, orderCnt, false);
            }
            doSettle();
        }
    }
}
