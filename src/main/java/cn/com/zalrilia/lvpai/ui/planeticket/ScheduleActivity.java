/*
 * Shows the flights between two cities for one day and reloads them whenever the day changes.
 * initView reads the cities, dates, action and optional airline filter from the launching Intent
 * and sets up the one-way or round-trip header. initData binds the adapter to the shared mDatas
 * list and starts the first load. loadData builds the ticketList request and fills mDatas from the
 * reply. The day buttons, pull-to-refresh and the calendar picker result each update calendar and
 * startTime, then call loadData again, so those two fields must always describe the same day.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import cn.com.zalrilia.lvpai.global.Constant;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.PlaneScheduleAdapter;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.CalendarUtils;
import cn.com.zalrilia.lvpai.ui.planeticket.citylist.CityModel;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 航班列表界面
 */
public class ScheduleActivity extends AppBaseActivity implements View.OnClickListener,
        PlaneScheduleAdapter.OnExpandItemListener
{
    public static final String TAG = "ScheduleActivity";

    /**
     * Intent extra keys read in initView; START_TIME and END_TIME carry yyyy-MM-dd day strings for
     * the request, and the _STR variants carry label text.
     */
    public static final String START_POINT = "START_POINT";
    public static final String END_POINT = "END_POINT";
    public static final String START_TIME = "START_TIME";
    public static final String START_TIME_STR = "START_TIME_STR";
    public static final String END_TIME = "END_TIME";
    public static final String END_TIME_STR = "END_TIME_STR";
    /**
     * Optional airline filter; it is sent only when non-empty.
     */
    public static final String AIPORT_COMPANY = "airCompany";

    /**
     * Intent action values: SINGLE and SINGLE_BACK both get the one-way header and the date
     * picker, SINGLE_BACK also adds requestType 1 to the request, and any other action gets the
     * round-trip header.
     */
    public static final String ACTION_SINGLE = "SINGLE";
    public static final String ACTION_SINGLE_BACK = "SINGLE_BACK";
    public static final String ACTION_DOUBLE = "DOUBLE";
    /**
     * TYPE_SEARCH_TO searches start to end on startTime and clears the list first;
     * TYPE_SEARCH_BACK swaps the cities, uses endTime and appends to the existing rows.
     */
    public static final int TYPE_SEARCH_TO = 1;
    public static final int TYPE_SEARCH_BACK = 2;

    /**
     * Backing list shared with the adapter; it is changed only in this class, and each change is
     * followed by notifyDataSetChanged.
     */
    private List<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();

    private PullToRefreshListView mListView;
    private PlaneScheduleAdapter mAdapter;

    private int pageIndex = 1;
    private int pageSize = 10;

    private Date currDate;
    private String mAction;
    private String airCompany;

    private LinearLayout ll_double;
    private Button btn_line;
    private Button btn_dayweek;

    private TextView title_bottom;
    private RelativeLayout rl_day_select;
    private Button btnSelect;
    private Button btn_prev_day;
    private Button btn_next_day;

    private View empty_view;

    private CityModel startPoint;
    private CityModel endPoint;

    private String startTime ;
    private String startTimeStr;
    private String endTime;
    private String endTimeStr ;

    /**
     * The day currently shown; the prev/next buttons step it, and startTime is formatted from it.
     */
    private Calendar calendar;

    private Intent intent;
    private Context context;

    @Override
    public void initView()
    {
        setContentView(R.layout.activity_plane_schedule);
        context = this;
        calendar = Calendar.getInstance();

        intent = getIntent();
        mAction = intent.getAction();
        startPoint = (CityModel)intent.getSerializableExtra(START_POINT);
        endPoint = (CityModel)intent.getSerializableExtra(END_POINT);
        startTime = intent.getStringExtra(START_TIME);
        // When getDay yields null, calendar keeps the current time instead of the passed day.
        currDate = CalendarUtils.getDay(startTime);
        if (currDate != null) {
            calendar.setTime(currDate);//让日历等于上个界面选择的时间
        }
        startTimeStr = intent.getStringExtra(START_TIME_STR);
        endTime = intent.getStringExtra(END_TIME);
        endTimeStr = intent.getStringExtra(END_TIME_STR);
        airCompany = intent.getStringExtra(AIPORT_COMPANY);

        ll_double = (LinearLayout) findViewById(R.id.ll_double);
        btn_line = (Button) findViewById(R.id.btn_line);
        btn_dayweek = (Button) findViewById(R.id.btn_dayweek);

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
        title_bottom = (TextView) findViewById(R.id.title_bottom);
        rl_day_select = (RelativeLayout) findViewById(R.id.rl_day_select);
        btnSelect = (Button) findViewById(R.id.btnSelect);
        btn_prev_day = (Button) findViewById(R.id.btn_prev_day);
        btn_next_day = (Button) findViewById(R.id.btn_next_day);
        empty_view = findViewById(R.id.vemtpy);

        mListView = (PullToRefreshListView) findViewById(R.id.mListView);
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // An empty BitmapDrawable as selector leaves nothing drawn for the pressed-row highlight.
        mListView.getRefreshableView().setSelector(new BitmapDrawable());

        // The launching Intent must carry an action, because equals is called on it.
        if(mAction.equals(ACTION_SINGLE) || mAction.equals(ACTION_SINGLE_BACK)) {
            TextView tv_left = (TextView) findViewById(R.id.tv_left);
            TextView tv_right = (TextView) findViewById(R.id.tv_right);

            tv_left.setText(startPoint.getShortName());
            tv_right.setText(endPoint.getShortName());
            title_top.setText(" -> ");
            rl_day_select.setVisibility(View.VISIBLE);
            ll_double.setVisibility(View.GONE);
        } else {
            // rl_day_select is hidden at the start of this branch and shown again at its end, so
            // day stepping stays available in round-trip mode too.
            rl_day_select.setVisibility(View.GONE);
            ll_double.setVisibility(View.VISIBLE);
            title_top.setText("第1步：选去程");
            btn_line.setText(startPoint.getShortName() + " - " + endPoint.getShortName());

            btn_dayweek.setText(startTimeStr);
            rl_day_select.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void addEvent()
    {
        // Relies on initView having already found these buttons.
        btn_prev_day.setOnClickListener(this);
        btn_next_day.setOnClickListener(this);
        btnSelect.setOnClickListener(this);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh repeats the outbound search without the progress dialog; the
                // list is cleared and refilled.
                loadData(TYPE_SEARCH_TO, false);
            }
        });
    }

    @Override
    public void initData()
    {
        btnSelect.setText(startTimeStr);

        mAdapter = new PlaneScheduleAdapter(this, mDatas);
        mAdapter.setOnExpandItemListener(this);
        mListView.setAdapter(mAdapter);

        // Joins the two CityModel objects through their string form, not their short names.
        mAdapter.setLine(startPoint + "-" + endPoint);
        mAdapter.setStartPoint(startPoint);
        mAdapter.setEndPoint(endPoint);
        mAdapter.setmAction(mAction);

        loadData(TYPE_SEARCH_TO, true);
    }

    /**
     * Builds the request parameters for the given direction, then sends them through
     * requestDataWithRefresh. A type other than the two constants sends no city or date
     * parameters. On success, each returned flight is tagged with a 1-based index and appended to
     * mDatas.
     */
    private void loadData(final int type, boolean showProgress)
    {
        empty_view.setVisibility(View.GONE);
        title_bottom.setText("正在获取");

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("r", "flightDomestic/ticketList");
        if (type == TYPE_SEARCH_TO){
            map.put("fromCity", startPoint.getCode());//出发城市代码
            map.put("toCity", endPoint.getCode());//抵达城市代码
            map.put("fromDate", startTime);
        }else if (type == TYPE_SEARCH_BACK) {
            map.put("fromCity", endPoint.getCode());//出发城市代码
            map.put("toCity", startPoint.getCode());//抵达城市代码
            map.put("fromDate", endTime);
        }
        if (!StringUtils.isEmpty(airCompany))//筛选航空
            map.put("airCompany", airCompany);

        if (ACTION_SINGLE_BACK.equals(mAction))
            map.put("requestType", 1);

        // Only the outbound search clears, so old flights vanish before the reply arrives; a back
        // search keeps the rows already shown.
        if (type == TYPE_SEARCH_TO) {
            mDatas.clear();
            mAdapter.notifyDataSetChanged();
        }

        requestDataWithRefresh(map, showProgress, new OnRefreshRequestListener()
        {
            @Override
            public void onSuccess(Map<String, Object> data)
            {
                Map<String, Object> results = (Map<String, Object>) data.get("results");
                List<Map<String, Object>> lists = (List<Map<String, Object>>) results.get("flightObject");
                if (lists != null && lists.size() > 0) {
                    for (int i = 0; i < lists.size(); i++) {
                        // For example, three flights get lvpaischeduleid 1, 2 and 3; numbering
                        // restarts at 1 on every reply, so appended back results can repeat ids
                        // already in the list.
                        lists.get(i).put("lvpaischeduleid", i+1);
                    }
                    empty_view.setVisibility(View.GONE);
                    mDatas.addAll(lists);
                    mAdapter.notifyDataSetChanged();
                } else {
                    empty_view.setVisibility(View.VISIBLE);
                }
                // Counts the whole list, including rows kept from earlier appends.
                title_bottom.setText("共" + mDatas.size() + "条");
            }

            @Override
            public void onRefreshCompleted()
            {
                dismissProgress();
                title_bottom.setText("获取失败");
                mListView.onRefreshComplete();

                // The empty view appears only when no rows remain at all.
                if (mDatas.size() == 0)
                    empty_view.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // For example, with calendar on today, stepping back lands on yesterday, which
            // compares below cNow; the toast shows, calendar is reset to today, and nothing is
            // reloaded.
            case R.id.btn_prev_day:
                calendar.add(Calendar.DATE, -1);
                Calendar cNow = Calendar.getInstance(); //当前日期
                // Formats the current time as yyyy-MM-dd and parses it back, so the comparison is
                // against the start of today, not the current instant.
                cNow.setTime(CalendarUtils.getDay(CalendarUtils.getTime("yyyy-MM-dd"))); //设置时间为当前时间
                if (calendar.compareTo(cNow) < 0){
                    ToastUtil.show("别点了，没有了");
                    calendar.setTime(cNow.getTime());
                }else {
                    // startTime is re-derived from calendar so the request date and the label stay
                    // on the same day.
                    startTime = CalendarUtils.getDayStr(calendar.getTime(), "yyyy-MM-dd");

                    btnSelect.setText(CalendarUtils.getDayStr(calendar.getTime(), "yyyy-MM-dd E"));
                    loadData(TYPE_SEARCH_TO, true);
                }
                break;

            case R.id.btn_next_day:
                // There is no upper limit on stepping forward; each step reloads the list.
                calendar.add(Calendar.DATE, 1);
                startTime = CalendarUtils.getDayStr(calendar.getTime(), "yyyy-MM-dd");

                btnSelect.setText(CalendarUtils.getDayStr(calendar.getTime(), "yyyy-MM-dd E"));

                loadData(TYPE_SEARCH_TO, true);
                break;

            case R.id.btnSelect:
                // The date picker is offered only for one-way actions. The request code
                // REQ_START_TIME must match the case in onActivityResult.
                if(mAction.equals(ACTION_SINGLE) || mAction.equals(ACTION_SINGLE_BACK)) {
                    startActivityForResult(new Intent(this, TicketCalendarActivity.class), Constant.REQ_START_TIME);
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);// 从底部滑入
                }
                break;
        }
    }

    @Override
    public void onExpandItem(int position)
    {
        // Scrolls the expanded item into view, using position + 1 as the row index;
        // ScheduleBackActivity.onAddedSuccess uses the same offset.
        mListView.getRefreshableView().setSelection(position + 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel or a missing result Intent, the shown day and list stay as they were.
        if (resultCode != Activity.RESULT_OK || data == null){
            return;
        }
        switch (requestCode){
            case Constant.REQ_START_TIME://选择日期返回
                // The picker returns order_day_str as the request date, plus order_day and week,
                // which are joined for the label.
                startTime = data.getStringExtra("order_day_str");
                startTimeStr = data.getStringExtra("order_day") + " " + data.getStringExtra("week");

                currDate = CalendarUtils.getDay(startTime);// yyyy-MM-dd
                // Moving calendar to the picked day makes later prev/next steps start from it.
                calendar.setTime(currDate);

                btnSelect.setText(startTimeStr);

                loadData(TYPE_SEARCH_TO, true);
                break;
        }
    }
}
