/*
 * Builds a scrolling list of month blocks for picking an outbound and a return day around an order
 * day. Each row is one month, counted forward from the current month, with a grid of days. The day
 * lists come from CalendarUtils and are cached in mDatas under a "yyyy-MM" key. setOrderDay must
 * be called before a day is tapped, because the tap handler reads orderDay. A tap before the order
 * day becomes the outbound day and a tap after it becomes the return day; setSelectedDays moves
 * the mark, tells the listener, and the list redraws.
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
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PlaneCalendarListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Day lists keyed by "yyyy-MM" and filled lazily in getView, so selection marks survive when
	 * rows are recycled or rebound.
	 */
	private Map<String, ArrayList<Day>> mDatas;
	private View yearMonthView;
	private Day orderDay;
	private Calendar calendarOrder;
	private OnCalendarOrderListener listener;
	private Date beginDay;
	private Date endDay;
	private onSmoothToPositionListener onSmoothToPositionListener;
	/**
	 * Months shown after the current one; getCount adds one for the current month, so 12 gives 13
	 * rows.
	 */
	private int monthOfSelect = 12;
	private Calendar nowCalendar;
	private boolean smoothToPosition;

	public PlaneCalendarListAdapter(Context context, int monthOfSelect) {
		this.context = context;
		this.monthOfSelect = monthOfSelect;
		calendarOrder = Calendar.getInstance();
		mDatas = new HashMap<String, ArrayList<Day>>();
		mInflater = LayoutInflater.from(context);
		yearMonthView = mInflater.inflate(R.layout.layout_calenday_yearmonth, null);
		nowCalendar = Calendar.getInstance();
		smoothToPosition = true;
	}

	public void setOrderDay(Day orderDay) {
		this.orderDay = orderDay;
		// Parses the order day into calendarOrder for the tap comparison, and refreshes
		// nowCalendar so the past-day check uses the present date.
		Date orderDate = CalendarUtils.getDay(orderDay.getDayStr());
		calendarOrder.setTime(orderDate);
		nowCalendar.setTime(new Date());
	}

	@Override
	public int getCount() {
		return monthOfSelect+ 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ticket_calendar, parent, false);
			holder = new ViewHolder();
			holder.yearAndMonth = (TextView) convertView.findViewById(R.id.tv_year_month);
			holder.calendarGrid = (MGridView) convertView.findViewById(R.id.gv_calendar_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// Row month is this month plus position, and Calendar.add rolls the year: position 3 from
		// November gives February of the next year.
		final Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, position);

		// The first row hides its header, so the current month shows no year-month title.
		if (position == 0) {
			holder.yearAndMonth.setVisibility(View.GONE);
			holder.yearAndMonth.setText("");
		} else {
			holder.yearAndMonth.setVisibility(View.VISIBLE);
		}
		
		holder.yearAndMonth
				.setText(c.get(Calendar.YEAR) + context.getString(R.string.year) + (c.get(Calendar.MONTH) + 1)
						+ context.getString(R.string.month));
		final String currentYearMonth = CalendarUtils.getDayStr(c.getTime(), "yyyy-MM");
		if (!StringUtils.isEmpty(currentYearMonth)) {
			final ArrayList<Day> days;
			// Each month is built once and then reused, because a rebuilt list would lose the
			// marks that setSelectedDays writes into these Day objects.
			if (!mDatas.containsKey(currentYearMonth)) {
				days = CalendarUtils.getDaysOfMonth(c, monthOfSelect, "", "");
				mDatas.put(currentYearMonth, days);
			} else {
				days = mDatas.get(currentYearMonth);
			}

			// A fresh grid adapter is made on every bind and given the current begin and end days,
			// so notifyDataSetChanged redraws the range.
			final PlaneCalendarAdapter mAdapter = new PlaneCalendarAdapter(context, c, days, orderDay, listener);
			if (beginDay != null) {
				mAdapter.setBeginDay(beginDay);
			}
			if (endDay != null) {
				mAdapter.setEndDay(endDay);
			}
			holder.calendarGrid.setAdapter(mAdapter);

			holder.calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Here position is the grid cell index, not the row index; blank cells have a
					// name that parses to 0.
					final Day d = days.get(position);
					int currDay = StringUtils.toInt(d.getName());
					// 空白格和本月已过去的日期不可选
					if (currDay != 0) {

						// In the current month, days earlier than today are ignored.
						if (!(nowCalendar.get(Calendar.YEAR) == c.get(Calendar.YEAR)
								&& nowCalendar.get(Calendar.MONTH) == c.get(Calendar.MONTH)
								&& currDay < nowCalendar.get(Calendar.DATE))) {
							// Tapping the order day itself changes nothing and only logs.
							if (calendarOrder.get(Calendar.YEAR) == c.get(Calendar.YEAR)
									&& calendarOrder.get(Calendar.MONTH) == c.get(Calendar.MONTH)
									&& currDay == StringUtils.toInt(orderDay.getName())) {
								UIHelper.HxLog("档期啊-----不变啊");
							} else {
								Date orderDate = CalendarUtils.getDay(orderDay.getDayStr());
								// Rebuilds the tapped date as "yyyy-MM-dd" with a zero pad, so day
								// 7 gets the suffix "-07".
								Date clickedDate = CalendarUtils.getDay(currentYearMonth + "-"
										+ (currDay < 10 ? ("0" + currDay) : currDay));
								Date orderMonth = CalendarUtils.getDay(orderDay.getDayStr(), "yyyy-MM");
								// A date equal to the order day cannot reach here; the case above
								// has already handled it.
								if (orderDate.getTime() > clickedDate.getTime()) {// 选往日
									setSelectedDays(1, days, position, orderMonth, clickedDate, currentYearMonth);
									beginDay = clickedDate;
									notifyDataSetChanged();
								} else if (orderDate.getTime() < clickedDate.getTime()) {// 选返日
									setSelectedDays(2, days, position, orderMonth, clickedDate, currentYearMonth);
									endDay = clickedDate;
									notifyDataSetChanged();
								}
							}
						}
					}
				}

			});
		}

		return convertView;
	}

	/**
	 * dayType 1 marks the outbound day and 2 marks the return day. In months before the order
	 * month, only outbound marks are cleared. In months after it, only return marks are cleared.
	 * In the order month itself, marks of the given type are cleared. Then the tapped cell is
	 * marked, so at most one mark of each type stays.
	 */
	private void setSelectedDays(int dayType, ArrayList<Day> currentItemDays, int position, Date orderMonth,
			Date clickedDate, String currentYearMonth) {
		for (Map.Entry<String, ArrayList<Day>> entry : mDatas.entrySet()) {
			String key = entry.getKey();
			Date keyMonth = CalendarUtils.getDay(key, "yyyy-MM");

			ArrayList<Day> keyDays = entry.getValue();
			if (keyMonth.getTime() < orderMonth.getTime()) {
				if (dayType == 1) {
					for (int i = 0; i < keyDays.size(); i++) {
						if (keyDays.get(i).getDayType() == 1) {
							keyDays.get(i).setDayType(0);
							keyDays.get(i).setOrdered(false);
							keyDays.get(i).setMark("");
						}
					}
				}
			} else if (keyMonth.getTime() > orderMonth.getTime()) {
				if (dayType == 2) {
					for (int i = 0; i < keyDays.size(); i++) {
						if (keyDays.get(i).getDayType() == 2) {
							keyDays.get(i).setDayType(0);
							keyDays.get(i).setOrdered(false);
							keyDays.get(i).setMark("");
						}
					}
				}
			} else if (keyMonth.getTime() == orderMonth.getTime()) {
				for (int i = 0; i < keyDays.size(); i++) {
					if (keyDays.get(i).getDayType() == dayType) {
						keyDays.get(i).setDayType(0);
						keyDays.get(i).setOrdered(false);
						keyDays.get(i).setMark("");
					}
				}
			}
			mDatas.put(key, keyDays);
			smoothToPosition = false;
		}

		// The tapped cell is labelled with the outbound or return string and keeps its dayType, so
		// the grid adapter can tell them apart.
		currentItemDays.get(position).setOrdered(true);
		currentItemDays.get(position)
				.setMark(dayType == 1 ? context.getResources().getString(R.string.tv_to)
						: context.getResources().getString(R.string.tv_back));
		currentItemDays.get(position).setDayType(dayType);
		if (dayType == 1) {// 选往日
			// The listener gets the date as "yyyy-MM-dd" together with the cell index within that
			// month's grid.
			if (listener != null) {
				listener.onBeginDateSelected(CalendarUtils.getDayStr(clickedDate, "yyyy-MM-dd"),
						position);
			}
		} else if (dayType == 2) {
			if (listener != null) {
				listener.onEndDateSelected(CalendarUtils.getDayStr(clickedDate, "yyyy-MM-dd"),
						position);
			}
		}
		mDatas.put(currentYearMonth, currentItemDays);
	}

	/**
	 * Caches the header and the grid of a row, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView yearAndMonth;
		MGridView calendarGrid;
	}

	/**
	 * 下单方法回调接口
	 */
	public interface OnCalendarOrderListener {

		/**
		 * date is "yyyy-MM-dd"; position is the day cell's index in its month grid, not the list
		 * row.
		 */
		public void onBeginDateSelected(String date, int position);

		public void onEndDateSelected(String date, int position);
	}

	public void setOnCalendarOrderListener(OnCalendarOrderListener listener) {
		this.listener = listener;
	}

	public void setOnSmoothToPositionListener(onSmoothToPositionListener onSmoothToPositionListener) {
		this.onSmoothToPositionListener = onSmoothToPositionListener;
	}

	public interface onSmoothToPositionListener {
		public void onSmoothToPosition(int position);
	}

}
