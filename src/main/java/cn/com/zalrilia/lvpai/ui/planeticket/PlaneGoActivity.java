/*
 * Lists outbound flights for the chosen departure day and airport pair, and on a tap opens
 * PlaneBackActivity with that flight plus the days and airports carried over. initView reads the
 * Day and Airport extras written by PlaneDateSelectActivity and sets up a pull-to-refresh list.
 * initData fills the header labels, attaches PlaneAdapter over mDatas and loads once with a
 * progress dialog. A pull reloads without one. loadData refills mDatas in place from the response,
 * so the adapter and the click handler both read the same list.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.PlaneAdapter;
import cn.com.zalrilia.lvpai.bean.Airport;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.CalendarUtils;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.Day;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述 : 机票 - 去程
 */
public class PlaneGoActivity extends AppBaseActivity {
    private TextView tv_takephotodate, tv_begin_address, tv_end_address, tv_time, tv_type;
    private Airport beginAirport, endAirport;
    private PullToRefreshListView mListView;
    private PlaneAdapter mAdapter;
    /**
     * Shared backing list: the adapter holds this same reference, so loadData clears and refills
     * it and then notifies the adapter.
     */
    private List<Map<String, Object>> mDatas = new ArrayList<>();
    private Day orderDay, beginDay, backDay;//orderDay用于传递当前的订单日期的
    private Context mContext;

    @Override
    public void initView() {

        setContentView(R.layout.activity_plane_go);
        mContext = this;
        Intent intent = getIntent();
        orderDay = (Day) intent.getSerializableExtra("orderDay");
        // Reads the "beiginDay" key exactly as the previous screen spells it.
        beginDay = (Day) intent.getSerializableExtra("beiginDay");
        backDay = (Day) intent.getSerializableExtra("backDay");

        beginAirport = (Airport) intent.getSerializableExtra("begin_airport");
        endAirport = (Airport) intent.getSerializableExtra("end_airport");
        initHeader(PlaneGoActivity.this, R.string.title_to_plane);
        tv_takephotodate = (TextView) findViewById(R.id.tv_takephotodate);
        mListView = (PullToRefreshListView) findViewById(R.id.mListView);
        // Only pulling from the top is enabled, so the list refreshes but never loads more at the
        // bottom.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        tv_type = (TextView) findViewById(R.id.tv_type);
        // "去" marks this screen as the outbound leg, in the plane_go colour.
        tv_type.setText("去");
        tv_type.setTextColor(getResources().getColor(R.color.plane_go));
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_begin_address = (TextView) findViewById(R.id.tv_begin_address);
        tv_end_address = (TextView) findViewById(R.id.tv_end_address);
    }

    @Override
    public void addEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Click positions include the list's header row, so position 1 maps to mDatas
                // index 0.
                Map<String, Object> param = mDatas.get(i - 1);

                Bundle bundle = new Bundle();
                bundle.putSerializable("beiginDay", beginDay);
                bundle.putSerializable("backDay", backDay);
                bundle.putSerializable("orderDay", orderDay);
                // The flight number and formatted departure time come from the tapped flight's
                // map; StringUtils.toString converts the raw values.
                bundle.putString("beginFlightNum", StringUtils.toString(param.get("flightNo")));
                bundle.putString("beginTime", StringUtils.toString(param.get("fromDateFormat")));
                bundle.putSerializable("begin_airport", beginAirport);
                bundle.putSerializable("end_airport", endAirport);
                UIHelper.startActivity(mContext, PlaneBackActivity.class, bundle);
            }
        });
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull refreshes skip the progress dialog because the pull header already shows
                // progress.
                loadData(false);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Builds a numeric date and time label for "now" on every scroll callback, for the
                // last-updated text.
                String label = DateUtils.formatDateTime(PlaneGoActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_NO_NOON);
                // At the top of the list the header labels describe refreshing; elsewhere they are
                // switched to loading texts.
                if (firstVisibleItem == 0) {
                    mListView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refreshing));
                    mListView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltorefresh));
                    mListView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.releasetorefersh));
                    mListView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastrefreshtime) + label);
                } else {
                    mListView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.loading));
                    mListView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltoloading));
                    mListView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.pulltoloading));
                    mListView.getLoadingLayoutProxy().setLastUpdatedLabel(getResources().getString(R.string.lastloadingtime) + label);
                }
            }
        });
    }

    @Override
    public void initData() {
        // orderDay and beginDay must have been passed in, and both date strings are expected as
        // "yyyy-MM-dd".
        tv_takephotodate.setText(CalendarUtils.getTime(orderDay.getDayStr(), "yyyy-MM-dd", "yyyy年MM月dd日"));
        tv_time.setText(CalendarUtils.getTime(beginDay.getDayStr(), "yyyy-MM-dd", "MM月dd日"));
        tv_begin_address.setText(beginAirport.getAirportName());
        tv_end_address.setText(endAirport.getAirportName());

        mAdapter = new PlaneAdapter(this, mDatas);
        // Plane type 1 matches the flightType 1 sent in loadData.
        mAdapter.setPlaneType(1);
        mListView.setAdapter(mAdapter);
        loadData(true);
    }

    private void loadData(boolean isShowProgress) {
        Map<String, Object> params = new HashMap<>();

        // Asks the server's flight list route for flights between the two airport IDs on the
        // departure date.
        params.put("r", "photobaseFlightAirport/flightAirportList");
        params.put("departureAirportCodeID", beginAirport.getId());
        params.put("arriveAirportCodeID", endAirport.getId());
        params.put("date", beginDay.getDayStr());
        params.put("flightType", 1);


        requestDataWithRefreshLongTime(params, isShowProgress, new OnRefreshRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // The old rows are cleared first, so a response without results or flightObject
                // leaves the list empty, and the adapter is still notified.
                mDatas.clear();
                // The casts are unchecked, and a response of another shape fails with
                // ClassCastException.
                Map<String, Object> results = (Map<String, Object>) result.get("results");
                if (results != null) {
                    List<Map<String, Object>> flightObject = (List<Map<String, Object>>) results.get("flightObject");
                    if (flightObject != null) {
                        if (flightObject.size() > 0) {
                            mDatas.addAll(flightObject);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void onRefreshCompleted() {
                // Ends both kinds of progress: the dialog from the first load and the pull header
                // from refreshes.
                dismissProgress();
                mListView.onRefreshComplete();
            }
        });
    }
}
