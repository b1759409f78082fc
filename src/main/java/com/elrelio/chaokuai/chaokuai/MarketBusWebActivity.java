/*
 * Shows the bus information for one market as a web page instead of a native list. It takes the
 * market id from the Intent and closes with a toast when the id is missing. Otherwise it sets up
 * the same custom action bar, with a back button that finishes the screen, and loads the
 * configured bus URL for that market into a WebView with JavaScript enabled.
 */
package com.elrelio.chaokuai.chaokuai;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.elrelio.chaokuai.chaokuai.config.Config;

public class MarketBusWebActivity extends BaseSpiceActivity {

    private static final String TAG = MarketBusWebActivity.class.getSimpleName();
    /**
     * Intent extra key for the market id; a missing extra reads as -1.
     */
    public static final String MARKET_ID = "market_id";

    private WebView myWebView;

    private long marketId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_web);

        marketId = getIntent().getLongExtra(MARKET_ID, -1);
        if (marketId == -1) {
            Toast.makeText(this, getResources().getString(R.string.market_must_choose_a_market), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            View mCustomView = getLayoutInflater().inflate(R.layout.common_img_title_bar, null);
            ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
            TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);

            leftImageButton.setImageResource(R.drawable.getback_icon);

            centerTextView.setText(getResources().getString(R.string.bus_list_item_title_text));

            leftImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT));
            getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);

            // The page address is the configured base URL with the numeric market id appended
            // directly, for example a base ending in "=" plus 42.
            String busUrl = Config.BUS_WEB_URL + marketId;

            myWebView = (WebView) findViewById(R.id.busWebView);
            myWebView.loadUrl(busUrl);
            // Setting a WebViewClient keeps pages that the user opens from links inside this
            // WebView instead of handing them to another app.
            myWebView.setWebViewClient(new WebViewClient());
            myWebView.getSettings().setJavaScriptEnabled(true);
        }
    }
}
