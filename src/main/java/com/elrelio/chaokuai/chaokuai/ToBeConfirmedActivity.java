/*
 * Shows the signed-in user's books awaiting confirmation. onCreate builds either the list layout
 * or, when logged out, an empty layout with scan and cart shortcuts. onResume sends a fresh book
 * query through the spice manager each time the page comes back. The listener picks the screen
 * from the result count: none restores the empty layout, exactly one opens the detail page, and
 * more fill the list, re-inflating the list layout first if the empty one had replaced it. The
 * RETURN_TYPE extra, read once in onCreate, sets the title and decides where finish and back lead.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.adapter.BookListArrayAdapter;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookItemResult;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookResult;
import com.elrelio.chaokuai.chaokuai.request.BookQuery;
import com.elrelio.chaokuai.chaokuai.request.BookQuerySpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 待确认图书页面
 */
public class ToBeConfirmedActivity extends BaseSpiceActivity {
    /**
     * Tag for the log lines that record each query result or failure below.
     */
    private static final String TAG = ToBeConfirmedActivity.class
            .getSimpleName();
    /**
     * Replaced by a new request on every onResume; the field holds only the latest one.
     */
    private BookQuerySpiceRequest bookQuerySpiceRequest;
    /**
     * Created by initUI each time the list layout is inflated; updateUI writes into whichever
     * instance is current.
     */
    private BookListArrayAdapter bookListArrayAdapter;
    
    // 1: back to main screen, 3: back to settings, otherwise plain finish
    private int returnType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // A missing extra yields 3, so a plain launch goes to settings when the page finishes.
        returnType = intent.getIntExtra("RETURN_TYPE", 3);
        
