/*
 * Lets the user edit their nickname on a screen with a custom back-and-title bar and the keyboard
 * shown on entry. Tapping save puts the typed text into a query on a reusable network request and
 * runs it through the activity's spice manager. A progress dialog shared between the save handler
 * and the result listener covers the wait. On result code 0 the returned message is stored as the
 * nickname and the screen closes; otherwise that message is shown as a toast.
 */
package com.elrelio.chaokuai.chaokuai;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.config.Config;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.model.json.CommonResult;
import com.elrelio.chaokuai.chaokuai.request.CommonQuery;
import com.elrelio.chaokuai.chaokuai.request.CommonQuerySpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

public class PersonalProfileNameActivity extends BaseSpiceActivity {

    private static final String TAG=PersonalProfileNameActivity.class.getSimpleName();
    private EditText nameEditText;
    private Button saveButton;
    private ProgressDialog progressDialog;
    /**
     * Created on first use and then reused, so the listener dismisses the same dialog the save
     * button showed. It is cancelable, so the user can hide it while the request still runs.
     */
    private ProgressDialog getProgressDialog(){
        if(progressDialog ==null){
            progressDialog=new ProgressDialog(PersonalProfileNameActivity.this);
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(true);
        }
        return progressDialog;
    }

    /**
     * Built once in onCreate and reused for every save; only its query is replaced per tap.
     */
    private CommonQuerySpiceRequest commonQuerySpiceRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_profile_name);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Inflated with no parent and installed as the action bar's custom view, replacing the
        // hidden default icon and title.
        View mCustomView = getLayoutInflater().inflate(R.layout.common_img_title_bar, null);
        ImageButton leftImageButton=mCustomView.findViewById(R.id.leftImageButton);
        TextView centerTextView=mCustomView.findViewById(R.id.centerTextView);
        leftImageButton.setImageResource(R.drawable.getback_icon);
        centerTextView.setText(getResources().getString(R.string.person_name_title_bar_center));
        leftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Passing DISPLAY_SHOW_CUSTOM as the mask limits the change to that one bit, leaving the
        // other display options as they are.
        getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions()
                | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        // Must run before requestFocus, because nameEditText is assigned inside initUI.
        initUI();
        nameEditText.requestFocus();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        commonQuerySpiceRequest=new CommonQuerySpiceRequest(this);

        commonQuerySpiceRequest.setBaseUrl(Config.PROFILE_NAME_EDIT_URL);
    }

    private void initUI(){
        nameEditText=(EditText)findViewById(R.id.nameEditText);
        saveButton=(Button)findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProgressDialog().setMessage(getResources().getString(R.string.person_info_upload_img));
                getProgressDialog().show();
                CommonQuery commonQuery =new CommonQuery();
                // extraStr carries the field text as typed, with no trimming; an empty field is
                // sent as an empty string.
                commonQuery.type = 0;
                commonQuery.extraStr = nameEditText.getText().toString();
                // Replacing the query on the shared request lets each tap send the current text.
                // The cache key passed to execute is the same fixed string every time.
                commonQuerySpiceRequest.setCommonQuery(commonQuery);
                // cached result is always expired, so the request always hits the server
                getSpiceManager().execute(commonQuerySpiceRequest,"commonQuerySpiceRequest", DurationInMillis.ALWAYS_EXPIRED,new PersonalProfileNameSpiceRequestListener());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // A selection with the action_settings id is consumed with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private final class PersonalProfileNameSpiceRequestListener implements RequestListener<CommonResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The dialog is dismissed before the error is handled, so it never stays up after a
            // failure.
            getProgressDialog().dismiss();
            Util.handleNetworkError(PersonalProfileNameActivity.this,spiceException,true);
        }

        @Override
        public void onRequestSuccess(CommonResult commonResult) {
            Log.d(TAG,commonResult.toString());
            getProgressDialog().dismiss();
            if(commonResult.getResultCode()==0){
                Toast.makeText(PersonalProfileNameActivity.this,getResources().getString(R.string.person_toast_set_success),Toast.LENGTH_SHORT).show();
                // Stores the server's resultMsg as the nickname, not the text typed into the
                // field.
                CookieUtil.setPersonalNickName(PersonalProfileNameActivity.this, commonResult.getResultMsg());
                finish();
            }else{
                // On a nonzero code the screen stays open with the typed text, so the user can
                // edit it and save again.
                Toast.makeText(PersonalProfileNameActivity.this,commonResult.getResultMsg(),Toast.LENGTH_SHORT).show();
            }

        }
    }
}
