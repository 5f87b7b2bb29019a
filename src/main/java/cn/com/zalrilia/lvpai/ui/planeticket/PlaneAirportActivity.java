/*
 * Lets the user pick a departure airport for a photo base, then opens PlaneDateSelectActivity with
 * that airport, the return airport and the order details taken from the launching intent. initData
 * binds two adapters and calls loadData, which fetches the departure list from the server, refills
 * mDatas in place and copies the rows into the AirportDataHelper that search queries read. Each
 * edit of the search box runs db.query on a worker thread and posts the result to mHandler, tagged
 * with a sequence number so that only the newest search changes the screen. The handler and the
 * empty-keyword branch switch between the pull-to-refresh list and the search list.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.AirportAdapter;
import cn.com.zalrilia.lvpai.bean.Airport;
import cn.com.zalrilia.lvpai.db.AirportDataHelper;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description : 出发机场选择
 *
 */
public class PlaneAirportActivity extends AppBaseActivity {

    private PullToRefreshListView mListView;

    /**
     * Backs mAdapter and is refilled in place by loadData, never reassigned, so
     * notifyDataSetChanged is enough to redraw it.
     */
    private List<Airport> mDatas = new ArrayList<Airport>();

    private AirportAdapter mAdapter;

    private int pageIndex = 1;
    private int pageSize = 20;

    private EditText txt_search;
    private Context context;
    /**
     * Filled from extraInfo.arriveAirportCodeInfo in loadData and forwarded as end_airport; stays
     * null until a response carries that entry.
     */
    private Airport backAirport;

    //机票信息
    private String photobaseID;
    private String photoDate;
    private String photobaseDailyCountID;

    @Override
    public void initView() {
        setContentView(R.layout.activity_plane_airport);
        context = this;
        initHeader(this, R.string.title_start_airport);
        Intent intent = getIntent();
        // db must exist before initData calls loadData, which resets it, and before any search
        // runs.
        db = new AirportDataHelper(this);
        // These three extras are passed on unchanged by goToDateSelect; photobaseID also filters
        // the server request.
        photobaseID = intent.getStringExtra("photobaseID");
        photoDate = intent.getStringExtra("photoDate");
        photobaseDailyCountID = intent.getStringExtra("photobaseDailyCountID");
        txt_search = (EditText) findViewById(R.id.txt_search);
        txt_search.setHint(R.string.hint_keywords_airport);

        mListView = (PullToRefreshListView) findViewById(R.id.mListView);
        // Only pull-down refresh is enabled, and every refresh reloads the whole list.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mSearchListView = (ListView) findViewById(R.id.mSearchListView);
    }

