/*
 * Shows a countdown as separate digit views for days, hours, minutes and seconds inside an
 * inflated layout. setTime or setDayAndTime split the values into digits and write them into the
 * views. start then has a timer send a message each second to a handler, whose countDown
 * decrements the digits read back from the views, so the views themselves hold the counting state.
 * When every digit reads zero, stop cancels the timer and either calls the registered listener or
 * writes an expiry text into desc.
 */
package cn.com.zalrilia.lvpai.ui.main;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.DisplayUtil;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import java.util.Timer;
import java.util.TimerTask;

public class MTimerIndex extends LinearLayout {

    /**
     * This is non-null only while counting, and start and stop test it, so calling either one
     * twice in a row does nothing the second time.
     */
    private Timer timer;
    /**
     * The setters store their computed digits in these fields, but countDown never reads them; it
     * works from the text of the views.
     */
    private int hour_unit;
    private int hour_decade;
    private int min_unit;
    private int min_decade;
    private int sec_unit;
    private int sec_decade;
    private int day_unit;
    private int day_decade;
    private int day_hundred;

    private TextView tv_hour_decade;
    private TextView tv_hour_unit;
    private TextView tv_hour_dw;
    private TextView tv_day_unit;
    private TextView tv_day_decade;
    private TextView tv_day_hundrends;
    private TextView tv_day_m;
    private LinearLayout ll_days;
    private TextView tv_min_decade;
    private TextView tv_min_unit;
    private TextView tv_sec_decade;
    private TextView tv_sec_unit;
    /**
     * This is the container of the digit views, which callers can show or hide through
     * setTimeVisiable.
     */
    public final LinearLayout tv_times_sale;
    public final MyTextView desc;
    private Context context;
    private OnTimeOverListener mListener;

