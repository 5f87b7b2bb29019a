/*
 * Shows a list of month grids, one month per row, starting at the current month. Each row gets a
 * nested DayAdapter over the day cells from CalendarUtils. Taps on enabled cells go to
 * OnCalendarOrderListener. The today and end bounds are set once in the constructor and feed
 * isEnable. isEnable drives both cell colouring and tap handling, so what is drawn as selectable
 * matches what can be picked. Taps made before a listener is set are dropped.
 */
package cn.com.zalrilia.lvpai.ui.planeticket.calendarview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.widget.MGridView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 单选日期的月历列表：每行一个月，从本月到可选的最后一天（今天起daysOfSelect天）所在月；orderDay（yyyy-MM-dd）标为已选
 */
public class CalendarListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private String orderDay;
	private OnCalendarOrderListener listener;
	/** 可选范围 [today, end) */
	private Calendar today, end;
	private int monthCount;

	public CalendarListAdapter(Context context, int daysOfSelect, String orderDay) {
		this.context = context;
		this.orderDay = orderDay;
		mInflater = LayoutInflater.from(context);
		today = Calendar.getInstance();
		// today becomes midnight and end the same midnight daysOfSelect days later, exclusive:
		// with daysOfSelect 3 on the 10th, the 10th to the 12th are selectable.
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		end = (Calendar) today.clone();
		end.add(Calendar.DAY_OF_MONTH, daysOfSelect);
		// Row 0 is the current month, so the row count is one more than the value
		// CalendarUtils.throughMonth returns.
		monthCount = CalendarUtils.throughMonth(today, daysOfSelect) + 1;
	}

	@Override
	public int getCount() {
		return monthCount;
	}

	@Override
	public Object getItem(int position) {
		// Rows are rebuilt from their position in getView, so no item object is kept.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ticket_calendar, parent, false);
		}
		final Calendar month = (Calendar) today.clone();
		// The day is set to 1 before adding months so the month step cannot clamp: from January
		// 31, position 1 gives February 1.
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.add(Calendar.MONTH, position);
		((TextView) convertView.findViewById(R.id.tv_year_month)).setText(month.get(Calendar.YEAR)
				+ context.getString(R.string.year) + (month.get(Calendar.MONTH) + 1) + context.getString(R.string.month));
		// Passing orderDay lets the matching cell come back flagged as ordered.
		final ArrayList<Day> days = CalendarUtils.getDaysOfMonth(month, 0, orderDay);
		MGridView grid = (MGridView) convertView.findViewById(R.id.gv_calendar_layout);
		// A new adapter and click listener are attached on every call because a recycled row may
		// still hold another month's grid.
		grid.setAdapter(new DayAdapter(month, days));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same days list the grid shows; day 0 is never reported.
				int day = StringUtils.toInt(days.get(position).getName());
				if (day != 0 && isEnable(month, day) && listener != null) {
					// position为宫格位置（周日为首列），调用者据此算星期
					listener.onOrder(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, day, position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Works on a clone so the shared month captured by the row's listener and adapter is not
	 * changed. With today on the 10th and end on the 13th, day 12 is enabled, while day 9 and day
	 * 13 are not.
	 */
	private boolean isEnable(Calendar month, int day) {
		Calendar c = (Calendar) month.clone();
		c.set(Calendar.DAY_OF_MONTH, day);
		return !c.before(today) && c.before(end);
	}

	/**
	 * 一个月的日期宫格
	 */
	private class DayAdapter extends BaseAdapter {
		private Calendar month;
		private ArrayList<Day> days;

		DayAdapter(Calendar month, ArrayList<Day> days) {
			this.month = month;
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
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = mInflater.inflate(R.layout.ticket_calendar_item, parent, false);
			}
			TextView tv_day = (TextView) view.findViewById(R.id.tv_day);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			Day d = getItem(position);
			int day = StringUtils.toInt(d.getName());
			tv_day.setText(d.getName());
			tv_name.setVisibility(View.GONE);
			// Resets the background because a recycled cell may still carry the ordered drawable.
			view.setBackgroundColor(0xffffffff);
			int color = context.getResources().getColor(
					day != 0 && isEnable(month, day) ? R.color.contents_text : R.color.light_gray);
			// The "今天" label needs year, month and day all equal to today, so the same day number
			// in later months is not labelled.
			if (day != 0 && month.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& month.get(Calendar.MONTH) == today.get(Calendar.MONTH) && day == today.get(Calendar.DAY_OF_MONTH)) {
				tv_name.setText("今天");
				tv_name.setVisibility(View.VISIBLE);
			}
			// An ordered cell always gets white text on the order background, overriding the
			// enabled or grey colour picked above.
			if (d.isOrdered()) {
				color = 0xffffffff;
				view.setBackgroundResource(R.drawable.calendar_order_item_bg);
			}
			tv_day.setTextColor(color);
			tv_name.setTextColor(color);
			return view;
		}
	}

	/**
	 * 选中日期回调：month从1开始，position为该日在宫格中的位置
	 */
	public interface OnCalendarOrderListener {
		void onOrder(int year, int month, int day, int position);
	}

	public void setOnCalendarOrderListener(OnCalendarOrderListener listener) {
		this.listener = listener;
	}
}
