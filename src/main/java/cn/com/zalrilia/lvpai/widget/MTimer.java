/*
 * Shows a countdown of days, hours, minutes and seconds with one TextView per digit and advances
 * it once a second on the UI thread. setDayAndTime, or setTime, which leaves the day digits alone,
 * writes the starting digits; setDayAndTime also stores the expiry button and label. start
 * schedules a java.util.Timer whose task only posts to handler, so countDown touches views on the
 * handler's thread. countDown keeps no numeric state: it parses each digit view, decrements the
 * seconds unit and borrows leftward digit by digit. When even the day hundreds digit underflows,
 * it writes the expiry text, hides the button and this view, and stops the timer.
 */
package cn.com.zalrilia.lvpai.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时器
 */
public class MTimer extends LinearLayout {

    private Context context;

    //时间
    private int hour_decade;//十位
    private int hour_unit;//个位
    private int min_decade;
    private int min_unit;
    private int sec_decade;
    private int sec_unit;

    private int day_hundred;
    private int day_decade;
    private int day_unit;

    //时间控件
    private TextView tv_day_hundrends;
    private TextView tv_day_decade;
    private TextView tv_day_unit;
    private TextView tv_day_m;
    private TextView tv_hour_decade;
    private TextView tv_hour_unit;
    private TextView tv_hour_dw;
    private TextView tv_min_decade;
    private TextView tv_min_unit;
    private TextView tv_sec_decade;
    private TextView tv_sec_unit;
    private TextView tv_times_sale;
    private Button btnOk;
    private Timer timer;

