/*
 * Shows the return-flight choice of a round trip. initView reads the day, outbound time, flight
 * number and airports chosen earlier from the intent and inflates two schedule rows, one per leg.
 * initData fills them in, with the return row showing the airports swapped and only a day, then
 * loadData asks the server for flights of type 2 on backDay and refills mDatas in place. Tapping a
 * flight finishes any open PlanePreviousOrderActivity and opens a new one with both legs' details.
 * Pull-down refresh reruns the same request.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.PlaneAdapter;
import cn.com.zalrilia.lvpai.bean.Airport;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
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
 * 类描述：机票返回
 */
public class PlaneBackActivity extends AppBaseActivity {

    /**
     * Raw server maps; the click handler reads their fromDateFormat and flightNo keys.
     */
    private List<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();
    private PlaneAdapter mAdapter;
    private PullToRefreshListView mListView;

    private Context mContext;
    private Day beginDay;
    /**
     * Return day; it is both displayed and sent as the date parameter of the request.
     */
    private Day backDay;
    private Day orderDay;
    private String beginTime;
    /**
     * Empty until a flight is tapped; it then holds that flight's fromDateFormat.
     */
    private String backTime;
    private String beginFlightNum;

    private Airport beginAirport;
    private Airport endAirport;

    private LinearLayout ll_views;

    private TextView tv_takephotodate;//拍摄日期

    //去
    private TextView tv_time;
    private TextView tv_begin_address;
    private TextView tv_end_address;

    //返
    private TextView tv_back_time;
    private TextView tv_back_begin_address;
    private TextView tv_back_end_address;

    @Override
    public void initView() {
        setContentView(R.layout.activity_plane_back);

        mContext = this;

        final Intent intent = getIntent();
        // The key beiginDay must match what the launching screen used; it is forwarded under the
        // same spelling.
        orderDay = (Day) intent.getSerializableExtra("orderDay");
        beginDay = (Day) intent.getSerializableExtra("beiginDay");
        backDay = (Day) intent.getSerializableExtra("backDay");
        beginTime = intent.getStringExtra("beginTime");
        beginFlightNum = intent.getStringExtra("beginFlightNum");
        beginAirport = (Airport) intent.getSerializableExtra("begin_airport");
        // initData reads orderDay, backDay, beginAirport and endAirport with no null checks, so
        // the launching screen must supply them.
        endAirport = (Airport) intent.getSerializableExtra("end_airport");

        initHeader(this, R.string.title_back_plane);

        tv_takephotodate = (TextView) findViewById(R.id.tv_takephotodate);
        mListView = (PullToRefreshListView) findViewById(R.id.mListView);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        ll_views = (LinearLayout) findViewById(R.id.ll_views);
        // The same layout is inflated twice, and each row's TextViews are looked up in its own
        // view so the two legs keep separate fields.
        View goView = getLayoutInflater().inflate(R.layout.layout_plane_scheduletype2, null);
        ll_views.addView(goView);

        final TextView tv_gotype = (TextView) goView.findViewById(R.id.tv_type);
        tv_gotype.setText("去");
        tv_gotype.setTextColor(getResources().getColor(R.color.plane_go));

        tv_time = (TextView) goView.findViewById(R.id.tv_time);
        tv_begin_address = (TextView) goView.findViewById(R.id.tv_begin_address);
        tv_end_address = (TextView) goView.findViewById(R.id.tv_end_address);

        View backView = getLayoutInflater().inflate(R.layout.layout_plane_scheduletype2, null);
        ll_views.addView(backView);
        final TextView tv_backtype = (TextView) backView.findViewById(R.id.tv_type);
        tv_backtype.setText("返");
        tv_backtype.setTextColor(getResources().getColor(R.color.plane_back));

        tv_back_time = (TextView) backView.findViewById(R.id.tv_time);
        tv_back_begin_address = (TextView) backView.findViewById(R.id.tv_begin_address);
        tv_back_end_address = (TextView) backView.findViewById(R.id.tv_end_address);
    }

