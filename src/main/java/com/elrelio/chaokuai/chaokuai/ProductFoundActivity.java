/*
 * Shows a popup for one product code: it posts the code and the market id to the product query
 * service, shows the reply's price, quantity controls and promotions, and returns the chosen code
 * and count to the caller as the activity result. onCreate reads the code, the cart count and the
 * cart's screen position from the intent, then runs ProductQuerySpiceRequest through the spice
 * manager. ProductQuerySpiceRequestListener then either calls updateUI, which fills the views and
 * wires the click handlers through handleEvents, or finishes as canceled. Tapping add-to-cart
 * flies a copy of the product image toward the cart position and finishes with RESULT_OK once that
 * animation ends. The byWeight, cartCnt, count and inPlaying fields are shared between the
 * listener, the click handlers and finishProductSelect.
 */
package com.elrelio.chaokuai.chaokuai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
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
import java.util.Arrays;

import org.apache.commons.lang3.math.NumberUtils;

import roboguice.util.temp.Ln;

@Deprecated
public class ProductFoundActivity extends BaseSpiceActivity {
    /**
     * These keys name the extras of both the incoming intent and the result intent; PRODUCT_CODE
     * and PRODUCT_CNT carry the answer back in the result.
     */
    public static final String PRODUCT_CODE = "PRODUCT_CODE";
    public static final String PRODUCT_CART_CNT = "PRODUCT_CART_CNT";
    public static final String PRODUCT_CNT = "PRODUCT_CNT";
    public static final String WINDOW_MODE_FULLSCREEN = "WINDOW_MODE_FULLSCREEN";
    /**
     * The cart X and Y give the end point of the add-to-cart animation and are subtracted from the
     * product image's getLocationInWindow result, so callers must pass window coordinates; a
     * missing extra becomes 0.
     */
    public static final String CART_LOCATION_X = "CART_LOCATION_X";
    public static final String CART_LOCATION_Y = "CART_LOCATION_Y";

    private static final String TAG = ProductFoundActivity.class.getSimpleName();

    private View backgroundView;
    private ImageView productImageView;
    private TextView productNameTextView;
    private TextView productPriceNowTextView;
    private TextView productPriceOldTextView;
    private ImageButton decreaseImageButton;
    private ImageButton increaseImageButton;
    private ImageButton addToCartImageButton;
    private EditText productNumEditText;
    private TextView weightTextView;
    private View promotionPart;
    private View progressPart;
    private View productDetailInfoPart;
    private View cntControlPart;

    /**
     * Starts from the item's editable flag and is forced false when the cart already holds
     * limitQty; it decides between the plus/minus controls and the read-only text line.
     */
    private boolean productNumEditable;
    private String code;

    private ProductQuerySpiceRequest productQuerySpiceRequest;

    View promotionDetail1;
    View promotionDetail2;
    View promotionDetail3;
    View promotionDetailDivider1;
    View promotionDetailDivider2;
    TextView productRealPriceTextView;
    ImageView promotion1ImageView;
    ImageView promotion2ImageView;
    ImageView promotion3ImageView;
    TextView promotion1TextView;
    TextView promotion2TextView;
    TextView promotion3TextView;
    /**
     * True when the reply's pluType is "W"; it makes finishProductSelect report a count of 1
     * whatever count was chosen.
     */
    private boolean byWeight;

    /**
     * Quantity captured when add-to-cart is tapped and read again only when the animation ends, so
     * it must outlive the click handler.
     */
    private int count;
    /**
     * Set on the first add-to-cart tap so that further taps start no second animation or result;
     * onResume clears it.
     */
    private boolean inPlaying;
    private ViewGroup anim_mask_layout;//动画层
    /**
     * Units of this product already in the cart (default 0); it is subtracted from limitQty
     * wherever the remaining allowance is needed.
     */
    private int cartCnt;
    /**
     * Filled in onCreate from the intent and used as the animation target by setAnim.
     */
    private int[] cartLocation;