    @Override
    public void addEvent() {
        txt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit bumps mSearchSeq, clearing the box included, so a query still running
                // when the box empties arrives with an old number and is dropped by mHandler.
                final int seq = ++mSearchSeq;
                final String keyword = txt_search.getText().toString();
                if (!StringUtils.isEmpty(keyword)) {
                    // The query runs off the main thread, and views are only touched once mHandler
                    // delivers the result on the UI thread.
                    new Thread() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            List<Airport> newList = db.query(keyword);
                            // what 1 carries the rows in obj; a null or empty result sends what 0,
                            // which hides the search list.
                            if (newList != null && newList.size() > 0) {
                                msg.what = 1;
                                msg.obj = newList;
                            } else {
                                msg.what = 0;
                            }
                            msg.arg1 = seq;
                            mHandler.sendMessage(msg);
                        }
                    }.start();
                } else {
                    // An empty keyword restores the full list at once, without a query.
                    mSearchListView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Current time text, appended below to the last-updated label.
                String label = DateUtils.formatDateTime(PlaneAirportActivity.this, System.currentTimeMillis(),
                        131584);

                // At the top of the list the header labels describe a refresh; once scrolled they
                // switch to the loading texts.
                if (firstVisibleItem == 0) {
                    mListView.getLoadingLayoutProxy()
                            .setRefreshingLabel(getResources().getString(R.string.refreshing));
                    mListView.getLoadingLayoutProxy()
                            .setPullLabel(getResources().getString(R.string.pulltorefresh));
                    mListView.getLoadingLayoutProxy().setReleaseLabel(
                            getResources().getString(R.string.releasetorefersh));
                    mListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            getResources().getString(R.string.lastrefreshtime) + label);
                } else {
                    mListView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.loading));
                    mListView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltoloading));
                    mListView.getLoadingLayoutProxy().setReleaseLabel(
                            getResources().getString(R.string.pulltoloading));
                    mListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            getResources().getString(R.string.lastloadingtime) + label);
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The pull-to-refresh list reports its header as position 0, so a tap on the first
                // airport gives pos 1 and reads mDatas.get(0).
                goToDateSelect(mDatas.get(pos - 1));
            }
        });
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The search list is a plain ListView without that header, so pos indexes
                // mSearchDatas directly.
                goToDateSelect(mSearchDatas.get(pos));
            }
        });
    }

    /**
     * Packs the chosen airport as begin_airport and backAirport as end_airport; photoDate travels
     * under the key order_day.
     */
    private void goToDateSelect(Airport beginAirport) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("begin_airport", beginAirport);
        bundle.putSerializable("end_airport", backAirport);
        bundle.putString("order_day", photoDate);
        bundle.putString("photobaseDailyCountID", photobaseDailyCountID);
        bundle.putString("photobaseID", photobaseID);
        UIHelper.startActivity(PlaneAirportActivity.this, PlaneDateSelectActivity.class, bundle);
    }

    @Override
    public void initData() {
        // Each adapter wraps a list that is later cleared and refilled in place, never replaced.
        mAdapter = new AirportAdapter(this, mDatas);
        mListView.setAdapter(mAdapter);
        mSearchAdapter = new AirportAdapter(this, mSearchDatas);
        mSearchListView.setAdapter(mSearchAdapter);
        loadData(true);
    }

    /**
     * Resets the store that search queries read before each request and inserts the fresh rows on
     * success, so search works on the last loaded list.
     */
    private void loadData(boolean showProgress) {
        db.reset();
        Map<String, Object> params = new HashMap<String, Object>();
        // r names the server route for the departure list.
        params.put("r", "photobaseFlightAirport/departureList");
        params.put("photobaseID", photobaseID);
        requestDataWithRefresh(params, showProgress, new OnRefreshRequestListener() {
            @Override
            public void onRefreshCompleted() {
                // Closes both the progress dialog, shown when showProgress was true, and the
                // pull-to-refresh header.
                dismissProgress();
                mListView.onRefreshComplete();
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Map<String, Object> result) {
                // Cleared before the null check, so a null result leaves the list empty.
                mDatas.clear();
                if (result != null) {
                    List<Map<String, Object>> newList = (List<Map<String, Object>>) result.get("results");
                    if (newList != null && newList.size() > 0) {
                        mDatas.addAll(new Airport().parseData(newList));
                    }
                    // extraInfo is optional; without it backAirport keeps the value from an
                    // earlier load.
                    if (result.containsKey("extraInfo")) {
                        Map<String, Object> map = (Map<String, Object>) result.get("extraInfo");
                        Map<String, Object> arriveAirportCodeInfo = (Map<String, Object>) map.get("arriveAirportCodeInfo");
                        if (arriveAirportCodeInfo != null) {
                            backAirport = new Airport(arriveAirportCodeInfo);
                        }
                    }
                }
                // An empty response inserts nothing into db.
                if (mDatas.size() > 0) {
                    db.insert(mDatas);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private AirportDataHelper db;
    private ListView mSearchListView;
    private List<Airport> mSearchDatas = new ArrayList<Airport>();
    private AirportAdapter mSearchAdapter;
    /**
     * Number of the newest search started; written in afterTextChanged and compared in mHandler,
     * both on the UI thread.
     */
    private int mSearchSeq;
    /**
     * Built during construction on the UI thread, so handleMessage runs there and may touch the
     * views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops stale answers: typing "b" then "be" starts searches 1 and 2, and if search 1
            // finishes last its message still carries 1 and is ignored.
            if (msg.arg1 != mSearchSeq) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    // The flip-in animation plays only when the search list goes from hidden to
                    // shown, not on each new result.
                    if (mSearchListView.getVisibility() == View.GONE) {
                        mSearchListView.setAnimation(AnimationUtils.loadAnimation(context,
                                R.anim.gf_flip_horizontal_in));
                    }
                    mSearchListView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    List<Airport> newList = (List<Airport>) msg.obj;
                    mSearchDatas.clear();
                    mSearchDatas.addAll(newList);
                    mSearchAdapter.notifyDataSetChanged();
                }
                break;
                case 0:
                    // The flip-out animation plays only when a visible search list is hidden.
                    if (mSearchListView.getVisibility() == View.VISIBLE) {
                        mSearchListView.setAnimation(AnimationUtils.loadAnimation(context,
                                R.anim.gf_flip_horizontal_out));
                    }
                    mSearchListView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };
}
