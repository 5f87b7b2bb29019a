/*
 * Drives a domestic flight search form: a radio tab strip picks one-way, round-trip or multi-leg
 * mode, the city fields and date blocks open picker activities, and onActivityResult writes the
 * picked values back into fields and labels. startTranslationX records the chosen mode in
 * lastCheckedId, moves the underline tv_mark and slides the return-date block in or out.
 * startForSearchSchedule later reads that mode to validate the form and start ScheduleActivity.
 * startTime and endTime hold yyyy-MM-dd strings that calculateDay turns into the trip length shown
 * in tv_alldays. addEvent and initData both use the views that initView looks up, so initView has
 * to run first.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import cn.com.zalrilia.lvpai.global.Constant;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.GuideViewPagerAdapter;
import cn.com.zalrilia.lvpai.global.DisplayUtil;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.CalendarUtils;
import cn.com.zalrilia.lvpai.ui.planeticket.citylist.CityModel;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 国内机票首页
 */
public class PlaneTicketActivity extends AppBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private RadioGroup rgp_type;
    private RadioButton btn_single, btn_double, btn_multi;
    private ViewPager mViewPager;
    private int screenWidth;
    /**
     * Number of equal slots the usable width is split into for itemWidth; the underline moves in
     * steps of one slot.
     */
    private int count = 2;
    private int itemWidth;
    /**
     * Mode read by the click and search handlers; it starts at one-way, so a search before any tab
     * change counts as one-way.
     */
    private int lastCheckedId = R.id.btn_single;
    private TextView tv_mark;

    private ImageView img_arrow;
    /**
     * Target angle of the swap arrow, which toggles between 0 and 180 on each tap.
     */
    private int rotation = 0;

    private LinearLayout ll_begin_date;
    private LinearLayout ll_back_date;
    private TextView tv_start_time;//出发日期
    private TextView tv_starttime_str;//日期描述
    private TextView tv_end_time;//返程日期
    private TextView tv_endtime_str;//日期描述
    private TextView tv_alldays;//总天数

    /**
     * Whether the return-date block is showing or sliding in; it is updated when a slide starts.
     */
    private boolean hasVisible;

    private TextView tv_start_location;//出发地
    private TextView tv_end_location;//目的地

    /**
     * Chosen cities; each stays null until TicketCityActivity returns one, and the search refuses
     * to start while either is null.
     */
    private CityModel startPoint;
    private CityModel entPoint;

    private Button btn_search;

    /**
     * Dates as yyyy-MM-dd strings parsed by CalendarUtils.getDay, while the labels show them in
     * MM月dd日 form.
     */
    private String startTime;
    private String endTime;

    @Override
    public void initView() {
        setContentView(R.layout.activity_plane_ticket);
        initHeader(this, "国内机票");
        screenWidth = UIHelper.getMetrics(this).widthPixels;
        // Example: on a 1080 px screen where 8 dp is 24 px, this gives (1080 - 48) / 2 = 516 px
        // per slot.
        itemWidth = (screenWidth - DisplayUtil.dip2px(this, 8) * 2) / count;
        rgp_type = (RadioGroup) findViewById(R.id.rgp_type);
        btn_single = (RadioButton) findViewById(R.id.btn_single);
        btn_double = (RadioButton) findViewById(R.id.btn_double);
        btn_multi = (RadioButton) findViewById(R.id.btn_multi);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);

        img_arrow = (ImageView) findViewById(R.id.img_arrow);

        tv_mark = (TextView) findViewById(R.id.tv_mark);
        // The underline spans one slot and is 3 dp tall; after this its position changes only
        // through translationX.
        tv_mark.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, DisplayUtil.dip2px(this, 3)));

        tv_alldays = (TextView) findViewById(R.id.tv_alldays);
        ll_begin_date = (LinearLayout) findViewById(R.id.ll_begin_date);
        ll_back_date = (LinearLayout) findViewById(R.id.ll_back_date);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_starttime_str = (TextView) findViewById(R.id.tv_starttime_str);
        tv_endtime_str = (TextView) findViewById(R.id.tv_endtime_str);

        tv_start_location = (TextView) findViewById(R.id.tv_start_location);
        tv_end_location = (TextView) findViewById(R.id.tv_end_location);

        btn_search = (Button) findViewById(R.id.btn_search);

    }

    @Override
    public void addEvent() {
        rgp_type.setOnCheckedChangeListener(this);
        ll_begin_date.setOnClickListener(this);
        ll_back_date.setOnClickListener(this);
        tv_start_location.setOnClickListener(this);
        tv_end_location.setOnClickListener(this);
        btn_search.setOnClickListener(this);
        img_arrow.setOnClickListener(this);
    }

    @Override
    public void initData() {
        List<ImageView> imageViews = new ArrayList<ImageView>();
        // Three pages, each loading the same image through the shared ImageLoader.
        for (int i = 0; i < 3; i++) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.getInstance().displayImage("http://cdn.example/91897442010704af6bf56edf8ac782db_964993.jpeg", iv);
            imageViews.add(iv);
        }
        GuideViewPagerAdapter vp = new GuideViewPagerAdapter(imageViews, mViewPager);
        this.mViewPager.setAdapter(vp);

        startTime = CalendarUtils.getTime("yyyy-MM-dd");
        tv_start_time.setText(CalendarUtils.getTime("MM月dd日"));
        tv_starttime_str.setText(CalendarUtils.getWeek(CalendarUtils.getTime("yyyy-MM-dd H:mm:ss")));

        // The return date starts equal to departure, so calculateDay shows 1天 until a date is
        // picked.
        endTime = startTime;
        tv_end_time.setText(CalendarUtils.getTime("MM月dd日"));
        tv_endtime_str.setText(CalendarUtils.getWeek(CalendarUtils.getTime("yyyy-MM-dd H:mm:ss")));

        calculateDay();
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only round-trip passes true, so only it shows the return-date block; the underline goes
        // to offset 0, one slot or two slots.
        switch (checkedId) {
            case R.id.btn_single:
                // The guard skips replaying the underline and slide animations when the tab that
                // is already current is reported again.
                if (lastCheckedId != checkedId) {
                    startTranslationX(btn_single, 0, false);
                }
                break;
            case R.id.btn_double:
                if (lastCheckedId != checkedId) {
                    startTranslationX(btn_double, itemWidth, true);
                }
                break;
            case R.id.btn_multi:
                if (lastCheckedId != checkedId) {
                    startTranslationX(btn_multi, itemWidth * 2, false);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A fresh bundle is made on each click; only the date cases fill it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tv_start_location://出发地
                // Request codes REQ_START_POINT to REQ_END_TIME are matched by the cases in
                // onActivityResult.
                startActivityForResult(new Intent(this, TicketCityActivity.class), Constant.REQ_START_POINT);
                break;
            case R.id.img_arrow:
                // Alternates the target angle 0, 180, 0; the animator rotates the arrow from its
                // current angle to the target over one second.
                if (rotation == 180) {
                    rotation = 0;
                } else {
                    rotation += 180;
                }
                ObjectAnimator animator = ObjectAnimator.ofFloat(img_arrow, "rotation", rotation);
                animator.setDuration(1000);
                animator.start();

                // Both the shown names and the CityModel fields are swapped, so the labels and the
                // searched cities stay in step; null fields swap as well, so a half-filled form
                // stays half-filled on the other side.
                String tempStart = tv_start_location.getText().toString();
                tv_start_location.setText(tv_end_location.getText().toString());
                tv_end_location.setText(tempStart);

                // 交换出发地和目的地
                CityModel tempPoint = startPoint;
                startPoint = entPoint;
                entPoint = tempPoint;

                break;
            case R.id.tv_end_location://目的地
                startActivityForResult(new Intent(this, TicketCityActivity.class), Constant.REQ_END_POINT);
                break;
            case R.id.ll_begin_date:
                // The calendar opens at the current departure date, passed as order_day.
                bundle.putString("order_day", startTime);
                UIHelper.startActivityForResultWithBundle(this, TicketCalendarActivity.class, "", Constant.REQ_START_TIME, bundle);
                if (lastCheckedId == R.id.btn_single) {
                }
                break;
            case R.id.ll_back_date:
                // Bundle keeps the last value stored under a key, so the calendar receives endTime
                // as order_day.
                bundle.putString("order_day", startTime);
                bundle.putString("order_day", endTime);
                UIHelper.startActivityForResultWithBundle(this, TicketCalendarActivity.class, "", Constant.REQ_END_TIME, bundle);
                break;
            case R.id.btn_search:
                startForSearchSchedule();
                break;
        }
    }

    /**
     * Checks run in order: departure chosen, arrival chosen, then different short names; each
     * failure shows a toast and stops the search.
     */
    private void startForSearchSchedule() {
        if (startPoint == null) {
            ToastUtil.show("请选择出发城市");
            return;
        } else if (entPoint == null) {
            ToastUtil.show("请选择到达城市");
            return;
        } else {
            if (startPoint.getShortName().equals(entPoint.getShortName())) {
                ToastUtil.show("出发城市和到达城市不能相同，请选择其他城市");
                return;
            }
        }

        // Only round trips that have a return date are checked; a same-day return gives 0 and
        // passes, while an earlier return gives a negative count and is refused.
        if (lastCheckedId == R.id.btn_double && !StringUtils.isEmpty(endTime)) {
            Date startDate = CalendarUtils.getDay(startTime);
            Date endDate = CalendarUtils.getDay(endTime);
            // The millisecond gap is divided by 86,400,000 with long division, which drops any
            // part of a day.
            long day = (endDate.getTime() - startDate.getTime()) / (1 * 24 * 60 * 60 * 1000);
            if (day < 0) {
                ToastUtil.show("请选择正确的返航日期");
                return;
            }
        }

        Intent intent = new Intent(this, ScheduleActivity.class);
        // Multi-leg mode sets no action, so ScheduleActivity receives the intent without one.
        if (lastCheckedId == R.id.btn_single)
            intent.setAction("SINGLE");
        else if (lastCheckedId == R.id.btn_double)
            intent.setAction("DOUBLE");

        intent.putExtra("START_POINT", startPoint);
        intent.putExtra("END_POINT", entPoint);

        // endTime is sent in every mode; for one-way it still holds its last value, which is today
        // by default.
        intent.putExtra("START_TIME", startTime);
        // The _STR extras pass each stored date with source pattern yyyy-MM-dd and target pattern
        // yyyy-MM-dd E.
        intent.putExtra("START_TIME_STR", CalendarUtils.getTime(startTime, "yyyy-MM-dd", "yyyy-MM-dd E"));
        intent.putExtra("END_TIME", endTime);
        intent.putExtra("END_TIME_STR", CalendarUtils.getTime(endTime, "yyyy-MM-dd", "yyyy-MM-dd E"));
        startActivity(intent);
    }

    /**
     * 改变tab按钮字体颜色
     */
    private void setButtonTextColor(View v) {
        // All three tabs are reset to gray before v is highlighted with top_bg; v has to be a
        // RadioButton or the cast fails.
        btn_single.setTextColor(getResources().getColor(R.color.gray_color));
        btn_double.setTextColor(getResources().getColor(R.color.gray_color));
        btn_multi.setTextColor(getResources().getColor(R.color.gray_color));
        ((RadioButton) v).setTextColor(getResources().getColor(R.color.top_bg));
    }

    /**
     * 移动tab下划线，并显示或隐藏返程日期
     */
    private void startTranslationX(View v, float transX, final boolean isVisible) {
        // The mode is recorded before any animation starts, so a search begun mid-slide already
        // uses the new mode.
        lastCheckedId = v.getId();
        setButtonTextColor(v);
        ObjectAnimator animator = ObjectAnimator.ofFloat(tv_mark, "translationX", transX);
        animator.setDuration(300);
        animator.start();

        // Animates only when the block is visible now or is about to be shown; switching between
        // one-way and multi-leg, where it stays hidden, plays nothing.
        if (hasVisible || isVisible) {
            Animation animation = AnimationUtils.loadAnimation(this,
                    isVisible ? R.anim.slide_in_from_right : R.anim.slide_out_to_right);
            ll_back_date.startAnimation(animation);
            // hasVisible changes as soon as the slide starts, while the visibility below changes
            // only when the slide ends.
            hasVisible = isVisible;
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE rather than GONE keeps the hidden block's space in the layout; the
                    // day count hides and shows together with it.
                    ll_back_date.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
                    tv_alldays.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or missing data leaves every field and label as it was.
        if (resultCode != RESULT_OK || data == null) return;
        switch (requestCode) {
            case Constant.REQ_START_POINT:
                // A result without a POINT extra gives null and leaves the label text unchanged.
                startPoint = (CityModel) data
                        .getSerializableExtra("POINT");
                if (startPoint != null)
                    tv_start_location.setText(startPoint.getShortName());
                break;
            case Constant.REQ_END_POINT:
                entPoint = (CityModel) data
                        .getSerializableExtra("POINT");
                if (entPoint != null)
                    tv_end_location.setText(entPoint.getShortName());
                break;
            case Constant.REQ_START_TIME:
                // The labels take the display strings order_day and week, while startTime takes
                // order_day_str, the form that calculateDay and the search parse.
                tv_start_time.setText(data.getStringExtra("order_day"));//开始日期
                tv_starttime_str.setText(data.getStringExtra("week"));
                startTime = data.getStringExtra("order_day_str");
                // The count is recomputed after every date change to keep tv_alldays in step.
                calculateDay();
                break;
            case Constant.REQ_END_TIME:
                tv_end_time.setText(data.getStringExtra("order_day"));//返程日期
                tv_endtime_str.setText(data.getStringExtra("week"));//日期描述
                endTime = data.getStringExtra("order_day_str");
                calculateDay();
                break;
            // Handles a result that sets both dates at once, with the return values under the
            // order_end_day keys.
            case Constant.REQ_START_END_TIME:
                tv_start_time.setText(data.getStringExtra("order_day"));//开始日期
                tv_starttime_str.setText(data.getStringExtra("week"));//日期描述
                startTime = data.getStringExtra("order_day_str");
                tv_end_time.setText(data.getStringExtra("order_end_day"));//返程日期
                tv_endtime_str.setText(data.getStringExtra("endweek"));//日期描述
                endTime = data.getStringExtra("order_end_day_str");
                calculateDay();
                break;
        }
    }

    /**
     * 计算行程天数
     */
    private void calculateDay() {
        // Days are counted inclusively: a return two days after departure gives 2 + 1 = 3天, and a
        // same-day or earlier return gives 0 or less and is shown as 1天.
        Date startDate = CalendarUtils.getDay(startTime);
        Date endDate = CalendarUtils.getDay(endTime);
        long day = (endDate.getTime() - startDate.getTime()) / (1 * 24 * 60 * 60 * 1000);
        if (day <= 0) day = 1;
        else day += 1;
        tv_alldays.setText(day + "天");
    }
}
