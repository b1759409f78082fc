/*
 * Shows the about page: onCreate replaces the action bar title with the shared common_title_bar
 * layout, whose back button closes the screen, then fills the version line from
 * Util.getAppVersion. All the work happens once in onCreate, and the screen starts no requests of
 * its own.
 */
package com.elrelio.chaokuai.chaokuai;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.elrelio.chaokuai.chaokuai.util.Util;

/**
 * Static "about us" page: logo, app name, version and a line of text.
 */
public class AboutUsActivity extends BaseSpiceActivity {
    @SuppressWarnings("unused")
    private static final String TAG = AboutUsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set first, because the lookup of versionTextView at the end of this
        // method searches it.
        setContentView(R.layout.activity_about_us);

        // Setup action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // The home icon and the default title are hidden, so only the custom view below shows in
        // the bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View mCustomView = getLayoutInflater().inflate(
                R.layout.common_title_bar, null);
        ImageButton leftImageButton = mCustomView
                .findViewById(R.id.leftImageButton);
        TextView centerTextView = mCustomView
                .findViewById(R.id.centerTextView);

        leftImageButton.setImageResource(R.drawable.getback_icon);
        centerTextView.setText(getResources().getString(R.string.about_us_title));
        leftImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The inflate above passed no parent, so these MATCH_PARENT params are what size the
        // custom bar to fill the action bar.
        getSupportActionBar().setCustomView(mCustomView,
                new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                        ActionBar.LayoutParams.MATCH_PARENT));
        // The mask restricts the change to DISPLAY_SHOW_CUSTOM, turning that bit on while every
        // other display option keeps its current value.
        getSupportActionBar().setDisplayOptions(
                getSupportActionBar().getDisplayOptions()
                        | ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM);

        TextView versionTextView = (TextView) findViewById(R.id.versionTextView);
        // The 版本 prefix is fixed text placed before whatever string Util.getAppVersion returns.
        versionTextView.setText("版本 " + Util.getAppVersion(this));
    }
}
