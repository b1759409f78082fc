/*
 * Presents the help index. onCreate installs the shared title bar, whose back button calls finish,
 * then binds each of the four category rows to start its help screen through Util.startActivity.
 * finish and onBackPressed are overridden, so the title-bar button and the back key take the same
 * single route, a call to Util.startActivityWithNoHistory for SystemSettingsActivity.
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
 * Help center index: four category rows, each opening its static help page.
 * HelpLoginActivity reopens this screen with no history, so closing it always goes to
 * SystemSettingsActivity.
 */
public class HelpCenterActivity extends BaseSpiceActivity {
    @SuppressWarnings("unused")
    private static final String TAG = HelpCenterActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center);

        // Setup action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // The home icon and the default title are hidden, so only the custom view shows in the
        // bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View mCustomView = getLayoutInflater().inflate(
                R.layout.common_title_bar, null);
        ImageButton leftImageButton = mCustomView
                .findViewById(R.id.leftImageButton);
        TextView centerTextView = mCustomView
                .findViewById(R.id.centerTextView);

        leftImageButton.setImageResource(R.drawable.getback_icon);
        centerTextView.setText(getResources().getString(R.string.help_center_title));
        // This finish() is the overridden one below, so the title-bar button leads to
        // SystemSettingsActivity just as the back key does.
        leftImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The inflate above passed no parent, so these MATCH_PARENT params size the custom bar.
        getSupportActionBar().setCustomView(mCustomView,
                new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                        ActionBar.LayoutParams.MATCH_PARENT));
        // The mask limits the change to DISPLAY_SHOW_CUSTOM and keeps every other display option
        // bit as it was.
        getSupportActionBar().setDisplayOptions(
                getSupportActionBar().getDisplayOptions()
                        | ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM);

        // The four handlers differ only in the target screen class.
        findViewById(R.id.helpIntroduction).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.startActivity(HelpCenterActivity.this, HelpBaseActivity.class);
            }
        });
        findViewById(R.id.helpLogin).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.startActivity(HelpCenterActivity.this, HelpLoginActivity.class);
            }
        });
        findViewById(R.id.helpFunction).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.startActivity(HelpCenterActivity.this, HelpFunctionActivity.class);
            }
        });
        findViewById(R.id.helpDownload).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.startActivity(HelpCenterActivity.this, HelpDownloadActivity.class);
            }
        });
    }

    /**
     * Closing this screen always routes to SystemSettingsActivity, even from the back key.
     */
    @Override
    public void finish() {
        // super.finish() is not called here, so every way out of this screen, the title-bar button
        // included, goes through this single call.
        Util.startActivityWithNoHistory(this, SystemSettingsActivity.class);
    }

    @Override
    public void onBackPressed() {
        // Sends the back key through the overridden finish, so it takes the same route as the
        // title-bar button.
        finish();
    }
}
