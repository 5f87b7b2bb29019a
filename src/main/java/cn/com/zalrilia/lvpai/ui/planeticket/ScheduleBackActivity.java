/*
 * Lists return flights for the second step of a round trip, based on the outbound flight passed in
 * as a Schedule. initView and initData show a summary of that outbound flight and give the adapter
 * the reversed route and the outbound schedule. loadData requests flights from the outbound
 * destination back to its origin and replaces mDatas with each reply. When the adapter reports an
 * added sub view, the activity marks that position in the adapter and scrolls to it.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.PlaneBackScheduleAdapter;
import cn.com.zalrilia.lvpai.bean.Schedule;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.CalendarUtils;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleBackActivity extends AppBaseActivity implements PlaneBackScheduleAdapter.OnAddedSubViewListener
{
    public static final String TAG = "ScheduleBackActivity";
    /**
     * Extra key for the outbound Schedule; it must be present, since initView dereferences it
     * straight away.
     */
    public static final String TO_SCHEDULE = "TO_SCHEDULE";
    public static final String ACTION_DOUBLE = "DOUBLE";
    public static final String ACTION_SINGLE = "SINGLE";

    public static final int TYPE_SEARCH_TO = 1;
    public static final int TYPE_SEARCH_BACK = 2;

    /**
     * Backing list shared with the adapter; each successful reply replaces its whole content.
     */
    private List<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();

    private PullToRefreshListView mListView;
    private PlaneBackScheduleAdapter mAdapter;

    private int pageIndex = 1;
    private int pageSize = 10;

    private Date currDate;
    private String mAction;

    private TextView tv_top;
    private ImageView empty_view;
    private TextView tv_bottom;

    private TextView tv_str;
    private Calendar calendar;
    /**
     * The outbound flight; the return route, the header texts and the adapter's scheduleTo all
     * come from it.
     */
    private Schedule schedule;

    private Intent intent;
    private Context context;

    @Override
    public void initView()
    {
        setContentView(R.layout.activity_schedule_back);
        context = this;
        calendar = Calendar.getInstance();

        intent = getIntent();
        mAction = intent.getAction();
        schedule = (Schedule)intent.getSerializableExtra(TO_SCHEDULE);

        tv_str = (TextView) findViewById(R.id.tv_str);
        tv_top = (TextView) findViewById(R.id.tv_top);
        tv_bottom = (TextView) findViewById(R.id.tv_bottom);
        ImageButton btnBack = (ImageButton) findViewById(R.id.ivbtn_back);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        TextView title_top = (TextView) findViewById(R.id.title_top);
        TextView title_bottom = (TextView) findViewById(R.id.title_bottom);
        title_top.setText("第2步：选回程");
        // Shows the date and weekday of the outbound flight's end time.
        title_bottom.setText(CalendarUtils.getTime(schedule.getEndTime(),"yyyy-MM-dd E"));
        empty_view = (ImageView) findViewById(R.id.empty_view);

        mListView = (PullToRefreshListView) findViewById(R.id.mListView);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.getRefreshableView().setSelector(new BitmapDrawable());
    }

    @Override
    public void addEvent()
    {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
    }

    @Override
    public void initData()
    {
        // Summarises the outbound flight as departure time and city, then arrival time and city,
        // for example "08:05 X - 10:30 Y".
        tv_top.setText(CalendarUtils.getTime(schedule.getStartTime(), "HH:mm") + " " + schedule.getStartPoint().getShortName() + " - " +
                CalendarUtils.getTime(schedule.getEndTime(), "HH:mm") + " " + schedule.getEndPoint().getShortName());
        tv_bottom.setText(schedule.getStartAiportCompany() + " " + CalendarUtils.getTime(schedule.getStartTime(), "yyyy-MM-dd"));
        mAdapter = new PlaneBackScheduleAdapter(this, mDatas);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnAddedSubViewListener(this);

        // The route is reversed here: the adapter's start point is the outbound end point, and its
        // end point is the outbound start point.
        mAdapter.setLine(schedule.getEndPoint().getShortName() + " - " + schedule.getStartPoint().getShortName());
        mAdapter.setStartPoint(schedule.getEndPoint());
        mAdapter.setEndPoint(schedule.getStartPoint());
        mAdapter.setmAction(mAction);
        mAdapter.setScheduleTo(schedule);

        loadData();
    }

    /**
     * Each success clears mDatas before refilling it, so a pull-to-refresh replaces rows rather
     * than appending them. The adapter is notified even when the reply is empty, which leaves an
     * empty list.
     */
    private void loadData()
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("r", "flightDomestic/ticketList");
        // The cities are swapped relative to the outbound flight.
        map.put("fromCity", schedule.getEndPoint().getCode());//出发城市代码
        map.put("toCity", schedule.getStartPoint().getCode());//抵达城市代码
        // The return search uses the return day chosen before the search (END_TIME), yyyy-MM-dd.
        map.put("fromDate", intent.getStringExtra("END_TIME"));

        // The progress dialog is requested on every load, pull-to-refresh included.
        requestDataWithRefresh(map, true, new OnRefreshRequestListener()
        {
            @Override
            public void onSuccess(Map<String, Object> data)
            {
                mDatas.clear();
                Map<String, Object> results = (Map<String, Object>) data.get("results");
                List<Map<String, Object>> lists = (List<Map<String, Object>>) results.get("flightObject");
                if (lists != null && lists.size() > 0) {
                    mDatas.addAll(lists);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRefreshCompleted()
            {
                dismissProgress();
                mListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onAddedSuccess(int position)
    {
        // Stores the position in the adapter, redraws the rows, then scrolls with the same
        // position + 1 offset used in ScheduleActivity.onExpandItem.
        mAdapter.setCurrentPosition(position);
        mAdapter.notifyDataSetChanged();
        mListView.getRefreshableView().setSelection(position + 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request codes are handled here; every result goes only to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