    /**
     * A Handler made without a Looper argument uses the constructing thread's looper. countDown
     * therefore runs on that thread, not on the timer's thread.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            countDown();
        };
    };

    public MTimerIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views to this LinearLayout, so both
        // this and view can find them by id.
        View view = inflater.inflate(R.layout.layout_timer_index, this);

        tv_times_sale = (LinearLayout) findViewById(R.id.time_count);
        desc = (MyTextView) view.findViewById(R.id.tv_desc);

        ll_days = (LinearLayout) view.findViewById(R.id.ll_days);
        // The day row starts hidden. setDayAndTime shows it for a nonzero day count, and countDown
        // shows it when the day unit wraps.
        ll_days.setVisibility(GONE);
        tv_day_hundrends = (TextView) view.findViewById(R.id.tv_day_hundrends);
        tv_day_decade = (TextView) view.findViewById(R.id.tv_day_decade);
        tv_day_unit = (TextView) view.findViewById(R.id.tv_day_unit);
        tv_day_m = (TextView) view.findViewById(R.id.tv_day_m);
        tv_hour_decade = (TextView) view.findViewById(R.id.tv_hour_decade);
        tv_hour_unit = (TextView) view.findViewById(R.id.tv_hour_unit);
        tv_hour_dw = (TextView) view.findViewById(R.id.tv_hour_dw);
        tv_min_decade = (TextView) view.findViewById(R.id.tv_min_decade);
        tv_min_unit = (TextView) view.findViewById(R.id.tv_min_unit);
        tv_sec_decade = (TextView) view.findViewById(R.id.tv_sec_decade);
        tv_sec_unit = (TextView) view.findViewById(R.id.tv_sec_unit);

    }

    /**
     * 开始倒计时
     */
    public void start(){
        // The first tick fires with no delay, so the first decrement happens as soon as start is
        // called.
        if(timer == null){
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Only a message leaves the timer thread; the views are changed in
                    // handleMessage.
                    handler.sendEmptyMessage(0);
                }
            }, 0, 1000);
        }
    }

    /**
     * 停止倒计时,并修改描述
     */
    public void stop(){
        if(timer != null){
            timer.cancel();
            // timer is cleared before the listener runs, so a listener that calls start gets a new
            // timer.
            timer = null;
            // A registered listener takes the place of the default expiry text, red color and
            // size.
            if(mListener != null){
                mListener.updateAfterTimeStop();
            }else{
                setOutText(R.string.time_over);
                setOutColor(R.color.red);
                desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.time_over));
            }
        }
    }

    /**
     * The day views and their visibility are left as they are.
     */
    public void setTime(int hour, int min, int sec){
        // Each of the three values must lie from 0 to 59, or this throws before any digit changes.
        if((hour >= 60) || (min >= 60) || (sec >= 60) || (hour < 0) || (min < 0) || (sec < 0)){
            throw new RuntimeException("Time format is error,please check out your code");
        }
        // Digits come from integer division. For example, 47 gives decade 4 and unit 7 (47 - 40).
        hour_decade = hour/10;
        hour_unit = hour-(hour_decade*10);
        min_decade = min/10;
        min_unit = min-(min_decade*10);
        sec_decade = sec/10;
        sec_unit = sec-(sec_decade*10);

        tv_hour_decade.setText(""+hour_decade);
        tv_hour_unit.setText(""+hour_unit);
        tv_min_decade.setText(""+min_decade);
        tv_min_unit.setText(""+min_unit);
        tv_sec_decade.setText(""+sec_decade);
        tv_sec_unit.setText(""+sec_unit);
    }

    public void setDayAndTime(int day,int hour, int min, int sec){
        // Day counts above 365 throw, and the time parts use the same 0 to 59 check as setTime.
        if (day > 365){
            throw new RuntimeException("倒计时时间超过365天，请检查！");
        }
        if((hour >= 60) || (min >= 60) || (sec >= 60) || (hour < 0) || (min < 0) || (sec < 0)){
            throw new RuntimeException("时间计算有误！");
        }
        // For example, 307 days gives hundred 3, decade 0 and unit 7. A leading zero digit hides its view.
        day_hundred = day/100;
        day_decade = (day-day_hundred*100)/10;
        day_unit = day-day_hundred*100 - day_decade*10;
        hour_decade = hour/10;
        hour_unit = hour-(hour_decade*10);
        min_decade = min/10;
        min_unit = min-(min_decade*10);
        sec_decade = sec/10;
        sec_unit = sec-(sec_decade*10);

        if(day_hundred != 0){
            tv_day_hundrends.setVisibility(VISIBLE);
            tv_day_hundrends.setText(""+day_hundred);
        }else{
            tv_day_hundrends.setText(""+day_hundred);
            tv_day_hundrends.setVisibility(GONE);
        }
        tv_day_decade.setText(""+day_decade);
        if (day_hundred != 0 || day_decade != 0){
            tv_day_decade.setVisibility(VISIBLE);
        }else{
            tv_day_decade.setVisibility(GONE);
        }
        tv_day_unit.setText(""+day_unit);

        // With zero days the day unit and its label hide. ll_days is only made visible here, never
        // hidden, so any visibility it had before stays.
        if (day_hundred == 0 && day_decade==0 && day_unit == 0){
            tv_day_m.setVisibility(GONE);
            tv_day_unit.setVisibility(GONE);
        }else{
            tv_day_m.setVisibility(VISIBLE);
            tv_day_unit.setVisibility(VISIBLE);
            ll_days.setVisibility(VISIBLE);
        }

        tv_hour_decade.setText(""+hour_decade);
        tv_hour_unit.setText(""+hour_unit);
        tv_min_decade.setText(""+min_decade);
        tv_min_unit.setText(""+min_unit);
        tv_sec_decade.setText(""+sec_decade);
        tv_sec_unit.setText(""+sec_unit);
    }

    /**
     * Borrow cascade: each digit decrements, and only when it wraps does the next higher digit
     * decrement. For example, 01:00:00 becomes 00:59:59. stop() is called once every digit
     * reads 0.
     */
    private void countDown(){
        // The check reads every digit view, hidden ones included, which works because hidden
        // leading zeros still hold the text "0".
        if(isZero(tv_sec_unit) && isZero(tv_sec_decade) && isZero(tv_min_unit) && isZero(tv_min_decade)
                && isZero(tv_hour_unit) && isZero(tv_hour_decade) && isZero(tv_day_unit)
                && isZero(tv_day_decade) && isZero(tv_day_hundrends)){
            stop();
            return;
        }
        // For example, with 1 day and 00:00:00, every time digit wraps, the hours become 23, and
        // the day unit drops from 1 to 0, giving 0 days 23:59:59.
        if(isCarry4Unit(tv_sec_unit)){
            if(isCarry4Decade(tv_sec_decade)){
                if(isCarry4Unit(tv_min_unit)){
                    if(isCarry4Decade(tv_min_decade)){
                        if(isCarry4Unit(tv_hour_unit)){
                            if(isCarry4Decade(tv_hour_decade)){
                                // A borrowed day starts the hours again at 23.
                                tv_hour_decade.setText("2");
                                tv_hour_unit.setText("3");
                                if (isCarry4Unit(tv_day_unit)){
                                    ll_days.setVisibility(VISIBLE);
                                    // Day tens wrap through 0 to 9, unlike the 0 to 5 wrap of the
                                    // minute and second tens.
                                    if(isCarry4Unit(tv_day_decade)){
                                        if(isCarry4Hundrend(tv_day_hundrends)){
                                            stop();
                                        }
                                    }
                                }else if ("0".equals(tv_day_unit.getText().toString()) && tv_day_decade.getVisibility() == GONE && tv_day_hundrends.getVisibility() == GONE){
                                    // The day row hides only once no day is left.
                                    ll_days.setVisibility(GONE);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void setOutText(int textRes){
        desc.setText(textRes);
    }


    public void setOutColor(int colorRes){
        desc.setTextColor(getResources().getColor(colorRes));
    }

    /**
     * The value is converted from dp to px and passed to setTextSize, which reads a bare number as
     * sp.
     */
    public void setOutTextSize(int textSize){
        desc.setTextSize(DisplayUtil.dip2px(context,textSize));
    }

    /**
     * The hundreds digit hides instead of wrapping when it drops below zero; otherwise it shows
     * again with the lower value.
     */
    private boolean isCarry4Hundrend(TextView tv){
        boolean carry = false;
        int time = Integer.valueOf(tv.getText().toString());
        time--;
        if(time < 0){
            carry = true;
            tv.setVisibility(GONE);
        }else{
            tv.setVisibility(VISIBLE);
            tv.setText(""+time);
        }
        return carry;
    }
    private boolean isCarry4Decade(TextView tv){
        int time = Integer.valueOf(tv.getText().toString());
        boolean carry = false;
        time--;
        if(time < 0){
            // Tens digits wrap from 0 to 5 because seconds and minutes run from 00 to 59; the
            // hours' tens digit is set again by countDown when a day is borrowed.
            time = 5;
            carry = true;
            tv.setText(""+time);
        }else{
            tv.setText(""+time);
        }
        return carry;
    }
    /**
     * Decrements a 0 to 9 digit in place: 3 becomes 2 with no carry, and 0 becomes 9 with a carry.
     * The view's text is parsed, so text that is not an integer throws NumberFormatException.
     */
    private boolean isCarry4Unit(TextView tv){
        int time = Integer.valueOf(tv.getText().toString());
        boolean carry = false;
        time--;
        if(time < 0){
            time = 9;
            carry = true;
            tv.setText(""+time);
        }else{
            tv.setText(""+time);
        }
        return carry;
    }

    private boolean isZero(TextView tv){
        return Integer.valueOf(tv.getText().toString()) == 0;
    }

    /**
     * 注册监听
     */
    public void setUpdateListener(OnTimeOverListener listener){
        // Passing null makes stop use the default expiry text again.
        mListener = listener;
    }

    public interface OnTimeOverListener{
        void updateAfterTimeStop();
    }

    /**
     * A null color or size keeps the current one. The size is applied in sp, unlike
     * setOutTextSize.
     */
    public void setTextDesc(String str,Integer color,Integer sp){
        desc.setText(str);
        if(color != null){
            desc.setTextColor(color);
        }
        if(sp != null){
            desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        }
    }

    /**
     * v is a View visibility constant such as VISIBLE or GONE.
     */
    public void setTimeVisiable(int v){
        tv_times_sale.setVisibility(v);
    }

    public void setDescVisiable(int v){
        desc.setVisibility(v);
    }
}
