/*
 * Shows a fixed help page about the app's functions under a custom action bar with a back button
 * and a title joined from two string resources with a dash. It then fills four title/content
 * pairs, in order, from string resources.
 */
package com.elrelio.chaokuai.chaokuai;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class HelpFunctionActivity extends BaseSpiceActivity {
	
	private static final String TAG = SuggestionsActivity.class.getSimpleName();

	private TextView titleTextView;
	private TextView contentTextView;
	private TextView titleTextView1;
	private TextView contentTextView1;
	private TextView titleTextView2;
	private TextView contentTextView2;
	private TextView titleTextView3;
	private TextView contentTextView3;
	private TextView titleTextView4;
	private TextView contentTextView4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_function);
		
		getSupportActionBar().setDisplayShowHomeEnabled(false); 
		// Hides the default title so that only the custom bar inflated below is visible.
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// get customActionBarView
        View mCustomView = getLayoutInflater().inflate(
        		R.layout.common_title_bar, null);
		// get customActionBarView view
        ImageButton leftImageButton = mCustomView
				.findViewById(R.id.leftImageButton);
        TextView centerTextView = mCustomView
        		.findViewById(R.id.centerTextView);

        leftImageButton.setImageResource(R.drawable.getback_icon);

        // Joins the section name to the help-center name with a dash, matching the download page's
        // title format.
        centerTextView.setText(getResources().getString(R.string.help_center_title) + "-" + getResources().getString(R.string.help_center_title_function)); //设置标题内容

        leftImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow finishes the activity and returns to the screen that opened it.
				HelpFunctionActivity.this.finish();
			}
		});
        getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        // The second argument is the mask, so only DISPLAY_SHOW_CUSTOM is switched on and the
        // other display options stay as set above.
        getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions()
                | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		
		
		
		titleTextView = (TextView)findViewById(R.id.titleTextView);
		contentTextView = (TextView)findViewById(R.id.contentTextView);
		
		titleTextView1 = (TextView)findViewById(R.id.titleTextView1);
		contentTextView1 = (TextView)findViewById(R.id.contentTextView1);
		
		titleTextView2 = (TextView)findViewById(R.id.titleTextView2);
		contentTextView2 = (TextView)findViewById(R.id.contentTextView2);
		
		titleTextView3 = (TextView)findViewById(R.id.titleTextView3);
		contentTextView3 = (TextView)findViewById(R.id.contentTextView3);
		
		// Titles and contents are resolved through getResources, so any locale-specific variants
		// of these strings apply without code changes. Unlike the template page, nothing here is
		// parsed as HTML, so all text is shown as written.
		titleTextView.setText(getResources().getString(R.string.help_center_how_to_query));
		titleTextView1.setText(getResources().getString(R.string.help_center_how_to_edit));
		titleTextView2.setText(getResources().getString(R.string.help_center_how_to_refund));
		titleTextView3.setText(getResources().getString(R.string.help_center_how_to_check));
		
		contentTextView.setText(getResources().getString(R.string.help_center_how_to_query_context));
		contentTextView1.setText(getResources().getString(R.string.help_center_how_to_edit_context));
		contentTextView2.setText(getResources().getString(R.string.help_center_how_to_refund_context));
		contentTextView3.setText(getResources().getString(R.string.help_center_how_to_check_context));
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.help_center_template, menu);
		// Returning true lets the shared help menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without doing anything; other items go to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
