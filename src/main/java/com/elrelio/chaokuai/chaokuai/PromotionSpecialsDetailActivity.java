/*
 * Shows the products of one promotion as a paged pull-to-refresh list with two products per row.
 * onCreate reads the promotion id and titles from the intent, builds the custom title bar and
 * requests page 0. Pulling down asks for page 0 again, and pulling up asks for the next page while
 * one remains. Every page goes through one reused request object and lands in
 * SuperMarketPromotionSpecialRequestListener, which passes accepted results to updateProducts.
 * updateProducts pairs the items into SpecialItemTwo rows for PromotionSpecialArrayAdapter, and
 * the shared currentPage and totalPage decide whether rows are replaced or appended and when
 * paging stops.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.elrelio.chaokuai.chaokuai.model.json.promotion.PromotionSpecialDetailItemResult;
import com.elrelio.chaokuai.chaokuai.model.json.promotion.PromotionSpecialDetailResult;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketPromotionQuery;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketPromotionSpecialRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PromotionSpecialsDetailActivity extends BaseSpiceActivity {
    private static final String TAG = PromotionSpecialsDetailActivity.class.getSimpleName();

    private static final int REQ_SHARE = 1;

    /**
     * Items asked for per page; since updateProducts puts two items in each row, a full page of 8
     * items yields 4 rows.
     */
    private static final int PAGE_SIZE = 8;

    /**
     * Intent extra keys: the promotion id is read as a long with -1 meaning absent, and the two
     * titles are read as strings for the title bar and the text above the list.
     */
    public static final String PROMOTIONSPECIALS_Id = "PROMOTIONSPECIALS_Id";
    public static final String PROMOTION_TITLE = "PROMOTION_TITLE";
    public static final String PROMOTIONCHILD_TITLE = "PROMOTIONCHILD_TITLE";
    
    private PullToRefreshListView specialsListView;

    private PromotionSpecialArrayAdapter promotionSpecialArrayAdapter;

    /**
     * Page last requested or shown; it is raised before a pull-up request and lowered again if
     * that request fails or is refused.
     */
    private int currentPage;

    /**
     * Page count from the latest response; it is -1 until the first page arrives, so a pull-up
     * before then only stops the spinner because 0 < -1 is false.
     */
    private int totalPage = -1;

    private long promotionSpecialId;

    private String promotionTitle;
    
    private String promotionChildTitle;
    
    /**
     * Created once in onCreate and reused for every page; each use first gets a new query through
     * setSuperMarketPromotionQuery.
     */
    private SuperMarketPromotionSpecialRequest superMarketPromotionSpecialRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promotion_specials);
       
        Intent intent = getIntent();
        // -1 is the default when the extra is missing, so a missing id and an explicit -1 are
        // treated alike.
        promotionSpecialId = intent.getLongExtra(PROMOTIONSPECIALS_Id, -1);
        promotionTitle = intent.getStringExtra(PROMOTION_TITLE);
        promotionChildTitle = intent.getStringExtra(PROMOTIONCHILD_TITLE);

        // Returning right after finish keeps the rest of onCreate, including the first request,
        // from running without an id.
        if(promotionSpecialId == -1) {
            Toast.makeText(this, "传入促销id有误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        //Set title bar
        View mCustomView = getLayoutInflater().inflate(R.layout.common_img_title_bar, null);
        // The share link is shown unless the child title equals this fixed text; a null child
        // title also shows it, since equals on the literal returns false for null.
        if(!"活动已结束！".equals(promotionChildTitle)){
        	 TextView shareText = mCustomView.findViewById(R.id.shareText);
             shareText.setVisibility(View.VISIBLE);
             shareText.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     Util.shareApp(PromotionSpecialsDetailActivity.this);
                 }
             });
        }
        ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
        TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);
        // Unlike the title-bar views, this view is looked up in the activity's own layout, which
        // setContentView has already set.
        TextView priceTimeText = (TextView)findViewById(R.id.priceTimeText);
        leftImageButton.setImageResource(R.drawable.getback_icon);
        centerTextView.setText(promotionTitle);
        priceTimeText.setText(promotionChildTitle);
        leftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The mask limits the change to DISPLAY_SHOW_CUSTOM and keeps the other display flags, so
        // the custom bar set above is drawn.
        getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);

        // initUI runs before the first request so the adapter and list exist when the listener's
        // callbacks use them.
        initUI();
        superMarketPromotionSpecialRequest = new SuperMarketPromotionSpecialRequest(this);
        
        // Pages are numbered from 0. Page 0 also tells updateProducts to clear the list before
        // adding rows.
        currentPage = 0;
        SuperMarketPromotionQuery superMarketPromotionQuery = new SuperMarketPromotionQuery();
        superMarketPromotionQuery.promotionSpecialId = promotionSpecialId;
        superMarketPromotionQuery.page = currentPage;
        superMarketPromotionQuery.pageSize = PAGE_SIZE;
        superMarketPromotionSpecialRequest.setSuperMarketPromotionQuery(superMarketPromotionQuery);
        // ALWAYS_EXPIRED makes RoboSpice treat any cached copy as stale, so each page is fetched
        // from the network.
        getSpiceManager().execute(superMarketPromotionSpecialRequest, "superMarketPromotionSpecialRequest", DurationInMillis.ALWAYS_EXPIRED, new SuperMarketPromotionSpecialRequestListener());
    }

    private void initUI() {
        specialsListView = (PullToRefreshListView) findViewById(R.id.specialsListView);
        
        List<SpecialItemTwo> list = new ArrayList<SpecialItemTwo>();
        promotionSpecialArrayAdapter = new PromotionSpecialArrayAdapter(this, list);
        specialsListView.setAdapter(promotionSpecialArrayAdapter);
        Util.installEmptyView(specialsListView, getLayoutInflater());
        // BOTH enables pull-down and pull-up, which lead to onPullDownToRefresh and
        // onPullUpToRefresh below.
        specialsListView.setMode(PullToRefreshBase.Mode.BOTH);
        specialsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 0 makes updateProducts clear the adapter when this page arrives, so
                // the list restarts instead of gaining duplicate rows.
                currentPage = 0;
                SuperMarketPromotionQuery superMarketPromotionQuery = new SuperMarketPromotionQuery();
                superMarketPromotionQuery.promotionSpecialId = promotionSpecialId;
                superMarketPromotionQuery.page = currentPage;
                superMarketPromotionQuery.pageSize = PAGE_SIZE;

                superMarketPromotionSpecialRequest.setSuperMarketPromotionQuery(superMarketPromotionQuery);
                getSpiceManager().execute(superMarketPromotionSpecialRequest, "superMarketReviewSpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new SuperMarketPromotionSpecialRequestListener());

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: after a response with totalPage 3, pulls ask for pages 1, 2 and 3, then
                // stop since 3 < 3 is false.
                if(currentPage < totalPage) {
                    currentPage++;
                    SuperMarketPromotionQuery superMarketPromotionQuery = new SuperMarketPromotionQuery();
                    superMarketPromotionQuery.promotionSpecialId = promotionSpecialId;
                    superMarketPromotionQuery.page = currentPage;
                    superMarketPromotionQuery.pageSize = PAGE_SIZE;

                    superMarketPromotionSpecialRequest.setSuperMarketPromotionQuery(superMarketPromotionQuery);
                    getSpiceManager().execute(superMarketPromotionSpecialRequest, "superMarketReviewSpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new SuperMarketPromotionSpecialRequestListener());
                }else {
                    // Nothing more is requested, but the spinner started by the pull still has to
                    // be stopped.
                    specialsListView.onRefreshComplete();
                }

            }
        });
    }

    /**
     * Routes the result of every page request. Only resultCode 0 updates the list; any other code
     * just shows the server's message, leaving the rows unchanged. A failed or refused page is
     * asked for again by the next pull-up.
     */
    private final class SuperMarketPromotionSpecialRequestListener implements RequestListener<PromotionSpecialDetailResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            Util.handleNetworkError(PromotionSpecialsDetailActivity.this, spiceException, true);
            Log.d(TAG, spiceException.toString());
            // Undoes the increment made in onPullUpToRefresh so currentPage again names the last
            // page shown; page 0 stays 0, for example after a failed pull-down.
            if (currentPage > 0) {
                currentPage--;
            }
            specialsListView.onRefreshComplete();
        }

        @Override
        public void onRequestSuccess(PromotionSpecialDetailResult promotionResult) {
            Log.d(TAG, promotionResult.toString());
            if (promotionResult.resultCode == 0) {
                updateProducts(promotionResult);

            } else {
                Toast.makeText(PromotionSpecialsDetailActivity.this, promotionResult.resultMsg, Toast.LENGTH_SHORT).show();
                // Same rollback as in onRequestFailure, so a later pull-up asks for the refused
                // page again.
                if (currentPage > 0) {
                    currentPage--;
                }
                specialsListView.onRefreshComplete();
            }
        }

    }

    /**
     * Takes a page the server accepted: page 0 replaces all rows, any other page appends, and
     * totalPage is refreshed from every response for the next pull-up check.
     */
    private void updateProducts(PromotionSpecialDetailResult promotionProduct) {
        Log.d(TAG, promotionProduct.toString());
        if (currentPage == 0) {
            promotionSpecialArrayAdapter.clear();
        }
        totalPage = promotionProduct.totalPage;
        // Pair up consecutive items into one two-column row
        for(int j = 0; j < promotionProduct.promotionSpecialDetailItemResults.length; j++) {
        	// (j + 1) % 2 == 1 holds for even j, so rows start at items 0, 2, 4 and so on; with 5
        	// items the rows are (0,1), (2,3) and (4,null).
        	if((j + 1) % 2 == 1) {
        		SpecialItemTwo specialItemTwo = new SpecialItemTwo();
        		specialItemTwo.promotionSpecialDetailItemResult1 = promotionProduct.promotionSpecialDetailItemResults[j];
        		if(j + 1 < promotionProduct.promotionSpecialDetailItemResults.length) {
        			specialItemTwo.promotionSpecialDetailItemResult2 = promotionProduct.promotionSpecialDetailItemResults[j + 1];
        		}
        		promotionSpecialArrayAdapter.add(specialItemTwo);
        	}
        }
        promotionSpecialArrayAdapter.notifyDataSetChanged();
        // Ends the spinner for both pull directions.
        specialsListView.onRefreshComplete();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this screen adds no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action; other items go to the base class.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Binds each SpecialItemTwo to a two-cell row layout; the first cell is always filled, and the
     * second only when the row has a second item.
     */
    public class PromotionSpecialArrayAdapter extends ArrayAdapter<SpecialItemTwo> {

        private final Context context;

        public PromotionSpecialArrayAdapter(Context context, List<SpecialItemTwo> values) {
            super(context, R.layout.activity_promotion_item, values);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled: one is inflated only when none is passed in, so each branch
            // below must set text and visibility again or a reused row would keep the previous
            // product's state.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.activity_promotion_item, null);
            }

            SpecialItemTwo specialItemTwo = getItem(position);

            //商品名
            TextView productName1 = convertView.findViewById(R.id.productName1);
            TextView productName2 = convertView.findViewById(R.id.productName2);
            //价格
            TextView priceOld1 = convertView.findViewById(R.id.productPriceOld1);
            TextView priceOld2 = convertView.findViewById(R.id.productPriceOld2);
            TextView priceNew1 = convertView.findViewById(R.id.productPriceNew1);
            TextView priceNew2 = convertView.findViewById(R.id.productPriceNew2);
            TextView productUnit1 = convertView.findViewById(R.id.productUnit1);
            TextView productUnit2 = convertView.findViewById(R.id.productUnit2);
            ImageView productImg1 = convertView.findViewById(R.id.productImageView1);
            ImageView productImg2 = convertView.findViewById(R.id.productImageView2);
            ImageView share1 = convertView.findViewById(R.id.priceShareImg1);
            ImageView share2 = convertView.findViewById(R.id.priceShareImg2);
            View productInfo2 = convertView.findViewById(R.id.productInfo2);
            productName1.setText(specialItemTwo.promotionSpecialDetailItemResult1.productName);

            priceOld1.setText("￥" + specialItemTwo.promotionSpecialDetailItemResult1.extPrice);
            priceNew1.setText(specialItemTwo.promotionSpecialDetailItemResult1.price);
            productUnit1.setText("/" + specialItemTwo.promotionSpecialDetailItemResult1.unit);
            //加划线
            priceOld1.setPaintFlags(priceOld1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            ImageLoader.getInstance().displayImage(specialItemTwo.promotionSpecialDetailItemResult1.iconUrl, productImg1);
            // The old price shows only when present and not below the new price: price 9.9 with
            // extPrice 12.5 compares as -1 and shows it, while price 15 with extPrice 12 hides it.
            // Both must be numeric strings, since the BigDecimal constructor throws
            // NumberFormatException otherwise.
            if(!StringUtils.isEmpty(specialItemTwo.promotionSpecialDetailItemResult1.extPrice)) {
            	 if(new BigDecimal(specialItemTwo.promotionSpecialDetailItemResult1.price).compareTo(new BigDecimal(specialItemTwo.promotionSpecialDetailItemResult1.extPrice)) <=0 ){
                     priceOld1.setVisibility(View.VISIBLE);
                 }else{
                     priceOld1.setVisibility(View.INVISIBLE);
                 }
            }else {
            	priceOld1.setVisibility(View.INVISIBLE);
            }
           
            // A row with one item hides the second cell with INVISIBLE rather than GONE, so the
            // cell still takes its space in the layout.
            if(specialItemTwo.promotionSpecialDetailItemResult2 != null) {
            	productInfo2.setVisibility(View.VISIBLE);
            	productName2.setText(specialItemTwo.promotionSpecialDetailItemResult2.productName);
            	 priceNew2.setText(specialItemTwo.promotionSpecialDetailItemResult2.price);
            	 priceOld2.setText("￥" + specialItemTwo.promotionSpecialDetailItemResult2.extPrice);
                 productUnit2.setText("/" + specialItemTwo.promotionSpecialDetailItemResult2.unit);
                 //加划线
                 priceOld2.setPaintFlags(priceOld2.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
                 ImageLoader.getInstance().displayImage(specialItemTwo.promotionSpecialDetailItemResult2.iconUrl, productImg2);
                 if(!StringUtils.isEmpty(specialItemTwo.promotionSpecialDetailItemResult2.extPrice)) {
                 	 if(new BigDecimal(specialItemTwo.promotionSpecialDetailItemResult2.price).compareTo(new BigDecimal(specialItemTwo.promotionSpecialDetailItemResult2.extPrice)) <=0 ){
                          priceOld2.setVisibility(View.VISIBLE);
                      }else{
                          priceOld2.setVisibility(View.INVISIBLE);
                      }
                 }else {
                 	priceOld2.setVisibility(View.INVISIBLE);
                 }
            }else {
            	productInfo2.setVisibility(View.INVISIBLE);
            }
            // The share icons may be missing from the layout, hence the null checks; each bind
            // sets a new listener on them.
            if(share1 != null) {
            	share1.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Util.shareApp(PromotionSpecialsDetailActivity.this);
                    }
                });
            }
            if(share2 != null) {
            	share2.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Util.shareApp(PromotionSpecialsDetailActivity.this);
                    }
                });
            }
            return convertView;
        }
    }
    
    /**
     * One list row: updateProducts always sets the first item, and the second stays null when a
     * page has an odd number of items.
     */
    public class SpecialItemTwo {
    	public PromotionSpecialDetailItemResult promotionSpecialDetailItemResult1;
    	public PromotionSpecialDetailItemResult promotionSpecialDetailItemResult2;
    }
}
