/*
 * Lays out one month as a grid of day cells for picking a booking day. The constructor fixes the
 * shown month, the number of leading blanks and the month length. setDayDertailsInfo then supplies
 * per-day availability keyed by day number, which drives both the drawing in getView and whether a
 * day can be picked. Tapping an open day stores selectedDay, updates tvSelect and redraws, and the
 * getters then read the chosen day and its entry id.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 档期月历：显示 (year_c, month_c) 移动 jumpYear 年 jumpMonth 月后的那个月，周日为第一列。
 * Day entries (photobasedailycount/list rows keyed by day: id, surplusCount) mark the days open for
 * booking: a day not past whose surplusCount is above 0 can be tapped to select it, and the choice
 * is written to tvSelect. day_c is marked in bold when its month is shown.
 */
public class CalendarAdapter extends BaseAdapter {
	private Context context;
	private Resources res;
	private TextView tvSelect;
	private int showYear;
	private int showMonth;
	/**
	 * Empty cells before day 1, so that day 1 falls in its weekday column; this is 0 for a month
	 * starting on Sunday.
	 */
	private int blankCount;
	private int daysInMonth;
	/**
	 * Day to draw in bold, or -1 when the calendar was built with any jump.
	 */
	private int markDay;
	/**
	 * Captured at construction and truncated to midnight below, so today itself is not past, and
	 * the cutoff does not move while the adapter lives.
	 */
	private Calendar today = Calendar.getInstance();
	private Map<String, Object> dayDetails = new HashMap<String, Object>();
	private int selectedDay = -1;

	public CalendarAdapter(Context context, Resources res, int jumpMonth, int jumpYear, int year_c, int month_c,
			int day_c, TextView tvSelect) {
		this.context = context;
		this.res = res;
		this.tvSelect = tvSelect;
		Calendar c = Calendar.getInstance();
		c.clear();
		// Calendar is lenient, so an out-of-range month rolls into the year: month_c 11 with
		// jumpMonth 3 sets month index 13, which gives month 2 of the next year.
		c.set(year_c + jumpYear, month_c - 1 + jumpMonth, 1);
		showYear = c.get(Calendar.YEAR);
		showMonth = c.get(Calendar.MONTH) + 1;
		// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so a month starting on Wednesday (4)
		// gets 3 blanks.
		blankCount = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		daysInMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		markDay = (jumpMonth == 0 && jumpYear == 0) ? day_c : -1;
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	public String getShowMonth() {
		return String.valueOf(showMonth);
	}

	/** 选中的日，未选时为 null */
	public String getDateBySelectedItem() {
		return selectedDay > 0 ? String.valueOf(selectedDay) : null;
	}

	/** 选中日的档期ID，未选时为 null */
	public String getPhotobaseDailyCountID() {
		Map<String, Object> entry = getEntry(selectedDay);
		return entry == null ? null : StringUtils.toString(entry.get("id"));
	}

	public void setDayDertailsInfo(Map<String, Object> dayDetails) {
		this.dayDetails = dayDetails == null ? new HashMap<String, Object>() : dayDetails;
		// Drops a selection that the new data no longer marks as bookable.
		if (!isBookable(selectedDay)) {
			selectedDay = -1;
		}
		notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> getEntry(int day) {
		// Keys are unpadded day numbers, such as "5" rather than "05"; a value that is not a map
		// throws ClassCastException here.
		return (Map<String, Object>) dayDetails.get(String.valueOf(day));
	}

	private boolean isPast(int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(showYear, showMonth - 1, day);
		return c.before(today);
	}

	private boolean isBookable(int day) {
		Map<String, Object> entry = getEntry(day);
		return entry != null && !isPast(day) && StringUtils.toInt(entry.get("surplusCount")) > 0;
	}

	@Override
	public int getCount() {
		// A 31-day month starting on Wednesday needs 3 + 31 = 34 cells.
		return blankCount + daysInMonth;
	}

	@Override
	public Object getItem(int position) {
		return position < blankCount ? null : String.valueOf(position - blankCount + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.ticket_calendar_item, parent, false);
		}
		View ll_item = convertView.findViewById(R.id.ll_item);
		TextView tv_day = (TextView) convertView.findViewById(R.id.tv_day);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		// 复用的格子先还原
		ll_item.setBackgroundColor(res.getColor(R.color.white));
		ll_item.setOnClickListener(null);
		ll_item.setClickable(false);
		tv_day.setText("");
		tv_day.setTypeface(Typeface.DEFAULT);
		tv_day.setTextColor(res.getColor(R.color.contents_text));
		tv_name.setVisibility(View.GONE);
		tv_name.setTextColor(res.getColor(R.color.contents_text));
		if (position < blankCount) {
			return convertView;
		}
		final int day = position - blankCount + 1;
		tv_day.setText(String.valueOf(day));
		if (day == markDay) {
			tv_day.setTypeface(Typeface.DEFAULT_BOLD);
		}
		Map<String, Object> entry = getEntry(day);
		// Past days are greyed out and never clickable. A later day with an entry shows its
		// remaining count, or 约满 at zero, and only a positive count gets a click handler, which
		// matches isBookable.
		if (isPast(day)) {
			tv_day.setTextColor(res.getColor(R.color.light_gray));
		} else if (entry != null) {
			int surplus = StringUtils.toInt(entry.get("surplusCount"));
			tv_name.setVisibility(View.VISIBLE);
			tv_name.setText(surplus > 0 ? "余" + surplus : "约满");
			if (surplus > 0) {
				tv_day.setTextColor(res.getColor(R.color.app_color));
				tv_name.setTextColor(res.getColor(R.color.app_color));
				ll_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedDay = day;
						if (tvSelect != null) {
							tvSelect.setText("已选档期：“" + showYear + "-" + showMonth + "-" + day + "“");
						}
						notifyDataSetChanged();
					}
				});
			}
		}
		// Applied last so that the selection background and white text override the colours set
		// above.
		if (day == selectedDay) {
			ll_item.setBackgroundResource(R.drawable.calendar_photo_date_bg);
			tv_day.setTextColor(res.getColor(R.color.white));
			tv_name.setTextColor(res.getColor(R.color.white));
		}
		return convertView;
	}
}