    /**
     * Created with no Looper argument, this Handler binds to the thread that builds the view,
     * normally the UI thread, so ticks sent from the Timer thread run countDown there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            countDown();
        }
    };

    public void start(){
        // A running timer is left alone, so repeated start calls do not stack ticks. The zero
        // delay runs the first tick at once, so the display drops one second as soon as start is
        // called.
        if(timer == null){
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }, 0, 1000);
        }
    }
    public void stop(){
        if(timer != null){
            timer.cancel();
            // A cancelled java.util.Timer cannot be scheduled again, so the field is cleared and
            // start builds a new one.
            timer = null;
        }
    }

    public MTimer(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        LayoutInflater inflater =  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated into this view and the digit views are looked up once.
        // tv_times_sale and btnOk arrive later, through setDayAndTime.
        View v = inflater.inflate(R.layout.view_countdowntimer, this);
        tv_day_hundrends = (TextView) v.findViewById(R.id.tv_day_hundrends);
        tv_day_decade = (TextView) v.findViewById(R.id.tv_day_decade);
        tv_day_unit = (TextView) v.findViewById(R.id.tv_day_unit);
        tv_day_m = (TextView) v.findViewById(R.id.tv_day_m);

        tv_hour_decade = (TextView) v.findViewById(R.id.tv_hour_decade);
        tv_hour_unit = (TextView) v.findViewById(R.id.tv_hour_unit);
        tv_hour_dw = (TextView) v.findViewById(R.id.tv_hour_dw);

        tv_min_decade = (TextView) v.findViewById(R.id.tv_min_decade);
        tv_min_unit = (TextView) v.findViewById(R.id.tv_min_unit);

        tv_sec_decade = (TextView) v.findViewById(R.id.tv_sec_decade);
        tv_sec_unit = (TextView) v.findViewById(R.id.tv_sec_unit);
    }

    // 输出时间
    public void setTime(int hour, int min, int sec) {
        // Each part must be 0 to 59, hours included, and out-of-range input throws before any view
        // changes. countDown also parses the day views and uses btnOk and tv_times_sale, so when
        // only setTime is used those must already hold digits or be set before expiry.
        if (hour >= 60 || min >= 60 || sec >= 60 || hour < 0 || min < 0
                || sec < 0) {
            throw new RuntimeException(
                    "Time format is error,please check out your code");
        }
        // Digits are split by integer division, e.g. 37 gives tens 3 and units 37 - 30 = 7.
        hour_decade = hour / 10;
        hour_unit = hour - hour_decade * 10;

        min_decade = min / 10;
        min_unit = min - min_decade * 10;

        sec_decade = sec / 10;
        sec_unit = sec - sec_decade * 10;

        tv_hour_decade.setText(hour_decade+"");
        tv_hour_unit.setText(hour_unit+"");
        tv_min_decade.setText(min_decade+"");
        tv_min_unit.setText(min_unit+"");
        tv_sec_decade.setText(sec_decade+"");
        tv_sec_unit.setText(sec_unit+"");
    }

    public void setDayAndTime(Button btnOk,TextView tv_times_sale, int day, int hour, int min, int sec) {
        this.btnOk = btnOk;
        this.tv_times_sale = tv_times_sale;
        // The day count must be at most 365 to fit the three day digits. The time parts follow the
        // same 0 to 59 rule as setTime.
        if(day > 365){
            throw new RuntimeException("倒计时时间超过365天，请检查！");
        }
        if (hour >= 60 || min >= 60 || sec >= 60 || hour < 0 || min < 0 || sec < 0) {
            throw new RuntimeException("时间计算有误！");
        }

        // Day digits by place value, e.g. 205 gives hundreds 2, tens (205 - 200) / 10 = 0 and
        // units 205 - 200 - 0 = 5.
        day_hundred = day / 100;
        day_decade = (day-day_hundred*100) / 10;
        day_unit = day-day_hundred*100 - day_decade*10;

        hour_decade = hour / 10;
        hour_unit = hour - hour_decade * 10;

        min_decade = min / 10;
        min_unit = min - min_decade * 10;

        sec_decade = sec / 10;
        sec_unit = sec - sec_decade * 10;

        // Leading zero day digits are hidden (a zero tens digit shows under a hundreds digit, so
        // 100 reads 100). The unit digit and day label hide only when the whole day count is zero.
        tv_day_hundrends.setText(day_hundred+"");
        if(day_hundred != 0){
            tv_day_hundrends.setVisibility(View.VISIBLE);
        }else{
            tv_day_hundrends.setVisibility(View.GONE);
        }
        tv_day_decade.setText(day_decade+"");
        if(day_hundred != 0 || day_decade != 0){
            tv_day_decade.setVisibility(View.VISIBLE);
        }else{
            tv_day_decade.setVisibility(View.GONE);
        }
        tv_day_unit.setText(day_unit + "");
        if(day_hundred == 0 && day_decade == 0 && day_unit == 0){
            tv_day_m.setVisibility(View.GONE);
            tv_day_unit.setVisibility(View.GONE);
        }else{
            tv_day_m.setVisibility(View.VISIBLE);
            tv_day_unit.setVisibility(View.VISIBLE);
        }

        tv_hour_decade.setText(hour_decade + "");
        // A zero hour tens digit is hidden; the unit digit and hour label hide when both are zero.
        if(hour_decade == 0){
            tv_hour_decade.setVisibility(View.GONE);
        }else{
            tv_hour_decade.setVisibility(View.VISIBLE);
        }
        tv_hour_unit.setText(hour_unit + "");
        if(hour_decade == 0 && hour_unit == 0){
            tv_hour_unit.setVisibility(View.GONE);
        }else{
            tv_hour_unit.setVisibility(View.VISIBLE);
        }
        if(hour_decade == 0 && hour_unit == 0){
            tv_hour_dw.setVisibility(View.GONE);
        }else{
            tv_hour_dw.setVisibility(View.VISIBLE);
        }

        // Minute and second digits always stay visible, even at zero.
        tv_min_decade.setText(min_decade + "");
        tv_min_unit.setText(min_unit + "");

        tv_sec_decade.setText(sec_decade + "");
        tv_sec_unit.setText(sec_unit + "");
    }

    // 倒计时计算
    private void countDown() {
        // Each isCarry call decrements its digit, and && short-circuits, so a higher digit is
        // decremented only when every digit to its right has just borrowed. For example, at
        // 00:10:00 the seconds units go 0 to 9 and the tens 0 to 5, both borrowing. The minute
        // units go 0 to 9 and borrow, but the minute tens go 1 to 0 without borrowing, giving
        // 00:09:59 and leaving hours and days untouched.
        boolean carry = false;
        // 5.倒计时(秒个位)
        carry = isCarry4Unit(tv_sec_unit);
        // 4.倒计时(秒十位)
        carry = carry && isCarry4Decade(tv_sec_decade);
        // 3.倒计时(分个位)
        carry = carry && isCarry4Unit(tv_min_unit);
        // 2.倒计时(分十位)
        carry = carry && isCarry4Decade(tv_min_decade);
        // 1.倒计时(小时个位)
        carry = carry && isCarry4Unit(tv_hour_unit);
        // 0.倒计时(小时十位)
        carry = carry && isCarry4Decade(tv_hour_decade);
        // At 1 day 00:00:00 the hour tens wraps to 5 and is then overwritten here, and the day
        // unit drops from 1 to 0, giving 0 days 23:59:59. The hour views are made visible again
        // because setDayAndTime may have hidden them.
        if(carry){
            // A borrowed day starts the hours again at 23 (as MTimerIndex does), not 59.
            tv_hour_decade.setText("2");
            tv_hour_unit.setText("3");
            tv_hour_decade.setVisibility(View.VISIBLE);
            tv_hour_unit.setVisibility(View.VISIBLE);
            tv_hour_dw.setVisibility(View.VISIBLE);
        }
        // 倒计时(天个位)
        carry = carry && isCarry4Unit(tv_day_unit);
        // 0.倒计时(天十位)
        carry = carry && isCarry4Unit(tv_day_decade);
        // 1.倒计时(天百位)
        carry = carry && isCarry4Hundrend(tv_day_hundrends);
        // This carry means the day hundreds digit went below zero, which happens on the tick after
        // 0 days 00:00:00. tv_times_sale and btnOk must have been set by then.
        if(carry){
            tv_times_sale.setText("已经到期！");
            btnOk.setVisibility(View.GONE);
            setVisibility(View.GONE);
            stop();
        }
    }

    // 还是不是倒计时百位
    private boolean isCarry4Hundrend(TextView tv) {
        boolean carry = false;
        // The digit is read back from the view itself, so text that is not a number would make
        // Integer.valueOf throw NumberFormatException.
        int time = Integer.valueOf(tv.getText().toString());
        time--;
        // On underflow the view is hidden and its text left unchanged. Otherwise it is shown with
        // the decremented digit.
        if (time < 0) {
            tv.setVisibility(View.GONE);
            carry = true;
        }else{
            tv.setVisibility(View.VISIBLE);
            tv.setText(time+"");
        }
        return carry;
    }

    // 还是不是倒计时十位
    private boolean isCarry4Decade(TextView tv) {
        int time = Integer.valueOf(tv.getText().toString());
        time--;
        boolean carry = false;
        if (time < 0) {
            // Tens of seconds and minutes wrap from 0 to 5 and signal a borrow. The hour tens also
            // uses this method and is then overwritten with 2.
            time = 5;
            tv.setText(time+"");
            carry = true;
        }else{
            tv.setText(time+"");
        }
        return carry;
    }

    // 还是不是倒计时个位
    private boolean isCarry4Unit(TextView tv) {
        int time = Integer.valueOf(tv.getText().toString());
        time--;
        boolean carry = false;
        if (time < 0) {
            // Units wrap from 0 to 9. The day tens digit uses this method too, so 100 days
            // 00:00:00 counts down to 099 days 23:59:59.
            time = 9;
            tv.setText(time+"");
            carry = true;
        }else{
            tv.setText(time+"");
        }
        return carry;
    }
}
