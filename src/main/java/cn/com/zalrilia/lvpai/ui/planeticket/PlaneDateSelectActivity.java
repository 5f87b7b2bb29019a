/*
 * Lets the user pick a departure date and a return date on a scrolling calendar of months, then
 * checks the route with the server and opens PlaneGoActivity. initView reads the order date,
 * airports and pass-through IDs from the Intent, builds a Day that marks the order date, and gives
 * it to the calendar adapter. addEvent and initData use the views, adapter and mcalendar that
 * initView sets up. addEvent stores the two picked dates from adapter callbacks, keeps the month
 * header pinned while the list scrolls, and on the button sends a check request before forwarding
 * everything in a Bundle. initData fills the labels and scrolls the list to the order date's
 * month.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.Airport;
import cn.com.zalrilia.lvpai.global.DisplayUtil;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.CalendarUtils;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.Day;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.PlaneCalendarListAdapter;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 描述 : 机票 - 选择日期
 */
public class PlaneDateSelectActivity extends AppBaseActivity implements PlaneCalendarListAdapter.onSmoothToPositionListener {

    private TextView tv_takephotodate, tv_begin_address, tv_end_address, tv_year_month;
    private ListView listView;
    private Day orderDay, beginDay, backDay;//orderDay用于传递当前的订单日期的
    private Airport beginAirport, endAirport;
    private PlaneCalendarListAdapter adapter;
    /**
     * Order date as read from the Intent; initData parses it with the pattern "yyyy-MM-dd", so it
     * is expected in that form.
     */
    private String selectedDay;
    /**
     * Holds the parsed order date; initData reads only its month to choose the first visible
     * calendar row.
     */
    private Calendar mcalendar;
    private Button btn_selectplane;
    /**
     * Not used on this screen except to be copied into the Bundle for PlaneGoActivity.
     */
    private String itemID, photographerID, paymentType;
    /**
     * Passed to the adapter constructor; initData treats list positions as month offsets from the
     * current month.
     */
    private int monthOfSelect = 12;

    private String photobaseID;
    private int pageType;

    @Override
    public void initView() {
        setContentView(R.layout.activity_plane_date_select);
        initHeader(PlaneDateSelectActivity.this, R.string.title_select_date);
        Intent intent = getIntent();
        itemID = intent.getStringExtra("itemID");
        photographerID = intent.getStringExtra("photographerID");
        paymentType = intent.getStringExtra("paymentType");

        pageType = intent.getIntExtra("pageType", 0);
        photobaseID = intent.getStringExtra("photobaseID");
        beginAirport = (Airport) intent.getSerializableExtra("begin_airport");
        endAirport = (Airport) intent.getSerializableExtra("end_airport");

        // The order date string is parsed once here, and mcalendar carries it for the day name
        // below and the month jump in initData.
        selectedDay = intent.getStringExtra("order_day");
        String photobaseDailyCountID = intent.getStringExtra("photobaseDailyCountID");
        Date orderDate = CalendarUtils.getDay(selectedDay);
        mcalendar = Calendar.getInstance();
        mcalendar.setTime(orderDate);

        // orderDay marks the order date in the calendar: its id comes from photobaseDailyCountID,
        // its name is the day of the month (day 7 gives "7"), and it is flagged as ordered.
        orderDay = new Day();
        orderDay.setId(photobaseDailyCountID);
        orderDay.setDayStr(selectedDay);
        orderDay.setName("" + mcalendar.get(Calendar.DAY_OF_MONTH));
        orderDay.setMark(getResources().getString(R.string.tv_selectday));
        orderDay.setOrdered(true);

        tv_takephotodate = (TextView) findViewById(R.id.tv_takephotodate);
        tv_begin_address = (TextView) findViewById(R.id.tv_begin_address);
        tv_end_address = (TextView) findViewById(R.id.tv_end_address);
        listView = (ListView) findViewById(R.id.lv_calendar);
        tv_year_month = (TextView) findViewById(R.id.tv_year_month);
        // The adapter gets the marked order day and this activity as its scroll listener before it
        // is attached to the list.
        adapter = new PlaneCalendarListAdapter(PlaneDateSelectActivity.this, monthOfSelect);
        adapter.setOrderDay(orderDay);
        adapter.setOnSmoothToPositionListener(this);
        listView.setAdapter(adapter);
        btn_selectplane = (Button) findViewById(R.id.btn_selectplane);
    }

