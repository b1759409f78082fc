/*
 * Shows the full text of one system message. onCreate reads the message id from the launching
 * Intent and stops with a toast when it is missing. Otherwise it builds the title bar, finds the
 * text view and sends a detail query through the SpiceManager.
 * MessageDetailQuerySpiceRequestListener puts the HTML-rendered contentDetail into the text view
 * when resultCode is 0, and shows resultMsg in a toast otherwise.
 */
package com.elrelio.chaokuai.chaokuai;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.model.json.SystemMessageDetailResult;
import com.elrelio.chaokuai.chaokuai.request.SystemMessageDetailQuery;
import com.elrelio.chaokuai.chaokuai.request.SystemMessageDetailQuerySpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

public class ViewSystemMessageActivity extends BaseSpiceActivity {

    /**
     * Intent extra key under which callers pass the message id as a long.
     */
    public static final String MESSAGE_ID = "MESSAGE_ID";
    private static final String TAG = ViewSystemMessageActivity.class.getSimpleName();
    private long messageId;
    private TextView textView;
    private SystemMessageDetailQuerySpiceRequest systemMessageDetailQuerySpiceRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_system_message);
        // 0 is the default when the extra is absent, so an id of 0 is taken to mean no message.
        // For example, starting this activity without MESSAGE_ID shows the invalid-message toast
        // and finishes.
        messageId = getIntent().getLongExtra(MESSAGE_ID, 0);
        if (messageId == 0) {
            Toast.makeText(this, getResources().getString(R.string.setting_system_message_invalid), Toast.LENGTH_SHORT).show();
            // The query is built only in the else branch, so no request is sent when the id is 0.
            finish();
        } else {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            View mCustomView = getLayoutInflater().inflate(
                    R.layout.common_img_title_bar, null);
            ImageButton leftImageButton = mCustomView
                    .findViewById(R.id.leftImageButton);
            TextView centerTextView = mCustomView
                    .findViewById(R.id.centerTextView);
            leftImageButton.setImageResource(R.drawable.getback_icon);
            // The title comes from a string resource; the image button only closes the screen.
            centerTextView.setText(getResources().getString(R.string.setting_system_message_detail));
            leftImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            getSupportActionBar().setCustomView(mCustomView,
                    new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
                            ActionBar.LayoutParams.FILL_PARENT));
            getSupportActionBar().setDisplayOptions(
                    getSupportActionBar().getDisplayOptions()
                            | ActionBar.DISPLAY_SHOW_CUSTOM,
                    ActionBar.DISPLAY_SHOW_CUSTOM);
            // textView is assigned here, before execute, so it is already set when the success
            // callback calls updateUI.
            initUI();

            systemMessageDetailQuerySpiceRequest = new SystemMessageDetailQuerySpiceRequest(this);
            SystemMessageDetailQuery systemMessageDetailQuery = new SystemMessageDetailQuery();
            // The id read from the Intent is the only field this query is given.
            systemMessageDetailQuery.message_id = messageId;
            systemMessageDetailQuerySpiceRequest.setSystemMessageDetailQuery(systemMessageDetailQuery);
            // ALWAYS_EXPIRED with a fixed key asks RoboSpice for a fresh load. The request is made
            // once per onCreate, so each new instance of the screen fetches again.
            getSpiceManager().execute(systemMessageDetailQuerySpiceRequest, "messageDetailQuerySpiceRequest",
                    DurationInMillis.ALWAYS_EXPIRED, new MessageDetailQuerySpiceRequestListener());
        }
    }

    private void initUI() {
        textView = (TextView) findViewById(R.id.textView);

    }

    private void updateUI(SystemMessageDetailResult systemMessageDetailResult) {
        // Only contentDetail is shown, rendered from its HTML as on the detail screen; the text
        // view keeps its layout default until a successful result arrives.
        textView.setText(Html.fromHtml(systemMessageDetailResult.contentDetail));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated here; the method only returns true.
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


    private final class MessageDetailQuerySpiceRequestListener implements
            RequestListener<SystemMessageDetailResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // On failure the text view keeps its layout text; Util.handleNetworkError is given the
            // exception and true, and the exception is then logged.
            Util.handleNetworkError(ViewSystemMessageActivity.this, spiceException, true);
            Log.d(TAG, spiceException.toString());
        }

        @Override
        public void onRequestSuccess(SystemMessageDetailResult systemMessageDetailResult) {
            Log.d(TAG, systemMessageDetailResult.toString());
            if (systemMessageDetailResult.resultCode == 0) {
                updateUI(systemMessageDetailResult);
            } else {
                // A non-zero resultCode leaves the text unchanged and shows the server's message
                // instead.
                Toast.makeText(ViewSystemMessageActivity.this, systemMessageDetailResult.resultMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
