/*
 * Lets the user pick a day from a scrolling month list and returns it to the caller as a result.
 * On a pick, the adapter's callback builds a display string, a zero-padded yyyy-MM-dd string and a
 * week or day-type label, sets RESULT_OK and finishes. While the list scrolls, the pinned
 * year-month title at the top copies the first visible month's title and slides out as the next
 * month's title pushes into it.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.CalendarListAdapter;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.CalendarUtils;

public class TicketCalendarActivity extends AppBaseActivity {
    private ListView listView;
    private TextView tv_year_month;
    private CalendarListAdapter adapter;
    private int daysOfSelect;
    public  static final String DAYS_OF_SELECT = "days_of_select";
    public static  final String ORDER_DAY = "order_day";//带着 "月"和"日"字
    public static  final String ORDER_DAY_STR = "order_day_str";
    public static  final String ORDER_END_DAY = "order_end_day";
    public static  final String ORDER_END_DAY_STR = "order_end_day_str";
    public static  final String WEEK_STR = "week";
    public static  final String END_WEEK_STR = "endweek";
    public static  final String ORDER_START_DAY = "order_start_day";
    private String orderDay;
    private String endOrderDay;
    private String mAction ;
    @Override
    public void initView() {
        setContentView(R.layout.activity_ticket_calendar);
        initHeader(this,"选择日期");

        // Defaults to 200 selectable days when the caller sends no count.
        daysOfSelect = getIntent().getIntExtra(DAYS_OF_SELECT,200);
        orderDay = getIntent().getStringExtra(ORDER_DAY);
        endOrderDay = getIntent().getStringExtra(ORDER_END_DAY);
        mAction = getIntent().getAction();
        listView = (ListView) findViewById(R.id.lv_calendar);
        tv_year_month = (TextView) findViewById(R.id.tv_year_month);
        adapter = new CalendarListAdapter(this,daysOfSelect,orderDay);
        listView.setAdapter(adapter);
    }

    @Override
    public void addEvent() {
        adapter.setOnCalendarOrderListener(new CalendarListAdapter.OnCalendarOrderListener() {
            @Override
            public void onOrder(int year, int month, int day, int position) {
                // Zero-pads month and day to two digits: year Y, month 3, day 5 gives Y-03-05, and
                // month 11, day 9 gives Y-11-09.
                String time = "";
                if(month<10){
                    time=year+"-0"+month+"-"+(day<10?("0"+day):day);
                }else{
                    time=year+"-"+month+"-"+(day<10?("0"+day):day);
                }
                String timeTop=month+"月"+day+"日";
                Intent intent = new Intent();
                // The display form is not padded, so month 3 day 5 becomes 3月5日.
                intent.putExtra(ORDER_DAY,month+"月"+day+"日");
                intent.putExtra(ORDER_DAY_STR,time);
                // The adapter's position is passed along so CalendarUtils can build the label for
                // that day.
                intent.putExtra(WEEK_STR, CalendarUtils.getDateTypeStr(year,month,day,position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totolItemCount) {
                // Subtracting the first visible position turns the adapter position into a child
                // index, so this fetches the top row that is on screen.
                View view =absListView.getChildAt(firstVisibleItem - absListView.getFirstVisiblePosition());
                TextView tv;
                LinearGradient linearGradient = null;

                if(view!=null){
                    tv = (TextView) view.findViewById(R.id.tv_year_month);
                    if(tv!=null && (view.getBottom()-view.getTop()) >= view.getHeight()){
                        if(tv.getHeight()!=0) {
                            // -view.getTop() is how many pixels the top row has scrolled off
                            // screen. While that is no more than the row's title height, the
                            // pinned title is handed over between months, so a top of -12 shifts
                            // it up 12 pixels.
                            if (-view.getTop()<=tv.getHeight()) {
                                if(firstVisibleItem!=0){//两项交接
                                    // scrollTo sets the offset directly, so repeated calls do not
                                    // add up. The 20-pixel gradient fades the text from black to
                                    // gray.
                                    tv_year_month.scrollTo(0, -view.getTop());
                                    linearGradient = new LinearGradient(0, 0, 0, 20, Color.BLACK,Color.GRAY, Shader.TileMode.CLAMP);
                                    tv_year_month.getPaint().setShader(linearGradient);
                                }else{//第0项
                                    tv_year_month.scrollTo(0, 0);
                                    tv_year_month.setText(tv.getText().toString());
                                    // A zero-length black-to-black gradient paints solid black,
                                    // which removes any fade left by the handover branch.
                                    linearGradient = new LinearGradient(0, 0, 0, 0, Color.BLACK,Color.BLACK, Shader.TileMode.CLAMP);
                                    tv_year_month.getPaint().setShader(linearGradient);
                                }
                            } else{//item移动过大
                                // The row has scrolled past its own title, so the pinned title
                                // resets in place and shows this row's month.
                                tv_year_month.scrollTo(0, 0);
                                tv_year_month.setText(tv.getText().toString());
                                linearGradient = new LinearGradient(0, 0, 0, 0, Color.BLACK,Color.BLACK, Shader.TileMode.CLAMP);
                                tv_year_month.getPaint().setShader(linearGradient);
                            }
                        }else{//年月标题高度为0
                            // Before layout gives the row title a height, the pinned title still
                            // takes its text the same way.
                            tv_year_month.scrollTo(0, 0);
                            tv_year_month.setText(tv.getText().toString());
                            linearGradient = new LinearGradient(0, 0, 0, 0, Color.BLACK,Color.BLACK, Shader.TileMode.CLAMP);
                            tv_year_month.getPaint().setShader(linearGradient);
                        }
                    }
                }
            }

        });
    }

    /**
     * Nothing to load here; the adapter gets its range and initial day in initView.
     */
    @Override
    public void initData() {

    }
}