    @Override
    public void onSmoothToPosition(int position) {

    }

    @Override
    public void addEvent() {
        // Each pick replaces the stored Day with a new one that holds only the date string; the
        // month index passed in is not kept.
        adapter.setOnCalendarOrderListener(new PlaneCalendarListAdapter.OnCalendarOrderListener() {
            @Override
            public void onBeginDateSelected(String selectedTime, int monthbyindex) {
                beginDay = new Day();
                beginDay.setDayStr(selectedTime);

                UIHelper.HxLog(selectedTime);
            }

            @Override
            public void onEndDateSelected(String selectedTime, int monthbyindex) {
                backDay = new Day();
                backDay.setDayStr(selectedTime);
                UIHelper.HxLog(selectedTime);
            }
        });

        //控制年月在滑动之后固定在屏幕的上面
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totolItemCount) {
                //拿到第一个可见的ItemView，用来进行Y轴的位移
                View topView = view.getChildAt(firstVisibleItem - listView.getFirstVisiblePosition());
                if (topView != null) {
                    //获取topView中的组名的控件
                    TextView groupTemp = (TextView) topView.findViewById(R.id.tv_year_month);
                    if (groupTemp != null) {
                        boolean needTitle = topView.getBottom() - topView.getTop() >= topView.getHeight();
                        if (!needTitle)
                            return;
                        //获取到需要悬浮的View高度
                        int measuredHeight = groupTemp.getHeight();
                        int totalPixelsPerDay = measuredHeight;
                        if (totalPixelsPerDay != 0) {
                            // While the row's top has moved up by no more than the label height,
                            // the header is being pushed; with a 40 px label, a top of -15 gives
                            // 15 <= 40 and the header scrolls by 15 px, while a top of -50 goes to
                            // the reset branch.
                            if (-topView.getTop() <= totalPixelsPerDay) {

                                // The first month has no earlier header to push out, so position 0
                                // only resets the header and shows its own text.
                                if (firstVisibleItem != 0) {
                                    // The header is pushed up by the row's top offset; scrollTo
                                    // sets it, so repeated calls do not add up. A 20 px
                                    // black-to-gray gradient is applied while it moves.
                                    tv_year_month.scrollTo(0, -topView.getTop());
                                    Shader mShader = new LinearGradient(0, 0, 0, 20, Color.BLACK, Color.GRAY,
                                            Shader.TileMode.CLAMP);
                                    tv_year_month.getPaint().setShader(mShader);

                                } else {
                                    // A gradient from 0 to 0 with both colours black paints the
                                    // header text in plain black, which undoes the gradient set
                                    // while pushing.
                                    tv_year_month.scrollTo(0, 0);
                                    tv_year_month.setText(groupTemp.getText().toString());
                                    Shader mShader = new LinearGradient(0, 0, 0, 0, Color.BLACK, Color.BLACK,
                                            Shader.TileMode.CLAMP);
                                    tv_year_month.getPaint().setShader(mShader);
                                }
                            } else {
                                // Once the row has scrolled past its label height, the header
                                // snaps back and shows this row's month text.
                                tv_year_month.scrollTo(0, 0);
                                tv_year_month.setText(groupTemp.getText().toString());
                                Shader mShader = new LinearGradient(0, 0, 0, 0, Color.BLACK, Color.BLACK,
                                        Shader.TileMode.CLAMP);
                                tv_year_month.getPaint().setShader(mShader);
                            }
                        } else {
                            // A label height of 0 gives no threshold, so the header is reset and
                            // shows the row's text.
                            tv_year_month.scrollTo(0, 0);
                            tv_year_month.setText(groupTemp.getText().toString());
                            Shader mShader = new LinearGradient(0, 0, 0, 0, Color.BLACK, Color.BLACK,
                                    Shader.TileMode.CLAMP);
                            tv_year_month.getPaint().setShader(mShader);
                        }
                    }
                }
            }
        });
        btn_selectplane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both dates are required, and the departure date is checked first, so only one
                // message is shown at a time.
                if (beginDay == null) {
                    ToastUtil.show("请选择出发日期");
                } else if (backDay == null) {
                    ToastUtil.show("请选择返航日期");
                } else {
                    Map<String, Object> params = new HashMap<>();
                    params.put("r", "photobaseFlightAirport/checkFlightAirport");
                    // beginAirport and endAirport are assumed non-null at this point.
                    params.put("departureAirportCodeID", beginAirport.getId());
                    params.put("arriveAirportCodeID", endAirport.getId());
                    params.put("departureDate", beginDay.getDayStr());
                    params.put("arriveDate", backDay.getDayStr());

                    requestDataLongTime(params, new OnRequestListener() {
                        @Override
                        public void onSuccess(Map<String, Object> result) {
                            Bundle bundle = new Bundle();
                            // The key "beiginDay" is spelled this way, and PlaneGoActivity reads
                            // the same spelling.
                            bundle.putSerializable("beiginDay", beginDay);
                            bundle.putSerializable("backDay", backDay);
                            bundle.putSerializable("orderDay", orderDay);
                            bundle.putSerializable("begin_airport", beginAirport);
                            bundle.putSerializable("end_airport", endAirport);
                            bundle.putString("photobaseID", photobaseID);
                            bundle.putInt("pageType", pageType);
                            // String concatenation turns a missing paymentType into the text
                            // "null" instead of a null extra.
                            bundle.putString("paymentType", paymentType + "");
                            bundle.putString("itemID", itemID);
                            bundle.putString("photographerID", photographerID);
                            UIHelper.startActivity(PlaneDateSelectActivity.this, PlaneGoActivity.class, bundle);
                        }

                        @Override
                        public void onFail(Map<String, Object> result) {

                        }

                        @Override
                        public void onCompleted() {
                            // Closes the progress shown for this request once it ends.
                            dismissProgress();
                        }
                    }, true, 1);
                }
            }
        });
    }

    @Override
    public void initData() {
        // Turns the "yyyy-MM-dd" order date into the Chinese year-month-day form for display.
        tv_takephotodate.setText(CalendarUtils.getTime(selectedDay, "yyyy-MM-dd", "yyyy年MM月dd日"));
        if (beginAirport != null)
            tv_begin_address.setText(beginAirport.getAirportName());
        if (endAirport != null)
            tv_end_address.setText(endAirport.getAirportName());

        //控制日历应该能够显示在出发的那一个月，而不是全部从当前月开始
        Calendar cNow = Calendar.getInstance();
        int pointMonth = mcalendar.get(Calendar.MONTH);
        int nowMonth = cNow.get(Calendar.MONTH);

        // Only months are compared and the result wraps by 12: with the order in month index 1 and
        // now in index 10, 1 - 10 = -9 becomes 3, so list row 3 is selected.
        int moveToMonth = pointMonth - nowMonth;
        if (moveToMonth < 0)
            moveToMonth += 12;
        // A difference of 0 leaves the list at its first row, the current month.
        if (moveToMonth != 0)
            try {
                listView.setSelection(moveToMonth);
                // After the row jump, the list is shifted a further 30 dp, converted to pixels for
                // this screen.
                listView.scrollBy(0, DisplayUtil.dip2px(PlaneDateSelectActivity.this, 30));
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

}
