/*
 * Home screen. On first launch it forwards to WelcomeActivity. Otherwise it shows the current
 * market name, an auto-advancing image slider, a scan button, and a receipt button with a badge
 * counting unconfirmed books. Each onResume refreshes the bottom badge, queries unconfirmed books,
 * and refetches slide URLs when CookieUtil flags them as stale. It also schedules switchTask on
 * mHandler, and onPause stops it by removing callbacks and nulling mHandler. The book result is
 * kept in cachedBookResult, which drives both the badge and where the receipt button leads. Slide
 * fragments are cached in placeSlideFragments and rebuilt after an image refresh.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.readystatesoftware.viewbadger.BadgeView;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.model.json.book.BookResult;
import com.elrelio.chaokuai.chaokuai.model.json.system.IndexImageResult;
import com.elrelio.chaokuai.chaokuai.request.BookQuery;
import com.elrelio.chaokuai.chaokuai.request.BookQuerySpiceRequest;
import com.elrelio.chaokuai.chaokuai.request.IndexImageQuery;
import com.elrelio.chaokuai.chaokuai.request.IndexImageSpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class MainActivity extends BaseJPushFragmentSpiceActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Created only on the non-welcome path of onCreate; refresh checks it for null.
     */
    private BookQuerySpiceRequest bookQuerySpiceRequest;
    /**
     * Set by the first back press and cleared TIME_INTERVAL ms later; a second press while it is
     * true leaves for the home screen.
     */
    private boolean doubleBackToExitPressedOnce = false;

    private ImageSlidesFragmentAdapter mAdapter;
    private ViewPager mPager;
    private PageIndicator mIndicator;
    /**
     * Milliseconds between automatic slide advances, so 10000 gives one page every 10 seconds.
     */
    private static final int DELAY = 10000;
    /**
     * Created in onResume and nulled in onPause; switchTask reposts itself only while this is
     * non-null.
     */
    private Handler mHandler;

    private BadgeView receiptBadgeView;
    private BadgeView badgeView;
    private ImageButton scanImageButton;
    private ImageButton receiptImageButton;
    /**
     * Stays null until a book query succeeds with result code 0, and keeps the last good result
     * after any later failure.
     */
    private BookResult cachedBookResult;
    private TextView centerTextView;
    /**
     * Length of the double-back window in milliseconds.
     */
    private static final int TIME_INTERVAL = 2000;
    private IndexImageSpiceRequest indexImageSpiceRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before any content is set, so it runs ahead of the
        // welcome check and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // On first launch this hands off to WelcomeActivity and finishes. No views are set up in
        // that case; a finished activity is not resumed.
        if (!CookieUtil.isWelcomePageShowed(this)) {
            Util.startActivity(this, WelcomeActivity.class);
            finish();
        } else {
            setContentView(R.layout.activity_main);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
            }

            // ImageSlidesBar
            mAdapter = new ImageSlidesFragmentAdapter(
                    getSupportFragmentManager());
            mPager = (ViewPager) findViewById(R.id.imageViewPager);
            mPager.setAdapter(mAdapter);
            mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
            mIndicator.setViewPager(mPager);
            ((CirclePageIndicator) mIndicator).setSnap(true);

            scanImageButton = (ImageButton) findViewById(R.id.scanImageButton);
            receiptImageButton = (ImageButton) findViewById(R.id.receiptImageButton);

            // The badge sits on the top-right corner of the receipt button and is shown or hidden
            // by updateUI.
            receiptBadgeView = new BadgeView(this, receiptImageButton, true);
            receiptBadgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);

            scanImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.startActivity(MainActivity.this,
                            ScannerActivity.class);
                }
            });

            receiptImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                	// Users who are not logged in go straight to ReceiptActivity; logged-in users
                	// are routed by the cached count of unconfirmed books.
                	if(!CookieUtil.isLoggedIn(MainActivity.this)){
                		Util.startActivity(MainActivity.this,
                                ReceiptActivity.class);
                	}else{
                		// With a cached result: 0 books opens ReceiptActivity, 1 book opens its
                		// detail page, and 2 or more opens ToBeConfirmedActivity. Before any
                		// result arrives, it opens ToBeConfirmedActivity without extras.
                		if (cachedBookResult != null) {
                            if (cachedBookResult.getBookItemResults().length == 0) {
                                // 直接跳转到"取件"
                                Util.startActivity(MainActivity.this,
                                        ReceiptActivity.class);
                            } else if (cachedBookResult.getBookItemResults().length == 1) {
                                Intent intent = new Intent(MainActivity.this,
                                        BookDetailActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION
                                        );
                                // The single book's number is passed as BOOK_NO, so the detail
                                // page opens that book directly, and RETURN_TYPE is 1.
                                intent.putExtra(
                                        "BOOK_NO",
                                        cachedBookResult.getBookItemResults()[0]
                                                .getNo());
                                intent.putExtra("RETURN_TYPE",
                                        1);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(MainActivity.this,
                                        ToBeConfirmedActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION
                                        );
                                intent.putExtra("RETURN_TYPE",
                                        1);
                                startActivity(intent);
                            }
                        } else {
                            Util.startActivity(MainActivity.this,
                                    ToBeConfirmedActivity.class);
                        }
                	}
                }
            });

            // title bar
            ImageButton leftImageButton = (ImageButton) findViewById(R.id.leftImageButton);
            centerTextView = (TextView) findViewById(R.id.centerTextView);
            Button rightButton = (Button) findViewById(R.id.rightButton);

            leftImageButton.setImageResource(R.drawable.logo1);
            rightButton.setText(getResources().getString(R.string.main_title_btn_switch));

            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util.startActivity(MainActivity.this,
                            MarketSelectActivity.class);
                }
            });

            bookQuerySpiceRequest = new BookQuerySpiceRequest(this);
            indexImageSpiceRequest = new IndexImageSpiceRequest(this);

            // The returned badge is refreshed on every resume through Util.processBottomBadge.
            badgeView = Util.initBottomNavBar(MainActivity.this, 0);
            
            
            // A market id of 0 means no market is stored yet. In that case market and brand id 1
            // are seeded with their display names, three bag codes as given, and a cart count of
            // 0.
            if (CookieUtil.getMarketId(this) == 0l) {
            	CookieUtil.setMarketId(this, 1l);
            	CookieUtil.setMarketBrandId(this, 1l);
                
            	CookieUtil.setMarketName(MainActivity.this, "一号门市");
                CookieUtil.setMarketBrand(MainActivity.this, "示范超市");
                
                CookieUtil.setMarketSmallBagCode(MainActivity.this, "6945972400028");
                CookieUtil.setMarketMediumBagCode(MainActivity.this, "6945972400035");
                CookieUtil.setMarketBigBagCode(MainActivity.this, "6945972400042");
                CookieUtil.setCartProductCnt(this, 0);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // These steps run on every resume, so a market chosen in MarketSelectActivity shows in the
        // title when the user returns.
        Util.processBottomBadge(this, badgeView);
        refresh();
        centerTextView.setText(CookieUtil.getMarketBrand(this) + "-"
                + CookieUtil.getMarketName(this));

        // Slide URLs are refetched only while the flag is set; a successful refresh clears it.
        if (CookieUtil.isNeedToUpdateIndexImage(this))
            refreshIndexImage();

        if (mHandler == null)
            mHandler = new Handler();
        // The first slide advance comes DELAY ms after resuming, and switchTask then keeps
        // reposting itself.
        mHandler.postDelayed(switchTask, DELAY);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing callbacks cancels a pending advance. Nulling mHandler stops a run that is
        // already executing from reposting.
        if (mHandler != null)
            mHandler.removeCallbacks(switchTask);
        mHandler = null;
    }

    /**
     * Queries books of type 1 with status 2 in the default order. The cache key is fixed and the
     * ALWAYS_EXPIRED duration is passed to the spice manager. Results update the receipt badge.
     */
    private void refresh() {
        // The query asks for type 1 books in unconfirmed status; the listener passes a successful
        // result to updateUI.
        if (bookQuerySpiceRequest != null) {
            BookQuery bookQuery = new BookQuery();
            bookQuery.type = 1;
            bookQuery.status = BookResult.BOOK_STATUS_UNCONFIRMED;
            bookQuery.order = "default";
            bookQuerySpiceRequest.setBookQuery(bookQuery);
            this.getSpiceManager().execute(bookQuerySpiceRequest,
                    "bookQuerySpiceRequest", DurationInMillis.ALWAYS_EXPIRED,
                    new BookQuerySpiceRequestListener());
        }
    }

    /**
     * Caches the result for the receipt button and shows the count on its badge: 3 unconfirmed
     * books shows "3", and 0 hides the badge.
     */
    private void updateUI(BookResult bookResult) {
        this.cachedBookResult = bookResult;
        int total = bookResult.getBookItemResults().length;

        if (total != 0) {
            receiptBadgeView.setText(String.valueOf(total));
            receiptBadgeView.show();
        } else
            receiptBadgeView.hide();
    }

    @Override
    public void onBackPressed() {
        // Leaves by launching the home screen with a NEW_TASK intent rather than finishing this
        // activity. Example: presses at 0 s and 1.5 s go home, while a press at 2.5 s shows the
        // toast again.
        if (doubleBackToExitPressedOnce) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(
                    this,
                    getResources().getString(
                            R.string.main_toast_log_out),
                    Toast.LENGTH_SHORT).show();

            // A new Handler on the main thread resets the flag after TIME_INTERVAL, which closes
            // the double-back window.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, TIME_INTERVAL);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown on this screen.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            // Advances one page and wraps to 0 past the last; with getCount at 2 the pager cycles
            // 0, 1, 0, 1.
            int index = mPager.getCurrentItem() + 1;
            if (index >= mAdapter.getCount())
                index = 0;
            mPager.setCurrentItem(index);
            // Reposting happens only while mHandler exists, so the loop ends after onPause.
            if (mHandler != null)
                mHandler.postDelayed(switchTask, DELAY);
        }
    };

    private final class BookQuerySpiceRequestListener implements
            RequestListener<BookResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failure is only logged; the badge and cachedBookResult keep their previous state.
            Log.d(TAG, spiceException.toString());
        }

        @Override
        public void onRequestSuccess(BookResult result) {
            Log.d(TAG, result.toString());
            // A result code of 0 means success; any other code shows the server message in a toast
            // and leaves the badge unchanged.
            if (result.getResultCode() == 0) {
                updateUI(result);
            } else {
                Toast.makeText(MainActivity.this, result.getResultMsg(),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Four fragment slots indexed by position % 4. getItem fills them lazily and reuses them, and
     * an image refresh clears them so new URLs are read.
     */
    private PlaceSlideFragment[] placeSlideFragments = new PlaceSlideFragment[4];

    public class ImageSlidesFragmentAdapter extends FragmentStatePagerAdapter {

        public ImageSlidesFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        // The shown slides are dropped on notifyDataSetChanged, so the rebuilt ones take their place.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Each slot is created once, with its URL read from CookieUtil at creation time. Slots 0
         * and 1 also get a drawable resource id, while slots 2 and 3 get only a URL. For a
         * non-negative position the default branch is never reached.
         */
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position % 4) {
            case 0:
                if (placeSlideFragments[0] == null) {
                    placeSlideFragments[0] = new PlaceSlideFragment();
                    placeSlideFragments[0].setUrl(CookieUtil
                            .getIndexImage1(MainActivity.this));
                    placeSlideFragments[0].setResId(R.drawable.pmd1);
                }
                fragment = placeSlideFragments[0];
                break;
            case 1:
                if (placeSlideFragments[1] == null) {
                    placeSlideFragments[1] = new PlaceSlideFragment();
                    placeSlideFragments[1].setUrl(CookieUtil
                            .getIndexImage2(MainActivity.this));
                    placeSlideFragments[1].setResId(R.drawable.pmd2);
                }
                fragment = placeSlideFragments[1];
                break;
            case 2:
                if (placeSlideFragments[2] == null) {
                    placeSlideFragments[2] = new PlaceSlideFragment();
                    placeSlideFragments[2].setUrl(CookieUtil
                            .getIndexImage3(MainActivity.this));
                }
                fragment = placeSlideFragments[2];
                break;
            case 3:
                if (placeSlideFragments[3] == null) {
                    placeSlideFragments[3] = new PlaceSlideFragment();
                    placeSlideFragments[3].setUrl(CookieUtil
                            .getIndexImage4(MainActivity.this));
                }
                fragment = placeSlideFragments[3];
                break;
            default:
                break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The pager reports two pages, so getItem is asked only for positions 0 and 1.
            return 2;
        }
    }

    /**
     * Runs with no cache key; the listener writes the result into CookieUtil.
     */
    private void refreshIndexImage() {
        indexImageSpiceRequest.setIndexImageQuery(new IndexImageQuery());
        getSpiceManager().execute(indexImageSpiceRequest,
                new IndexImageRefreshSpiceRequestListener());
    }

    private final class IndexImageRefreshSpiceRequestListener implements
            RequestListener<IndexImageResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Log.e(TAG, "", spiceException);
        }

        @Override
        public void onRequestSuccess(IndexImageResult result) {
            Log.d(TAG, result.toString());

            // On success all four URLs are blanked and the stale flag is cleared first, so slots
            // missing from the response end up empty. Items with index 1 to 4 then store their
            // URL, and other index values are ignored. Example: a response holding indexes 1 and 3
            // sets image 1 and image 3 and leaves 2 and 4 blank.
            if (result.resultCode == 0) {

                CookieUtil.setIndexImage1(MainActivity.this, "");
                CookieUtil.setIndexImage2(MainActivity.this, "");
                CookieUtil.setIndexImage3(MainActivity.this, "");
                CookieUtil.setIndexImage4(MainActivity.this, "");
                CookieUtil.setNeedToUpdateIndexImage(MainActivity.this, false);

                if (result.indexImageItemResults != null) {
                    for (int i = 0; i < result.indexImageItemResults.length; i++) {
                        switch (result.indexImageItemResults[i].index) {
                        case 1:
                            CookieUtil.setIndexImage1(MainActivity.this,
                                    result.indexImageItemResults[i].url);
                            break;
                        case 2:
                            CookieUtil.setIndexImage2(MainActivity.this,
                                    result.indexImageItemResults[i].url);
                            break;
                        case 3:
                            CookieUtil.setIndexImage3(MainActivity.this,
                                    result.indexImageItemResults[i].url);
                            break;
                        case 4:
                            CookieUtil.setIndexImage4(MainActivity.this,
                                    result.indexImageItemResults[i].url);
                            break;
                        }
                    }
                }
                // The cached fragments are nulled before notifyDataSetChanged. Because
                // getItemPosition returns POSITION_NONE, the pager then asks getItem again, which
                // rebuilds each fragment with the new URL.
                for (int i = 0; i < placeSlideFragments.length; i++) {
                    placeSlideFragments[i] = null;
                }
                mAdapter.notifyDataSetChanged();
            } else {
                // On a non-zero code only the message is logged, and the stale flag stays set so
                // the next onResume tries again.
                Log.e(TAG, result.resultMsg);
            }

        }
    }

}
