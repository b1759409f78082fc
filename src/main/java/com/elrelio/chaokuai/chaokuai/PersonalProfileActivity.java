/*
 * Shows the signed-in user's profile (nickname, sex, mobile, head image) from values kept by
 * CookieUtil, and lets the user change the sex or head image or log out. Tapping a row opens a
 * dialog fragment. The fragment reports back through one of the three dismissal callbacks, which
 * then starts a RoboSpice request on this activity's spice manager. Each request's listener
 * updates CookieUtil and the visible views on success, or shows the server message as a toast. The
 * three operations share one lazily created progress dialog: it is shown before a request is
 * executed and dismissed in both listener paths. onResume re-reads the stored profile, so edits
 * made in the name screen appear on return.
 */
package com.elrelio.chaokuai.chaokuai;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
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
import com.elrelio.chaokuai.chaokuai.account.LoginActivity;
import com.elrelio.chaokuai.chaokuai.config.Config;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.model.json.CommonResult;
import com.elrelio.chaokuai.chaokuai.request.CommonQuery;
import com.elrelio.chaokuai.chaokuai.request.CommonQuerySpiceRequest;
import com.elrelio.chaokuai.chaokuai.request.FileUploadSpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.RandomStringUtils;

import roboguice.util.temp.Ln;

public class PersonalProfileActivity extends BaseFragmentSpiceActivity implements DialogAlert.OnDialogAlertDismissedListener,
                                                                                  DialogChooserSex.OnDialogChooserSexDismissedListener,
                                                                                  DialogChooserHeadImage.OnDialogChooserHeadImageDismissedListener{
    private static final String TAG = PersonalProfileActivity.class.getSimpleName();

    private TextView nickNameTextView;
    private TextView sexTextView;
    private TextView mobileTextView;
    private CircleImageView headImageView;

    private Button logoutButton;

    private View headPart;
    private View namePart;
    private View sexPart;
    private View mobilePart;
    private View locationPart;


    private LogoutSpiceRequest logoutSpiceRequest;

    private CommonQuerySpiceRequest sexCommonQuerySpiceRequest;
    private FileUploadSpiceRequest fileUploadSpiceRequest;

    private ProgressDialog progressDialog;
    /**
     * Creates the dialog on first use and returns the same instance afterwards, so every caller
     * sets its own message before show(). It is cancelable, so the user can hide it while the
     * request is still running.
     */
    private ProgressDialog getProgressDialog() {
        if (progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(true);
        }
        return progressDialog;
    }

    /**
     * These ids are passed to the dialog fragments and come back as reqId in the dismissal
     * callbacks. REQ_LOG_OUT is also sent to LoginActivity as the RETURN_TYPE extra.
     */
    public static final int REQ_SEX_EDIT = 1;
    public static final int REQ_HEAD_IMAGE_EDIT = 2;
    public static final int REQ_LOG_OUT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_profile);

        // Hides the default home icon and title and installs a custom bar whose back button only
        // finishes this activity.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View mCustomView = getLayoutInflater().inflate(R.layout.common_img_title_bar, null);
        ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
        TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);

        leftImageButton.setImageResource(R.drawable.getback_icon);
        centerTextView.setText(getResources().getString(R.string.person_info_title_bar_center));
        leftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM);

        // initUI must run before onResume, because onResume writes into the text views it looks
        // up.
        initUI();
        // The request objects are built once and reused on every tap. The sex request gets a fresh
        // CommonQuery before each execute instead of being rebuilt.
        logoutSpiceRequest = new LogoutSpiceRequest(this);

        sexCommonQuerySpiceRequest = new CommonQuerySpiceRequest(this);
        sexCommonQuerySpiceRequest.setBaseUrl(Config.PROFILE_SEX_EDIT_URL);

        fileUploadSpiceRequest = new FileUploadSpiceRequest(this, Config.PROFILE_HEAD_IMAGE_UPLOAD_URL);

        // Shows the head image from the URL cached at the last successful upload or login. The
        // upload listener replaces this image after a new upload.
        ImageLoader.getInstance().displayImage(CookieUtil.getPersonalProfileImgUrl(this), headImageView);
    }

    private void initUI() {
        nickNameTextView = (TextView)findViewById(R.id.nickNameTextView);
        sexTextView = (TextView)findViewById(R.id.sexTextView);
        mobileTextView = (TextView)findViewById(R.id.mobileTextView);
        logoutButton = (Button)findViewById(R.id.logoutButton);

        headImageView = (CircleImageView)findViewById(R.id.headImageView);

        headPart = findViewById(R.id.headPart);
        namePart = findViewById(R.id.namePart);
        sexPart = findViewById(R.id.sexPart);
        mobilePart = findViewById(R.id.mobilePart);

        headPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser hands back either a Bitmap or an image Uri in
                // onDialogChooserHeadImageDismissed. The fragment tags let the fragment manager
                // tell the dialogs apart.
                DialogChooserHeadImage dialogChooserHeadImage = DialogChooserHeadImage.newInstance(REQ_HEAD_IMAGE_EDIT, null);
                dialogChooserHeadImage.show(getSupportFragmentManager(), "dialog_edit_head_image");
            }
        });

        namePart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.startActivity(PersonalProfileActivity.this, PersonalProfileNameActivity.class);
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is a confirm box for logging out. Only a non-canceled dismissal with
                // REQ_LOG_OUT starts the logout request.
                DialogAlert dialogAlert = DialogAlert.newInstance(REQ_LOG_OUT,
                        getResources().getString(R.string.remind_box_title),
                        getResources().getString(R.string.person_logout_confirm),
                        "",
                        getResources().getString(R.string.remind_box_btn_ok),
                        null);
                dialogAlert.show(getSupportFragmentManager(), "fragment_alert");
            }
        });

        sexPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogChooserSex dialogChooserSex = DialogChooserSex.newInstance(REQ_SEX_EDIT, null);
                dialogChooserSex.show(getSupportFragmentManager(), "dialog_edit_sex");
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        nickNameTextView.setText(CookieUtil.getPersonalNickName(this));

        // Stored sex codes map as 1 to boy and 2 to girl. Any other value, including an unset one,
        // shows the unset text.
        int sex = CookieUtil.getPersonalSex(this);
        if (sex == 1) {
            sexTextView.setText(getResources().getString(R.string.person_info_sex_boy));
        } else if (sex == 2) {
            sexTextView.setText(getResources().getString(R.string.person_info_sex_girl));
        } else {
            sexTextView.setText(getResources().getString(R.string.person_info_sex_unset));
        }

        mobileTextView.setText(CookieUtil.getPersonalMobile(this));
    }

    @Override
    public void onDialogChooserSexDismissed(int reqId, boolean canceled, int checkedSex, Object data) {
        if (canceled)
            return;
        // Sends type 0 with the chosen sex code in extraInt. The server echoes the stored code
        // back in resultMsg, and the listener uses that code to update the screen.
        getProgressDialog().setMessage(getResources().getString(R.string.person_info_upload_img));
        getProgressDialog().show();

        CommonQuery commonQuery = new CommonQuery();
        commonQuery.type = 0;
        commonQuery.extraInt = checkedSex;
        sexCommonQuerySpiceRequest.setCommonQuery(commonQuery);
        // ALWAYS_EXPIRED means no cached response is reused for this key, so each choice reaches
        // the server.
        getSpiceManager().execute(sexCommonQuerySpiceRequest, "sexQuerySpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new PersonalProfileSexSpiceRequestListener());
    }

    @Override
    public void onDialogChooserHeadImageDismissed(int reqId, boolean canceled, Bitmap bitmap, Uri imageUri, Object data) {
        if (canceled)
            return;
        getProgressDialog().setMessage(getResources().getString(R.string.person_wait_for_upload));
        progressDialog.show();

        // Turns either a Uri or a Bitmap into a scaled PNG in the cache dir and uploads it. A
        // Bitmap from the dialog is used directly, and the Uri is only read when no Bitmap was
        // given.
        File file = null;
        if (bitmap == null && imageUri != null) {
            String path = null;
            // content: Uris are resolved to a file path through Util. Other Uris, such as file:,
            // use their own path component.
            if (imageUri.toString().startsWith("content:")){
                path = Util.getRealPathFromURI(this, imageUri);
            } else {
                path = imageUri.getPath();
            }
            file = new File(path);
            // Decodes the full image as RGB_565, which takes half the memory of ARGB_8888. A file
            // that cannot be decoded yields null and falls into the invalid-photo branch below.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        }

        if (bitmap == null) {
            getProgressDialog().dismiss();
            Toast.makeText(this, getResources().getString(R.string.person_invalid_photo), Toast.LENGTH_SHORT).show();
        } else {
            File cacheDir = getCacheDir();
            // A random 10-character alphanumeric name gives each upload its own cache file. If
            // createNewFile fails the error is only logged, and opening the stream below decides
            // whether the file can be used.
            String fileName = RandomStringUtils.randomAlphanumeric(10);
            file = new File(cacheDir, fileName);
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "", e);
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int newHeight;
            int newWidth;
            // scale so that the shorter side is at most 400px, keeping the aspect ratio
            if (bitmap.getWidth() > bitmap.getHeight()) {
                // Example: 1200x800 gives newHeight 400 and newWidth 1200*400/800 = 600. A 300x500
                // image keeps 300x500, because its shorter side is already under 400. A square
                // image takes the else branch.
                newHeight = bitmap.getHeight() > 400 ? 400 : bitmap.getHeight();
                // The long cast keeps width times newHeight from overflowing int before the
                // division.
                newWidth = (int) ((long) bitmap.getWidth() * newHeight / bitmap.getHeight());
            } else {
                newWidth = bitmap.getWidth() > 400 ? 400 : bitmap.getWidth();
                newHeight = (int) ((long) bitmap.getHeight() * newWidth / bitmap.getWidth());
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = null;
            try {
                // A file that cannot be opened sets file to null, which stops the upload below. A
                // failed write is only logged, and the file is still uploaded.
                fos = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "", e);
                file = null;
            }
            try {
                if (fos != null) {
                    fos.write(bitmapdata);
                }
            } catch (IOException e) {
                Log.e(TAG, "", e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Log.e(TAG, "", e);
                    }
                }
            }

            // The PNG bytes are already copied into bitmapdata, so the scaled bitmap's pixels can
            // be released here.
            bitmap.recycle();

            if (file == null) {
                Log.e(TAG, "file cannot be created");
                getProgressDialog().dismiss();
                return;
            }

            fileUploadSpiceRequest.setFile(file);
            // The upload listener dismisses the progress dialog shown at the top of this method.
            getSpiceManager().execute(fileUploadSpiceRequest, "fileUploadSpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new HeadImageFileUploadSpiceRequestListener());
        }
    }

    @Override
    public void onDialogAlertDismissed(int reqId, boolean canceled, Object data) {
        if (!canceled) {
            // Only REQ_LOG_OUT is acted on. Other ids and canceled dismissals do nothing.
            switch (reqId){
                case REQ_LOG_OUT:
                    getProgressDialog().setMessage(getResources().getString(R.string.person_wait_for_logout));
                    getProgressDialog().show();
                    getSpiceManager().execute(logoutSpiceRequest, "logoutSpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new LogoutSpiceRequestListener());
                    break;
                default:
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The settings item is consumed with no action, and all other items go to the superclass.
     */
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
     * Handles the head-image upload. On result code 0 the server's resultMsg is taken as the new
     * image URL, stored, and loaded into headImageView.
     */
    private final class HeadImageFileUploadSpiceRequestListener implements RequestListener<CommonResult> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            getProgressDialog().dismiss();
            Util.handleNetworkError(PersonalProfileActivity.this, spiceException, true);
        }

        @Override
        public void onRequestSuccess(CommonResult commonResult) {
            Log.d(TAG, commonResult.toString());

            getProgressDialog().dismiss();
            if (commonResult.getResultCode() == 0) {
                Toast.makeText(PersonalProfileActivity.this, getResources().getString(R.string.person_toast_set_success), Toast.LENGTH_SHORT).show();
                CookieUtil.setPersonalProfileImgUrl(PersonalProfileActivity.this, commonResult.getResultMsg());
                ImageLoader.getInstance().displayImage(CookieUtil.getPersonalProfileImgUrl(PersonalProfileActivity.this), headImageView);
            } else {
                Toast.makeText(PersonalProfileActivity.this, commonResult.getResultMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On result code 0, resultMsg is parsed as the sex code now stored on the server and saved.
     * The label is only updated for 1 or 2, so any other code leaves the old text on screen.
     */
    private final class PersonalProfileSexSpiceRequestListener implements RequestListener<CommonResult> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            getProgressDialog().dismiss();
            Util.handleNetworkError(PersonalProfileActivity.this, spiceException, true);
        }

        @Override
        public void onRequestSuccess(CommonResult commonResult) {
            Log.d(TAG, commonResult.toString());

            getProgressDialog().dismiss();
            if (commonResult.getResultCode() == 0) {
                Toast.makeText(PersonalProfileActivity.this, getResources().getString(R.string.person_toast_set_success), Toast.LENGTH_SHORT).show();
                int sex = Integer.valueOf(commonResult.getResultMsg());
                CookieUtil.setPersonalSex(PersonalProfileActivity.this, sex);
                if (sex == 1) {
                    sexTextView.setText(getResources().getString(R.string.person_info_sex_boy));
                } else if (sex == 2) {
                    sexTextView.setText(getResources().getString(R.string.person_info_sex_girl));
                }
            } else {
                Toast.makeText(PersonalProfileActivity.this, commonResult.getResultMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }


    public final class LogoutSpiceRequestListener implements RequestListener<CommonResult> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            getProgressDialog().dismiss();

            Util.handleNetworkError(PersonalProfileActivity.this, spiceException, false);
        }

        @Override
        public void onRequestSuccess(CommonResult commonResult) {
            getProgressDialog().dismiss();

            if (commonResult.getResultCode() == 0) {
                // CookieUtil.clear wipes all stored values, so the ones that must survive logout
                // are read first and written back afterwards. Any new value to keep must be read
                // before clear().
                String prevPhone = CookieUtil.getLastLoginPhone(PersonalProfileActivity.this);
                boolean isWelcomePageLoaded = CookieUtil.isWelcomePageShowed(PersonalProfileActivity.this);
                long marketId = CookieUtil.getMarketId(PersonalProfileActivity.this);
                long marketBrandId = CookieUtil.getMarketBrandId(PersonalProfileActivity.this);
                String marketBrand = CookieUtil.getMarketBrand(PersonalProfileActivity.this);
                String marketName = CookieUtil.getMarketName(PersonalProfileActivity.this);
                String smallBagCode = CookieUtil.getMarketSmallBagCode(PersonalProfileActivity.this);
                String mediumBagCode = CookieUtil.getMarketMediumBagCode(PersonalProfileActivity.this);
                String bigBagCode = CookieUtil.getMarketBigBagCode(PersonalProfileActivity.this);
                boolean hasBag = CookieUtil.isMarketHasBag(PersonalProfileActivity.this);
                int cartProductCnt = CookieUtil.getCartProductCnt(PersonalProfileActivity.this);
                CookieUtil.clear(PersonalProfileActivity.this);
                CookieUtil.setLastLoginPhone(PersonalProfileActivity.this, prevPhone);
                CookieUtil.setWelcomePageShowed(PersonalProfileActivity.this, isWelcomePageLoaded);
                CookieUtil.setMarketId(PersonalProfileActivity.this, marketId);
                CookieUtil.setMarketBrandId(PersonalProfileActivity.this, marketBrandId);
                CookieUtil.setMarketBrand(PersonalProfileActivity.this, marketBrand);
                CookieUtil.setMarketName(PersonalProfileActivity.this, marketName);
                CookieUtil.setMarketSmallBagCode(PersonalProfileActivity.this, smallBagCode);
                CookieUtil.setMarketMediumBagCode(PersonalProfileActivity.this, mediumBagCode);
                CookieUtil.setMarketBigBagCode(PersonalProfileActivity.this, bigBagCode);
                CookieUtil.setMarketHasBag(PersonalProfileActivity.this, hasBag);
                CookieUtil.setCartProductCnt(PersonalProfileActivity.this, cartProductCnt);
                // After logout the personal message state is always set to true, whatever it was
                // before.
                CookieUtil.setPersonalMessageSate(PersonalProfileActivity.this, true);
                Intent toLogin = new Intent(PersonalProfileActivity.this, LoginActivity.class);
                // CLEAR_TASK with NEW_TASK drops the whole back stack, so the user cannot go back
                // into the profile screens after logout.
                toLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                toLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                toLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                toLogin.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                toLogin.putExtra("RETURN_TYPE", PersonalProfileActivity.REQ_LOG_OUT);
                startActivity(toLogin);
            } else {
                Toast.makeText(PersonalProfileActivity.this, commonResult.getResultMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts an empty JSON object to the fixed logout URL and parses the reply as CommonResult. The
     * context passed in is handed to the base class hooks that run just before and just after
     * execute.
     */
    private static class LogoutSpiceRequest extends BaseGoogleHttpClientSpiceRequest<CommonResult> {
        private String baseUrl = Config.ACCOUNT_LOGOUT_URL;

        private Context context;

        public LogoutSpiceRequest(Context context) {
            super(CommonResult.class);
            this.context = context;
        }

        @Override
        public CommonResult loadDataFromNetwork() throws IOException {
            Ln.d("Call web service "+ baseUrl);
            GenericData data = new GenericData();
            JsonHttpContent content = new JsonHttpContent(new JacksonFactory(), data);
            HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(baseUrl) , content);
            request.setParser(new JacksonFactory().createJsonObjectParser());
            requestToServer(context, request);
            HttpResponse response = request.execute();
            serverResponded(context, response);
            return response.parseAs(getResultType());
        }
    }
}
