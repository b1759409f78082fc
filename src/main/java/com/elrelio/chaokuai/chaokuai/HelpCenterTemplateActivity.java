/*
 * Shows one help-center page whose action-bar title and five title/content sections all come from
 * Intent extras, so one activity serves several help categories. onCreate first builds a custom
 * action bar with a back button. It then binds the section views, fills them, and switches on the
 * category string. Some categories hide trailing sections, and category "3" turns keywords in the
 * first three content texts into HTML links. Those links are rebuilt as MyURLSpan objects, so a
 * tap opens registration or password recovery, or shows a toast, inside the app instead of
 * following a URL.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.Intent;
import android.graphics.Color;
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
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elrelio.chaokuai.chaokuai.account.FindPasswordActivity;
import com.elrelio.chaokuai.chaokuai.account.RegisterActivity;
import com.elrelio.chaokuai.chaokuai.request.CommonQuerySpiceRequest;

public class HelpCenterTemplateActivity extends BaseSpiceActivity {
	
	private static final String TAG = SuggestionsActivity.class.getSimpleName();
	private CommonQuerySpiceRequest commonQuerySpiceRequest;

	private TextView titleTextView;
	private TextView contentTextView;
	private TextView titleTextView1;
	/**
	 * Each numbered section has a title and a content TextView, plus two views whose names end in
	 * L. Those two are hidden together when a category drops that section. The first, unnumbered
	 * section has no L views, so it is always shown.
	 */
	private View titleTextView1L;
	private TextView contentTextView1;
	private View contentTextView1L;
	private TextView titleTextView2;
	private View titleTextView2L;
	private TextView contentTextView2;
	private View contentTextView2L;
	private TextView titleTextView3;
	private View titleTextView3L;
	private TextView contentTextView3;
	private View contentTextView3L;
	private TextView titleTextView4;
	private View titleTextView4L;
	private TextView contentTextView4;
	private View contentTextView4L;
	
	/**
	 * Extra keys a caller fills before starting this activity. Each TITLE/TEXT pair maps by its
	 * numeric suffix to the section views of the same suffix, and the unsuffixed pair goes to the
	 * first section.
	 */
	public static final String HELP_CENTER_TITLE = "HELP_CENTER_TITLE";
	public static final String HELP_CATAGORY_TYPE = "HELP_CATAGORY_TYPE";
	public static final String HELP_CATAGORY_TITLE = "HELP_CATAGORY_TITLE";
	public static final String HELP_CONTEXT_TEXT = "HELP_CONTEXT_TEXT";
	public static final String HELP_CATAGORY_TITLE1 = "HELP_CATAGORY_TITLE1";
	public static final String HELP_CONTEXT_TEXT1 = "HELP_CONTEXT_TEXT1";
	public static final String HELP_CATAGORY_TITLE2 = "HELP_CATAGORY_TITLE2";
	public static final String HELP_CONTEXT_TEXT2 = "HELP_CONTEXT_TEXT2";
	public static final String HELP_CATAGORY_TITLE3 = "HELP_CATAGORY_TITLE3";
	public static final String HELP_CONTEXT_TEXT3 = "HELP_CONTEXT_TEXT3";
	public static final String HELP_CATAGORY_TITLE4 = "HELP_CATAGORY_TITLE4";
	public static final String HELP_CONTEXT_TEXT4 = "HELP_CONTEXT_TEXT4";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_center_template);
		
		Intent intent = getIntent();
		intent.getIntExtra(HELP_CATAGORY_TYPE, 0);
		
		// Hides the default icon and title so that only the custom bar inflated below appears in
		// the action bar.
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

        centerTextView.setText(intent.getStringExtra(HELP_CENTER_TITLE)); //设置标题内容

        leftImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back arrow only finishes this activity, returning to whatever started it.
				HelpCenterTemplateActivity.this.finish();
			}
		});
        // MATCH_PARENT in both directions lets the custom bar take the whole action bar area.
        getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        // The second argument is the mask, so only DISPLAY_SHOW_CUSTOM is turned on and the home
        // and title options set above keep their values.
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
		
		titleTextView4 = (TextView)findViewById(R.id.titleTextView4);
		contentTextView4 = (TextView)findViewById(R.id.contentTextView4);
		
		titleTextView1L = findViewById(R.id.titleTextView1L);
		contentTextView1L = findViewById(R.id.contentTextView1L);
		
		titleTextView2L = findViewById(R.id.titleTextView2L);
		contentTextView2L = findViewById(R.id.contentTextView2L);
		
		titleTextView3L = findViewById(R.id.titleTextView3L);
		contentTextView3L = findViewById(R.id.contentTextView3L);
		
		titleTextView4L = findViewById(R.id.titleTextView4L);
		contentTextView4L = findViewById(R.id.contentTextView4L);
		
		// An absent extra yields null, which TextView shows as empty text, so a section the caller
		// leaves out stays blank instead of failing here.
		titleTextView.setText(intent.getStringExtra(HELP_CATAGORY_TITLE));
		titleTextView1.setText(intent.getStringExtra(HELP_CATAGORY_TITLE1));
		titleTextView2.setText(intent.getStringExtra(HELP_CATAGORY_TITLE2));
		titleTextView3.setText(intent.getStringExtra(HELP_CATAGORY_TITLE3));
		titleTextView4.setText(intent.getStringExtra(HELP_CATAGORY_TITLE4));
		
		String contentText = intent.getStringExtra(HELP_CONTEXT_TEXT);
		String contentText1 = intent.getStringExtra(HELP_CONTEXT_TEXT1);
		String contentText2 = intent.getStringExtra(HELP_CONTEXT_TEXT2);
		String contentText3 = intent.getStringExtra(HELP_CONTEXT_TEXT3);
		String contentText4 = intent.getStringExtra(HELP_CONTEXT_TEXT4);
		
		// Every category gets the plain text first; category "3" later replaces these with parsed
		// HTML.
		contentTextView.setText(contentText);
		contentTextView1.setText(contentText1);
		contentTextView2.setText(contentText2);
		contentTextView3.setText(contentText3);
		contentTextView4.setText(contentText4);
		
		// Expects the type as a String extra such as "1". If it is absent, getStringExtra returns
		// null and this equals call throws. A value matching no branch hides nothing, the same as
		// "4".
		if (intent.getStringExtra(HELP_CATAGORY_TYPE).equals("1")) {
			// Categories "1" and "5" drop only the last section, the one with suffix 4.
			titleTextView4L.setVisibility(View.GONE);
			contentTextView4L.setVisibility(View.GONE);
		} else if (intent.getStringExtra(HELP_CATAGORY_TYPE).equals("2")) {
			// Category "2" keeps only the first two sections and hides the three after them.
			titleTextView2L.setVisibility(View.GONE);
			contentTextView2L.setVisibility(View.GONE);
			titleTextView3L.setVisibility(View.GONE);
			contentTextView3L.setVisibility(View.GONE);
			titleTextView4L.setVisibility(View.GONE);
			contentTextView4L.setVisibility(View.GONE);
		} else if(intent.getStringExtra(HELP_CATAGORY_TYPE).equals("3")) {
			// 把关键字替换成可点击的链接
			contentText=contentText.replaceAll("register", "<a style=\"color:#0ba0dd;\" href='register'>点击这里</a>");
			// Each replaceAll scans its input once, so the href a call inserts is not rewritten by
			// that same call. A later keyword that occurred inside an earlier href would nest
			// anchors, so keywords in one text must not overlap. These are regex patterns, but the
			// keywords hold no special characters. In this category the texts must be non-null, or
			// replaceAll throws.
			contentText1=contentText1.replaceAll("lookRegister", "<a style=\"color:#0ba0dd;\"  href='lookRegister'>点击这里</a>");
			contentText1=contentText1.replaceAll("lookFindPassword", "<a style=\"color:#0ba0dd;\"  href='lookFindPassword'>点击这里</a>");
			contentText1=contentText1.replaceAll("updateVersion", "<a style=\"color:#0ba0dd;\"  href='updateVersion'>点击这里</a>");
			contentText2=contentText2.replaceAll("findPassword", "<a style=\"color:#0ba0dd;\"  href='findPassword'>点击这里</a>");
			
			// All five sections are parsed as HTML here. Only the first three get
			// LinkMovementMethod, though, so any links in the last two sections would be drawn but
			// would not react to taps.
			Spannable spanHelpCaenter = (Spannable) Html.fromHtml(contentText);
			Spannable spanHelpCaenter1 = (Spannable) Html.fromHtml(contentText1);
			Spannable spanHelpCaenter2 = (Spannable) Html.fromHtml(contentText2);
			Spannable spanHelpCaenter3 = (Spannable) Html.fromHtml(contentText3);
			Spannable spanHelpCaenter4 = (Spannable) Html.fromHtml(contentText4);
			
			contentTextView.setText(spanHelpCaenter);
			contentTextView1.setText(spanHelpCaenter1);
			contentTextView2.setText(spanHelpCaenter2);
			contentTextView3.setText(spanHelpCaenter3);
			contentTextView4.setText(spanHelpCaenter4);
			
			//用这几句来实现超链接响应 
			contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
			contentTextView1.setMovementMethod(LinkMovementMethod.getInstance());
			contentTextView2.setMovementMethod(LinkMovementMethod.getInstance());
		    
			// Reads back what each of the three linked views now holds; the span swap below works
			// from these values.
			CharSequence text = contentTextView.getText();
			CharSequence text1 = contentTextView1.getText();
			CharSequence text2 = contentTextView2.getText();
			// Swaps each URLSpan for a MyURLSpan over the same range. The URLs are collected from
			// the current text, and the text is copied into a builder. clearSpans then removes
			// every span from the copy, including other fromHtml formatting, and one MyURLSpan per
			// link is set at the original start and end. For example, the anchor with href
			// 'register' becomes MyURLSpan("register") on the same link characters. Without this
			// swap a tap would go to URLSpan's own handling of the bare keyword href.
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
			
			// Same swap for the second section, whose links are lookRegister, lookFindPassword and
			// updateVersion.
			if (text1 instanceof Spannable) {
				int end = text1.length(); 	
				Spannable spanned = (Spannable) contentTextView1.getText();
				URLSpan[] urls = spanned.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text1);
				stylesBuilder.clearSpans(); // should clear old spans
				for(URLSpan url : urls){
					MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
					stylesBuilder.setSpan(myURLSpan, spanned.getSpanStart(url), spanned.getSpanEnd(url),  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				contentTextView1.setText(stylesBuilder);
			}
			
			// Same swap for the third section, whose only link is findPassword.
			if (text2 instanceof Spannable) {
				int end = text2.length(); 	
				Spannable spanned = (Spannable) contentTextView2.getText();
				URLSpan[] urls = spanned.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text2);
				stylesBuilder.clearSpans(); // should clear old spans
				for(URLSpan url : urls){
					MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
					stylesBuilder.setSpan(myURLSpan, spanned.getSpanStart(url), spanned.getSpanEnd(url),  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				contentTextView2.setText(stylesBuilder);
			}
		} else if(intent.getStringExtra(HELP_CATAGORY_TYPE).equals("4")) {
			// 全部显示，无需隐藏
			
		} else if(intent.getStringExtra(HELP_CATAGORY_TYPE).equals("5")) {
			titleTextView4L.setVisibility(View.GONE);
			contentTextView4L.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.help_center_template, menu);
		// Returning true lets the inflated menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action; any other item goes to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	// 自定义超链接里面的操作事件
		private class MyURLSpan extends ClickableSpan{
			/**
			 * Holds the href taken from the parsed anchor; onClick picks its action by exact,
			 * case-sensitive match on it.
			 */
			private String mUrl;
			MyURLSpan(String url) {
				mUrl = url;
			}
			@Override
			public void onClick(View widget) {
				// Sets the tapped TextView's background to a fully transparent color before acting
				// on the link.
				widget.setBackgroundColor(Color.parseColor("#00000000"));  
				// register and lookRegister open RegisterActivity. updateVersion shows a long
				// toast saying the app is already the newest version. findPassword and
				// lookFindPassword open FindPasswordActivity. Any other href does nothing.
				if (mUrl.equals("register") || mUrl.equals("lookRegister")) {
					// 注册界面
					Intent intent = new Intent(HelpCenterTemplateActivity.this, RegisterActivity.class);
					HelpCenterTemplateActivity.this.startActivity(intent);  
				} else if (mUrl.equals("updateVersion")) {
					// 提示已是最新版本
					Toast.makeText(HelpCenterTemplateActivity.this, "已经是最新版本", Toast.LENGTH_LONG).show();
				} else if (mUrl.equals("findPassword") || "lookFindPassword".equals(mUrl)) {
					// 找回密码
					Intent intent = new Intent(HelpCenterTemplateActivity.this, FindPasswordActivity.class);
					HelpCenterTemplateActivity.this.startActivity(intent);
				}
			}
		}
}
