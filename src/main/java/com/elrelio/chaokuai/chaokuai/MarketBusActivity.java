/*
 * Shows the bus timetables for one market as an expandable list: one group per bus line, and the
 * stop-and-time rows for a line are built only when its group is first opened. onCreate checks the
 * market id from the Intent, sets up the custom action bar and the adapter, then starts a network
 * request. On success, SuperMarketBusSpiceRequestListener appends the returned lines as groups
 * through updateListGroup. Clicking a collapsed group that has not been loaded yet calls
 * updateListChild, which turns the server arrays into child rows and expands the group. The
 * activity and its adapter share listDataHeader, listDataChild and loaded by reference, so these
 * collections must be changed before notifyDataSetChanged is called.
 */
package com.elrelio.chaokuai.chaokuai;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.elrelio.chaokuai.chaokuai.model.json.supermarket.SuperMarketBusDetailResult;
import com.elrelio.chaokuai.chaokuai.model.json.supermarket.SuperMarketBusResult;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketBusDetailSpiceRequest;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketBusQuery;
import com.elrelio.chaokuai.chaokuai.request.supermarket.SuperMarketBusSpiceRequest;
import com.elrelio.chaokuai.chaokuai.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarketBusActivity extends BaseSpiceActivity {

    private static final String TAG = MarketBusActivity.class.getSimpleName();

    /**
     * Intent extra key for the market id; onCreate reads it with a default of -1, which means no
     * market was passed.
     */
    public static final String MARKET_ID = "market_id";

    private ExpandableListView busesListView;

    private long marketId;

    /**
     * The adapter holds these same two collections by reference, so any change made here shows in
     * the list after notifyDataSetChanged.
     */
    ExpandableListAdapter listAdapter;
    List<SuperMarketBusDetailResult> listDataHeader = new ArrayList<SuperMarketBusDetailResult>();
    /**
     * A group's header is a key here only after updateListChild has built its rows; until then the
     * group has no child list.
     */
    HashMap<SuperMarketBusDetailResult, List<SuperMarketBusDetail>> listDataChild = new HashMap<SuperMarketBusDetailResult, List<SuperMarketBusDetail>>();

    /**
     * Keyed by group position and set before the rows are built, so only the first click on a
     * collapsed group loads data; later clicks just toggle. Entries are never removed.
     */
    private HashMap<Integer, Boolean> loaded = new HashMap<Integer, Boolean>();

    private SuperMarketBusDetailSpiceRequest superMarketBusDetailSpiceRequest;
    private SuperMarketBusSpiceRequest superMarketBusSpiceRequest;

    /**
     * Makes the collapse of group 0 in updateListGroup happen only after the first non-empty load.
     */
    private boolean firstItemLoaded = false;

    /**
     * One cell of a timetable row; stopTime stays null when the server has no time for that stop.
     */
    public class SuperMarketStopTime {
        public String stopName;
        public String stopTime;
    }

    /**
     * One child row. Which fields are filled depends on lineType and on whether the row is the
     * header, a data row or the footer placeholder.
     */
    public class SuperMarketBusDetail {
        public String lineNumber;
        public String lineType;
        public String[] busDetailLong;
        public SuperMarketStopTime[] stopTimes;
    }

    public class ExpandableListAdapter extends BaseExpandableListAdapter {
        /**
         * Offset taken from the line number of the most recent rest row, so trip numbers shown in
         * type "1" lines restart at 1 after each rest.
         */
        private int minusNumber = 0;
        private Context _context;
        private List<SuperMarketBusDetailResult> _listDataHeader;
        private HashMap<SuperMarketBusDetailResult, List<SuperMarketBusDetail>> _listDataChild;

        public ExpandableListAdapter(Context context, List<SuperMarketBusDetailResult> listDataHeader,
                                     HashMap<SuperMarketBusDetailResult, List<SuperMarketBusDetail>> listChildData) {
            this._context = context;
            this._listDataHeader = listDataHeader;
            this._listDataChild = listChildData;
        }

        @Override
        public Object getChild(int groupPosition, int childPosititon) {
            // Finds the group's child list by its header object; this needs an entry in
            // listDataChild for that group.
            return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Inflates a new view on every call. Child 0 is drawn as the header, the last child as the
         * footer, and the rows in between as data; the layouts depend on lineType.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            View view = null;
            final SuperMarketBusDetail superMarketBusDetail = (SuperMarketBusDetail) getChild(groupPosition, childPosition);
            if ("1".equals(superMarketBusDetail.lineType)) {
                if (childPosition == 0) {
                    minusNumber = 0;
                    // The short header uses the stop names of child 0, which is a duplicate of the
                    // first trip, as the two column headings.
                    view = getLayoutInflater().inflate(R.layout.short_bus_list_header, null);
                    final SuperMarketBusDetailResult superMarketBusItemResult = (SuperMarketBusDetailResult) getGroup(groupPosition);
                    TextView stopTime1 = view.findViewById(R.id.stopTime1); // 时间1
                    TextView stopTime2 = view.findViewById(R.id.stopTime2); // 时间2

                    if (superMarketBusItemResult != null && superMarketBusDetail.stopTimes != null && superMarketBusDetail.stopTimes.length >= 2) {
                        stopTime1.setText(superMarketBusDetail.stopTimes[0].stopName);
                        stopTime2.setText(superMarketBusDetail.stopTimes[1].stopName);
                    }
                } else if (childPosition == getChildrenCount(groupPosition) - 1) {
                    view = getLayoutInflater().inflate(R.layout.all_bus_list_footer, null);
                } else {
                    LayoutInflater infalInflater = (LayoutInflater) this._context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = infalInflater.inflate(R.layout.short_bus_list_item, null);

                    final SuperMarketBusDetailResult superMarketBusItemResult = (SuperMarketBusDetailResult) getGroup(groupPosition);
                    TextView stopName = view.findViewById(R.id.busNumber);
                    TextView stopTime1 = view.findViewById(R.id.stopTime1); // 时间1
                    TextView stopTime2 = view.findViewById(R.id.stopTime2); // 时间2

                    View bus_divider = view.findViewById(R.id.bus_divider);
                    View bus_divider1 = view.findViewById(R.id.bus_divider1);
                    View busItemLine = view.findViewById(R.id.busItemLine);
                    if (superMarketBusDetail != null && superMarketBusDetail.stopTimes.length > 0) {

                        // A row counts as a rest row when its first stop time equals the rest-time
                        // string resource; that row shows the rest label instead of a trip number.
                        if (getResources().getString(R.string.bus_market_rest_time).equals(superMarketBusDetail.stopTimes[0].stopTime)) {
                            bus_divider.setVisibility(View.GONE);
                            bus_divider1.setVisibility(View.GONE);
                            busItemLine.setBackgroundColor(Color.parseColor("#e9e9e9"));
                            stopName.setText("");
                            stopTime1.setText(getResources().getString(R.string.bus_market_rest_time));
                            stopTime2.setText(superMarketBusDetail.stopTimes.length > 1 ? superMarketBusDetail.stopTimes[1].stopTime : "");
                            minusNumber = Integer.parseInt(superMarketBusDetail.lineNumber);
                        } else {
                            // trips after a rest row count from 1 again, whichever rows were drawn before
                            minusNumber = 0;
                            // Works out the offset again from earlier rows, so the result does not
                            // depend on the order rows were drawn or recycled. The scan starts at
                            // 1 because child 0 is the header copy. Example: line numbers 1, 2, 3
                            // (rest), 4, 5 give offset 3, so the last two rows show 1 and 2.
                            for (int i = 1; i < childPosition; i++) {
                                SuperMarketBusDetail earlier = (SuperMarketBusDetail) getChild(groupPosition, i);
                                if (earlier.stopTimes.length > 0 && getResources().getString(R.string.bus_market_rest_time).equals(earlier.stopTimes[0].stopTime)) {
                                    minusNumber = Integer.parseInt(earlier.lineNumber);
                                }
                            }
                            stopName.setText(String.valueOf(Integer.parseInt(superMarketBusDetail.lineNumber) - minusNumber));
                            stopTime1.setText(superMarketBusDetail.stopTimes[0].stopTime);
                            stopTime2.setText(superMarketBusDetail.stopTimes.length > 1 ? superMarketBusDetail.stopTimes[1].stopTime : "");
                        }
                    }
                }
            } else if ("2".equals(superMarketBusDetail.lineType)) {
                if (childPosition == 0) {
                    view = getLayoutInflater().inflate(R.layout.all_bus_list_header, null);
                    final SuperMarketBusDetailResult superMarketBusItemResult = (SuperMarketBusDetailResult) getGroup(groupPosition);
                    TextView stopTime1 = view.findViewById(R.id.stopTime1); // 时间1
                    TextView stopTime2 = view.findViewById(R.id.stopTime2); // 时间2
                    TextView stopTime3 = view.findViewById(R.id.stopTime3); // 时间3
                    TextView stopTime4 = view.findViewById(R.id.stopTime4); // 时间4

                    // Each header column is the bus-number label followed by a line number from
                    // busDetailLong; any buses after the fourth are not shown.
                    if (superMarketBusDetail.busDetailLong.length >= 1) {
                        stopTime1.setText(getResources().getString(R.string.bus_market_bus_number) + superMarketBusDetail.busDetailLong[0]); // 时间1
                    }

                    if (superMarketBusDetail.busDetailLong.length >= 2) {
                        stopTime2.setText(getResources().getString(R.string.bus_market_bus_number) + superMarketBusDetail.busDetailLong[1]); // 时间2
                    }

                    if (superMarketBusDetail.busDetailLong.length >= 3) {
                        stopTime3.setText(getResources().getString(R.string.bus_market_bus_number) + superMarketBusDetail.busDetailLong[2]); // 时间3
                    }

                    if (superMarketBusDetail.busDetailLong.length >= 4) {
                        stopTime4.setText(getResources().getString(R.string.bus_market_bus_number) + superMarketBusDetail.busDetailLong[3]); // 时间4
                    }
                } else if (childPosition == getChildrenCount(groupPosition) - 1) {
                    view = getLayoutInflater().inflate(R.layout.all_bus_list_footer, null);
                } else {
                    LayoutInflater infalInflater = (LayoutInflater) this._context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = infalInflater.inflate(R.layout.all_bus_list_item, null);

                    TextView stopName = view.findViewById(R.id.stopName);// 站名
                    TextView stopTime1 = view.findViewById(R.id.stopTime1); // 时间1
                    TextView stopTime2 = view.findViewById(R.id.stopTime2); // 时间2
                    TextView stopTime3 = view.findViewById(R.id.stopTime3); // 时间3
                    TextView stopTime4 = view.findViewById(R.id.stopTime4); // 时间4

                    // Each data row shows the stop name once, taken from the first cell, then up
                    // to four times, one per bus.
                    if (superMarketBusDetail.stopTimes.length >= 1) {
                        stopName.setText(superMarketBusDetail.stopTimes[0].stopName);
                        stopTime1.setText(superMarketBusDetail.stopTimes[0].stopTime);
                    }

                    if (superMarketBusDetail.stopTimes.length >= 2) {
                        stopTime2.setText(superMarketBusDetail.stopTimes[1].stopTime);
                    }

                    if (superMarketBusDetail.stopTimes.length >= 3) {
                        stopTime3.setText(superMarketBusDetail.stopTimes[2].stopTime);
                    }

                    if (superMarketBusDetail.stopTimes.length >= 4) {
                        stopTime4.setText(superMarketBusDetail.stopTimes[3].stopTime);
                    }
                }
            } else {
                // For any other lineType no view is built, and the recycled convertView is
                // returned as it was passed in.
                view = convertView;
            }

            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Needs the group's header to be a key in listDataChild, which only updateListChild
            // adds.
            return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this._listDataHeader.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return this._listDataHeader.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Reuses convertView when it is given. The two arrow images show whether the group is
         * expanded: one is hidden while the other is visible.
         */
        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

            final SuperMarketBusDetailResult superMarketBusDetailResult = (SuperMarketBusDetailResult) getGroup(groupPosition);
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) this._context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.all_bus_list_group, null);
            }

            TextView busLineTitle = convertView.findViewById(R.id.busLineTitle);
            ImageView busLineBtn1 = convertView.findViewById(R.id.busLineBtn1);
            ImageView busLineBtn2 = convertView.findViewById(R.id.busLineBtn2);

            busLineTitle.setText(superMarketBusDetailResult.lineName);
            if (isExpanded) {
                busLineBtn1.setVisibility(View.GONE);
                busLineBtn2.setVisibility(View.VISIBLE);
            } else {
                busLineBtn1.setVisibility(View.VISIBLE);
                busLineBtn2.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind, so it captures the position and expanded
            // state from this bind.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the first click on an unloaded, collapsed group builds its rows;
                    // updateListChild expands the group itself. Every later click collapses or
                    // expands it.
                    if (!isExpanded && !loaded.containsKey(groupPosition)) {
                        loaded.put(groupPosition, true);
                        updateListChild(groupPosition, superMarketBusDetailResult);
                    } else {
                        if (isExpanded) {
                            busesListView.collapseGroup(groupPosition);
                        } else {
                            busesListView.expandGroup(groupPosition);
                        }
                    }
                }
            });

            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions, so they are not stable when the data changes.
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_bus);

        marketId = getIntent().getLongExtra(MARKET_ID, -1);
        // -1 is the default used by getLongExtra, so a missing extra closes the screen after a
        // toast.
        if (marketId == -1) {
            Toast.makeText(this, getResources().getString(R.string.market_must_choose_a_market), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            View mCustomView = getLayoutInflater().inflate(R.layout.common_img_title_bar, null);
            ImageButton leftImageButton = mCustomView.findViewById(R.id.leftImageButton);
            TextView centerTextView = mCustomView.findViewById(R.id.centerTextView);

            leftImageButton.setImageResource(R.drawable.getback_icon);

            centerTextView.setText(getResources().getString(R.string.bus_list_item_title_text));

            leftImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            getSupportActionBar().setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT));
            // The mask limits the change to DISPLAY_SHOW_CUSTOM and turns it on; the other display
            // flags keep their current values.
            getSupportActionBar().setDisplayOptions(getSupportActionBar().getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);

            initUI();

            superMarketBusSpiceRequest = new SuperMarketBusSpiceRequest(this);
            SuperMarketBusQuery superMarketBusQuery = new SuperMarketBusQuery();
            superMarketBusQuery.marketId = marketId;

            superMarketBusSpiceRequest.setSuperMarketBusQuery(superMarketBusQuery);
            // ALWAYS_EXPIRED makes RoboSpice treat any cached result under this key as stale, so
            // the bus list is fetched again each time the screen opens.
            getSpiceManager().execute(superMarketBusSpiceRequest, "superMarketBusSpiceRequest", DurationInMillis.ALWAYS_EXPIRED, new SuperMarketBusSpiceRequestListener());
        }

    }

    private void initUI() {
        busesListView = (ExpandableListView) findViewById(R.id.allBusListView);

        listAdapter = new ExpandableListAdapter(this, listDataHeader, listDataChild);

        busesListView.setAdapter(listAdapter);
    }

    /**
     * Appends the lines to the shared header list, refreshes the list, then collapses group 0 once
     * after the first non-empty load.
     */
    private void updateListGroup(SuperMarketBusDetailResult[] superMarketBusItemResults) {
        for (SuperMarketBusDetailResult superMarketBusItemResult : superMarketBusItemResults) {
            listDataHeader.add(superMarketBusItemResult);
        }
        listAdapter.notifyDataSetChanged();

        if (!firstItemLoaded && !listDataHeader.isEmpty()) {
            busesListView.collapseGroup(0);
            firstItemLoaded = true;
        }
    }

    /**
     * Turns one line's server arrays into the group's child list, in this order: header entry,
     * data rows, footer placeholder. For example, a type "2" line with 3 stops gives 5 children,
     * and a type "1" line with 4 trips gives 6.
     */
    private void updateListChild(int groupPosition, SuperMarketBusDetailResult superMarketBusItemResult) {
        List<SuperMarketBusDetail> superMarketBusDetailList = new ArrayList<SuperMarketBusDetail>();

        if (superMarketBusItemResult.lineType.equals("2")) {
            SuperMarketBusDetail superMarketBusDetail = new SuperMarketBusDetail();
            superMarketBusDetail.lineType = superMarketBusItemResult.lineType;
            // The header entry keeps the line number of each bus, in server order; getChildView
            // uses these as the column headings.
            superMarketBusDetail.busDetailLong = new String[superMarketBusItemResult.superMarketBusStopTimeResults.length];
            for (int i = 0; i < superMarketBusItemResult.superMarketBusStopTimeResults.length; i++) {
                superMarketBusDetail.busDetailLong[i] = superMarketBusItemResult.superMarketBusStopTimeResults[i].lineNumber;
            }
            superMarketBusDetailList.add(superMarketBusDetail);

            for (int i = 0; i < superMarketBusItemResult.stops.length; i++) {
                SuperMarketBusDetail stopDetail = new SuperMarketBusDetail();
                // One cell per bus, so row i holds every bus's time at stop i.
                stopDetail.stopTimes = new SuperMarketStopTime[superMarketBusItemResult.superMarketBusStopTimeResults.length];
                stopDetail.lineType = "2";
                for (int j = 0; j < superMarketBusItemResult.superMarketBusStopTimeResults.length; j++) {
                    stopDetail.stopTimes[j] = new SuperMarketStopTime();
                    stopDetail.stopTimes[j].stopName = superMarketBusItemResult.stops[i];
                    // A time array that is shorter than the stop list, or a null entry, leaves
                    // that cell's time null.
                    if (i < superMarketBusItemResult.superMarketBusStopTimeResults[j].stopTimes.length && superMarketBusItemResult.superMarketBusStopTimeResults[j].stopTimes[i] != null) {
                        stopDetail.stopTimes[j].stopTime = superMarketBusItemResult.superMarketBusStopTimeResults[j].stopTimes[i];
                    }
                }
                superMarketBusDetailList.add(stopDetail);
            }
            // placeholder entry rendered as the footer row
            superMarketBusDetailList.add(superMarketBusDetail);
        } else if (superMarketBusItemResult.lineType.equals("1")) {
            SuperMarketBusDetail superMarketBusDetail = new SuperMarketBusDetail();
            superMarketBusDetail.lineType = superMarketBusItemResult.lineType;

            for (int j = 0; j < superMarketBusItemResult.superMarketBusStopTimeResults.length; j++) {
                SuperMarketBusDetail lineDetail = new SuperMarketBusDetail();
                lineDetail.lineNumber = superMarketBusItemResult.superMarketBusStopTimeResults[j].lineNumber;
                lineDetail.lineType = "1";
                // One cell per stop for this trip; the name comes from the shared stop list and
                // the time from this trip's array.
                lineDetail.stopTimes = new SuperMarketStopTime[superMarketBusItemResult.stops.length];
                for (int i = 0; i < superMarketBusItemResult.stops.length; i++) {
                    lineDetail.stopTimes[i] = new SuperMarketStopTime();
                    lineDetail.stopTimes[i].stopName = (superMarketBusItemResult.stops[i]);
                    if (i < superMarketBusItemResult.superMarketBusStopTimeResults[j].stopTimes.length && superMarketBusItemResult.superMarketBusStopTimeResults[j].stopTimes[i] != null) {
                        lineDetail.stopTimes[i].stopTime = superMarketBusItemResult.superMarketBusStopTimeResults[j].stopTimes[i];
                    }
                }
                // the first entry is added twice: once for the header row, once as a regular row
                if (j == 0) {
                    superMarketBusDetailList.add(lineDetail);
                }
                superMarketBusDetailList.add(lineDetail);
            }
            // placeholder entry rendered as the footer row
            superMarketBusDetailList.add(superMarketBusDetail);
        }

        // Keyed by the header object, the same key that getChild and getChildrenCount look up.
        listDataChild.put(listDataHeader.get(groupPosition), superMarketBusDetailList);

        listAdapter.notifyDataSetChanged();

        // Expanding only after the rows are stored means getChildrenCount finds the group's list
        // when the group opens.
        busesListView.expandGroup(groupPosition);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items to the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action_settings item is consumed here with no action; every other item goes to the
        // superclass.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the string with all whitespace removed, or an empty string for null. Example: " a
     * b\n" gives "ab".
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // \s* matches whitespace runs, including empty ones, so every whitespace character is
            // removed; the tab, CR and LF alternatives are already covered by \s.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * Receives the market's bus-line result on the main thread through RoboSpice.
     */
    private final class SuperMarketBusSpiceRequestListener implements RequestListener<SuperMarketBusResult> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Network errors go to the shared Util handler and are also logged.
            Util.handleNetworkError(MarketBusActivity.this, spiceException, true);
            Log.d(TAG, spiceException.toString());
        }

        @Override
        public void onRequestSuccess(final SuperMarketBusResult superMarketBusResult) {

            Log.d(TAG, superMarketBusResult.toString());

            // resultCode 0 means success; an empty line array leaves the list unchanged. Any other
            // code shows the server's resultMsg as a toast.
            if (superMarketBusResult.resultCode == 0) {
                if (superMarketBusResult.superMarketBusDetailResults.length != 0) {
                    updateListGroup(superMarketBusResult.superMarketBusDetailResults);
                }
            } else {
                Toast.makeText(MarketBusActivity.this, superMarketBusResult.resultMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
