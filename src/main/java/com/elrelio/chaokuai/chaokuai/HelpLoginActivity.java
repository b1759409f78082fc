/*
 * Shows the login help page: five question titles with answers taken from string resources, where
 * keywords inside three of the answers become tappable links to in-app screens. onCreate does all
 * the work in one pass: it builds a custom action bar title, fills the views, and converts each
 * answer to HTML. It then swaps every URLSpan that Html.fromHtml produced for a MyURLSpan that
 * dispatches on the link's href keyword. Both the title-bar back button and the system back key go
 * through finish, which calls Util.startActivityWithNoHistory with HelpCenterActivity.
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
import com.elrelio.chaokuai.chaokuai.util.Util;

public class HelpLoginActivity extends BaseSpiceActivity { // 帮助中心-登录使用问题
    private static final String TAG = SuggestionsActivity.class.getSimpleName();

    private CommonQuerySpiceRequest commonQuerySpiceRequest;

    // 使用注册
    private TextView titleTextView;
    private TextView contentTextView;
    // 如何登录
    private TextView titleTextView1;
    private TextView contentTextView1;
    // 忘记密码怎么办
    private TextView titleTextView2;
    private TextView contentTextView2;
    // 验证码收不到
    private TextView titleTextView3;
    private TextView contentTextView3;
    // 为什么总是不能登录
    private TextView titleTextView4;
    private TextView contentTextView4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_login);

        // The default home icon and title are hidden so the inflated common_title_bar is the only
        // content shown in the action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The view is inflated with a null parent, so its size comes from the MATCH_PARENT layout
        // params passed to setCustomView below.
        View mCustomView = getLayoutInflater().inflate(
                R.layout.common_title_bar, null);
        ImageButton leftImageButton = mCustomView
                .findViewById(R.id.leftImageButton);
        TextView centerTextView = mCustomView
                .findViewById(R.id.centerTextView);

        leftImageButton.setImageResource(R.drawable.getback_icon);
        // The title joins two resources with a dash, for example "help center title" + "-" +
        // "login".
        centerTextView.setText(getResources().getString(R.string.help_center_title) + "-" + getResources().getString(R.string.help_center_title_login));
        leftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getSupportActionBar().setCustomView(mCustomView,
                new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                        ActionBar.LayoutParams.MATCH_PARENT));
        // The mask argument limits the change to DISPLAY_SHOW_CUSTOM, so the other current display
        // options are left as they are.
        getSupportActionBar().setDisplayOptions(
                getSupportActionBar().getDisplayOptions()
                        | ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM);

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        contentTextView = (TextView) findViewById(R.id.contentTextView);

        titleTextView1 = (TextView) findViewById(R.id.titleTextView1);
        contentTextView1 = (TextView) findViewById(R.id.contentTextView1);

        titleTextView2 = (TextView) findViewById(R.id.titleTextView2);
        contentTextView2 = (TextView) findViewById(R.id.contentTextView2);

        titleTextView3 = (TextView) findViewById(R.id.titleTextView3);
        contentTextView3 = (TextView) findViewById(R.id.contentTextView3);

        titleTextView4 = (TextView) findViewById(R.id.titleTextView4);
        contentTextView4 = (TextView) findViewById(R.id.contentTextView4);

        titleTextView.setText(getResources().getString(R.string.help_center_how_to_register));
        titleTextView1.setText(getResources().getString(R.string.help_center_how_to_login));
        titleTextView2.setText(getResources().getString(R.string.help_center_forget_password));
        titleTextView3.setText(getResources().getString(R.string.help_center_no_check_code));
        titleTextView4.setText(getResources().getString(R.string.help_center_can_not_login));

        String contentText = getResources().getString(R.string.help_center_how_to_register_context);
        String contentText1 = getResources().getString(R.string.help_center_how_to_login_context);
        String contentText2 = getResources().getString(R.string.help_center_forget_password_context);
        String contentText3 = getResources().getString(R.string.help_center_no_check_code_context);
        String contentText4 = getResources().getString(R.string.help_center_can_not_login_context);

        // Html.fromHtml treats raw newlines as plain whitespace, so each "\n" is turned into <br>
        // before parsing to keep the line breaks of the resource text.
        contentText = contentText.replaceAll("\n", "<br>");
        contentText1 = contentText1.replaceAll("\n", "<br>");
        contentText2 = contentText2.replaceAll("\n", "<br>");
        contentText3 = contentText3.replaceAll("\n", "<br>");
        contentText4 = contentText4.replaceAll("\n", "<br>");

        // Each occurrence of the keyword becomes an anchor whose visible text is
        // help_center_link_click and whose href is the keyword itself. MyURLSpan.onClick later
        // matches on that href, so href values and the strings compared there must agree.
        contentText = contentText.replaceAll("register", "<a style=\"color:#0ba0dd;\" href='register'>" + getResources().getString(R.string.help_center_link_click) + "</a>");
        // "lookRegister" is replaced before any plain "register" pass could run on contentText1, so
        // it stays one token. Only contentText receives the bare "register" replacement.
        contentText1 = contentText1.replaceAll("lookRegister", "<a style=\"color:#0ba0dd;\"  href='lookRegister'>" + getResources().getString(R.string.help_center_link_click) + "</a>");
        // The login answer can hold up to three kinds of links, and each keyword gets its own
        // href.
        contentText1 = contentText1.replaceAll("lookFindPassword", "<a style=\"color:#0ba0dd;\"  href='lookFindPassword'>" + getResources().getString(R.string.help_center_link_click) + "</a>");
        contentText1 = contentText1.replaceAll("updateVersion", "<a style=\"color:#0ba0dd;\"  href='updateVersion'>" + getResources().getString(R.string.help_center_link_click) + "</a>");
        // Only the forgot-password answer gets a link; answers 3 and 4 are parsed for <br> line
        // breaks only.
        contentText2 = contentText2.replaceAll("findPassword", "<a style=\"color:#0ba0dd;\"  href='findPassword'>" + getResources().getString(R.string.help_center_link_click) + "</a>");
        Spannable spanText = (Spannable) Html.fromHtml(contentText);
        Spannable spanText1 = (Spannable) Html.fromHtml(contentText1);
        Spannable spanText2 = (Spannable) Html.fromHtml(contentText2);
        Spannable spanText3 = (Spannable) Html.fromHtml(contentText3);
        Spannable spanText4 = (Spannable) Html.fromHtml(contentText4);
        contentTextView.setText(spanText);
        contentTextView1.setText(spanText1);
        contentTextView2.setText(spanText2);
        contentTextView3.setText(spanText3);
        contentTextView4.setText(spanText4);
        // LinkMovementMethod makes spans in these views respond to taps; only the three answers
        // that can contain anchors get it.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        contentTextView1.setMovementMethod(LinkMovementMethod.getInstance());
        contentTextView2.setMovementMethod(LinkMovementMethod.getInstance());
        // TextView中的内容是否有链接
        CharSequence text = contentTextView.getText();
        CharSequence text1 = contentTextView1.getText();
        CharSequence text2 = contentTextView2.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable spannable = (Spannable) contentTextView.getText();
            URLSpan[] urls = spannable.getSpans(0, end, URLSpan.class);
            // The builder copies both the characters and the spans. clearSpans then drops every
            // copied span, so the result holds only the MyURLSpans added at the ranges the
            // URLSpans occupied in spannable.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();// should clear old spans
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the end of a link range would
                // extend the link, but text inserted at its start would not.
                style.setSpan(myURLSpan, spannable.getSpanStart(url),
                        spannable.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            contentTextView.setText(style);
        }

        // TextView中的内容是否有链接
        if (text1 instanceof Spannable) {
            int end = text1.length();
            Spannable spannable = (Spannable) contentTextView1.getText();
            URLSpan[] urls = spannable.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text1);
            style.clearSpans();// should clear old spans
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                style.setSpan(myURLSpan, spannable.getSpanStart(url),
                        spannable.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            contentTextView1.setText(style);
        }

        // TextView中的内容是否有链接
        if (text2 instanceof Spannable) {
            int end = text2.length();
            Spannable spannable = (Spannable) contentTextView2.getText();
            URLSpan[] urls = spannable.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text2);
            style.clearSpans();// should clear old spans
            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                style.setSpan(myURLSpan, spannable.getSpanStart(url),
                        spannable.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            contentTextView2.setText(style);
        }
    }

    @Override
    public void finish() {
        Util.startActivityWithNoHistory(this, HelpCenterActivity.class);
    }

    @Override
    public void onBackPressed() {
        // Routing back presses through finish makes the system back key behave like the title-bar
        // back button.
        finish();
    }

    /**
     * A tappable span that keeps the anchor's href keyword and maps it to an action when tapped; a
     * keyword it does not recognise does nothing.
     */
    private class MyURLSpan extends ClickableSpan {
        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            // Sets the tapped view's background to a fully transparent colour.
            widget.setBackgroundColor(Color.parseColor("#00000000"));
            // Both register keywords open RegisterActivity with RETURN_TYPE 8.
            if (mUrl.equals("register") || mUrl.equals("lookRegister")) {
                Intent intent = new Intent(HelpLoginActivity.this,
                        RegisterActivity.class);
                intent.putExtra("RETURN_TYPE", 8);
                startActivity(intent);
            } else if (mUrl.equals("updateVersion")) {
                // The updateVersion link only shows a long toast and does not open another screen.
                Toast.makeText(
                        HelpLoginActivity.this,
                        getResources().getString(
                                R.string.help_center_version_update),
                        Toast.LENGTH_LONG).show();
            } else if (mUrl.equals("findPassword")
                    || "lookFindPassword".equals(mUrl)) {
                // Both password keywords open FindPasswordActivity with no extras.
                Intent intent = new Intent(HelpLoginActivity.this,
                        FindPasswordActivity.class);
                startActivity(intent);
            }
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.help_center_template, menu);
        // Returning true makes the options menu inflated from help_center_template appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // action_settings is consumed here with no action, and any other item is passed to the
        // superclass.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