    public ProductFoundActivity() {
        count = 0;
        byWeight = false;
        cartLocation = new int[2];
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The background and the no-title feature are set before super.onCreate and
        // setContentView, because Window.requestFeature must be called before any content is
        // added.
        this.getWindow().setBackgroundDrawableResource(R.drawable.settlement_pay_type_mask_bg_color);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();

        code = intent.getStringExtra(PRODUCT_CODE);
        cartCnt = intent.getIntExtra(PRODUCT_CART_CNT, 0);
        cartLocation[0] = intent.getIntExtra(CART_LOCATION_X, 0);
        cartLocation[1] = intent.getIntExtra(CART_LOCATION_Y, 0);

        // Fullscreen is opt-in; without the extra the window keeps the caller's status bar.
        if (intent.getBooleanExtra(WINDOW_MODE_FULLSCREEN, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // 隐藏标题头
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_found);

        initUI();

        // The request keeps this activity as its context so that CookieUtil can read the market id
        // when the request runs.
        productQuerySpiceRequest = new ProductQuerySpiceRequest(this);

        // The detail area stays hidden behind the progress part until the listener receives a
        // reply.
        productDetailInfoPart.setVisibility(View.INVISIBLE);
        progressPart.setVisibility(View.VISIBLE);

        productQuerySpiceRequest.setCode(code);
        // The cache key is fixed and ALWAYS_EXPIRED means no cached value counts as fresh, so each
        // opening of the popup goes to the network.
        getSpiceManager().execute(productQuerySpiceRequest, "productQuerySpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new ProductQuerySpiceRequestListener());

    }

    protected void onResume() {
        super.onResume();

        // Re-arms the add-to-cart button each time the activity comes back to the front.
        inPlaying = false;

    }

    @Override
    public void onBackPressed() {
        // Back acts the same as tapping the dimmed background: a canceled result with an empty
        // code and a count of 0.
        finishProductSelect(true, "", 0, getResources().getString(R.string.remind_box_btn_user_cancel));
    }

    /**
     * Builds the result intent and finishes; canceled selects RESULT_CANCELED, otherwise
     * RESULT_OK. For weighed items PRODUCT_CNT is 1 regardless of cnt, for example cnt 3 with
     * byWeight true still returns 1.
     */
    private void finishProductSelect(boolean canceled, String code, int cnt, String message) {
        Intent dataIntent = new Intent();
        dataIntent.putExtra(PRODUCT_CODE, code);
        if (byWeight) {
            dataIntent.putExtra(PRODUCT_CNT, 1);
        } else {
            dataIntent.putExtra(PRODUCT_CNT, cnt);
        }

        if (!canceled) {
            setResult(Activity.RESULT_OK, dataIntent);
        } else {
            setResult(Activity.RESULT_CANCELED, dataIntent);
        }

        finish();
    }

    private void initUI() {
        backgroundView = findViewById(R.id.backgroundView);
        // The background view surrounds the product card, so a tap outside the card cancels the
        // selection.
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishProductSelect(true, "", 0, getResources().getString(R.string.remind_box_btn_user_cancel));
            }
        });

        productImageView = (ImageView) findViewById(R.id.productImageView);
        productNameTextView = (TextView) findViewById(R.id.productNameTextView);
        productPriceNowTextView = (TextView) findViewById(R.id.productPriceNowTextView);
        productPriceOldTextView = (TextView) findViewById(R.id.productPriceOldTextView);
        cntControlPart = findViewById(R.id.cntControlPart);
        weightTextView = (TextView) findViewById(R.id.weightTextView);
        decreaseImageButton = (ImageButton) findViewById(R.id.decreaseImageButton);
        increaseImageButton = (ImageButton) findViewById(R.id.increaseImageButton);
        addToCartImageButton = (ImageButton) findViewById(R.id.addToCartImageButton);
        productNumEditText = (EditText) findViewById(R.id.productNumEditText);
        // The quantity field is changed mainly by the plus and minus buttons, so its cursor is
        // hidden.
        productNumEditText.setCursorVisible(false);
        promotionPart = findViewById(R.id.promotionPart);
        progressPart = findViewById(R.id.progressPart);
        productDetailInfoPart = findViewById(R.id.productDetailInfoPart);

