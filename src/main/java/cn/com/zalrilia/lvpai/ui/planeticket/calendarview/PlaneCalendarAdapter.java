/*
 * Adapts a month's list of Day cells to a grid and styles each cell against today, the order date
 * and an optional begin and end date. getView moves the shared calendar c to the day being drawn,
 * so c's year and month must be those of the month the list shows. previous and next move c by one
 * month and rebuild the list with CalendarUtils' all-enabled overload. Styling rules run in
 * sequence, so later ones override earlier ones: past days turn grey, days strictly between begin
 * or end and the order date are shaded, then ordered days, then the order day itself.
 */
package cn.com.zalrilia.lvpai.ui.planeticket.calendarview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PlaneCalendarAdapter extends BaseAdapter {

    private ArrayList<Day> days;
    private LayoutInflater mInflater;
    private Context context;
    public int beginPosition= -1;
    public int endPosition= -1;
    /**
     * Set to the position of the order day's cell when getView draws it; it stays -1 until then.
     */
    private int orderPosition= -1;
    private Date mBeginDay;
    private Date mEndDay;
    private Day orderDay;
    /**
     * Holds the caller's own Calendar object; getView, previous and next all change it, and the
     * caller sees those changes.
     */
    private Calendar c;
    private Calendar calendarOrder = Calendar.getInstance();
    private Calendar nowCalendar = Calendar.getInstance();
    private Date orderDate;
    private Date nowDate;
    private PlaneCalendarListAdapter.OnCalendarOrderListener listener;
    
    
    /**
     * order must be non-null with a day string in yyyy-MM-dd form, because the constructor parses
     * it at once and loads it into calendarOrder.
     */
    public PlaneCalendarAdapter(Context context, Calendar c, ArrayList<Day> days,Day order,PlaneCalendarListAdapter.OnCalendarOrderListener listener) {
    	this.c = c;
        this.context = context;
    	this.orderDay = order;
    	this.orderDate = CalendarUtils.getDay(order.getDayStr());
    	this.calendarOrder.setTime(orderDate);
    	Date nDate = new Date();
    	this.nowCalendar.setTime(nDate);
    	// Formatting today as yyyy-MM-dd and parsing it back drops the time of day and leaves
    	// local midnight. As a result, today's cell never compares as earlier, whatever c's time
    	// of day, and is not greyed.
    	String nDateStr = CalendarUtils.getDayStr(nDate, "yyyy-MM-dd");
    	this.nowDate = CalendarUtils.getDay(nDateStr);
    	this.listener = listener;
        this.days = days;
        mInflater = LayoutInflater.from(context);
    }
    /**
     * The begin and end bounds affect only cells drawn afterwards, since nothing here calls
     * notifyDataSetChanged; null turns the related shading off.
     */
    public void setBeginDay(Date d){
    	mBeginDay = d;
    }
    public void setEndDay(Date d){
    	mEndDay = d;
    }
    public void setDays(ArrayList<Day> days) {
        this.days = days;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Day getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.ticket_calendar_item, viewGroup, false);
            holder = new ViewHolder();
            holder.tv_day = (TextView) view.findViewById(R.id.tv_day);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        // A recycled view keeps the previous cell's text, visibility and background, so all of
        // them are reset before this cell is styled.
        holder.tv_name.setVisibility(View.GONE);
        holder.tv_name.setText("");
        holder.tv_day.setText("");
        holder.ll_item.setBackgroundColor(0xffffffff);
        Day d = getItem(position);
        int currDay = StringUtils.toInt(d.getName());
        holder.tv_day.setText(d.getName());
        holder.tv_day.setTextColor(context.getResources().getColor(R.color.contents_text));
        holder.tv_name.setTextColor(context.getResources().getColor(R.color.contents_text));
        // Cells whose name StringUtils.toInt turns into 0 keep only the reset styling.
        if(currDay!=0){
        	// Setting the day here moves the shared calendar c to the cell being drawn.
        	c.set(Calendar.DAY_OF_MONTH, currDay);
        	Date currDate = c.getTime();
        	if(currDate.getTime()<nowDate.getTime()){
        		holder.tv_day.setTextColor(context.getResources().getColor(R.color.light_gray));
        	}
        	// Both bounds are exclusive. With c at midnight, a begin date on the 3rd and an order
        	// date on the 7th shade the 4th to the 6th. The end range likewise covers the days
        	// after the order date and before mEndDay.
        	if(mBeginDay!=null&&currDate.getTime()>mBeginDay.getTime()&&currDate.getTime()<orderDate.getTime()){
        		holder.tv_day.setTextColor(0xffffffff);
        		holder.ll_item.setBackgroundResource(R.drawable.calendar_between_bg);
        	}
        	if(mEndDay!=null&&currDate.getTime()<mEndDay.getTime()&&currDate.getTime()>orderDate.getTime()){
        		holder.tv_day.setTextColor(0xffffffff);
        		holder.ll_item.setBackgroundResource(R.drawable.calendar_between_bg);
        	}
        	// This runs after the range checks, so an ordered day's background replaces the
        	// between shading.
        	if(d.isOrdered()){
        		holder.tv_day.setTextColor(0xffffffff);
        		holder.tv_name.setTextColor(0xffffffff);
        		holder.tv_name.setVisibility(View.VISIBLE);
        		holder.tv_name.setText(d.getMark());
        		holder.ll_item.setBackgroundResource(R.drawable.calendar_order_item_bg);
        	}
        	// The comparison uses c after it has moved to this cell, so the order day is
        	// recognized only while c shows the order's month; the order day's name supplies its
        	// day number.
        	if(calendarOrder.get(Calendar.YEAR)==c.get(Calendar.YEAR)&&calendarOrder.get(Calendar.MONTH)==c.get(Calendar.MONTH)){
        		if(orderDay!=null&&orderDay.isOrdered()&&StringUtils.toInt(orderDay.getName())==currDay){
        			 orderPosition = position;
	                 holder.tv_day.setText(orderDay.getName());
	                 holder.tv_name.setText(orderDay.getMark());
	                 holder.tv_name.setVisibility(View.VISIBLE);
	                 holder.tv_day.setTextColor(0xffffffff);
	                 holder.tv_name.setTextColor(0xffffffff);
	                 holder.ll_item.setBackgroundResource(R.drawable.calendar_photo_date_bg);
        		}
        	}
        }
        return view;
    }

    public void previous() {
    	// In the first month of the year, the year is decremented and the month set to the last
    	// one, on day 1; other months step back through add.
    	if(c.get(Calendar.MONTH) == c.getActualMinimum(Calendar.MONTH)) {
    		c.set((c.get(Calendar.YEAR) - 1), c.getActualMaximum(Calendar.MONTH), 1);
        } else {
        	c.add(Calendar.MONTH, -1);
        }
        // The rebuilt list comes from the all-enabled overload, so every real day is ENABLE and
        // none is marked ordered; the orderDay check in getView still styles the order day.
        days = CalendarUtils.getDaysOfMonth(c,0,"","");
        notifyDataSetChanged();
    }

    public void next() {
    	if( c.get(Calendar.MONTH) == c.getActualMaximum(Calendar.MONTH)) {
    		// Mirror of previous: the last month wraps to the first month of the next year, on day
    		// 1.
    		c.set((c.get(Calendar.YEAR) + 1), c.getActualMinimum(Calendar.MONTH), 1);
        } else {
        	c.add(Calendar.MONTH, 1);
        }
        days = CalendarUtils.getDaysOfMonth(c,0,"","");
        notifyDataSetChanged();
    }

    /**
     * Holds the three child views, looked up once at inflation and stored as the view's tag.
     */
    static class ViewHolder {
        TextView tv_day;
        TextView tv_name;
        LinearLayout ll_item;
    }
}
