package com.elrelio.chaokuai.chaokuai;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.readystatesoftware.viewbadger.BadgeView;
import com.elrelio.chaokuai.chaokuai.config.Config;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.db.CartItemDataSource;
import com.elrelio.chaokuai.chaokuai.model.json.cart.CartItem;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Screen that reads product barcodes from the camera preview. A decoded code is looked up through
 * ProductFoundHandler or SpecialProductFoundHandler, exactly as HandwriteBarcodeActivity does with a
 * typed code, and the result goes either into the local cart database (the screen stays open for
 * the next product) or, when started for a result, back to the caller. The "手动输入" button opens
 * HandwriteBarcodeActivity.
 */
public class ScannerActivity extends BaseFragmentSpiceActivity
        implements ProductFoundHandler.ProductFinishSelectListener,
        SpecialProductFoundHandler.SpecialProductFinishSelectListener {

    private static final String TAG = ScannerActivity.class.getSimpleName();
    private static final int REQ_HANDWRITE = 1;

    private BadgeView badgeView;
    private ImageButton rightImageButton;
    private View productFoundView;
    private View specialProductFoundView;
    private SurfaceHolder surfaceHolder;
    /** True between surfaceCreated and surfaceDestroyed; the preview can only start then. */
    private boolean hasSurface;

    private CartItemDataSource cartItemDataSource;

    /**
     * True only when started with startActivityForResult; then the cart comes from the "cart"
     * extra and results are returned instead of written to the database.
     */
    private boolean reqForResult;
    private String bookNo;
    private HashMap<String, Integer> itemsHashMap;

    /** Open between onResume and onPause; null when the device has no usable camera. */
    private Camera camera;
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();
    /**
     * The code last handed to a handler. It is not looked up again until a frame without a
     * barcode arrives, so a product still in front of the camera does not reopen the overlay.
     */
    private String lastCode;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera frameCamera) {
            decodeFrame(data, frameCamera);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        // getCallingActivity() is non-null only for startActivityForResult launches.
        if (getCallingActivity() != null) {
            reqForResult = true;
            Intent intent = getIntent();
            itemsHashMap = (HashMap<String, Integer>) intent.getSerializableExtra("cart");
            bookNo = intent.getStringExtra("BOOK_NO");
        } else {
            reqForResult = false;
            bookNo = null;
        }

        // Setup action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View mCustomView = getLayoutInflater().inflate(R.layout.activity_handwrite_bar, null);
        ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
        TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);
        rightImageButton = mCustomView.findViewById(R.id.rightImageButton);

        leftImageButton.setImageResource(R.drawable.getback_icon);
        centerTextView.setText(R.string.title_activity_scanner);
        rightImageButton.setImageResource(R.drawable.icon_shoppingcart);

        badgeView = new BadgeView(this, rightImageButton);
        badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        badgeView.hide();

        leftImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rightImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.startActivityWithNoHistory(ScannerActivity.this, CartActivity.class);
            }
        });

        getSupportActionBar().setCustomView(mCustomView,
                new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                        ActionBar.LayoutParams.MATCH_PARENT));
        getSupportActionBar().setDisplayOptions(
                getSupportActionBar().getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM);

        initUI();

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128));
        multiFormatReader.setHints(hints);

        // Opened only in onResume, so database calls are valid only between onResume and onPause.
        cartItemDataSource = new CartItemDataSource(this);
    }

    @Override
    protected void onResume() {
        // The data source must be open before updateCart reads from it below.
        cartItemDataSource.open();
        super.onResume();
        updateCart();
        openCamera();
    }

    @Override
    protected void onPause() {
        releaseCamera();
        cartItemDataSource.close();
        super.onPause();
    }

    /**
     * Initializes the View in the layout.
     */
    private void initUI() {
        productFoundView = findViewById(R.id.backgroundView);
        specialProductFoundView = findViewById(R.id.specialBackgroundView);

        SurfaceView previewSurfaceView = (SurfaceView) findViewById(R.id.previewSurfaceView);
        surfaceHolder = previewSurfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                hasSurface = true;
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                hasSurface = false;
            }
        });

        Button handwriteButton = (Button) findViewById(R.id.handwriteButton);
        handwriteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (reqForResult) {
                    // Hand the caller's cart on; the typed product comes back through
                    // onActivityResult and is returned to the caller.
                    Intent intent = new Intent(ScannerActivity.this, HandwriteBarcodeActivity.class);
                    intent.putExtra("cart", itemsHashMap);
                    intent.putExtra("BOOK_NO", bookNo);
                    startActivityForResult(intent, REQ_HANDWRITE);
                } else {
                    Util.startActivity(ScannerActivity.this, HandwriteBarcodeActivity.class);
                }
            }
        });
    }

    /**
     * Opens the back camera and registers the frame callback. Without a camera a toast says so and
     * the screen stays usable through the hand-entry button.
     */
    private void openCamera() {
        try {
            camera = Camera.open();
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                List<String> focusModes = parameters.getSupportedFocusModes();
                if ((focusModes != null)
                        && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(parameters);
                }
                // The screen is used in portrait, the sensor delivers landscape.
                camera.setDisplayOrientation(90);
                camera.setPreviewCallback(previewCallback);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot open the camera", e);
            releaseCamera();
        }
        if (camera == null) {
            Toast.makeText(this, getResources().getString(R.string.scanner_camera_unavailable),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        startPreview();
    }

    private void startPreview() {
        if ((camera == null) || !hasSurface) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "Cannot show the camera preview", e);
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot start the camera preview", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (RuntimeException e) {
                Log.e(TAG, "Cannot stop the camera preview", e);
            }
            camera.release();
            camera = null;
        }
    }

    /**
     * The camera opened in onResume, or null when there is none or the screen is paused. A test
     * hands frames to the decoder through this camera's preview callback.
     */
    public Camera getCamera() {
        return camera;
    }

    /**
     * Decodes one NV21 preview frame. Frames are ignored while a product overlay is showing, so a
     * lookup pauses scanning until onProductFinishSelect or onSpecialProductFinishSelect.
     */
    private void decodeFrame(byte[] data, Camera frameCamera) {
        if ((data == null) || (productFoundView.getVisibility() == View.VISIBLE)
                || (specialProductFoundView.getVisibility() == View.VISIBLE)) {
            return;
        }
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        String code = decode(data, size.width, size.height);
        if (code == null) {
            lastCode = null;
            return;
        }
        if (code.equals(lastCode)) {
            return;
        }
        lastCode = code;

        // Check whether it is a special product code.
        if ((code.length() == 8) && code.startsWith(Config.SPECIAL_PRODUCT_CODE + "0")) {
            specialProductFound(code);
        } else {
            normalProductFound(code);
        }
    }

    /**
     * Returns the digits of the barcode in the frame, or null if there is none. The frame is tried
     * as delivered and then turned by 90 degrees, because the sensor is landscape while a barcode
     * is usually held level in the portrait screen.
     */
    private String decode(byte[] data, int width, int height) {
        if (data.length < width * height) {
            return null;
        }
        Result result = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
                height, false));
        if (result == null) {
            // Only the luminance plane (the first width * height bytes of NV21) is needed.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - 1 - y] = data[y * width + x];
                }
            }
            result = decode(new PlanarYUVLuminanceSource(rotated, height, width, 0, 0, height,
                    width, false));
        }
        if ((result == null) || !StringUtils.isNumeric(result.getText())) {
            return null;
        }
        return result.getText();
    }

    private Result decode(LuminanceSource source) {
        try {
            return multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            multiFormatReader.reset();
        }
    }

    private void specialProductFound(String productCode) {
        // Show the background view.
        specialProductFoundView.setVisibility(View.VISIBLE);
        // The handler reports back through onSpecialProductFinishSelect, which hides the overlay.
        new SpecialProductFoundHandler(this, bookNo, productCode);
    }

    @Override
    public void onSpecialProductFinishSelect(boolean canceled, String code, int state, String info) {
        specialProductFoundView.setVisibility(View.GONE);
        if (!canceled) {
            // A special product is always added with a count of 1.
            onAddedToCart(code, 1);
        } else {
            Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
        }
    }

    private void normalProductFound(String productCode) {
        int cartCnt;
        // Window position of the cart button, passed to ProductFoundHandler for its animation.
        int[] location = new int[2];
        rightImageButton.getLocationInWindow(location);

        // The current count comes from the database in normal mode and from the caller's map in
        // result mode.
        if (!reqForResult) {
            CartItem cartItem = cartItemDataSource.findByCode(productCode);
            cartCnt = (cartItem == null) ? 0 : cartItem.getCnt();
        } else if ((itemsHashMap != null) && itemsHashMap.containsKey(productCode)) {
            cartCnt = itemsHashMap.get(productCode).intValue();
        } else {
            cartCnt = 0;
        }
        // Show the background view.
        productFoundView.setVisibility(View.VISIBLE);
        // Completion arrives in onProductFinishSelect, which hides productFoundView again.
        new ProductFoundHandler(this, productCode, bookNo, cartCnt, location);
    }

    @Override
    public void onProductFinishSelect(boolean canceled, String code, int cnt, String info) {
        productFoundView.setVisibility(View.GONE);
        if (!canceled) {
            onAddedToCart(code, cnt);
        }
    }

    /**
     * Sums every cart item's count for the badge and stores the total with CookieUtil. With a
     * total of 0 the badge is hidden instead of showing "0".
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A product typed by hand in result mode is the answer to this screen's caller as well.
        if ((requestCode == REQ_HANDWRITE) && (resultCode == RESULT_OK)) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * In result mode this always finishes: an empty code gives RESULT_CANCELED, otherwise code and
     * count are returned. In normal mode the count is added to the cart item (created with the
     * current time if new) and scanning goes on; an empty code or zero count is ignored.
     */
    private void onAddedToCart(String code, int cnt) {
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
                cartItemDataSource.createCartItem(code, new java.util.Date().getTime(), cnt);
            } else {
                cartItemDataSource.increaseCartItemCnt(cartItem, cnt);
            }
            updateCart();
            Toast.makeText(this, getResources().getString(R.string.handwrite_add_cart_success),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