        promotionDetail1 = findViewById(R.id.promotionDetail1);
        promotionDetail2 = findViewById(R.id.promotionDetail2);
        promotionDetail3 = findViewById(R.id.promotionDetail3);
        promotionDetailDivider1 = findViewById(R.id.promotionDetailDivider1);
        promotionDetailDivider2 = findViewById(R.id.promotionDetailDivider2);

        productRealPriceTextView = (TextView) findViewById(R.id.productRealPriceTextView);
        promotion1ImageView = (ImageView) findViewById(R.id.promotion1ImageView);
        promotion2ImageView = (ImageView) findViewById(R.id.promotion2ImageView);
        promotion3ImageView = (ImageView) findViewById(R.id.promotion3ImageView);
        promotion1TextView = (TextView) findViewById(R.id.promotion1TextView);
        promotion2TextView = (TextView) findViewById(R.id.promotion2TextView);
        promotion3TextView = (TextView) findViewById(R.id.promotion3TextView);
    }

    /**
     * For pluType "W" the shown price is unit price times the item's cnt, for example 12.50 ×
     * 0.750 = 9.3750 before Util formatting; every other type shows the unit price unchanged.
     */
    private void setProductNowPrice(String pluType, BigDecimal price, BigDecimal cnt) {
        if (pluType.equalsIgnoreCase("W")) {
            productPriceNowTextView.setText(Util.formatMoneyNoSymbol(price.multiply(cnt)));
        } else {
            productPriceNowTextView.setText(Util.formatMoneyNoSymbol(price));
        }
    }

    /**
     * For "W" the crossed-out price is the line total, and it is hidden when that total is zero or
     * negative; for "Q" it is price times qCnt, for example 4.00 × 3 = 12.00; any other type shows
     * the unit price.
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
     * Fills every view from the reply; the price branches are tested in order, so an item that is
     * both member and special is shown with member pricing.
     */
    private void updateUI(ProductResult productResult) {
        ImageLoader.getInstance().displayImage(productResult.getProductItemResult().getImgUrl(), productImageView, Util.getProductDisplayImageOptions());

        // Member pricing: the regular price is shown struck through and the vip1Price becomes the
        // current price.
        if (productResult.getProductItemResult().isMember()) {
            productPriceOldTextView.setPaintFlags(productPriceOldTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            productPriceOldTextView.setText(Util.formatMoney(productResult.getProductItemResult().getPrice()));
            setProductNowPrice(productResult.getProductItemResult().getPluType(), productResult.getProductItemResult().getVip1Price(), productResult.getProductItemResult().getCnt());
        } else if (productResult.getProductItemResult().isSpecial()) {
            productPriceOldTextView.setPaintFlags(productPriceOldTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            setProductOldPrice(productResult.getProductItemResult().getPluType(), productResult.getProductItemResult().getExtPrice(), productResult.getProductItemResult().getCnt(), productResult.getProductItemResult().getqRealCount());
            setProductNowPrice(productResult.getProductItemResult().getPluType(), productResult.getProductItemResult().getPrice(), productResult.getProductItemResult().getCnt());
        } else {
            productPriceOldTextView.setVisibility(View.GONE);
            setProductNowPrice(productResult.getProductItemResult().getPluType(), productResult.getProductItemResult().getPrice(), productResult.getProductItemResult().getCnt());
        }


        ProductItemResult productItemResult = productResult.getProductItemResult();

        productNameTextView.setText(productResult.getProductItemResult().getName());

        productNumEditable = productResult.getProductItemResult().isEditable();
        // A positive limit that the cart already meets turns editing off, for example limitQty 3
        // with cartCnt 3.
        if ((productResult.getProductItemResult().getLimitQty() > 0) && (cartCnt >= productResult.getProductItemResult().getLimitQty())) {
            productNumEditable = false; //购物车中已买商品数已达限购数，不可再编辑
        }

        // Editable items start at 1 with decrease disabled because 1 is the minimum; increase
        // starts disabled when only one unit remains, for example limitQty 5 with cartCnt 4.
        if (productNumEditable) {
            productNumEditText.setText("1");
            decreaseImageButton.setEnabled(false);

            if ((productResult.getProductItemResult().getLimitQty() > 0) && (productResult.getProductItemResult().getLimitQty() - cartCnt) == 1) {
                increaseImageButton.setEnabled(false);
            }
            // The add button is hidden when limitQty is negative or when the cart already holds
            // the limit.
            if ((productResult.getProductItemResult().getLimitQty() < 0)
                    || (productResult.getProductItemResult().getLimitQty() > 0 && (cartCnt >= productResult.getProductItemResult().getLimitQty()))) {
                addToCartImageButton.setVisibility(View.GONE);
            }
        } else {
            // Read-only mode swaps the quantity controls for a text line.
            cntControlPart.setVisibility(View.GONE);
            weightTextView.setVisibility(View.VISIBLE);

            // The field is still set to 1 because the add-to-cart handler reads its count from
            // this text.
            productNumEditText.setText("1");

            // Weighed items show price × weight × unit with the weight rounded half-up to three
            // places, for example a cnt of 0.7504 is shown as 0.750. Other items show the purchase
            // limit only when limitQty is positive, otherwise an empty line.
            if (productResult.getProductItemResult().getPluType().equalsIgnoreCase("W")) {
                weightTextView.setText(Util.formatMoney(productItemResult.getPrice())
                        + " x " + productItemResult.getCnt().setScale(3, BigDecimal.ROUND_HALF_UP).toString()
                        + " " + productItemResult.getUnit());
            } else if (productResult.getProductItemResult().getLimitQty() > 0) {//只有不可多买的商品才显示限购数
                weightTextView.setText(getResources().getString(R.string.cart_buy_product_limit) + productResult.getProductItemResult().getLimitQty()
                        + getResources().getString(R.string.cart_buy_product_limit_unit));
            } else weightTextView.setText("");
        }

        // The promotion block appears only when the reply has at least one promotion entry.
        if (productResult.getProductPromotionItemResults().length > 0) {
            promotionPart.setVisibility(View.VISIBLE);
            handlePromotionView(productResult.getProductPromotionItemResults());
        } else {
            promotionPart.setVisibility(View.GONE);
        }


        // Handlers are bound after the views are filled; they capture this productResult for the
        // limit checks.
        handleEvents(productResult);
    }

    /**
     * Shows one row per entry for up to three entries and ignores any beyond the third; each
     * divider is visible only when the row below it is shown.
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
     * Each known promotion type picks its own label drawable; a type outside 1 to 5 leaves the
     * image view as the layout set it.
     */
    private void setPromotionImage(ImageView imageView, int promotionType) {
        switch (promotionType) {
            case 5:
                imageView.setImageResource(R.drawable.label_1);
                break;
            case 1:
                imageView.setImageResource(R.drawable.label_2);
                break;
            case 4:
                imageView.setImageResource(R.drawable.label_3);
                break;
            case 3:
                imageView.setImageResource(R.drawable.label_4);
                break;
            case 2:
                imageView.setImageResource(R.drawable.label_5);
                break;
        }
    }


    private void handleEvents(final ProductResult productResult) {
        decreaseImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Blank or non-numeric text counts as 1 and the value never drops below 1.
                // Increase is re-enabled once the value is below the remaining allowance, for
                // example limitQty 5 and cartCnt 2 leave 3, so stepping from 3 to 2 enables it
                // again.
                int val = NumberUtils.toInt(productNumEditText.getText().toString(), 1);//空或非数字按1计
                if (val >= 2) val -= 1;//当前数大于1减一
                if (val == 1) //如当前数为1 则不可减少 disable减少按钮
                    decreaseImageButton.setEnabled(false);
                //如当前数小于限购数,可以增加
                if (productResult.getProductItemResult().getLimitQty() > 0 && (val < productResult.getProductItemResult().getLimitQty() - cartCnt)) {
                    increaseImageButton.setEnabled(true);
                }
                productNumEditText.setText(String.valueOf(val));
            }
        });

        increaseImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With limitQty 0 or less there is no upper bound; otherwise increase is disabled
                // once the value reaches limitQty minus cartCnt, for example stepping from 2 to 3
                // when 3 remain.
                int val = NumberUtils.toInt(productNumEditText.getText().toString(), 1);//空或非数字按1计
                val += 1;//加一
                if (val >= 2) {
                    decreaseImageButton.setEnabled(true);
                }
                if (productResult.getProductItemResult().getLimitQty() > 0 && (val >= (productResult.getProductItemResult().getLimitQty() - cartCnt))) {
                    //限购数大于0 且当前数大于等于限购数 disable 增加按钮
                    increaseImageButton.setEnabled(false);
                }
                productNumEditText.setText(String.valueOf(val));
            }
        });

        addToCartImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the first tap counts until onResume clears the flag; the activity finishes
                // when the animation ends.
                if (!inPlaying) {
                    inPlaying = true;
                    // The chosen count is clamped to what the limit still allows, for example
                    // limitQty 5, cartCnt 2 and a typed 9 give 3.
                    count = NumberUtils.toInt(productNumEditText.getText().toString(), 1);
                    if (productResult.getProductItemResult().getLimitQty() > 0 && count > productResult.getProductItemResult().getLimitQty() - cartCnt) {
                        count = productResult.getProductItemResult().getLimitQty() - cartCnt;//输入数不超过剩余限购数
                    }
                    int[] start_location = new int[2];// 一个整型数组，用来存储商品图片在窗口中的X、Y坐标
                    productImageView.getLocationInWindow(start_location);// 获取商品图片在窗口中的X、Y坐标（这也是动画开始的坐标）
                    // A new ImageView holding the same drawable is animated, so the product image
                    // itself stays in place on the card.
                    ImageView buy_img = new ImageView(ProductFoundActivity.this);// buy_img是动画的图片，使用商品图片
                    buy_img.setImageDrawable(productImageView.getDrawable());
                    buy_img.setMinimumWidth(productImageView.getWidth());
                    buy_img.setMinimumHeight(productImageView.getHeight());
                    setAnim(buy_img, start_location);// 开始执行动画
                }
            }
        });

    }

    // 创建动画层
    private ViewGroup createAnimLayout() {
        // The overlay is added to the window's decor view at full size with a transparent
        // background, so coordinates inside it match getLocationInWindow values. Each call adds a
        // new overlay.
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(R.drawable.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Sets the view's left and top margins to the given window location, so inside the full-window
     * LinearLayout its top-left starts where the product image was.
     */
    private View addViewToAnimLayout(ViewGroup vg, View view, int[] location) {
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    // 动画实现
    private void setAnim(final View v, int[] start_location) {
        // Builds a fresh overlay for this animation and puts the image copy into it before
        // positioning it.
        anim_mask_layout = null;
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);
        // 设置动画图片在动画层中的位置
        final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);

        int[] end_location = cartLocation;// 购物车在窗口中的 x y
        System.out.println(Arrays.toString(cartLocation));
        float s = 0.4f;
        // The offsets are cart position minus start position, for example a cart at (600, 1200)
        // and an image at (100, 300) give endX 500 and endY 900.
        int endX = 0 + end_location[0] - start_location[0];// 动画位移的X坐标 x的偏移量 购物车坐标-动画起始坐标
        int endY = 0 + end_location[1] - start_location[1];// 动画位移的y坐标

        // The set applies its scale over the translations, which shrinks them by s, so each offset
        // is multiplied by 1/s: 500 × 2.5 = 1250, and scaled by 0.4 that becomes 500 pixels,
        // landing the copy's top-left on the cart point.
        TranslateAnimation translateAnimationX = new TranslateAnimation(0,
                ((1 / s)) * endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
                0, (1 / s) * endY);
        translateAnimationY.setInterpolator(new LinearInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationY.setFillAfter(true);

        // The scale pivots at the view's top-left corner because no pivot is given; the copy
        // shrinks to 40 percent while it moves.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, s, 1, s);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.setRepeatCount(0);// 动画重复执行的次数
        scaleAnimation.setFillAfter(true);// 动画执行完后是否停留在执行完的状态

        // Passing false lets each child keep its own LinearInterpolator, while the 800 ms duration
        // set on the set applies to all three.
        AnimationSet set = new AnimationSet(false);

        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.addAnimation(scaleAnimation);
        set.setDuration(800);// 动画的执行时间
        view.startAnimation(set);
        // 动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            // 动画的开始
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            // 动画的结束
            @Override
            public void onAnimationEnd(Animation animation) {
                // This is the only path that returns RESULT_OK; it passes the code read from the
                // intent and the clamped count.
                v.setVisibility(View.GONE);
                finishProductSelect(false, code, count, "ok");

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    /**
     * Returns true without inflating any menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A network request that posts a JSON body with the market id and the product code and parses
     * the reply into ProductResult; setCode must be called before the spice manager runs it.
     */
    public static class ProductQuerySpiceRequest extends BaseGoogleHttpClientSpiceRequest<ProductResult> {
        private String baseUrl = Config.PRODUCT_QUERY_URL;
        private Context context;
        private String code;

        public ProductQuerySpiceRequest(Context context) {
            super(ProductResult.class);
            this.context = context;
        }

        public void setCode(String code) {
            this.code = code;
        }

        @Override
        public ProductResult loadDataFromNetwork() throws IOException {
            Ln.d("Call web service " + baseUrl);

            // The body keys "marketid" and "code" are the fields the query service receives; the
            // market id is read from cookies through the stored context.
            GenericData requestData = new GenericData();
            requestData.put("marketid", CookieUtil.getMarketId(context));
            requestData.put("code", code);

            JsonHttpContent jsonHttpContent = new JsonHttpContent(new JacksonFactory(), requestData);
            HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(baseUrl), jsonHttpContent);
            // A Jackson object parser is attached so that parseAs can turn the JSON reply into the
            // result type given to the base constructor.
            request.setParser(new JacksonFactory().createJsonObjectParser());

            // The base-class hooks requestToServer and serverResponded are called around execute,
            // in that order.
            requestToServer(context, request);

            HttpResponse response = request.execute();

            serverResponded(context, response);

            return response.parseAs(getResultType());
        }
    }


    public final class ProductQuerySpiceRequestListener implements RequestListener<ProductResult> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Any network failure reports the error through Util and then cancels the selection,
            // so the caller never waits on a dead popup.
            Util.handleNetworkError(ProductFoundActivity.this, spiceException, true);
            finishProductSelect(true, "", 0, getResources().getString(R.string.remind_box_btn_user_cancel));
        }

        @Override
        public void onRequestSuccess(ProductResult productResult) {
            Log.d(TAG, productResult.toString());

            // Only a resultCode of 0 is treated as success; any other code ends the popup.
            if (productResult.getResultCode() == 0) {
                productDetailInfoPart.setVisibility(View.VISIBLE);
                progressPart.setVisibility(View.GONE);

                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

                // byWeight is set before updateUI, so any later finishProductSelect call already
                // knows whether the item is weighed.
                if (productResult.getProductItemResult().getPluType().equalsIgnoreCase("W"))
                    byWeight = true;
                else byWeight = false;

                updateUI(productResult);

            } else {
                // The server's message is shown as a toast before the canceled result is returned.
                Toast.makeText(ProductFoundActivity.this, productResult.getResultMsg(), Toast.LENGTH_SHORT).show();
                finishProductSelect(true, "", 0, productResult.getResultMsg());
            }
        }
    }

}
