/*
 * Keeps a private, ordered copy of the order's items and re-prices the whole copy through one
 * reused CartQuerySpiceRequest whenever it changes. Adding from the scanner or bag chooser,
 * changing a count with the row buttons, and deleting after a DialogAlert confirmation all end in
 * updateUI. Each successful response rebuilds the adapter from scratch, so the rows show the last
 * priced state rather than the map itself. The first pricing waits for onResume, which runs after
 * onStart has started the spice manager. Only the confirm button writes the copy back to Util
 * before handing over to SettlementActivity.
 */
package com.elrelio.chaokuai.chaokuai;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartItemProductResult;
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartItemPromotionResult;
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartItemResult;
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartResult;
import com.elrelio.chaokuai.chaokuai.request.CartItemQuery;
import com.elrelio.chaokuai.chaokuai.request.CartQuery;
import com.elrelio.chaokuai.chaokuai.request.CartQuerySpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Edits the items of an unfinished order. The items (code to count, from Util.getItemsHashMap())
 * are shown as an editable cart priced by /cart/query for the order's market; they are changed in
 * memory only, never in the local cart database. More items come from ScannerActivity (started
 * for a result) or as a shopping bag. "确认" hands the new items to SettlementActivity in edit
 * mode, which prices and stores the change.
 */
