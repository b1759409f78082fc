/*
 * Lists the signed-in user's books awaiting payment. onCreate picks the list layout or, when
 * logged out, an empty layout with scan and cart shortcuts. onResume sends a new book query on
 * every return to the page. The listener branches on the result count: zero books restores the
 * empty layout, one opens that book's detail page with the pay pane turned off, and more fill the
 * list, re-inflating the list layout if the empty one had replaced it. RETURN_TYPE, read once in
 * onCreate, chooses the title and the destination of finish and the back key.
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
 * 待付款图书页面
 */
public class ToBePayedActivity extends BaseSpiceActivity {
    /**
     * Tag used when logging the query's result or failure.
     */
    private static final String TAG = ToBePayedActivity.class
            .getSimpleName();
    /**
     * Rebuilt in every onResume; only the latest request is kept here.
     */
    private BookQuerySpiceRequest bookQuerySpiceRequest;
    /**
     * Made by initUI whenever the list layout is inflated; updateUI fills the current one.
     */
    private BookListArrayAdapter bookListArrayAdapter;
    
    // 1: back to main screen, 3: back to settings, otherwise plain finish
    private int returnType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // Without the extra the value is 3, so finishing leads to settings.
        returnType = intent.getIntExtra("RETURN_TYPE", 3);
        
