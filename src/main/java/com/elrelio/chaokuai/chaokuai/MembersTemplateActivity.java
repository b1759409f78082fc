/*
 * Shows a member-information page whose title and HTML body come from the starting Intent under
 * MEMBER_TITLE_TEXT and MEMBER_CONTEXT_TEXT. onCreate builds a custom title bar with a back button
 * that finishes the activity. It renders the body with Html.fromHtml and installs the title bar as
 * the action bar's custom view.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class MembersTemplateActivity extends BaseSpiceActivity {
	/**
	 * Intent extra keys. Callers set both before starting this activity, because onCreate reads
	 * them with no fallback.
	 */
	public static final String MEMBER_CONTEXT_TEXT = "MEMBER_CONTEXT_TEXT";
	public static final String MEMBER_TITLE_TEXT = "MEMBER_TITLE_TEXT";
	
	private TextView detailIntroTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_members_template);
		
	    //set up custom action bar
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		View mCustomView = getLayoutInflater().inflate(R.layout.common_img_title_bar, null);
		ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
		TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);
		
		// Unlike the branch-select screen, the back button is always set here.
		leftImageButton.setImageResource(R.drawable.getback_icon);
		leftImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MembersTemplateActivity.this.finish();
			}
		});
		
		detailIntroTextView = (TextView) findViewById(R.id.detailIntroTextView);
		
		Intent intent = getIntent();
		// The body is parsed as HTML, so markup such as bold tags shows as formatting rather than
		// as literal text.
		detailIntroTextView.setText(Html.fromHtml(intent.getStringExtra(MEMBER_CONTEXT_TEXT)));
		centerTextView.setText(intent.getStringExtra(MEMBER_TITLE_TEXT));
		
		getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.help_center_template, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed and does nothing.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
