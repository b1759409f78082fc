/*
 * Lists the signed-in user's books in the refunding state. When logged out, onCreate shows an
 * empty layout with scan and cart shortcuts. When logged in, it sets up the list and makes one
 * request object, which onResume reuses with a new query each time. A result of no books switches
 * to the empty layout, one book opens its detail page, and more replace the list's rows. finish
 * and the back key always lead to settings, because this page reads no return extra.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
 * 待退款图书页面
 */
public class ToBeRefundedActivity extends BaseSpiceActivity {
    private static final String TAG = ToBeConfirmedActivity.class
            .getSimpleName();
    /**
     * Created once in onCreate on the logged-in path; onResume only swaps its query.
     */
    private BookQuerySpiceRequest bookQuerySpiceRequest;
    /**
     * Set by initUI in onCreate and filled by updateUI.
     */
    private BookListArrayAdapter bookListArrayAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (!CookieUtil.isLoggedIn(this)) {
            this.setEmptyView();
        } else {
            // Logged in: the list layout with a custom title bar showing the refunding title.
            setContentView(R.layout.activity_to_be_refunded);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // Inflated without a parent because setCustomView below attaches it to the action bar.
            View mCustomView = getLayoutInflater().inflate(
                    R.layout.common_img_title_bar, null);
            ImageButton leftImageButton = mCustomView
                    .findViewById(R.id.leftImageButton);
            TextView centerTextView = mCustomView
                    .findViewById(R.id.centerTextView);

            leftImageButton.setImageResource(R.drawable.getback_icon);
            centerTextView.setText(getResources().getString(
                    R.string.title_activity_is_refunding));

            // The arrow calls the overridden finish, which opens settings.
            leftImageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }

            });

            getSupportActionBar().setCustomView(mCustomView,
                    new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                            ActionBar.LayoutParams.MATCH_PARENT));
            // The mask argument limits the change to DISPLAY_SHOW_CUSTOM; other display flags are
            // kept.
            getSupportActionBar().setDisplayOptions(
                    getSupportActionBar().getDisplayOptions()
                            | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);

            // The adapter is bound before any query; the request made next is the one onResume
            // executes.
            this.initUI();
            bookQuerySpiceRequest = new BookQuerySpiceRequest(this);
        }
    }
    
    /**
     * Replaces the content with the receipt layout, which has scan and cart buttons and no book
     * list. It shows the same refunding title as the list layout.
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
        centerTextView.setText(getResources().getString(
                R.string.title_activity_is_refunding));
        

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
        
        // These ids come from activity_receipt and resolve only after the setContentView above.
        Button goScanButton = (Button) findViewById(R.id.goScanButton);
        Button goCartButton = (Button) findViewById(R.id.goCartButton);
        
        goScanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Util.startActivity(ToBeRefundedActivity.this, ScannerActivity.class);
            }
        });
        
        // A count of zero or less hides the cart button and sets no listener; any positive count
        // shows it.
        if (CookieUtil.getCartProductCnt(this) <= 0) {
            goCartButton.setVisibility(View.GONE);
        } else {
            goCartButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Util.startActivity(ToBeRefundedActivity.this, CartActivity.class);
                }

            });
        }
    }
    
    /**
     * Always opens settings with no history, whatever started the page; this class never calls
     * super.finish().
     */
    @Override
    public void finish() {
        Util.startActivityWithNoHistory(this, SettingsActivity.class);
    }
    
    /**
     * Routed through finish so back also lands on settings.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Logged out: no query, and the empty layout stays.
        if (CookieUtil.isLoggedIn(this)) {
            // Type 1 books with the refunding status, in default order.
            BookQuery bookQuery = new BookQuery();
            bookQuery.type = 1;
            bookQuery.status = BookResult.BOOK_STATUS_REFUNDING;
            bookQuery.order = "default";
    
            // The same request object from onCreate is reused; setBookQuery replaces its query on
            // every resume.
            bookQuerySpiceRequest.setBookQuery(bookQuery);
    
            // With ALWAYS_EXPIRED the cache is skipped, and this page uses the same cache key as
            // the sibling pages.
            getSpiceManager().execute(bookQuerySpiceRequest, "bookQuerySpiceRequest",
                    DurationInMillis.ALWAYS_EXPIRED, new BookQuerySpiceRequestListener());
        }
    }
    
    /**
     * Reacts to the query's outcome by result count: empty layout, detail page or list.
     */
    private final class BookQuerySpiceRequestListener implements
            RequestListener<BookResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Util decides how the failure is shown; the exception text is also logged.
            Util.handleNetworkError(ToBeRefundedActivity.this, spiceException, true);
            Log.d(TAG, spiceException.toString());
        }

        @Override
        public void onRequestSuccess(BookResult result) {
            Log.d(TAG, result.toString());
            // update gui
            if (result.getResultCode() == 0) {
                // Runs only for result code 0; other codes show the server's message in a toast.
                if (result.getBookItemResults().length == 0) {
                    // No books switches to the empty layout, replacing the list.
                    setEmptyView();
                } else if (result.getBookItemResults().length == 1) {
                    // One book opens its detail page with RETURN_TYPE 3 and leaves this activity
                    // beneath it.
                    Intent intent = new Intent(ToBeRefundedActivity.this,
                            BookDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // get the no from the book
                    intent.putExtra("BOOK_NO", 
                            result.getBookItemResults()[0].getNo());
                    intent.putExtra("RETURN_TYPE", 3);
                    startActivity(intent);
                } else {
                    // Unlike in the sibling pages, the list layout is not re-inflated here;
                    // updateUI writes into the adapter created in onCreate.
                    updateUI(result);
                }
            } else {
                Toast.makeText(ToBeRefundedActivity.this, result.getResultMsg(),
                        Toast.LENGTH_SHORT).show();
            }
        }

    }
    
    /**
     * Must follow the setContentView of the list layout, since it looks up booksListView. It
     * attaches an empty view and a new, empty adapter.
     */
    private void initUI() {
        ListView booksListView = (ListView) findViewById(R.id.booksListView);
        Util.installEmptyView(booksListView, getLayoutInflater());
        
        List<BookItemResult> books = new ArrayList<BookItemResult>();
        bookListArrayAdapter = new BookListArrayAdapter(this, books);
        booksListView.setAdapter(bookListArrayAdapter);
    }

    /**
     * Clears the adapter, adds every book in result order and notifies the list; it has no
     * single-book branch.
     */
    private void updateUI(BookResult result) {
        this.bookListArrayAdapter.clear();
        for (BookItemResult bookItemResult : result.getBookItemResults()) {
            bookListArrayAdapter.add(bookItemResult);
        }
        this.bookListArrayAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.to_be_refunded, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The settings item is consumed with no action; other items go to the base class.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * ArrayAdapter over plain strings that inflates the all_books_list_item layout for each row.
     */
    public class ToBeRefundedArrayAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] values;

        public ToBeRefundedArrayAdapter(Context context, String[] values) {
            // The cart row resource passed to super is not used for rows, because getView below
            // inflates its own layout.
            super(context, R.layout.cart_list_product_item, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call and ignores convertView and position. The row shows
            // the layout as inflated, with nothing from values written into it.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.all_books_list_item,
                    parent, false);

            return rowView;
        }
    }
}