        // When logged out, only the empty layout is shown and onResume skips the query.
        if (!CookieUtil.isLoggedIn(this)) {
            this.setEmptyView();
        } else {
            // Logged in: list layout plus a custom title bar replacing the standard action bar
            // title.
            setContentView(R.layout.activity_to_be_payed);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
    
            // No parent is given because setCustomView below attaches the view to the action bar.
            View mCustomView = getLayoutInflater().inflate(
                    R.layout.common_img_title_bar, null);
            ImageButton leftImageButton = mCustomView
                    .findViewById(R.id.leftImageButton);
            TextView centerTextView = mCustomView
                    .findViewById(R.id.centerTextView);
    
            leftImageButton.setImageResource(R.drawable.getback_icon);
            
            // Type 1 titles the page as the receipt page; other values use the to-be-paid title.
            if (returnType == 1) {
                centerTextView.setText(getResources().getString(
                        R.string.title_activity_receipt));
            } else {
                centerTextView.setText(R.string.title_activity_to_be_payed);
            }
    
            // Calls the overridden finish, so the arrow takes the same route as the back key.
            leftImageButton.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    finish();
                }
    
            });
    
            getSupportActionBar().setCustomView(mCustomView,
                    new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.MATCH_PARENT));
            // The mask argument limits the change to DISPLAY_SHOW_CUSTOM and leaves the other
            // display flags as they were.
            getSupportActionBar().setDisplayOptions(
                    getSupportActionBar().getDisplayOptions()
                            | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
    
            // Starts with an empty adapter; books appear once the query from onResume returns.
            this.initUI();
        }
    }
    
    /**
     * Swaps in the receipt layout, which has scan and cart buttons but no booksListView. The
     * listener uses that missing view as its signal to bring the list layout back. Unlike
     * onCreate, the title here ignores returnType.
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
        centerTextView.setText(R.string.title_activity_to_be_payed);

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

        // These buttons exist only in activity_receipt, so the lookup has to come after
        // setContentView.
        Button goScanButton = (Button) findViewById(R.id.goScanButton);
        Button goCartButton = (Button) findViewById(R.id.goCartButton);
        
        goScanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Util.startActivity(ToBePayedActivity.this, ScannerActivity.class);
            }
        });
        
        // Zero or a negative count hides the cart button without a listener; a positive count such
        // as 1 keeps it and opens the cart.
        if (CookieUtil.getCartProductCnt(this) <= 0) {
            goCartButton.setVisibility(View.GONE);
        } else {
            goCartButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Util.startActivity(ToBePayedActivity.this, CartActivity.class);
                }

            });
        }
    }
    
    /**
     * 1 opens the main screen and 3 opens settings, both with no history. super.finish() runs here
     * only for other values, for example 0.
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
     * Uses the overridden finish so back follows the RETURN_TYPE route.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // While logged out no query runs and the empty layout stays.
        if (CookieUtil.isLoggedIn(this)) {
            // Type 1 books with the unpaid status, in default order.
            BookQuery bookQuery = new BookQuery();
            bookQuery.type = 1;
            bookQuery.status = BookResult.BOOK_STATUS_UNPAYED;
            bookQuery.order = "default";
    
            // A fresh request per resume so the new query is the one sent.
            bookQuerySpiceRequest = new BookQuerySpiceRequest(this);
            bookQuerySpiceRequest.setBookQuery(bookQuery);
    
            // Setting ALWAYS_EXPIRED skips the cache. The key is shared with the sibling pages,
            // which each build their request on resume.
            getSpiceManager().execute(bookQuerySpiceRequest, "bookQuerySpiceRequest",
                    DurationInMillis.ALWAYS_EXPIRED, new BookQuerySpiceRequestListener());
        }
    }
    
    /**
     * Handles the query's outcome, choosing between the empty layout, a detail page and the filled
     * list.
     */
    private final class BookQuerySpiceRequestListener implements
            RequestListener<BookResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Util handles how the failure is shown; the exception is also logged.
            Util.handleNetworkError(ToBePayedActivity.this, spiceException, true);
            Log.d(TAG, spiceException.toString());
        }

        @Override
        public void onRequestSuccess(BookResult result) {
            Log.d(TAG, result.toString());
            // update gui
            if (result.getResultCode() == 0) {
                // Reached only on result code 0; other codes show the server's message in a toast.
                if (result.getBookItemResults().length == 0) {
                    // An empty result switches to the empty layout even if the list was visible.
                    setEmptyView();
                } else if (result.getBookItemResults().length == 1) {
                    // One book goes straight to its detail page with RETURN_TYPE 3, while this
                    // activity stays underneath.
                    Intent intent = new Intent(ToBePayedActivity.this,
                            BookDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // get the no from the book
                    intent.putExtra("BOOK_NO", 
                            result.getBookItemResults()[0].getNo());
                    intent.putExtra("SHOW_PAY_PANE", false); // don't show pay pane 
                    intent.putExtra("RETURN_TYPE", 3);
                    startActivity(intent);
                } else {
                    // The empty layout may have replaced the list; it comes back with the books.
                    if (findViewById(R.id.booksListView) == null) {
                        setContentView(R.layout.activity_to_be_payed);
                        initUI();
                    }
                    // Two books, for example, give two rows.
                    updateUI(result);
                }
            } else {
                Toast.makeText(ToBePayedActivity.this, result.getResultMsg(),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }
    
    /**
     * Needs booksListView in the current layout, so it runs only after a list layout is set. It
     * adds an empty view and binds a new adapter over an empty list.
     */
    private void initUI() {
        ListView booksListView = (ListView) findViewById(R.id.booksListView);
        Util.installEmptyView(booksListView, getLayoutInflater());
        
        List<BookItemResult> books = new ArrayList<BookItemResult>();
        bookListArrayAdapter = new BookListArrayAdapter(this, books);
        booksListView.setAdapter(bookListArrayAdapter);
    }

    /**
     * One book opens its detail page with RETURN_TYPE 1. Any other count clears the adapter, adds
     * each book in result order and notifies the list.
     */
    private void updateUI(BookResult result) {
        if (result.getBookItemResults().length == 1) {
            Intent intent = new Intent(
                    ToBePayedActivity.this, BookDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // get the no from the book
            intent.putExtra("BOOK_NO",
                    result.getBookItemResults()[0].getNo());
            intent.putExtra("RETURN_TYPE", 1);
            startActivity(intent);
        } else {
            // Clearing first keeps an earlier resume's rows from staying under the new ones.
            this.bookListArrayAdapter.clear();
            for (BookItemResult bookItemResult : result.getBookItemResults()) {
                bookListArrayAdapter.add(bookItemResult);
            }
            this.bookListArrayAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so this page adds no items of its own to the
        // action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The settings id is consumed with no action; everything else goes on to the base class.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
