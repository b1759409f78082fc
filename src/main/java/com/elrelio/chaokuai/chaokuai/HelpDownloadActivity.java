/*
 * Shows a fixed two-section help page about downloading, filled from string resources. It uses a
 * custom action bar with a back button and a title joined from two resources with a dash. The
 * first section's text is turned into HTML so that the download site's address becomes a link.
 * That link is then rebuilt as a MyURLSpan, whose tap opens a fixed download page in an outside
 * viewer through ACTION_VIEW.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrelio.chaokuai.chaokuai.request.CommonQuerySpiceRequest;

public class HelpDownloadActivity extends BaseSpiceActivity {
	
	private static final String TAG = SuggestionsActivity.class.getSimpleName();
	private CommonQuerySpiceRequest commonQuerySpiceRequest;

	private TextView titleTextView;
	private TextView contentTextView;
	private TextView titleTextView1;
	private TextView contentTextView1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_download);
		
		getSupportActionBar().setDisplayShowHomeEnabled(false); 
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

        centerTextView.setText(getResources().getString(R.string.help_center_title) + "-" + getResources().getString(R.string.help_center_title_download)); //设置标题内容

        leftImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HelpDownloadActivity.this.finish();
			}
		});
        getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        // The mask argument limits the change to DISPLAY_SHOW_CUSTOM, keeping the home and title
        // options set above.
        getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions()
                | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
		
		
		
		titleTextView = (TextView)findViewById(R.id.titleTextView);
		contentTextView = (TextView)findViewById(R.id.contentTextView);
		
		titleTextView1 = (TextView)findViewById(R.id.titleTextView1);
		contentTextView1 = (TextView)findViewById(R.id.contentTextView1);
		
		// The second section is set as plain text; only the first section goes through HTML
		// parsing.
		titleTextView.setText(getResources().getString(R.string.help_center_how_to_download));
		titleTextView1.setText(getResources().getString(R.string.help_center_can_not_download));
		contentTextView1.setText(getResources().getString(R.string.help_center_can_not_download_context));
		
		String contentText = getResources().getString(R.string.help_center_how_to_download_context);
		// Html.fromHtml treats newlines as ordinary whitespace, so they become <br> first to keep
		// the resource's line breaks.
		contentText=contentText.replaceAll("\n", "<br>");
		 // The pattern is a regex, so each dot matches any character. Every match is wrapped in an
		 // anchor whose text and href are the address itself.
		 contentText=contentText.replaceAll("www.download-site.example", "<a style=\"color:#0ba0dd;\" href='www.download-site.example'>www.download-site.example</a>");
		Spannable spanHelpCaenter = (Spannable) Html.fromHtml(contentText);
		contentTextView.setText(spanHelpCaenter);
		//用这句来实现超链接响应 
		contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
	    
		CharSequence text = contentTextView.getText();
		// Replaces the URLSpan from the anchor with a MyURLSpan over the same range, so a tap goes
		// to MyURLSpan.onClick instead of URLSpan's own handling of the scheme-less href.
		// clearSpans also removes any other formatting from the copy.
		if (text instanceof Spannable) {
			int end = text.length(); 	
			Spannable spanned = (Spannable) contentTextView.getText();
			URLSpan[] urls = spanned.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
			stylesBuilder.clearSpans(); // should clear old spans
			for(URLSpan url : urls){
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				stylesBuilder.setSpan(myURLSpan, spanned.getSpanStart(url), spanned.getSpanEnd(url),  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			contentTextView.setText(stylesBuilder);
		}
		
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
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action; other items fall through to the
			// superclass.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	// 自定义超链接里面的操作事件
	private class MyURLSpan extends ClickableSpan{
		/**
		 * Stores the href, but onClick never reads it, so every link on this page leads to the
		 * same address.
		 */
		private String mUrl;
		MyURLSpan(String url) {
			mUrl = url;
		}
		@Override
		public void onClick(View widget) {
			// Sets the tapped TextView's background to a fully transparent color.
			widget.setBackgroundColor(Color.parseColor("#00000000"));  
			// Opens the fixed http address with ACTION_VIEW, so the system chooses which installed
			// app shows it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://download-site.example/"));  
			HelpDownloadActivity.this.startActivity(intent);  
		}
	}
}
