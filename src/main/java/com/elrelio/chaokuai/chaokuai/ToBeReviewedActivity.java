/*
 * Shows the logged-in user's books whose status is BookResult.BOOK_STATUS_UNREVIEWED. onCreate
 * picks one of two layouts by login state: a placeholder with scan and cart shortcuts, or a list
 * backed by BookListArrayAdapter. onResume then queries the server through the shared
 * SpiceManager. BookQuerySpiceRequestListener routes the result by size: no books shows the
 * placeholder, exactly one opens BookDetailActivity directly, and more refill the list, rebuilding
 * it first if the placeholder had taken its place. Leaving the screen, by the title-bar button or
 * by back, goes through finish, which opens SettingsActivity.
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

public class ToBeReviewedActivity extends BaseSpiceActivity {

    private static final String TAG = ToBeConfirmedActivity.class.getSimpleName();
    /**
     * Rebuilt with a fresh BookQuery in each onResume; the field holds only the latest request.
     */
    private BookQuerySpiceRequest bookQuerySpiceRequest;
    /**
     * Null until initUI runs, so updateUI must only be reached after initUI has run on the current
     * layout.
     */
    private BookListArrayAdapter bookListArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list adapter exists only on the logged-in branch; onResume builds the request once
        // the user is logged in.
        if (!CookieUtil.isLoggedIn(this)) {
            // The placeholder layout has no booksListView, which is what the success listener
            // checks to know whether the list must be rebuilt.
            setEmptyView();
        } else {
            setContentView(R.layout.activity_to_be_reviewed);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // Custom title bar: a back image button and a centred title take the place of the
            // action bar's own home icon and title, which are hidden just above.
            View mCustomView = getLayoutInflater().inflate(
                    R.layout.common_img_title_bar, null);
            ImageButton leftImageButton = mCustomView
                    .findViewById(R.id.leftImageButton);
            TextView centerTextView = mCustomView
                    .findViewById(R.id.centerTextView);
            leftImageButton.setImageResource(R.drawable.getback_icon);
            centerTextView.setText(R.string.title_activity_to_be_reviewed);
            leftImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            getSupportActionBar().setCustomView(mCustomView,
                    new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
                            ActionBar.LayoutParams.FILL_PARENT));
            // Passing DISPLAY_SHOW_CUSTOM as the mask changes only that bit, so the display
            // options set above stay as they are.
            getSupportActionBar().setDisplayOptions(
                    getSupportActionBar().getDisplayOptions()
                            | ActionBar.DISPLAY_SHOW_CUSTOM,
                    ActionBar.DISPLAY_SHOW_CUSTOM);
            initUI();
        }
    }


    /**
     * Used when logged out and when the query returns no books. It builds the same title bar as
     * onCreate, then wires the two shortcut buttons found in activity_receipt.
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
        centerTextView.setText(R.string.title_activity_to_be_reviewed);
        leftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setCustomView(mCustomView,
                new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
                        ActionBar.LayoutParams.FILL_PARENT));
        getSupportActionBar().setDisplayOptions(
                getSupportActionBar().getDisplayOptions()
                        | ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM);
        Button goScanButton = (Button) findViewById(R.id.goScanButton);
        Button goCartButton = (Button) findViewById(R.id.goCartButton);

        goScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.startActivity(ToBeReviewedActivity.this, ScannerActivity.class);
            }
        });

        // A cart count of zero or less hides the cart shortcut, so it gets a click listener only
        // when CookieUtil reports items in the cart.
        if (CookieUtil.getCartProductCnt(this) <= 0) {
            goCartButton.setVisibility(View.GONE);
        } else {
            goCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.startActivity(ToBeReviewedActivity.this, CartActivity.class);
                }
            });
        }
    }

    /**
     * The title-bar button and onBackPressed both end here. Instead of calling the framework's
     * finish, it opens SettingsActivity through Util.startActivityWithNoHistory.
     */
    @Override
    public void finish() {
        Util.startActivityWithNoHistory(this, SettingsActivity.class);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A logged-out user gets no request, so the placeholder set in onCreate stays on screen.
        if (CookieUtil.isLoggedIn(this)) {
            BookQuery bookQuery = new BookQuery();
            bookQuery.type = 1;
            bookQuery.status = BookResult.BOOK_STATUS_UNREVIEWED;
            bookQuery.order = "default";
            // A new request object is made on each resume and is given its query before execute.
            bookQuerySpiceRequest = new BookQuerySpiceRequest(this);
            bookQuerySpiceRequest.setBookQuery(bookQuery);
            // Passing ALWAYS_EXPIRED as the cache duration together with a fixed cache key is how
            // RoboSpice is asked here to fetch anew on each call.
            getSpiceManager().execute(bookQuerySpiceRequest, "bookQuerySpiceRequest",
                    DurationInMillis.ALWAYS_EXPIRED, new BookQuerySpiceRequestListener());
        }
    }

    private void initUI() {
        // The list starts with an empty backing list; rows arrive only through updateUI.
        ListView booksListView = (ListView) findViewById(R.id.booksListView);
        Util.installEmptyView(booksListView, getLayoutInflater());
        List<BookItemResult> list = new ArrayList<BookItemResult>();
        bookListArrayAdapter = new BookListArrayAdapter(this, list);
        booksListView.setAdapter(bookListArrayAdapter);
    }

    private void updateUI(BookResult bookResult) {
        // Clearing first makes each result replace the rows from an earlier resume rather than add
        // to them; for example, 3 books followed by 2 books leaves 2 rows.
        bookListArrayAdapter.clear();
        for (BookItemResult bookItemResult : bookResult.getBookItemResults()) {
            bookListArrayAdapter.add(bookItemResult);
        }
        bookListArrayAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.to_be_reviewed, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action_settings item is consumed without any action; every other item goes to the
        // superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * getView ignores convertView, position and values, inflating my_member_card_list_item anew
     * for each row, so every row shows that layout exactly as inflated.
     */
    public class ToBeReviewedCardArrayAdapter extends ArrayAdapter<String> {
        private final Context context;
        private final String[] values;

        public ToBeReviewedCardArrayAdapter(Context context, String[] values) {
            super(context, R.layout.settlement_list_item, values);
            this.context = context;
            this.values = values;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.my_member_card_list_item, parent, false);
            return rowView;
        }
    }


    private final class BookQuerySpiceRequestListener implements
            RequestListener<BookResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Util.handleNetworkError is given the exception and true, and the exception is then
            // logged at debug level; the current layout is left as it is.
            Util.handleNetworkError(ToBeReviewedActivity.this, spiceException, true);
            Log.d(TAG, spiceException.toString());
        }

        @Override
        public void onRequestSuccess(BookResult bookResult) {
            Log.d(TAG, bookResult.toString());
            // A resultCode other than 0 only shows the server's resultMsg in a toast and leaves
            // the current layout unchanged.
            if (bookResult.getResultCode() == 0) {
                if (bookResult.getBookItemResults().length == 0) {
                    setEmptyView();
                } else if (bookResult.getBookItemResults().length == 1) {
                    Intent intent = new Intent(ToBeReviewedActivity.this, BookDetailActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("BOOK_NO", bookResult.getBookItemResults()[0].getNo());
                    intent.putExtra("RETURN_TYPE", 3);
                    startActivity(intent);
                } else {
                    // The placeholder may have replaced the list; it comes back with the books.
                    if (findViewById(R.id.booksListView) == null) {
                        setContentView(R.layout.activity_to_be_reviewed);
                        initUI();
                    }
                    updateUI(bookResult);
                }
            } else {
                Toast.makeText(ToBeReviewedActivity.this, bookResult.getResultMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
