/*
 * Lists the user's vouchers page by page in a pull-to-refresh list. onCreate and a pull down both
 * load page 0, which replaces the rows. A pull up appends the next page, but only while the last
 * reported totalPage says one remains. The refresh listener and UserVoucherSpiceRequestListener
 * share currentPage and totalPage: the counter moves forward before a request and steps back,
 * though never below 0, when that request fails or returns a non-zero resultCode. A successful
 * page with no items swaps the whole screen for the voucher_empty layout.
 */
package com.elrelio.chaokuai.chaokuai;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.adapter.UserVoucherListArrayAdapter;
import com.elrelio.chaokuai.chaokuai.model.json.VoucherItemResult;
import com.elrelio.chaokuai.chaokuai.model.json.VoucherResult;
import com.elrelio.chaokuai.chaokuai.request.UserVoucherQuery;
import com.elrelio.chaokuai.chaokuai.request.UserVoucherSpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.util.ArrayList;
import java.util.List;

public class VoucherActivity extends BaseSpiceActivity {

    private static final String TAG = VoucherActivity.class.getSimpleName();
    /**
     * Sent as pageSize in every query.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Zero-based index of the page last requested; it is reset to 0 before each first-page load.
     */
    private int currentPage;
    private PullToRefreshListView vouchersListView;
    private UserVoucherListArrayAdapter userVoucherListArrayAdapter;
    private UserVoucherSpiceRequest userVoucherSpiceRequest;
    /**
     * Stays -1 until the first successful page sets it from voucherResult.totalPage, so a pull up
     * before then only stops the spinner, because 0 + 1 < -1 is false.
     */
    private int totalPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View mCustomView = getLayoutInflater().inflate(
                R.layout.common_img_title_bar, null);
        ImageButton leftImageButton = mCustomView
                .findViewById(R.id.leftImageButton);
        TextView centerTextView = mCustomView
                .findViewById(R.id.centerTextView);
        leftImageButton.setImageResource(R.drawable.getback_icon);
        centerTextView.setText("抵用券");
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
        initUI();

        // One request object is reused for every page; each load gives it a new UserVoucherQuery
        // before execute.
        userVoucherSpiceRequest = new UserVoucherSpiceRequest(this);
        currentPage = 0;
        UserVoucherQuery userVoucherQuery = new UserVoucherQuery();
        userVoucherQuery.page = currentPage;
        userVoucherQuery.pageSize = PAGE_SIZE;
        userVoucherSpiceRequest.setUserVoucherQuery(userVoucherQuery);
        getSpiceManager().execute(userVoucherSpiceRequest, "superMarketReviewSpiceRequest",
                DurationInMillis.ALWAYS_EXPIRED, new UserVoucherSpiceRequestListener());
    }


    private void initUI() {
        vouchersListView = (PullToRefreshListView) findViewById(R.id.vouchersListView);
        List<VoucherItemResult> list = new ArrayList<VoucherItemResult>();
        userVoucherListArrayAdapter = new UserVoucherListArrayAdapter(this, list);
        vouchersListView.setAdapter(userVoucherListArrayAdapter);
        Util.installEmptyView(vouchersListView, getLayoutInflater());
        // Mode.BOTH enables both gestures: a pull down goes to onPullDownToRefresh and a pull up
        // to onPullUpToRefresh.
        vouchersListView.setMode(PullToRefreshBase.Mode.BOTH);
        vouchersListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                currentPage = 0;
                UserVoucherQuery userVoucherQuery = new UserVoucherQuery();
                userVoucherQuery.page = currentPage;
                userVoucherQuery.pageSize = PAGE_SIZE;
                userVoucherSpiceRequest.setUserVoucherQuery(userVoucherQuery);
                getSpiceManager().execute(userVoucherSpiceRequest, "userVoucherSpiceRequest",
                        DurationInMillis.ALWAYS_EXPIRED, new UserVoucherSpiceRequestListener());
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // With totalPage 3, pages 0 to 2 exist. At currentPage 1 the check 2 < 3 passes
                // and page 2 loads; at currentPage 2 the check 3 < 3 fails and only the spinner is
                // stopped.
                if (currentPage + 1 < totalPage) {
                    currentPage++;
                    UserVoucherQuery userVoucherQuery = new UserVoucherQuery();
                    userVoucherQuery.page = currentPage;
                    userVoucherQuery.pageSize = PAGE_SIZE;
                    userVoucherSpiceRequest.setUserVoucherQuery(userVoucherQuery);
                    getSpiceManager().execute(userVoucherSpiceRequest, "userVoucherSpiceRequest",
                            DurationInMillis.ALWAYS_EXPIRED, new UserVoucherSpiceRequestListener());
                } else {
                    // No request is made on this path, so the spinner has to be stopped here;
                    // otherwise the pull-up indicator would stay visible.
                    vouchersListView.onRefreshComplete();
                }
            }
        });
    }

    private void setEmptyView() {
        setContentView(R.layout.voucher_empty);
    }

    private void updateVouchers(VoucherResult voucherResult) {
        // Page 0 replaces the list and later pages append to it, so a pull down after paging shows
        // only the first page again.
        if (currentPage == 0) {
            userVoucherListArrayAdapter.clear();
        }
        // totalPage is taken from each successful page, so a changed total affects the very next
        // pull up.
        totalPage = voucherResult.totalPage;
        for (VoucherItemResult voucherItemResult : voucherResult.voucherItemResults) {
            userVoucherListArrayAdapter.add(voucherItemResult);
        }
        userVoucherListArrayAdapter.notifyDataSetChanged();
        // Stops the spinner started by either pull.
        vouchersListView.onRefreshComplete();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this screen.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private final class UserVoucherSpiceRequestListener implements
            RequestListener<VoucherResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed page was not loaded: currentPage goes back to the last page loaded, and the
            // pull spinner stops.
            if (currentPage > 0) {
                currentPage--;
            }
            vouchersListView.onRefreshComplete();
            Util.handleNetworkError(VoucherActivity.this, spiceException, true);
            Log.d(TAG, spiceException.toString());
        }

        @Override
        public void onRequestSuccess(VoucherResult voucherResult) {
            Log.d(TAG, voucherResult.toString());
            if (voucherResult.resultCode == 0) {
                // Any successful page with no items takes the else branch, whatever currentPage
                // is.
                if (voucherResult.voucherItemResults.length > 0) {
                    updateVouchers(voucherResult);
                } else {
                    Toast.makeText(VoucherActivity.this, "暂无抵用券", Toast.LENGTH_SHORT).show();
                    // Util.removeEmptyView is called on the list before setEmptyView replaces the
                    // content with voucher_empty, after which vouchersListView is no longer on
                    // screen.
                    Util.removeEmptyView(vouchersListView, getLayoutInflater());
                    setEmptyView();
                }
            } else {
                // Same rollback as in onRequestFailure, so the next pull up retries the page that
                // returned an error.
                if (currentPage > 0) {
                    currentPage--;
                }
                vouchersListView.onRefreshComplete();
                Toast.makeText(VoucherActivity.this, voucherResult.resultMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
