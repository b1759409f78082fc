/*
 * Shows the service agreement layout and swaps the action bar's home icon and title for a custom
 * title bar. Its back button closes the screen and its centre shows the agreement title.
 */
package com.elrelio.chaokuai.chaokuai;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;

/**
 * Static service agreement page: the agreement text in a scroll view.
 */
public class ServiceAgreement extends BaseSpiceActivity {
    @SuppressWarnings("unused")
    private static final String TAG = ServiceAgreement.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_agreement);

        // Setup action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // Home and title are hidden so the custom bar set below is all the action bar shows.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Inflated without a parent; its size comes from the MATCH_PARENT params given when it
        // becomes the custom view.
        View mCustomView = getLayoutInflater().inflate(
                R.layout.common_title_bar, null);
        ImageButton leftImageButton = mCustomView
                .findViewById(R.id.leftImageButton);
        TextView centerTextView = mCustomView
                .findViewById(R.id.centerTextView);

        leftImageButton.setImageResource(R.drawable.getback_icon);
        centerTextView.setText(getResources().getString(R.string.service_agreement_title));
        leftImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getSupportActionBar().setCustomView(mCustomView,
                new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                        ActionBar.LayoutParams.MATCH_PARENT));
        // DISPLAY_SHOW_CUSTOM is both value and mask, so only that flag turns on and the home and
        // title settings above stay off.
        getSupportActionBar().setDisplayOptions(
                getSupportActionBar().getDisplayOptions()
                        | ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM);
    }
}
