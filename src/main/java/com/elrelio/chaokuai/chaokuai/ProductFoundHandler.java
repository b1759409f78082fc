/*
 * Drives a product-selection panel drawn inside a host activity. Construction looks up the views,
 * shows the progress area and starts a network query for the product code (and an optional book
 * number) through the activity's spice manager. A successful reply fills in the prices, the name,
 * the quantity controls and up to three promotion rows, then wires the quantity and add-to-cart
 * buttons. Every outcome (cancel, request failure, a non-zero result code, or the end of the
 * add-to-cart animation) goes through finishProductSelect, which casts the activity to
 * ProductFinishSelectListener. The activity must therefore implement that interface.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.json.JsonHttpContent;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.client.util.GenericData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.config.Config;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.model.json.product.ProductItemResult;
import com.elrelio.chaokuai.chaokuai.model.json.product.ProductPromotionItemResult;
import com.elrelio.chaokuai.chaokuai.model.json.product.ProductResult;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;

import org.apache.commons.lang3.math.NumberUtils;

import roboguice.util.temp.Ln;

public class ProductFoundHandler {
    private View progressPart;
    private View productDetailInfoPart;
    private TextView productNameTextView;
    private TextView productPriceNowTextView;
    private TextView productPriceOldTextView;
    private View cntControlPart;
    private TextView weightTextView;
    private View promotionPart;
    private ImageButton decreaseImageButton;
    private ImageButton increaseImageButton;
    private EditText productNumEditText;
    private ImageButton addToCartImageButton;
    private BaseFragmentSpiceActivity activity;
    private String code;
    private ImageView productImageView;
    /**
     * Set false in onCreate and true on the first add-to-cart tap; while it is true, further taps
     * start no new animation and no second finish callback.
     */
    private boolean inPlaying;
    /**
     * Compared with the product's limit quantity, so the allowance still open is limitQty -
     * cartCnt. For example, a limit of 5 with cartCnt 2 leaves 3.
     */
    private int cartCnt;
    /**
     * Window coordinates of the animation's end point: element 0 is x and element 1 is y, read in
     * setAnim.
     */
    private int[] cartLocation;
    /**
     * Quantity captured when add-to-cart is tapped; it is reported only when the animation ends.
     */
    private int count = 0;
    /**
     * True when the product's plu type is "W". finishProductSelect then reports a count of 1
     * instead of the chosen count.
     */
    private boolean byWeight = false;
    /**
     * Null when the four-argument constructor is used; it is passed to the request and sent as the
     * bookNo field.
     */
    private String bookNo;

    TextView productRealPriceTextView;

    ImageView promotion1ImageView;
    ImageView promotion2ImageView;
    ImageView promotion3ImageView;

    TextView promotion1TextView;
    TextView promotion2TextView;
    TextView promotion3TextView;

    View promotionDetail1;
    View promotionDetail2;
    View promotionDetail3;
    View promotionDetailDivider1;
    View promotionDetailDivider2;

    private static final String TAG = ProductFoundHandler.class.getSimpleName();

    /**
     * Runs onCreate at once, so the activity's content view must already hold every id looked up
     * in initUI. Otherwise the first use of a missing view fails.
     */
    public ProductFoundHandler(BaseFragmentSpiceActivity activity, String code, String bookNo, int cartCnt, int[] cartLocation) {
        this.activity = activity;
        this.code = code;
        this.bookNo = bookNo;
        this.cartCnt = cartCnt;
        this.cartLocation = cartLocation;
        onCreate();
    }

    /**
     * Same as the main constructor, with no book number.
     */
    public ProductFoundHandler(BaseFragmentSpiceActivity activity, String code, int cartCnt,int[] cartLocation) {
        this(activity, code, null, cartCnt, cartLocation);
    }


    /**
     * initUI must run first because the visibility calls below use the fields it assigns. The
     * detail area stays hidden behind the progress area until the reply arrives.
     */
    private void onCreate() {
        initUI();

        ProductQuerySpiceRequest productQuerySpiceRequest = new ProductQuerySpiceRequest(activity);
        productDetailInfoPart.setVisibility(View.INVISIBLE);
        progressPart.setVisibility(View.VISIBLE);
        productQuerySpiceRequest.setCode(code);
        productQuerySpiceRequest.setBookNo(bookNo);

        // The fixed cache key together with ALWAYS_EXPIRED means a cached result is never treated
        // as fresh, so each handler triggers a real network load.
        activity.getSpiceManager().execute(productQuerySpiceRequest, "productQuerySpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new ProductQuerySpiceRequestListener());

        inPlaying = false;
    }

    /**
     * Public hook for the host's back handling; it reports a cancel with the cancel-button text as
     * the message.
     */
    public void onBackPressed() {
        finishProductSelect(true, "", 0,
                activity.getResources().getString(R.string.remind_box_btn_user_cancel));
    }

    /**
     * Throws ClassCastException if the activity does not implement ProductFinishSelectListener.
     * For a weighed product the count is replaced by 1: byWeight true with cnt 3 reports 1.
     */
    private void finishProductSelect(boolean canceled, String code, int cnt, String message) {
        ProductFinishSelectListener productFinishSelectListener = (ProductFinishSelectListener) activity;
        productFinishSelectListener.onProductFinishSelect(canceled, code, byWeight?1:cnt, message);
    }

    /**
     * Callback the host activity implements to learn how the selection ended. canceled is false
     * only after the add-to-cart animation finishes.
     */
    public interface ProductFinishSelectListener {
        void onProductFinishSelect(boolean canceled, String code, int cnt, String message);
    }

    /**
     * Caches every view this handler touches. A tap on the background area reports a cancel, just
     * as back does.
     */
    private void initUI() {
        // UI init
        View backgroundView = activity.findViewById(R.id.backgroundView);
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishProductSelect(true, "", 0,
                        activity.getResources().getString(R.string.remind_box_btn_user_cancel));
            }
        });

        productImageView = (ImageView) activity.findViewById(R.id.productImageView);
        productNameTextView = (TextView) activity.findViewById(R.id.productNameTextView);
        productPriceNowTextView = (TextView) activity.findViewById(R.id.productPriceNowTextView);
        productPriceOldTextView = (TextView) activity.findViewById(R.id.productPriceOldTextView);
        cntControlPart = activity.findViewById(R.id.cntControlPart);
        weightTextView = (TextView) activity.findViewById(R.id.weightTextView);
        decreaseImageButton = (ImageButton) activity.findViewById(R.id.decreaseImageButton);
        increaseImageButton = (ImageButton) activity.findViewById(R.id.increaseImageButton);
        addToCartImageButton = (ImageButton) activity.findViewById(R.id.addToCartImageButton);
        productNumEditText = (EditText) activity.findViewById(R.id.productNumEditText);
        // The quantity field is still editable, but its cursor is hidden.
        productNumEditText.setCursorVisible(false);
        promotionPart = activity.findViewById(R.id.promotionPart);
        progressPart = activity.findViewById(R.id.progressPart);
        productDetailInfoPart = activity.findViewById(R.id.productDetailInfoPart);

        promotionDetail1 = activity.findViewById(R.id.promotionDetail1);
        promotionDetail2 = activity.findViewById(R.id.promotionDetail2);
        promotionDetail3 = activity.findViewById(R.id.promotionDetail3);
        promotionDetailDivider1 = activity.findViewById(R.id.promotionDetailDivider1);
        promotionDetailDivider2 = activity.findViewById(R.id.promotionDetailDivider2);

        productRealPriceTextView = (TextView) activity.findViewById(R.id.productRealPriceTextView);
        promotion1ImageView = (ImageView) activity.findViewById(R.id.promotion1ImageView);
        promotion2ImageView = (ImageView) activity.findViewById(R.id.promotion2ImageView);
        promotion3ImageView = (ImageView) activity.findViewById(R.id.promotion3ImageView);
        promotion1TextView = (TextView) activity.findViewById(R.id.promotion1TextView);
        promotion2TextView = (TextView) activity.findViewById(R.id.promotion2TextView);
        promotion3TextView = (TextView) activity.findViewById(R.id.promotion3TextView);
    }

    /**
     * Inner (non-static) class, so its callbacks can update this handler's views and state.
     */
    public final class ProductQuerySpiceRequestListener implements RequestListener<ProductResult> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The error is shown first; then the panel reports a cancel, so the host never waits
            // on a failed load.
            Util.handleNetworkError(activity, spiceException, true);
            finishProductSelect(true, "", 0,
                    activity.getResources().getString(R.string.remind_box_btn_user_cancel));
        }

        @Override
        public void onRequestSuccess(ProductResult productResult) {
            Log.d(TAG, productResult.toString());
            // A result code of 0 is the only success case. Any other code shows the server message
            // and cancels with that message.
            if (productResult.getResultCode() == 0) {
                productDetailInfoPart.setVisibility(View.VISIBLE);
                progressPart.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // byWeight must be set before any add-to-cart finish, because finishProductSelect
                // reads it.
                byWeight = productResult.getProductItemResult().getPluType().equalsIgnoreCase("W");
                updateUI(productResult);
            } else {
                Toast.makeText(activity, productResult.getResultMsg(),
                        Toast.LENGTH_SHORT).show();
                finishProductSelect(true, "", 0, productResult.getResultMsg());
            }
        }
    }

    /**
     * For "W" the text shows unit price times amount: 12.50 x 0.400 gives 5.000, before
     * formatting. Every other type shows the unit price unchanged.
     */
    private void setProductNowPrice(String pluType, BigDecimal price, BigDecimal cnt) {
        if (pluType.equalsIgnoreCase("W")) {
            productPriceNowTextView.setText(Util.formatMoneyNoSymbol(price.multiply(cnt)));
        } else {
            productPriceNowTextView.setText(Util.formatMoneyNoSymbol(price));
        }
    }

    /**
     * "W" shows price times amount and hides the old price when that product is zero or below. "Q"
     * multiplies by qCnt: 3.00 with qCnt 6 gives 18.00. Any other type shows the price as is.
     */
    private void setProductOldPrice(String pluType, BigDecimal price, BigDecimal cnt, int qCnt) {
        if (pluType.equalsIgnoreCase("W")) {
            BigDecimal total = price.multiply(cnt);
            if (total.compareTo(BigDecimal.ZERO) > 0) {
                productPriceOldTextView.setText(Util.formatMoney(price.multiply(cnt)));
            } else {
                productPriceOldTextView.setVisibility(View.GONE);
            }
        } else if (pluType.equalsIgnoreCase("Q")) {
            productPriceOldTextView.setText(Util.formatMoney(price.multiply(new BigDecimal(qCnt))));
        } else {
            productPriceOldTextView.setText(Util.formatMoney(price));
        }
    }

    /**
     * Fills the panel from one reply. Each later step may undo an earlier one (editability, button
     * states, visibility), so the order of the blocks matters.
     */
    private void updateUI(final ProductResult productResult) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(productResult.getProductItemResult().getImgUrl(),
                productImageView, Util.getProductDisplayImageOptions());

        // 价格显示
        if (productResult.getProductItemResult().isMember()) {
            // 会员价
            productPriceOldTextView.setVisibility(View.VISIBLE);
            // The flag is OR-ed into the existing paint flags, so other flags are kept while the
            // old price gets a strike-through.
            productPriceOldTextView.setPaintFlags(productPriceOldTextView.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
            productPriceOldTextView.setText(Util.formatMoney(productResult.getProductItemResult().getPrice()));
            // Member pricing: the struck price is the plain price and the current price comes from
            // vip1Price.
            setProductNowPrice(productResult.getProductItemResult().getPluType(), productResult.getProductItemResult().getVip1Price(),
                    productResult.getProductItemResult().getCnt());
        } else if (productResult.getProductItemResult().isSpecial()) {
            // 特价
            productPriceOldTextView.setVisibility(View.VISIBLE);
            productPriceOldTextView.setPaintFlags(productPriceOldTextView.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
            // Special pricing: the struck price comes from extPrice (scaled by type in
            // setProductOldPrice) and the current price from price.
            setProductOldPrice(productResult.getProductItemResult().getPluType(), productResult.getProductItemResult().getExtPrice(),
                    productResult.getProductItemResult().getCnt(), productResult.getProductItemResult().getqRealCount());
            setProductNowPrice(productResult.getProductItemResult().getPluType(), productResult.getProductItemResult().getPrice(), productResult.getProductItemResult().getCnt());
        } else {
            // 原价
            productPriceOldTextView.setVisibility(View.GONE);
            setProductNowPrice(productResult.getProductItemResult().getPluType(), productResult.getProductItemResult().getPrice(), productResult.getProductItemResult().getCnt());
        }

        ProductItemResult productItemResult = productResult.getProductItemResult();

        productNameTextView.setText(productResult.getProductItemResult().getName());

        // Editing is turned off once the cart already holds the full limit: with limitQty 3 and
        // cartCnt 3, the product is not editable even if the server marks it editable.
        boolean productNumEditable = productResult.getProductItemResult().isEditable();
        if (productResult.getProductItemResult().getLimitQty() > 0 && cartCnt >= productResult.getProductItemResult().getLimitQty()) {
            productNumEditable = false;
        }

        // These resets come before the limit checks below, which may hide or disable the same
        // controls again.
        addToCartImageButton.setVisibility(View.VISIBLE);
        decreaseImageButton.setEnabled(true);
        increaseImageButton.setEnabled(true);

        if (productNumEditable) {
            productNumEditText.setText("1");
            // The count starts at 1, the minimum the decrease handler allows, so decrease starts
            // disabled.
            decreaseImageButton.setEnabled(false);
            cntControlPart.setVisibility(View.VISIBLE);
            weightTextView.setVisibility(View.GONE);

            if (productResult.getProductItemResult().getLimitQty() > 0) {
                // 限购
                if (productResult.getProductItemResult().getLimitQty() - cartCnt == 1) {
                    // Only one more unit is allowed (for example limitQty 5, cartCnt 4), so the
                    // starting count of 1 is already the maximum.
                    increaseImageButton.setEnabled(false);
                }
            }
        } else {
            // Without editing, the stepper is swapped for a text line and the count stays at 1.
            cntControlPart.setVisibility(View.GONE);
            weightTextView.setVisibility(View.VISIBLE);

            // 重量或者是单品，弹出显示重量或者是数量
            productNumEditText.setText("1");
            if (productResult.getProductItemResult().getPluType().equalsIgnoreCase("W")) {
                // The amount is rounded half-up to three decimals: 0.4 shows as "0.400", so the
                // line reads price x amount unit.
                weightTextView.setText(Util.formatMoney(productItemResult.getPrice()) + " x "
                        + productItemResult.getCnt().setScale(3,RoundingMode.HALF_UP).toString() + " " + productItemResult.getUnit());
            } else if (productResult.getProductItemResult().getLimitQty() > 0) {
                String limitText = activity.getResources().getString(R.string.cart_buy_product_limit)
                        + productResult.getProductItemResult().getLimitQty() + activity.getResources().getString(R.string.cart_buy_product_limit_unit);
                // When the limit is already used up, a notice is appended to the limit text.
                if (cartCnt >= productResult.getProductItemResult().getLimitQty()) {
                    weightTextView.setText(limitText + " 已达到最大限购数量.");
                } else {
                    weightTextView.setText(limitText);
                }
            } else {
                weightTextView.setText("");
            }
        }

        // 限购为负数，或者已达到限购数量时，不可购买
        if (productResult.getProductItemResult().getLimitQty()<0 || (productResult.getProductItemResult().getLimitQty()>0 && cartCnt >= productResult.getProductItemResult().getLimitQty())) {
            // With the add button hidden and both steppers disabled, the only ways out of the
            // panel are background tap and back, which report a cancel.
            addToCartImageButton.setVisibility(View.GONE);
            decreaseImageButton.setEnabled(false);
            increaseImageButton.setEnabled(false);
        }

        // handlePromotionView fills at most three rows; entries past the third are not shown.
        if (productResult.getProductPromotionItemResults().length > 0) {
            promotionPart.setVisibility(View.VISIBLE);

            // 处理三个优惠
            handlePromotionView(productResult.getProductPromotionItemResults());
        } else {
            promotionPart.setVisibility(View.GONE);
        }

        // Handle events
        handleEvents(productResult);
    }

    /**
     * Rows are shown for the first min(length, 3) entries, and each divider appears together with
     * the row below it. With two entries, rows 1 and 2 and divider 1 show, while row 3 and divider
     * 2 are gone.
     */
    private void handlePromotionView(ProductPromotionItemResult[] productPromotionItemResults) {
        if (productPromotionItemResults.length >= 1) {
            promotionDetail1.setVisibility(View.VISIBLE);
            promotion1TextView.setText(productPromotionItemResults[0].getDescript());
            setPromotionImage(promotion1ImageView, productPromotionItemResults[0].getType());
        } else {
            promotionDetail1.setVisibility(View.GONE);
        }

        if (productPromotionItemResults.length >= 2) {
            promotionDetail2.setVisibility(View.VISIBLE);
            promotionDetailDivider1.setVisibility(View.VISIBLE);
            promotion2TextView.setText(productPromotionItemResults[1].getDescript());
            setPromotionImage(promotion2ImageView, productPromotionItemResults[1].getType());
        } else {
            promotionDetail2.setVisibility(View.GONE);
            promotionDetailDivider1.setVisibility(View.GONE);
        }

        if (productPromotionItemResults.length >= 3) {
            promotionDetail3.setVisibility(View.VISIBLE);
            promotionDetailDivider2.setVisibility(View.VISIBLE);
            promotion3TextView.setText(productPromotionItemResults[2].getDescript());
            setPromotionImage(promotion3ImageView, productPromotionItemResults[2].getType());
        } else {
            promotionDetail3.setVisibility(View.GONE);
            promotionDetailDivider2.setVisibility(View.GONE);
        }
    }

    /**
     * Maps types 1 to 5 to label drawables; any other type leaves the view's current image as it
     * is.
     */
    private void setPromotionImage(ImageView imageView, int promotionType) {
        switch (promotionType) {
            case 1:
                imageView.setImageResource(R.drawable.label_2);
                break;
            case 2:
                imageView.setImageResource(R.drawable.label_5);
                break;
            case 3:
                imageView.setImageResource(R.drawable.label_4);
                break;
            case 4:
                imageView.setImageResource(R.drawable.label_3);
                break;
            case 5:
                imageView.setImageResource(R.drawable.label_1);
                break;
        }
    }

    /**
     * Each listener keeps this reply's productResult, so its limit checks use the limit from the
     * reply that set it.
     */
    private void handleEvents(final ProductResult productResult) {

        decreaseImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An emptied or non-numeric field counts as 1.
                int oldCnt = NumberUtils.toInt(productNumEditText.getText().toString(), 1);
                // Starts from the field's current text, so a number the user typed is the base for
                // the step.
                int newCnt = oldCnt;

                // Decrease never goes below 1: a value of 1 stays 1.
                if (newCnt >= 2) {
                    newCnt --;
                }

                if (newCnt == 1) {
                    decreaseImageButton.setEnabled(false);
                }

                // Re-enables increase once the count drops below the open allowance. With limitQty
                // 5 and cartCnt 1 the allowance is 4, and stepping 4 to 3 turns increase back on.
                if (productResult.getProductItemResult().getLimitQty() > 0 && newCnt < productResult.getProductItemResult().getLimitQty() - cartCnt) {
                    increaseImageButton.setEnabled(true);
                }

                productNumEditText.setText(String.valueOf(newCnt));
            }
        });

        increaseImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An emptied or non-numeric field counts as 1.
                int oldCnt = NumberUtils.toInt(productNumEditText.getText().toString(), 1);
                int newCnt = oldCnt;

                // The increment is not capped here; the cap works by disabling the button once the
                // allowance is reached.
                newCnt ++;

                if (newCnt >= 2) {
                    decreaseImageButton.setEnabled(true);
                }

                // With an allowance of 4, stepping 3 to 4 disables increase, so a tap cannot step
                // past the allowance.
                if (productResult.getProductItemResult().getLimitQty() > 0 && newCnt >= productResult.getProductItemResult().getLimitQty() - cartCnt) {
                    increaseImageButton.setEnabled(false);
                }

                productNumEditText.setText(String.valueOf(newCnt));
            }
        });

        addToCartImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!inPlaying) {
                    inPlaying = true;
                    // A typed count is read here, not a stepped one, so the clamp below is the
                    // last bound on a count the user entered by hand.
                    count = NumberUtils.toInt(productNumEditText.getText().toString(), 1);
                    // A typed count goes no higher than what the limit leaves.
                    if (productResult.getProductItemResult().getLimitQty() > 0 && count > productResult.getProductItemResult().getLimitQty() - cartCnt) {
                        // With limitQty 5, cartCnt 2 and 9 typed, count becomes 3.
                        count = productResult.getProductItemResult().getLimitQty() - cartCnt;
                    }

                    /**
                     * 1.实现加入购物车动画效果
                     */
                    // 商品item的起始位置
                    int[] start_location = new int[2];
                    // 一个整型数组，用来存储商品图片在窗口中的X、Y坐标
                    productImageView.getLocationInWindow(start_location);
                    // 构造一个动画效果的ImageView
                    final ImageView buyImg = new ImageView(activity);
                    // The flying copy shares the product image's drawable and takes at least the
                    // image's current size.
                    buyImg.setImageDrawable(productImageView.getDrawable());
                    buyImg.setMinimumWidth(productImageView.getWidth());
                    buyImg.setMinimumHeight(productImageView.getHeight());

                    // The finish callback is sent only when this animation ends, so count must
                    // already be final.
                    setAnim(buyImg, start_location);
                }
            }
        });
    }

    /**
     * 创建动画层
     */
    private ViewGroup createAnimLayout() {
        // The layer is added to the window's decor view and fills it, so its coordinates match
        // window coordinates from getLocationInWindow.
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(R.drawable.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * 将View添加到动画层
     */
    private View addViewToAnimLayout(ViewGroup vg, View view, int[] location) {
        // Margins place the view at the given window position inside the full-window layer.
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);

        return view;
    }

    /**
     * 设置购物车的移动动画
     */
    private void setAnim(final View v, int[] start_location) {

        // 创建移动动画层
        final ViewGroup anim_mask_layout = createAnimLayout();
        // The copy is added before its layout params are set; addViewToAnimLayout then moves it to
        // the start point.
        anim_mask_layout.addView(v);

        // 映射到动画层
        final View view = addViewToAnimLayout(anim_mask_layout, v,
                start_location);

        // 计算位移
        int[] end_location = cartLocation;
        System.out.println(Arrays.toString(cartLocation));

        // The move is divided by this ratio: with the image at x 100 and the target at x 300, endX
        // is 200 and the X move is 200 x 2.5 = 500. The scale runs in the same set, and
        // ScaleAnimation scales about 0,0 by default.
        final float ratio = 0.4f;

        int endX = end_location[0] - start_location[0];
        int endY = end_location[1] - start_location[1];

        TranslateAnimation translateAnimationX = new TranslateAnimation(0f,
                endX * (1f / ratio), 0f, 0f);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 不循环
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0f, 0f,
                0f, endY * (1f / ratio));
        translateAnimationY.setInterpolator(new LinearInterpolator());
        translateAnimationY.setRepeatCount(0);// 不循环
        translateAnimationY.setFillAfter(true);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, ratio, 1.0f, ratio);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.setRepeatCount(0);// 不循环
        scaleAnimation.setFillAfter(true);


        // false lets each child keep its own linear interpolator. The 800 ms duration set on the
        // set is pushed down to all three children.
        AnimationSet set = new AnimationSet(false);
        // With no fill-after on the set, the copy would jump back when the animation ends; it is
        // hidden at that point instead.
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.addAnimation(scaleAnimation);
        set.setDuration(800);// 动画的执行时间
        // The animation only begins on the next draw pass, so the listener attached just after
        // still receives onAnimationStart.
        view.startAnimation(set);
        // 动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            // 动画的开始
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // 动画的结束
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the copy and then finishing with canceled false is the single success
                // path. It sends the scanned code and the clamped count.
                v.setVisibility(View.GONE);
                finishProductSelect(false, code, count, "ok");
            }
        });

    }

    /**
     * Static nested request, so it holds no reference to the handler. It posts a JSON body and
     * parses the reply into ProductResult.
     */
    public static class ProductQuerySpiceRequest
            extends BaseGoogleHttpClientSpiceRequest<ProductResult> {
        private String baseUrl = Config.PRODUCT_QUERY_URL;
        private Context context;
        private String code;
        private String bookNo;

        public ProductQuerySpiceRequest(Context context) {
            // The class passed here is what getResultType returns when the response is parsed.
            super(ProductResult.class);

            this.context = context;
        }

        @SuppressWarnings("unused")
        public void setCode(String code) {
            this.code = code;
        }

        @SuppressWarnings("unused")
        public void setBookNo(String bookNo) {
            this.bookNo = bookNo;
        }

        @SuppressWarnings("MagicNumber")
        @Override
        public ProductResult loadDataFromNetwork() throws IOException {
            Ln.d("Call web service " + baseUrl);

            GenericData data = new GenericData();
            // The market id from the cookie helper is sent as a Long, not as text.
            data.put("marketid", Long.valueOf(CookieUtil.getMarketId(context)));
            data.put("code", code);
            data.put("bookNo", bookNo);
            // The three fields are sent as one JSON object. A null bookNo is still put into the
            // data map under its key.
            JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), data);

            HttpRequest request = getHttpRequestFactory()
                    .buildPostRequest(new GenericUrl(baseUrl), content);
            // Attaches the Jackson parser so parseAs can map the JSON body onto ProductResult.
            request.setParser(new JacksonFactory().createJsonObjectParser());

            // Base-class hooks run before execute and after the response, with the same context.
            requestToServer(this.context, request);

            HttpResponse response = request.execute();

            serverResponded(this.context, response);

            // Parses into the type given to the constructor, which is ProductResult.
            return response.parseAs(getResultType());
        }
    }
}
