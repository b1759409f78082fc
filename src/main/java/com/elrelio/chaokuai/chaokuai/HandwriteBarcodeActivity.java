/*
 * Lets the user type a barcode by hand and checks it: digits only, an allowed length, and a last
 * digit that matches Util.getCheckSum of the rest. A valid code goes to SpecialProductFoundHandler
 * if it has 8 digits and starts with "20", and to ProductFoundHandler otherwise, while a
 * background view is shown. The handler reports back through one of the two listener callbacks,
 * which hide that view and call onAddedToCart. When started for a result, the activity returns the
 * chosen code and count to its caller; otherwise it writes to the local cart database and
 * refreshes the badge on the cart button. The database is opened in onResume and closed in
 * onPause, so cart reads and writes depend on the activity being resumed.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.readystatesoftware.viewbadger.BadgeView;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.db.CartItemDataSource;
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartItem;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HandwriteBarcodeActivity extends BaseFragmentSpiceActivity
        implements ProductFoundHandler.ProductFinishSelectListener,
		   SpecialProductFoundHandler.SpecialProductFinishSelectListener {

    private static final String TAG = HandwriteBarcodeActivity.class.getSimpleName();
    private static final int REQ_FETCH_PRODUCT = 1;

    private EditText codeEditText;
    private BadgeView badgeView;
    private ImageButton rightImageButton;

    private CartItemDataSource cartItemDataSource;

    /**
     * Set in onCreate and never changed afterwards; it decides whether onAddedToCart returns a
     * result to the caller or writes to the cart database.
     */
    private boolean reqForResult;
    private String bookNo;
    /**
     * Holds the caller's cart counts keyed by product code, and is read only in for-result mode;
     * it is null when the "cart" extra is missing, which normalProductFound checks.
     */
    private HashMap<String, Integer> itemsHashMap;
    private View productFoundView;
    private View specialProductFoundView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_handwrite_barcode);

	// getCallingActivity is non-null only when this activity was started with
	// startActivityForResult.
	if (getCallingActivity() != null) {
	    reqForResult = true;
	    Intent intent = getIntent();
	    itemsHashMap =
		(HashMap<String, Integer>)intent.getSerializableExtra("cart");
	    bookNo = intent.getStringExtra("BOOK_NO");
	} else {
	    reqForResult = false;
	    bookNo = null;
	}

	// Setup action bar.
	getSupportActionBar().setDisplayShowHomeEnabled(false);
	getSupportActionBar().setDisplayShowTitleEnabled(false);
	View mCustomView = getLayoutInflater()
	    .inflate(R.layout.activity_handwrite_bar, null);
	ImageButton leftImageButton = 
	    mCustomView.findViewById(R.id.leftImageButton);
	TextView centerTextView =
	    mCustomView.findViewById(R.id.centerTextView);
	rightImageButton =
	    mCustomView.findViewById(R.id.rightImageButton);

	leftImageButton.setImageResource(R.drawable.getback_icon);
	centerTextView.setText(R.string.title_activity_handwrite_barcode);
	rightImageButton.setImageResource(R.drawable.icon_shoppingcart);

	// The badge is attached to the cart button and stays hidden until updateCart finds a positive
	// total.
	badgeView = new BadgeView(this, rightImageButton);
	badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
	badgeView.hide();

        // Setup click listeners for the buttons.
        leftImageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        rightImageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
		    Util.startActivityWithNoHistory(
			    HandwriteBarcodeActivity.this,
			    CartActivity.class);
                }
            });

	getSupportActionBar().setCustomView(mCustomView,
		new ActionBar.LayoutParams(
		    ActionBar.LayoutParams.MATCH_PARENT,
		    ActionBar.LayoutParams.MATCH_PARENT));
	getSupportActionBar().setDisplayOptions(
		getSupportActionBar().getDisplayOptions()
		| ActionBar.DISPLAY_SHOW_CUSTOM,
		ActionBar.DISPLAY_SHOW_CUSTOM);

	initUI();

	// The data source is only created here; onResume must open it before updateCart or any click
	// handler reads from it.
	cartItemDataSource = new CartItemDataSource(this);
    }

    @Override
    protected void onResume() {
        // Opened before super.onResume and updateCart, so the badge count can be read right away.
        cartItemDataSource.open();
	super.onResume();
        updateCart();
    }

    @Override
    protected void onPause() {
        cartItemDataSource.close();
        super.onPause();
    }

    /**
     * Initializes the View in the layout.
     */
    private void initUI() {

        codeEditText = (EditText) findViewById(R.id.codeEditText);

        Button okButton = (Button) findViewById(R.id.addButton);
        Button clearButton = (Button) findViewById(R.id.clearButton);

	productFoundView = findViewById(R.id.backgroundView);
	specialProductFoundView = findViewById(R.id.specialBackgroundView);

        // Setup click listener for the check button.
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String codeString = codeEditText.getText().toString();
		// trimToEmpty turns null into "" and strips surrounding whitespace, so " 123 " is checked
		// as "123".
		codeString = StringUtils.trimToEmpty(codeString);
                if (StringUtils.isEmpty(codeString)) {
                    Toast.makeText(HandwriteBarcodeActivity.this,
				   getResources().getString(R.string.handwrite_input_barcode_remind),
				   Toast.LENGTH_SHORT).show();
                    return;
                }
		// Rejects signs, decimal points and letters, which are not digits.
		if (!StringUtils.isNumeric(codeString)) {
                    Toast.makeText(HandwriteBarcodeActivity.this,
				   getResources().getString(R.string.handwrite_input_valid_barcode),
				   Toast.LENGTH_SHORT).show();
                    return;
                }
		int len = codeString.length();
		// Only lengths 6–9 and 11–13 pass; 10, and anything shorter than 6 or longer than 13, is
		// rejected.
		if ((len != 6) && (len != 7) && (len != 8) && (len != 9) && (len != 11) && (len !=12) && (len !=13)) {
                    Toast.makeText(HandwriteBarcodeActivity.this,
				   getResources().getString(R.string.handwrite_input_valid_barcode),
				   Toast.LENGTH_SHORT).show();
                    return;
                }

		// The last digit is the check digit: for an 8-digit code, the first seven digits go to
		// Util.getCheckSum, and the result must equal the eighth digit's value (its char minus
		// '0').
		if (Util.getCheckSum(codeString.substring(0, len - 1)) != (codeString.charAt(len - 1) - '0')) {
                    Toast.makeText(HandwriteBarcodeActivity.this,
				   getResources().getString(R.string.handwrite_input_valid_barcode),
				   Toast.LENGTH_SHORT).show();
                    return;
		}
		// The keyboard is hidden before the handler's view takes over the screen.
		getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager imm = (InputMethodManager)getSystemService(
			Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);

		// Check whether it is a special product code.
		if ((len == 8) && codeString.startsWith("20")) {
		    specialProductFound(codeString);
		} else {
		    normalProductFound(codeString);
		}
            }
        });

        // Setup click listener for the clear button.
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                codeEditText.setText("");
		codeEditText.requestFocus();
		// Show the soft input method.
		getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		InputMethodManager imm = (InputMethodManager)getSystemService(
			Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(codeEditText, 0);
            }
        });

        // Starts in the same state the clear button leaves: empty field, focused, keyboard shown.
        codeEditText.setText("");
	codeEditText.requestFocus();
	// Show the soft input method.
	getWindow().setSoftInputMode(
		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	InputMethodManager imm = (InputMethodManager)getSystemService(
		Context.INPUT_METHOD_SERVICE);
	imm.showSoftInput(codeEditText, 0);
    }

    /**
     * The overlay stays visible until the handler calls onSpecialProductFinishSelect on this
     * activity, which it receives as its listener.
     */
    private void specialProductFound(String productCode) {
	// Show the background view.
	specialProductFoundView.setVisibility(View.VISIBLE);
	new SpecialProductFoundHandler(this, bookNo, productCode);
    }

    @Override
    public void onSpecialProductFinishSelect(boolean canceled, String code, int state, String info) {
	specialProductFoundView.setVisibility(View.GONE);
	if (!canceled) {
	    onAddedToCart(code, 1);
	} else {
	    Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}
    }

    /**
     * Passes the handler the product's current cart count, taken from the database in normal mode
     * or from the caller's map in for-result mode, with 0 when the product isn't found.
     */
    private void normalProductFound(String productCode) {
	// Find the product cart count.
	int cartCnt = 0;
	int[] location = new int[2];

	// Fills location with the cart button's x and y in window coordinates.
	rightImageButton.getLocationInWindow(location);

	if (!reqForResult) {
	    CartItem cartItem = cartItemDataSource.findByCode(productCode);
	    if (cartItem == null) {
		cartCnt = 0;
	    } else {
		cartCnt = cartItem.getCnt();
	    }
	} else {
	    if ((itemsHashMap != null) && itemsHashMap.containsKey(productCode)) {
		cartCnt = itemsHashMap.get(productCode).intValue();
	    } else {
		cartCnt = 0;
	    }
	}
	// Show the background view.
	productFoundView.setVisibility(View.VISIBLE);
	new ProductFoundHandler(this, productCode, bookNo, cartCnt, location);
    }

    @Override
    public void onProductFinishSelect(boolean canceled, String code, int cnt,
				      String info) {
	productFoundView.setVisibility(View.GONE);
	if (!canceled) {
	    onAddedToCart(code, cnt);
	}
    }

    /**
     * Sums the counts of all stored items; for example, items with counts 2 and 3 give a badge of
     * "5". The same total is saved through CookieUtil, and a total of 0 hides the badge.
     */
    private void updateCart() {
	List<CartItem> values = cartItemDataSource.getAllCartItems();
	int totalCnt = 0;
	for (CartItem cartItem : values) {
	    totalCnt += cartItem.getCnt();
	}
        if (totalCnt > 0) {
            badgeView.setText(String.valueOf(totalCnt));
            badgeView.show();
        } else {
            badgeView.hide();
        }
	CookieUtil.setCartProductCnt(this, totalCnt);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
	    Intent data) {
	if (requestCode == REQ_FETCH_PRODUCT &&
		resultCode == RESULT_OK) {
	    final String code = data.getStringExtra("PRODUCT_CODE");
	    final int cnt = data.getIntExtra("PRODUCT_CNT", 0);
	    // onAddedToCart runs 50 ms later on the main thread, not directly inside this callback.
	    new Handler().postDelayed(new Runnable() {
		    public void run() {
			onAddedToCart(code, cnt);
		    }}, 50);
	}
    }

    /**
     * In for-result mode it always finishes, returning RESULT_CANCELED for an empty code and
     * otherwise product_code and product_cnt. In database mode an empty code or a count of 0
     * returns early and leaves the screen open; otherwise it creates the item with the current
     * time in milliseconds or raises the existing count, then refreshes the badge, shows a toast
     * and finishes.
     */
    public void onAddedToCart(String code, int cnt) {
	if (reqForResult) {
	    if (StringUtils.isEmpty(code)) {
		setResult(RESULT_CANCELED, null);
	    } else {
		Intent data = new Intent();
		data.putExtra("product_code", code);
		data.putExtra("product_cnt", cnt);
		setResult(RESULT_OK, data);
	    }
	    finish();
	} else {
	    if (StringUtils.isEmpty(code) || (cnt == 0)) {
		return;
	    }
	    CartItem cartItem = cartItemDataSource.findByCode(code);
	    if (cartItem == null) {
		cartItemDataSource.createCartItem(code,
			new java.util.Date().getTime(), cnt);
	    } else {
		cartItemDataSource.increaseCartItemCnt(cartItem, cnt);
	    }
	    updateCart();
	    Toast.makeText(
		    HandwriteBarcodeActivity.this,
		    getResources().getString(R.string.handwrite_add_cart_success),
		    Toast.LENGTH_SHORT).show();
	    finish();
	}
    }
}
