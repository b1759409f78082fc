/*
 * Shows a market's promotions as a paged list that supports pull to refresh. onCreate reads the
 * market id through CookieUtil. If the id is 0 it shows a toast and finishes; otherwise it builds
 * a custom title bar, sets up the list and its adapter, and requests page 0. Pulling down reloads
 * page 0, and pulling up asks for the next page while currentPage is below totalPage. Every
 * request reuses one request object, and a shared listener type either hands results to
 * updateListGroup or rolls currentPage back. The adapter builds each row with a banner sized to
 * the screen width, and a tap opens one of two activities depending on promotionType.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.readystatesoftware.viewbadger.BadgeView;
import com.elrelio.chaokuai.chaokuai.config.CookieUtil;
import com.elrelio.chaokuai.chaokuai.model.json.promotion.PromotionSpecialItemResult;
import com.elrelio.chaokuai.chaokuai.model.json.promotion.PromotionSpecialResult;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketPromotionQuery;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketPromotionRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PromotionActivity extends BaseSpiceActivity {

    private static final String TAG = PromotionActivity.class.getSimpleName();

    public static final String MARKET_Id="MARKET_Id";

    private PullToRefreshListView titleListView;
    /**
     * Returned by Util.initBottomNavBar in onCreate and passed to Util.processBottomBadge on every
     * onResume.
     */
    private BadgeView badgeView;

    private PromotionSpecialArrayAdapter promotionSpecialArrayAdapter;

    private static final int REQ_SHARE = 1;
    /**
     * Delegates to Util.shareApp. The View parameter gives the signature an XML onClick attribute
     * requires.
     */
    public void share(View view){
        Util.shareApp(this);
    }



    /**
     * Zero-based page last requested. It is raised before a next-page result arrives and lowered
     * again on failure, on an error code or on an empty page, so it ends up at the last page
     * actually shown.
     */
    private int currentPage;
    /**
     * Items per page, sent with every query: page 0 asks for items 0 to 2, page 1 for items 3 to
     * 5.
     */
    private final static int PAGE_SIZE = 3;
    /**
     * Stays -1 until updateListGroup runs. Until then currentPage < totalPage is 0 < -1, which is
     * false, so a pull-up only stops the refresh indicator.
     */
    private int totalPage = -1;



    /**
     * One instance serves every load; each load replaces its query before execute.
     */
    private SuperMarketPromotionRequest superMarketPromotionRequest;
    private long marketId;

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_promotion);
        marketId = CookieUtil.getMarketId(this);
        // A zero id means no market is set. Finishing here skips all UI and request setup, so no
        // later code runs with market 0.
        if (marketId == 0) {
            Toast.makeText(PromotionActivity.this,
                    getResources().getString(R.string.market_must_choose_a_market),
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            if (null != getSupportActionBar()) {
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }

            View mCustomView = getLayoutInflater().inflate(R.layout.common_img_title_bar,
                    null);

            final ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
            final TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);

            // The back button is hidden; the listener below only matters if it is made visible
            // again.
            leftImageButton.setVisibility(View.GONE);

            centerTextView.setText("促销");
            leftImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Passing DISPLAY_SHOW_CUSTOM as the mask changes only that flag, so the custom view
            // is shown and the other display options stay as set above.
            getSupportActionBar().setDisplayOptions(
                    getSupportActionBar().getDisplayOptions()
                            | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);

            // Must run before the first request, because the listener reads titleListView and the
            // adapter.
            initUI();

            badgeView = Util.initBottomNavBar(this, 1);

            superMarketPromotionRequest = new SuperMarketPromotionRequest(this);

            // The first load is page 0, so updateListGroup clears the adapter before adding rows.
            currentPage = 0;
            final SuperMarketPromotionQuery query = new SuperMarketPromotionQuery();
            query.marketId = marketId;
            query.page = currentPage;
            query.pageSize = PAGE_SIZE;
            superMarketPromotionRequest.setSuperMarketPromotionQuery(query);

            // All loads share this one request object and cache key. ALWAYS_EXPIRED is passed as
            // RoboSpice's cache expiry argument.
            getSpiceManager().execute(superMarketPromotionRequest, "superMarketPromotionRequest",
                    DurationInMillis.ALWAYS_EXPIRED, new PromotionSpecialRequestListener());
        }
    }



    private void initUI() {
        titleListView = (PullToRefreshListView) findViewById(R.id.titleListView);
        // The adapter starts with an empty list; only updateListGroup adds or clears items.
        List<PromotionSpecialItemResult> itemList = new ArrayList<PromotionSpecialItemResult>();
        promotionSpecialArrayAdapter = new PromotionSpecialArrayAdapter(this, itemList);
        titleListView.setAdapter(promotionSpecialArrayAdapter);

        Util.installEmptyView(titleListView, getLayoutInflater());

        // BOTH enables pull-down (reload) and pull-up (next page) on the same list.
        titleListView.setMode(PullToRefreshBase.Mode.BOTH);
        PullToRefreshBase.OnRefreshListener2<ListView> refreshHandler = new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Resetting to 0 makes updateListGroup clear the old rows, so the reload replaces
                // the list instead of appending to it.
                currentPage = 0;
                final SuperMarketPromotionQuery superMarketPromotionQuery
                        = new SuperMarketPromotionQuery();
                superMarketPromotionQuery.marketId = marketId;
                superMarketPromotionQuery.page = currentPage;
                superMarketPromotionQuery.pageSize = PAGE_SIZE;
                superMarketPromotionRequest.setSuperMarketPromotionQuery(superMarketPromotionQuery);

                getSpiceManager().execute(superMarketPromotionRequest,
                        "superMarketPromotionRequest", DurationInMillis.ALWAYS_EXPIRED,
                        new PromotionSpecialRequestListener());
            }


            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pages count from 0, so this check still lets a request through when currentPage
                // equals totalPage - 1 and moves to page totalPage. currentPage goes up before the
                // result arrives and goes back down on failure or on an empty page.
                if(currentPage<totalPage) {
                    currentPage ++;

                    final SuperMarketPromotionQuery superMarketPromotionQuery
                            = new SuperMarketPromotionQuery();
                    superMarketPromotionQuery.marketId = marketId;
                    superMarketPromotionQuery.page = currentPage;
                    superMarketPromotionQuery.pageSize = PAGE_SIZE;
                    superMarketPromotionRequest.setSuperMarketPromotionQuery(superMarketPromotionQuery);

                    getSpiceManager().execute(superMarketPromotionRequest,
                            "superMarketPromotionRequest", DurationInMillis.ALWAYS_EXPIRED,
                            new PromotionSpecialRequestListener());
                } else {
                    // No request is sent in this branch, so the indicator has to be stopped here
                    // or it would keep spinning.
                    titleListView.onRefreshComplete();
                }
            }
        };
        titleListView.setOnRefreshListener(refreshHandler);
    }

    /**
     * A new instance is passed to each execute. Both callbacks stop the refresh indicator first,
     * whatever the outcome.
     */
    private final class PromotionSpecialRequestListener implements
            RequestListener<PromotionSpecialResult> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Util.handleNetworkError(PromotionActivity.this, spiceException, true);
            Log.d(TAG, spiceException.toString());
            titleListView.onRefreshComplete();
            // The guard keeps a failed page-0 load from pushing currentPage to -1, which would
            // make the next pull-up request page 0 again.
            if (currentPage > 0) {
                currentPage--;
            }
        }

        @Override
        public void onRequestSuccess(PromotionSpecialResult result) {
            Log.d(TAG, result.toString());
            titleListView.onRefreshComplete();
            // Only resultCode 0 is treated as success; any other code shows resultMsg from the
            // server and undoes the page step.
            if (result.resultCode == 0) {
                // An empty page is shown as "load complete". A later empty page leaves the list
                // and totalPage unchanged; an empty first page empties the list.
                if (result.promotionSpecialItemResults.length == 0) {
                    Toast.makeText(PromotionActivity.this, "加载完成", Toast.LENGTH_SHORT).show();
                    if (currentPage > 0) {
                        currentPage--;
                    } else {
                        updateListGroup(result);
                    }
                } else {
                    updateListGroup(result);
                }
            } else {
                Toast.makeText(PromotionActivity.this, result.resultMsg, Toast.LENGTH_SHORT)
                        .show();
                if (currentPage > 0) {
                    currentPage--;
                }
            }
        }
    }


    /**
     * On page 0 this clears the adapter, so the result replaces the list; on later pages it
     * appends. For example, page 0 with 3 items and then page 1 with 3 items gives 6 rows.
     */
    private void updateListGroup(PromotionSpecialResult result) {
        Log.d(TAG, result.toString());
        if (currentPage == 0) {
            promotionSpecialArrayAdapter.clear();
        }

        // Taken from every shown page, so the server's latest count decides whether the next
        // pull-up sends a request.
        totalPage = result.totalPage;
        for (PromotionSpecialItemResult item : result.promotionSpecialItemResults) {
            promotionSpecialArrayAdapter.add(item);
        }
        promotionSpecialArrayAdapter.notifyDataSetChanged();

        titleListView.onRefreshComplete();
    }

    public class PromotionSpecialArrayAdapter extends ArrayAdapter<PromotionSpecialItemResult> {
        private final Context context;

        public PromotionSpecialArrayAdapter(Context context, List<PromotionSpecialItemResult> itemList) {
            super(context, R.layout.activity_promotion_special_titles, itemList);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every property that differs between items must be set in both
            // branches below, as the alive check does, or a reused row keeps the old item's look.
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.activity_promotion_special_titles, null);
            }
            final PromotionSpecialItemResult specialItem = getItem(position);

            TextView specialOfferText = convertView.findViewById(R.id.specialOfferText);
            TextView priceTimeText = convertView.findViewById(R.id.priceTimeText);

            specialOfferText.setText(specialItem.title);
            priceTimeText.setText(specialItem.titleChild);

            // banner image spans the screen width minus margins, at a 9:4 ratio
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Worked example: on a 1080-pixel-wide screen, width is 1050 and height is 1050/9*4.
            // Integer division gives 116*4 = 464, slightly under the exact 9:4 value.
            final int widthPixels = displayMetrics.widthPixels-30;
            final int heigthPixels = widthPixels/9*4;

            final LinearLayout specialOfferContent =
                    convertView.findViewById(R.id.specialOfferContent);
            // A recycled row still holds the previous item's image, so the container is emptied
            // before the new ImageView is added.
            specialOfferContent.removeAllViews();

            final ImageView specialOfferImg = new ImageView(context);
            specialOfferImg.setLayoutParams(
                    new ViewGroup.LayoutParams(widthPixels, heigthPixels));
            specialOfferImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Universal Image Loader fetches iconUrl asynchronously and sets the bitmap on this
            // view when it is ready.
            ImageLoader.getInstance().displayImage(specialItem.iconUrl,
                    specialOfferImg
            );

            specialOfferContent.addView(specialOfferImg);

            // Rows whose alive flag is false get black subtitle text and a grey, disabled share
            // button. Alive rows restore both, which matters because views are reused.
            if (!specialItem.alive) {
                priceTimeText.setTextColor(Color.BLACK);

                final Button shareButton = convertView.findViewById(R.id.shareButton);
                shareButton.setEnabled(false);
                shareButton.setBackgroundColor(0xFFA4A3A3);
            } else {
                priceTimeText.setTextColor(getResources()
                        .getColor(R.color.promotion_list_subtitle_color));

                final Button shareButton = convertView.findViewById(R.id.shareButton);
                shareButton.setEnabled(true);
                shareButton.setBackgroundColor(getResources()
                        .getColor(R.color.promotion_list_share_color));
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // promotionType 1 opens GetVoucherActivity with promotionId as the voucher
                    // plan id. Every other type opens PromotionSpecialsDetailActivity with the id
                    // and both titles. Both pass RETURN_TYPE 2.
                    if(specialItem.promotionType == 1) {
                        Intent myIntent = new Intent(PromotionActivity.this, GetVoucherActivity.class);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        myIntent.putExtra("title", specialItem.title);
                        myIntent.putExtra("VOUCHER_PLAN_ID", specialItem.promotionId);
                        myIntent.putExtra("RETURN_TYPE", 2);
                        startActivity(myIntent);
                    } else {
                        Intent myIntent = new Intent(PromotionActivity.this, PromotionSpecialsDetailActivity.class);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        myIntent.putExtra("PROMOTIONSPECIALS_Id", specialItem.promotionId);
                        myIntent.putExtra("PROMOTION_TITLE", specialItem.title);
                        myIntent.putExtra("PROMOTIONCHILD_TITLE", specialItem.titleChild);
                        myIntent.putExtra("RETURN_TYPE", 2);
                        startActivity(myIntent);
                    }
                }
            });

            return convertView;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning false means no options menu is shown for this activity.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the bottom-bar badge each time the activity returns to the foreground, since
        // the badge value may have changed elsewhere.
        Util.processBottomBadge(this, badgeView);
    }
}