public class BookEditActivity extends BaseFragmentSpiceActivity
        implements DialogAlert.OnDialogAlertDismissedListener {

    /**
     * Used only to log each pricing response at debug level.
     */
    private static final String TAG = BookEditActivity.class.getSimpleName();

    /**
     * REQ_DELETE_ITEM identifies the DialogAlert callback, and the other two identify activity
     * results; the three values only need to differ from each other.
     */
    private static final int REQ_DELETE_ITEM = 1;
    private static final int REQ_SCAN = 2;
    private static final int REQ_CHOOSE_BAG = 3;

    private TextView totalPriceTextView;
    private Button bagButton;
    private Button settleButton;
    /**
     * Created lazily by getProgressDialog and reused for every pricing request.
     */
    private ProgressDialog progressDialog;

    /**
     * Built once in onCreate and given a new CartQuery before each execute.
     */
    private CartQuerySpiceRequest cartQuerySpiceRequest;
    /**
     * Each entry is a priced group that can hold several product rows, so the adapter's size is
     * not the item count.
     */
    private BookEditArrayAdapter bookEditArrayAdapter;
    /** True until the first onResume has priced the items. */
    private boolean needResumeRefresh;

    /**
     * bookNo is passed on to the scanner and to SettlementActivity; marketId selects the prices
     * and decides whether the bag codes apply.
     */
    private String bookNo;
    private long marketId;
    /** The order's items, code to count, in the order they were handed over. */
    private LinkedHashMap<String, Integer> itemsHashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_edit);

        // The two extras use differently styled keys. A missing market id reads as 0, and the bag
        // check then matches only if CookieUtil also reports 0.
        Intent intent = getIntent();
        bookNo = intent.getStringExtra("book_no");
        marketId = intent.getLongExtra("MARKET_ID", 0);
        // A copy, so the map in Util changes only when the edit is confirmed.
        itemsHashMap = new LinkedHashMap<String, Integer>();
        // Without a map in Util the edit starts empty, and the first updateUI then disables
        // confirm.
        if (Util.getItemsHashMap() != null) {
            itemsHashMap.putAll(Util.getItemsHashMap());
        }

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The right button of common_img_title_bar is hidden. The left button leaves without
        // saving, because the map in Util is only replaced by confirm.
        View mCustomView = getLayoutInflater().inflate(R.layout.common_img_title_bar, null);
        ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
        TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);
        ImageButton rightImageButton = mCustomView.findViewById(R.id.rightImageButton);
        leftImageButton.setImageResource(R.drawable.getback_icon);
        centerTextView.setText(R.string.title_activity_book_edit);
        rightImageButton.setVisibility(View.GONE);
        leftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        getSupportActionBar().setDisplayOptions(
                getSupportActionBar().getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM);

        // initUI must run before any updateUI, which uses settleButton, the adapter and the total
        // view.
        initUI();

        // The request object exists before the first onResume, which is the earliest point this
        // screen prices anything.
        cartQuerySpiceRequest = new CartQuerySpiceRequest(this);
        needResumeRefresh = true;
    }

    /**
     * Cancelable, so the back key can dismiss the spinner; no cancel listener is set, so
     * dismissing it does not cancel the running request.
     */
    private ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(true);
        }
        return progressDialog;
    }

    private void initUI() {
        totalPriceTextView = (TextView) findViewById(R.id.totalPriceTextView);
        ListView cartListView = (ListView) findViewById(R.id.cartListView);
        bagButton = (Button) findViewById(R.id.bagButton);
        Button scanButton = (Button) findViewById(R.id.scanButton);
        settleButton = (Button) findViewById(R.id.settleButton);

        // 购物袋
        bagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's horizontal centre and top edge, in window coordinates, go to the
                // bag chooser as offsets. For example, a 200 px wide button at x = 40 gives
                // OFFSET_X 140.
                int[] coords = new int[2];
                bagButton.getLocationInWindow(coords);
                Intent intent = new Intent(BookEditActivity.this, BagChooserActivity.class);
                intent.putExtra(BagChooserActivity.OFFSET_X, coords[0] + bagButton.getWidth() / 2);
                intent.putExtra(BagChooserActivity.OFFSET_Y, coords[1]);
                startActivityForResult(intent, REQ_CHOOSE_BAG);
                // Called right after starting the chooser, so the zoom animations replace the
                // default transition for this switch.
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        });

        // 扫码添加: the scanner looks products up for this order and returns the chosen one.
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookEditActivity.this, ScannerActivity.class);
                // A HashMap snapshot of the current items is sent; the code and count the scanner
                // returns are added in onActivityResult.
                intent.putExtra("cart", new HashMap<String, Integer>(itemsHashMap));
                intent.putExtra("BOOK_NO", bookNo);
                startActivityForResult(intent, REQ_SCAN);
            }
        });

        // 确认: SettlementActivity reads the items from Util in edit mode.
        settleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only place the edited copy becomes the shared map. The finish()
                // below removes this screen, so pressing back in settlement does not return here.
                Util.setItemsHashMap(itemsHashMap);
                Intent intent = new Intent(BookEditActivity.this, SettlementActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("book_no", bookNo);
                startActivity(intent);
                finish();
            }
        });

        bookEditArrayAdapter = new BookEditArrayAdapter(this);
        cartListView.setAdapter(bookEditArrayAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Later changes re-price at once, so only the first resume needs to.
        if (needResumeRefresh) {
            needResumeRefresh = false;
            updateUI();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one without data changes nothing.
        if ((resultCode != Activity.RESULT_OK) || (data == null)) {
            return;
        }
        if (requestCode == REQ_SCAN) {
            // A missing count reads as 0, which addItem ignores.
            addItem(data.getStringExtra("product_code"), data.getIntExtra("product_cnt", 0));
        } else if (requestCode == REQ_CHOOSE_BAG) {
            // bagCode stays empty when the order's market differs or the choice is not 1 to 3, and
            // that leads to the invalid-size toast.
            String bagCode = "";
            // The bag codes in CookieUtil belong to the current market, so they are only valid
            // for an order of that market. Sizes: 1 big, 2 medium, 3 small.
            if (marketId == CookieUtil.getMarketId(this)) {
                switch (data.getIntExtra(BagChooserActivity.CHOOSED_BAG, 0)) {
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
            }
            // isEmpty also treats a null code from CookieUtil as no bag.
            if (StringUtils.isEmpty(bagCode)) {
                Toast.makeText(this, getResources().getString(R.string.book_edit_invalid_bag_size),
                        Toast.LENGTH_SHORT).show();
            } else {
                addItem(bagCode, 1);
            }
        }
    }

    /**
     * Adds cnt to the item's count (a new item is appended) and re-prices.
     */
    private void addItem(String code, int cnt) {
        // Empty codes and non-positive counts are ignored, so no zero-count entry is added here.
        // For example, adding code A with 2 when A already has 3 stores 5, and a new code goes to
        // the end of the LinkedHashMap.
        if (StringUtils.isEmpty(code) || (cnt <= 0)) {
            return;
        }
        Integer oldCnt = itemsHashMap.get(code);
        itemsHashMap.put(code, (oldCnt == null) ? cnt : oldCnt.intValue() + cnt);
        updateUI();
        Toast.makeText(this, getResources().getString(R.string.book_edit_add_car_success),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Only codes already present change, and the value replaces the count rather than adding to
     * it. The row buttons pass the last priced count minus or plus one.
     */
    private void changeItemCnt(String code, int cnt) {
        if (itemsHashMap.containsKey(code)) {
            itemsHashMap.put(code, cnt);
            updateUI();
        }
    }

    /**
     * Prices the current items with /cart/query for the order's market. Without items the list is
     * emptied and the order cannot be confirmed.
     */
    private void updateUI() {
        // Confirm is enabled exactly when at least one item remains.
        settleButton.setEnabled(!itemsHashMap.isEmpty());
        if (itemsHashMap.isEmpty()) {
            bookEditArrayAdapter.clear();
            bookEditArrayAdapter.notifyDataSetChanged();
            // An empty map sends no request; the list is cleared and the total shows zero
            // directly.
            totalPriceTextView.setText(Util.formatMoney(BigDecimal.ZERO));
            return;
        }
        getProgressDialog().setMessage(getResources().getString(R.string.cart_settle_is_querying));
        getProgressDialog().show();

        // One query per code, in the map's insertion order. For example, {A=2, B=1} becomes [A x
        // 2, B x 1].
        CartItemQuery[] cartItemQueries = new CartItemQuery[itemsHashMap.size()];
        int i = 0;
        for (Map.Entry<String, Integer> entry : itemsHashMap.entrySet()) {
            cartItemQueries[i] = new CartItemQuery();
            cartItemQueries[i].code = entry.getKey();
            cartItemQueries[i].cnt = entry.getValue().intValue();
            i++;
        }
        CartQuery cartQuery = new CartQuery();
        cartQuery.marketId = marketId;
        cartQuery.cartItemQueries = cartItemQueries;
        // The single request object is reused, so each call replaces its query.
        cartQuerySpiceRequest.setCartQuery(cartQuery);
        // ALWAYS_EXPIRED bypasses the cache, so every call prices the current items; all calls
        // from this screen share the same cache key.
        getSpiceManager().execute(cartQuerySpiceRequest, "bookEditCartQuerySpiceRequest", DurationInMillis.ALWAYS_EXPIRED,
                new CartQuerySpiceRequestListener());
    }

    /**
     * Both callbacks close the progress dialog before anything else.
     */
    private final class CartQuerySpiceRequestListener implements RequestListener<CartResult> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            getProgressDialog().dismiss();
            // On a network error the rows and the total keep their previous contents.
            Util.handleNetworkError(BookEditActivity.this, spiceException, true);
        }

        @Override
        public void onRequestSuccess(CartResult cartResult) {
            Log.d(TAG, cartResult.toString());
            getProgressDialog().dismiss();
            // A result code of 0 means success. Any other code shows the server's message and
            // leaves the rows and total as they were.
            if (cartResult.getResultCode() == 0) {
                // The adapter is cleared before refilling so that no row from the previous pricing
                // stays. A null item list leaves the list empty.
                bookEditArrayAdapter.clear();
                if (cartResult.getCartItemResults() != null) {
                    for (CartItemResult cartItemResult : cartResult.getCartItemResults()) {
                        bookEditArrayAdapter.add(cartItemResult);
                    }
                }
                bookEditArrayAdapter.notifyDataSetChanged();
                totalPriceTextView.setText(Util.formatMoney(cartResult.getTotalMoney()));
            } else {
                Toast.makeText(BookEditActivity.this, cartResult.getResultMsg(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDialogAlertDismissed(int reqId, boolean canceled, Object data) {
        // Only a confirmed delete dialog acts. data is the product code passed to
        // DialogAlert.newInstance in bindProduct.
        if (!canceled && (reqId == REQ_DELETE_ITEM)) {
            // Removing the last item makes updateUI empty the list and disable confirm.
            itemsHashMap.remove((String) data);
            updateUI();
            Toast.makeText(this, getResources().getString(R.string.cart_settle_del_success),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The cart rows of CartActivity (cart_list_item holding cart_list_product_item rows and a
     * cart_list_promotion_item row), one product row per item, editing the in-memory items.
     */
    private class BookEditArrayAdapter extends ArrayAdapter<CartItemResult> {

        public BookEditArrayAdapter(Context context) {
            super(context, R.layout.cart_list_product_item, new ArrayList<CartItemResult>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // Rows are added to the group in code, so a recycled view is never reused.
            ViewGroup listGroup = (ViewGroup) inflater.inflate(R.layout.cart_list_item, parent, false);
            CartItemResult cartItemResult = getItem(position);

            // A group whose summed price differs from its combined price shows struck-through
            // product prices and the combined price under its promotions.
            boolean isInvalid = cartItemResult.getTotalPrice()
                    .compareTo(cartItemResult.getCombinedPrice()) != 0;
            // Each group is expected to carry a product array. The dashed border is hidden on
            // every row, and only the first row keeps its divider.
            CartItemProductResult[] products = cartItemResult.getCartItemProductResults();
            for (int i = 0; i < products.length; i++) {
                View rowView = inflater.inflate(R.layout.cart_list_product_item, listGroup, false);
                rowView.findViewById(R.id.listProductDashedBorder).setVisibility(View.GONE);
                if (i != 0) {
                    rowView.findViewById(R.id.listProductDivider).setVisibility(View.GONE);
                }
                bindProduct(products[i], rowView, isInvalid);
                listGroup.addView(rowView);
            }
            CartItemPromotionResult[] promotions = cartItemResult.getCartItemPromotionResults();
            // A group without promotions gets no promotion row.
            if ((promotions != null) && (promotions.length > 0)) {
                listGroup.addView(createPromotionView(promotions, inflater, listGroup,
                        cartItemResult.getCombinedPrice(), isInvalid));
            }
            return listGroup;
        }

        private View createPromotionView(CartItemPromotionResult[] promotions,
                LayoutInflater inflater, ViewGroup listGroup, BigDecimal combinedPrice,
                boolean isInvalid) {
            View rowView = inflater.inflate(R.layout.cart_list_promotion_item, listGroup, false);
            // The four arrays are indexed together, and dividerIds starts with 0 because the first
            // promotion has no divider above it. For example, two promotions show details 1 and 2
            // and divider 1, and hide detail 3 and divider 2; promotions beyond the third are not
            // shown.
            int[] detailIds = {R.id.promotionDetail1, R.id.promotionDetail2, R.id.promotionDetail3};
            int[] dividerIds = {0, R.id.promotionDetailDivider1, R.id.promotionDetailDivider2};
            int[] imageIds = {R.id.promotion1ImageView, R.id.promotion2ImageView,
                    R.id.promotion3ImageView};
            int[] textIds = {R.id.promotion1TextView, R.id.promotion2TextView,
                    R.id.promotion3TextView};
            // Up to three promotions; the divider above the 2nd and 3rd goes with them.
            for (int i = 0; i < detailIds.length; i++) {
                int visibility = (i < promotions.length) ? View.VISIBLE : View.GONE;
                rowView.findViewById(detailIds[i]).setVisibility(visibility);
                if (dividerIds[i] != 0) {
                    rowView.findViewById(dividerIds[i]).setVisibility(visibility);
                }
                if (i < promotions.length) {
                    ((TextView) rowView.findViewById(textIds[i])).setText(promotions[i].getDescript());
                    setPromotionImage((ImageView) rowView.findViewById(imageIds[i]),
                            promotions[i].getType());
                }
            }
            TextView productRealPriceTextView =
                    rowView.findViewById(R.id.productRealPriceTextView);
            // The combined price appears only for groups whose summed price differs from it.
            if (isInvalid) {
                productRealPriceTextView.setText(Util.formatMoney(combinedPrice));
            } else {
                productRealPriceTextView.setVisibility(View.GONE);
            }
            return rowView;
        }

        /**
         * The same type-to-label mapping as CartActivity.
         */
        private void setPromotionImage(ImageView promotionImageView, int promotionType) {
            // Any other type leaves the image view as inflated.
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

        private void bindProduct(final CartItemProductResult product, View rowView,
                boolean isInvalid) {
            ImageView productImageView = rowView.findViewById(R.id.productImageView);
            ImageLoader.getInstance().displayImage(product.getImgUrl(), productImageView,
                    Util.getProductDisplayImageOptions());
            ((TextView) rowView.findViewById(R.id.productNameTextView)).setText(product.getName());

            TextView productTotalPriceTextView =
                    rowView.findViewById(R.id.productTotalPriceTextView);
            productTotalPriceTextView.setText(Util.formatMoney(product.getTotalPrice()));
            // In groups whose prices differ, each product total is struck through; otherwise it is
            // shown in price_red.
            if (isInvalid) {
                productTotalPriceTextView.setPaintFlags(
                        productTotalPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                productTotalPriceTextView.setTextColor(getResources().getColor(R.color.price_red));
            }

            // cnt is the count from the server's response, captured for the click handlers below.
            final int cnt = product.getCnt();
            // A pluType of W, in either case, marks a weighed item. Its weight is shown with three
            // decimals, rounded half up (0.12345 becomes 0.123), followed by the unit, or by
            // nothing when the unit is null.
            boolean byWeight = "W".equalsIgnoreCase(product.getPluType());
            TextView productInfoTextView = rowView.findViewById(R.id.productInfoTextView);
            if (byWeight) {
                // 称重是“价格” x “重量”的形式
                productInfoTextView.setText(Util.formatMoney(product.getPrice()) + " x "
                        + (product.getWeight() == null ? ""
                        : product.getWeight().setScale(3, RoundingMode.HALF_UP).toString())
                        + StringUtils.defaultString(product.getUnit()));
            } else {
                productInfoTextView.setText(Util.formatMoney(product.getPrice()) + " x " + cnt);
            }

            ImageButton deleteImageButton = rowView.findViewById(R.id.deleteImageButton);
            ImageButton decreaseImageButton =
                    rowView.findViewById(R.id.decreaseImageButton);
            ImageButton increaseImageButton =
                    rowView.findViewById(R.id.increaseImageButton);
            EditText productNumEditText = rowView.findViewById(R.id.productNumEditText);

            // Weighed and non-editable items can only be deleted.
            if (product.isEditable() && !byWeight) {
                productInfoTextView.setVisibility(View.GONE);
                productNumEditText.setText(String.valueOf(cnt));
                // Decrease is disabled at 1, so the buttons never take a count to 0; removing an
                // item goes through delete.
                decreaseImageButton.setEnabled(cnt > 1);
                // limitQty: 0 unlimited, > 0 the most one order may hold, < 0 not buyable.
                int limitQty = product.getLimitQty();
                // For example, limitQty 5 with cnt 5 disables increase, limitQty 0 leaves it
                // enabled, and a negative limit always disables it.
                increaseImageButton.setEnabled((limitQty == 0) || ((limitQty > 0) && (cnt < limitQty)));
            } else {
                decreaseImageButton.setVisibility(View.GONE);
                increaseImageButton.setVisibility(View.GONE);
                productNumEditText.setVisibility(View.GONE);
            }

            // Listeners are set on the hidden buttons too, where they cannot be clicked.
            decreaseImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeItemCnt(product.getProductCode(), cnt - 1);
                }
            });
            increaseImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeItemCnt(product.getProductCode(), cnt + 1);
                }
            });
            deleteImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The product code goes along as the dialog's data and comes back in
                    // onDialogAlertDismissed.
                    DialogAlert dialog = DialogAlert.newInstance(REQ_DELETE_ITEM,
                            getResources().getString(R.string.remind_box_title),
                            getResources().getString(R.string.cart_settle_if_del_product), "",
                            getResources().getString(R.string.remind_box_btn_ok),
                            product.getProductCode());
                    dialog.show(getSupportFragmentManager(), "fragment_alert");
                }
            });
        }
    }
}