    @Override
    public void addEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position - 1 skips the pull-to-refresh header at position 0, so the first flight
                // is mDatas.get(0).
                Map<String, Object> map = mDatas.get(position - 1);
                backTime = StringUtils.toString(map.get("fromDateFormat"));
                Bundle bundle = new Bundle();
                bundle.putSerializable("beiginDay", beginDay);
                bundle.putSerializable("backDay", backDay);
                bundle.putString("beginTime", beginTime);
                bundle.putString("backTime", backTime);
                bundle.putString("beginFlightNum", beginFlightNum);
                bundle.putString("backFlightNum", StringUtils.toString(map.get("flightNo")));
                bundle.putSerializable("orderDay", orderDay);
                bundle.putSerializable("begin_airport", beginAirport);
                bundle.putSerializable("end_airport",endAirport);
                // Any PlanePreviousOrderActivity still open is finished before a new one starts
                // with this bundle.
                ActivityManager.getInstance().finishActivity(PlanePreviousOrderActivity.class);
                UIHelper.startActivity(mContext, PlanePreviousOrderActivity.class, bundle);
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
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                String label = DateUtils.formatDateTime(PlaneBackActivity.this, System.currentTimeMillis(),
                        131584);
                // At the top of the list the header shows refresh texts; once scrolled it shows
                // the loading texts.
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

    }

    @Override
    public void initData() {
        // orderDay's string must be in yyyy-MM-dd form; it is shown as a full date with Chinese
        // year, month and day marks.
        tv_takephotodate.setText(CalendarUtils.getTime(orderDay.getDayStr(), "yyyy-MM-dd", "yyyy年MM月dd日"));
        // beginTime carries seconds and is shown as month, day and hour:minute.
        tv_time.setText(CalendarUtils.getTime(beginTime, "yyyy-MM-dd HH:mm:ss", "MM月dd日 HH:mm"));
        tv_begin_address.setText(beginAirport.getAirportName());
        tv_end_address.setText(endAirport.getAirportName());
        // The return row shows only the day, since no return time has been chosen yet.
        tv_back_time.setText(CalendarUtils.getTime(backDay.getDayStr(), "yyyy-MM-dd", "MM月dd日"));
        // The return leg runs from endAirport back to beginAirport, so the names are swapped here.
        tv_back_begin_address.setText(endAirport.getAirportName());
        tv_back_end_address.setText(beginAirport.getAirportName());
        mAdapter = new PlaneAdapter(this, mDatas);
        // Type 2 matches the flightType sent by loadData.
        mAdapter.setPlaneType(2);
        mListView.setAdapter(mAdapter);
        loadData(true);
    }

    private void loadData(boolean showProgress) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("r", "photobaseFlightAirport/flightAirportList");
        // The request sends the same airport ids in the same roles as the outbound leg, with
        // backDay as the date.
        params.put("departureAirportCodeID", beginAirport.getId());
        params.put("arriveAirportCodeID", endAirport.getId());
        params.put("date", backDay.getDayStr());
        params.put("flightType", 2);
        requestDataWithRefreshLongTime(params, showProgress, new OnRefreshRequestListener() {
            @Override
            public void onRefreshCompleted() {
                dismissProgress();
                mListView.onRefreshComplete();
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Map<String, Object> result) {
                mDatas.clear();
                // Flights sit under results.flightObject; if either level is missing, the list
                // stays empty.
                Map<String, Object> map = (Map<String, Object>) result.get("results");
                if (map != null) {
                    List<Map<String, Object>> newList = (List<Map<String, Object>>) map.get("flightObject");
                    if (newList != null && newList.size() > 0) {
                        mDatas.addAll(newList);
                    }
                }
                // Runs after the clear even when no rows came back, so an empty response also
                // empties the displayed list.
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
