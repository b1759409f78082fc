/*
 * Collects a review of one book, identified by the string extra under BOOK_NO. onCreate loads the
 * book's details through a RoboSpice request, and its listener fills the header views. The submit
 * button sends three star marks and up to 140 characters of text through a second request. Both
 * request objects are created once in onCreate and reused by later calls. A TextWatcher keeps the
 * remaining-character counter up to date and trims overlong input, while a rating listener keeps
 * each bar at one star or more. Every exit goes through the overridden finish(), which asks for
 * confirmation, and a confirmed leave opens ToBeReviewedActivity.
 */
package com.elrelio.chaokuai.chaokuai;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.model.json.CommonResult;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookItemResult;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookResult;
import com.elrelio.chaokuai.chaokuai.request.BookQuery;
import com.elrelio.chaokuai.chaokuai.request.BookQuerySpiceRequest;
import com.elrelio.chaokuai.chaokuai.request.BookReviewQuery;
import com.elrelio.chaokuai.chaokuai.request.BookReviewQuerySpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class ReviewActivity extends BaseFragmentSpiceActivity implements RatingBar.OnRatingBarChangeListener,
        DialogAlert.OnDialogAlertDismissedListener {

    /**
     * Request id passed to the leave-confirmation DialogAlert and matched again in
     * onDialogAlertDismissed, so the callback can tell this dialog's result apart.
     */
    private static final int REQ_LEAVE = 1;

    /**
     * Intent extra key for the book number; callers must supply a non-empty value or onCreate
     * stops after a toast.
     */
    public static final String BOOK_NO = "book_no";
    private RatingBar ratingBar1;
    private RatingBar ratingBar2;
    private RatingBar ratingBar3;
    private Button submitButton;
    private ImageView imageView;
    private TextView brandTextView;
    private TextView nameTextView;
    private TextView timeTextView;
    private TextView moneyTextView;
    private EditText contentEditText;
    private TextView hasNum;


    /**
     * 限制最大输入的字数
     */
    private final static int num = 140;
    private static final String TAG = ReviewActivity.class.getSimpleName();

    /**
     * Read once in onCreate and reused both for the detail query and for every submitted review.
     */
    private String bookNo;

    private BookQuerySpiceRequest bookQuerySpiceRequest;
    /**
     * Each submit click sets a fresh BookReviewQuery on this same request object before executing
     * it again.
     */
    private BookReviewQuerySpiceRequest bookReviewQuerySpiceRequest;

    private ProgressDialog progressDialog;

    /**
     * Lazily builds one shared dialog; it is non-cancelable, so it stays up during a submission
     * until the review listener dismisses it on success or failure.
     */
    private ProgressDialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
        }
        return progressDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_review);

        bookNo = getIntent().getStringExtra(BOOK_NO);
        // StringUtils.isEmpty covers both a missing extra (null) and an empty string, so either
        // one stops setup before any view or request is created.
        if (StringUtils.isEmpty(bookNo)) {
            Toast.makeText(this, getResources().getString(R.string.market_review_invalid_book_no), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The title bar is inflated with a null parent and set as the action bar's custom view;
        // the default home icon and title are hidden above so only this layout shows.
        View mCustomView = getLayoutInflater().inflate(R.layout.common_img_title_bar, null);
        ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
        TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);
        leftImageButton.setImageResource(R.drawable.getback_icon);
        centerTextView.setText(R.string.title_activity_review);

        // The back arrow calls the overridden finish(), so it shows the leave confirmation instead
        // of closing directly.
        leftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        // Passing DISPLAY_SHOW_CUSTOM as the mask changes only that flag and keeps the other
        // display options as they were.
        getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM);

        // initUI must run before the request is executed, because the success listener writes into
        // the views it looks up.
        initUI();

        bookQuerySpiceRequest = new BookQuerySpiceRequest(this);
        bookReviewQuerySpiceRequest = new BookReviewQuerySpiceRequest(this);

        BookQuery bookQuery = new BookQuery();
        bookQuery.type = 2;
        bookQuery.no = bookNo;
        bookQuerySpiceRequest.setBookQuery(bookQuery);
        // A cache duration of ALWAYS_EXPIRED with a fixed cache key; each activity creates its own
        // request object, and the result arrives in BookQuerySpiceRequestListener.
        getSpiceManager().execute(bookQuerySpiceRequest, "bookQuerySpiceRequest", DurationInMillis.ALWAYS_EXPIRED,
                new BookQuerySpiceRequestListener());
    }

    private void initUI() {
        imageView = (ImageView) findViewById(R.id.imageView);
        brandTextView = (TextView) findViewById(R.id.brandTextView);
        nameTextView=(TextView)findViewById(R.id.nameTextView);
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        moneyTextView = (TextView) findViewById(R.id.moneyTextView);
        hasNum=(TextView)findViewById(R.id.hasNum);

        contentEditText = (EditText) findViewById(R.id.contentEditText);

        ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
        ratingBar2 = (RatingBar) findViewById(R.id.ratingBar2);
        ratingBar3 = (RatingBar) findViewById(R.id.ratingBar3);

        ratingBar1.setOnRatingBarChangeListener(this);
        ratingBar2.setOnRatingBarChangeListener(this);
        ratingBar3.setOnRatingBarChangeListener(this);
        hasNum.setText(num+"");

        submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookReviewQuery bookReviewQuery = new BookReviewQuery();
                bookReviewQuery.bookNo = bookNo;
                bookReviewQuery.content = contentEditText.getText().toString();
                // getRating returns a float and the cast truncates, so a rating of 2.5 is sent as
                // 2.
                bookReviewQuery.mark1 = (int) ratingBar1.getRating();
                bookReviewQuery.mark2 = (int) ratingBar2.getRating();
                bookReviewQuery.mark3 = (int) ratingBar3.getRating();

                // All three marks must be at least 1. onRatingChanged only runs when a rating
                // changes, so this check is what catches a bar the user never touched.
                if (bookReviewQuery.mark1 >= 1 && bookReviewQuery.mark2 >= 1 && bookReviewQuery.mark3 >= 1) {
                    getProgressDialog().setMessage(getResources().getString(R.string.market_review_wait_for_commit));
                    getProgressDialog().show();
                    bookReviewQuerySpiceRequest.setBookReviewQuery(bookReviewQuery);
                    getSpiceManager().execute(bookReviewQuerySpiceRequest, "bookReviewQuerySpiceRequest",
                            DurationInMillis.ALWAYS_EXPIRED, new BookReviewSpiceRequestListener());
                } else {
                    Toast.makeText(ReviewActivity.this, getResources().getString(R.string.market_review_mark_remind), Toast.LENGTH_SHORT).show();
                }
            }
        });



        contentEditText.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;


            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }


            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            public void afterTextChanged(Editable s) {
                // The counter can go negative for a moment; deleting the excess and calling
                // setText re-enters this method with 140 chars, which then shows 0.
                int number = num - s.length();
                hasNum.setText("" + number);
                selectionStart = contentEditText.getSelectionStart();
                selectionEnd = contentEditText.getSelectionEnd();
                // temp holds the text from the last onTextChanged, so this tests the length after
                // the edit; past 140 chars all the chars over the limit are deleted at once.
                if (temp.length() > num) {
                    // They go from just before the cursor, where typed or pasted text ends; when
                    // fewer chars stand before it (the cursor is at 0 after a setText), from the end.
                    int excess = s.length() - num;
                    // For example, with 138 chars and the cursor at the end, pasting 5 gives
                    // length 143, selectionEnd 143 and excess 3, so chars 140 to 143 are removed
                    // and the first two pasted chars stay.
                    int tempSelection = selectionEnd >= excess ? selectionEnd - excess : num;
                    s.delete(tempSelection, tempSelection + excess);
                    contentEditText.setText(s);
                    // The cursor is put back where the deleted chars were, so typing carries on
                    // there rather than jumping to the start.
                    contentEditText.setSelection(tempSelection);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Routed through finish() so the back key also asks for confirmation.
        finish();
    }

    @Override
    public void finish() {
        // The override only shows the confirmation dialog; navigation away happens in
        // onDialogAlertDismissed when the user does not cancel.
        DialogAlert.newInstance(REQ_LEAVE, getResources().getString(R.string.remind_box_title),
                getResources().getString(R.string.market_review_leave_confirm), "",
                getResources().getString(R.string.remind_box_btn_ok), true, null)
                .show(getSupportFragmentManager(), "fragment_alert");
    }
    /**
     * Handles the book-detail response. A failure goes to Util.handleNetworkError, and a result
     * code other than 0 only shows the server's message, leaving the header views unfilled.
     */
    private final class BookQuerySpiceRequestListener implements RequestListener<BookResult> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Util.handleNetworkError(ReviewActivity.this, spiceException, true);
            Log.d(TAG, spiceException.toString());
        }

        @Override
        public void onRequestSuccess(BookResult bookResult) {
            Log.d(TAG, bookResult.toString());
            if (bookResult.getResultCode() == 0) {
                updateUI(bookResult);
            } else {
                Toast.makeText(ReviewActivity.this, bookResult.getResultMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 更新核心
     *
     * @param bookResult
     */
    private void updateUI(BookResult bookResult) {
        // Only the first item is shown; the array must hold at least one item, since reading index
        // 0 of an empty array throws ArrayIndexOutOfBoundsException.
        BookItemResult bookItemResult = bookResult.getBookItemResults()[0];

        nameTextView.setText("（" + bookItemResult.getMarketName() + "）");
        // getCreatedAt is passed to Date(long), which reads it as milliseconds since the epoch.
        timeTextView.setText(Util.prettyFormat(new Date(bookItemResult.getCreatedAt())));
        moneyTextView.setText(Util.formatMoney(bookItemResult.getTotalMoney()));
        brandTextView.setText(bookItemResult.getMarketBrand());
        ImageLoader.getInstance().displayImage(bookItemResult.getMarketLogoUrl(), imageView);
    }

    /**
     * Handles the submit response. The progress dialog is dismissed on every outcome so the form
     * can be used again; only code 0 opens AllBooksActivity and shows a success toast, and other
     * codes show no message.
     */
    private final class BookReviewSpiceRequestListener implements RequestListener<CommonResult> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Util.handleNetworkError(ReviewActivity.this, spiceException, false);
            getProgressDialog().dismiss();
            Log.d(TAG, spiceException.toString());
        }

        @Override
        public void onRequestSuccess(CommonResult commonResult) {
            Log.d(TAG, commonResult.toString());
            getProgressDialog().dismiss();
            if (commonResult.getResultCode() == 0) {
                Util.startActivityWithNoHistory(ReviewActivity.this, AllBooksActivity.class);
                Toast.makeText(ReviewActivity.this, getResources().getString(R.string.market_review_comment_success), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Any drop below one star is pushed back to 1. The setRating call fires this listener
        // again with 1.0, which passes the check, so it does not loop.
        if (rating < 1.0f) {
            ratingBar.setRating(1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.review, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // action_settings is consumed here with no action; other items go to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDialogAlertDismissed(int reqId, boolean canceled, Object data) {
        // A canceled dialog leaves the user on the form; only a confirmed REQ_LEAVE navigates away
        // to ToBeReviewedActivity.
        if (!canceled) {
            switch (reqId) {
                case REQ_LEAVE:
                    Util.startActivityWithNoHistory(this, ToBeReviewedActivity.class);
                    break;
            }
        }
    }
}