        // Logged-out users get only the empty layout; onResume queries once the user is logged
        // in.
        if (!CookieUtil.isLoggedIn(this)) {
            this.setEmptyView();
        } else {
            // Logged in: the list layout gets a custom title bar in place of the standard action
            // bar title.
            setContentView(R.layout.activity_to_be_confirmed);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // Inflated with no parent because the action bar attaches it through setCustomView
            // below.
            View mCustomView = getLayoutInflater().inflate(
                    R.layout.common_img_title_bar, null);
            ImageButton leftImageButton = mCustomView
                    .findViewById(R.id.leftImageButton);
            TextView centerTextView = mCustomView
                    .findViewById(R.id.centerTextView);

            leftImageButton.setImageResource(R.drawable.getback_icon);
            
            // With returnType 1 the page is titled as the receipt page; any other value, 3
            // included, shows this page's own title.
            if (returnType == 1) {
                centerTextView.setText(getResources().getString(
                        R.string.title_activity_receipt));
            } else {
                centerTextView.setText(R.string.title_activity_to_be_confirmed);
            }


            // The arrow goes through the overridden finish, so it follows the same RETURN_TYPE
            // routing as the back key.
            leftImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }

            });

            getSupportActionBar().setCustomView(mCustomView,
                    new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.MATCH_PARENT));
            // The second argument is a mask, so only DISPLAY_SHOW_CUSTOM is changed and the other
            // display flags keep their values.
            getSupportActionBar().setDisplayOptions(
                    getSupportActionBar().getDisplayOptions()
                            | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);

            // Binds an empty adapter now; rows arrive only when the query started in onResume
            // succeeds.
            this.initUI();
        }
    }
    
    /**
     * Replaces the whole content with the receipt layout, which has the scan and cart buttons but
     * no booksListView. The listener tests for that missing view to know it must re-inflate the
     * list layout. The title here is always this page's own, whatever returnType is.
     */
    private void setEmptyView() {
        setContentView(R.layout.activity_receipt);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        View mCustomView = getLayoutInflater().inflate(
                R.layout.common_img_title_bar, null);
        ImageButton leftImageButton = mCustomView
                .findViewById(R.id.leftImageButton);
        TextView centerTextView = mCustomView
                .findViewById(R.id.centerTextView);

        leftImageButton.setImageResource(R.drawable.getback_icon);
        centerTextView.setText(R.string.title_activity_to_be_confirmed);

        leftImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

        getSupportActionBar().setCustomView(mCustomView,
                new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                        ActionBar.LayoutParams.MATCH_PARENT));
        getSupportActionBar().setDisplayOptions(
                getSupportActionBar().getDisplayOptions()
                        | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        
        // These ids belong to activity_receipt, so they can only be found after the setContentView
        // above.
        Button goScanButton = (Button) findViewById(R.id.goScanButton);
        Button goCartButton = (Button) findViewById(R.id.goCartButton);
        
        goScanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Util.startActivity(ToBeConfirmedActivity.this, ScannerActivity.class);
            }
        });
        
        // A count of zero or below hides the cart button and never sets its listener; a count of
        // 2, for example, keeps it visible and it opens the cart.
        if (CookieUtil.getCartProductCnt(this) <= 0) {
            goCartButton.setVisibility(View.GONE);
        } else {
            goCartButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Util.startActivity(ToBeConfirmedActivity.this, CartActivity.class);
                }

            });
        }
    }
    
    /**
     * Routes by returnType: 1 opens the main screen and 3 opens settings, both through
     * startActivityWithNoHistory. super.finish() runs here only for other values, such as 2.
     */
    @Override
    public void finish() {
        switch (returnType) {
        case 1:
            Util.startActivityWithNoHistory(this, MainActivity.class);
            break;

        case 3:
            Util.startActivityWithNoHistory(this, SettingsActivity.class);
            break;
            
        default:
            super.finish();
            break;
        }
    }
    
    /**
     * Sent through finish so the back key and the title-bar arrow take the same route.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // While logged out nothing is queried and the empty layout from onCreate stays.
        if (CookieUtil.isLoggedIn(this)) {
            // Asks for type 1 books in the unconfirmed state, in default order.
            BookQuery bookQuery = new BookQuery();
            bookQuery.type = 1;
            bookQuery.status = BookResult.BOOK_STATUS_UNCONFIRMED;
            bookQuery.order = "default";
    
            // A new request on each resume carries the query built just above.
            bookQuerySpiceRequest = new BookQuerySpiceRequest(this);
            bookQuerySpiceRequest.setBookQuery(bookQuery);
    
            // The cache duration of ALWAYS_EXPIRED makes the call skip cached data, and the fixed
            // cache key is shared by the other book pages.
            getSpiceManager().execute(bookQuerySpiceRequest, "bookQuerySpiceRequest",
                    DurationInMillis.ALWAYS_EXPIRED, new BookQuerySpiceRequestListener());
        }
    }
    
    /**
     * Receives the query's outcome and, by result count, swaps the layout, fills the list or opens
     * a detail page.
     */
    private final class BookQuerySpiceRequestListener implements
            RequestListener<BookResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Util decides how the failure is shown; the log line keeps the exception text.
            Util.handleNetworkError(ToBeConfirmedActivity.this, spiceException, true);
            Log.d(TAG, spiceException.toString());
        }

        @Override
        public void onRequestSuccess(BookResult result) {
            Log.d(TAG, result.toString());
            // update gui
            if (result.getResultCode() == 0) {
                // This branch runs only on result code 0; any other code shows the server's
                // message in a toast instead.
                if (result.getBookItemResults().length == 0) {
                    // No books sends the page back to the empty layout, even if the list was
                    // showing.
                    setEmptyView();
                } else if (result.getBookItemResults().length == 1) {
                    // A single book skips the list: the detail page gets its number and
                    // RETURN_TYPE 3, and this activity stays beneath it.
                    Intent intent = new Intent(ToBeConfirmedActivity.this,
                            BookDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // get the no from the book
                    intent.putExtra("BOOK_NO", 
                            result.getBookItemResults()[0].getNo());
                    intent.putExtra("RETURN_TYPE", 3);
                    startActivity(intent);
                } else {
                    // The empty layout may have replaced the list; it comes back with the books.
                    if (findViewById(R.id.booksListView) == null) {
                        setContentView(R.layout.activity_to_be_confirmed);
                        initUI();
                    }
                    // Three books, for example, become three rows.
                    updateUI(result);
                }
            } else {
                Toast.makeText(ToBeConfirmedActivity.this, result.getResultMsg(),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }
    
    /**
     * Looks up booksListView in the current layout, so it must follow a setContentView that used a
     * list layout. It attaches an empty view and binds a new, empty adapter.
     */
    private void initUI() {
        ListView booksListView = (ListView) findViewById(R.id.booksListView);
        Util.installEmptyView(booksListView, getLayoutInflater());
        
        List<BookItemResult> books = new ArrayList<BookItemResult>();
        bookListArrayAdapter = new BookListArrayAdapter(this, books);
        booksListView.setAdapter(bookListArrayAdapter);
    }

    /**
     * With exactly one book it opens the detail page with RETURN_TYPE 1. Otherwise it replaces the
     * adapter's rows with the books in result order and notifies the list.
     */
    private void updateUI(BookResult result) {
        if (result.getBookItemResults().length == 1) {
            Intent intent = new Intent(
                    ToBeConfirmedActivity.this, BookDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // get the no from the book
            intent.putExtra("BOOK_NO",
                    result.getBookItemResults()[0].getNo());
            intent.putExtra("RETURN_TYPE", 1);
            startActivity(intent);
        } else {
            // Clearing first stops rows from an earlier resume from staying under the new ones.
            this.bookListArrayAdapter.clear();
            for (BookItemResult bookItemResult : result.getBookItemResults()) {
                bookListArrayAdapter.add(bookItemResult);
            }
            this.bookListArrayAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.to_be_confirmed, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The settings item is consumed here with no action; other items go on to the base class.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
