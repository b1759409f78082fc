/*
 * Shows a fixed help page. It sets up a custom action bar with a back button that finishes the
 * activity, and a title made of two string resources joined by "-". It then fills four title and
 * content text pairs from string resources. The options menu comes from help_center_template; the
 * action_settings item is consumed without doing anything, and every other item goes to the
 * superclass.
 */
package com.elrelio.chaokuai.chaokuai;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class HelpBaseActivity extends BaseSpiceActivity {
    @SuppressWarnings("unused")
    private static final String TAG = SuggestionsActivity.class.getSimpleName();

    private TextView titleTextView;
    private TextView contentTextView;
    private TextView titleTextView1;
    private TextView contentTextView1;
    private TextView titleTextView2;
    private TextView contentTextView2;
    private TextView titleTextView3;
    private TextView contentTextView3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_help_base);
	getIntent();
	// Setup action bar.
	getSupportActionBar().setDisplayShowHomeEnabled(false);
	getSupportActionBar().setDisplayShowTitleEnabled(false);
	View mCustomView = getLayoutInflater()
	    .inflate(R.layout.common_title_bar, null);
	ImageButton leftImageButton = 
	    mCustomView.findViewById(R.id.leftImageButton);
	TextView centerTextView =
	    mCustomView.findViewById(R.id.centerTextView);

	leftImageButton.setImageResource(R.drawable.getback_icon);
	// Both parts come from string resources, so a title pair such as "A" and "B" is shown as
	// "A-B".
	centerTextView.setText(getResources().getString(R.string.help_center_title) +"-"+ getResources().getString(R.string.help_center_title_introduction));

	// Setup click listeners for the left button.
	leftImageButton.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View view) {
		    finish();
		}
	    });
	// The custom view fills the action bar in both directions.
	getSupportActionBar().setCustomView(mCustomView,
		new ActionBar.LayoutParams(
		    ActionBar.LayoutParams.MATCH_PARENT,
		    ActionBar.LayoutParams.MATCH_PARENT));
	// DISPLAY_SHOW_CUSTOM appears in both the value and the mask, so only that flag is switched on
	// and the other display options set above are left as they are.
	getSupportActionBar().setDisplayOptions(
		getSupportActionBar().getDisplayOptions()
		| ActionBar.DISPLAY_SHOW_CUSTOM,
		ActionBar.DISPLAY_SHOW_CUSTOM);

	// Each titleTextViewN is paired with contentTextViewN of the same suffix, and the two are
	// filled from the matching help_center_* string and its _context string below.
	titleTextView = (TextView) findViewById(R.id.titleTextView);
	contentTextView = (TextView) findViewById(R.id.contentTextView);
        
	titleTextView1 = (TextView) findViewById(R.id.titleTextView1);
	contentTextView1 = (TextView) findViewById(R.id.contentTextView1);
	
	titleTextView2 = (TextView) findViewById(R.id.titleTextView2);
	contentTextView2 = (TextView) findViewById(R.id.contentTextView2);
	
	titleTextView3 = (TextView) findViewById(R.id.titleTextView3);
	contentTextView3 = (TextView) findViewById(R.id.contentTextView3);
	
	titleTextView.setText(getResources().getString(R.string.help_center_what_is));
        titleTextView1.setText(getResources().getString(R.string.help_center_is_charge));
        titleTextView2.setText(getResources().getString(R.string.help_center_how_much_traffic));
        titleTextView3.setText(getResources().getString(R.string.help_center_how_to_use));
        
        contentTextView.setText(getResources().getString(R.string.help_center_what_is_context));
        contentTextView1.setText(getResources().getString(R.string.help_center_is_charge_context));
        contentTextView2.setText(getResources().getString(R.string.help_center_how_much_traffic_context));
        contentTextView3.setText(getResources().getString(R.string.help_center_how_to_use_context));
        

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.help_center_template, menu);
        return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    // Returning true marks the settings item as handled, so it does nothing further and never
	    // reaches the superclass.
	    if (id == R.id.action_settings) {
		return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
}
