/*
 * Builds month grids and converts date strings for a plane-ticket calendar. All three
 * getDaysOfMonth overloads use one layout: the grid starts on Sunday, so a month whose first day
 * has Calendar.DAY_OF_WEEK w gets w-1 blank leading cells, followed by day numbers 1..n. The
 * Day-list overload with passDays tags each day as TODAY, ENABLE or NOT_ENABLE against a window of
 * passDays days and marks one ordered day. It refreshes the static today fields on every call. The
 * remaining helpers count month days, parse and reformat date strings, and map dates to Chinese
 * weekday labels; they return an empty string, null or 0 when parsing or formatting throws.
 */
package cn.com.zalrilia.lvpai.ui.planeticket.calendarview;

import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.Day.DayType;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {

	
	/**
	 * Weekday labels indexed from Sunday at 0 to Saturday at 6, which matches Calendar.DAY_OF_WEEK
	 * minus 1.
	 */
	public final static String[] week = {"日", "一", "二", "三", "四", "五",
		"六" };
	/**
	 * These are read again each time a grid with an enabled range is built, so "today" below
	 * means the date of that build.
	 */
	private static int dayOfMonth = Calendar.getInstance().get(
			Calendar.DAY_OF_MONTH);
	private static int monthOfYear = Calendar.getInstance().get(
			Calendar.MONTH);
	private static int curYear = Calendar.getInstance().get(
			Calendar.YEAR);

	/**
	 * Takes a zero-based Calendar month constant. February follows the Gregorian leap rule, so
	 * year 2000 gives 29 and 1900 gives 28. Any value outside JANUARY..DECEMBER throws
	 * IllegalArgumentException.
	 */
	public static int getDaysInMonth(int month, int year) {
		int daysInMonth = 0;
		switch (month) {
		case Calendar.JANUARY:
		case Calendar.MARCH:
		case Calendar.MAY:
		case Calendar.JULY:
		case Calendar.AUGUST:
		case Calendar.OCTOBER:
		case Calendar.DECEMBER:
			daysInMonth = 31;
			break;
		case Calendar.APRIL:
		case Calendar.JUNE:
		case Calendar.SEPTEMBER:
		case Calendar.NOVEMBER:
			daysInMonth = 30;
			break;
		case Calendar.FEBRUARY:
			daysInMonth = ((year % 4 == 0) && !(year % 100 == 0))
					|| (year % 400 == 0) ? 29 : 28;
			break;
		default:
			throw new IllegalArgumentException("Invalid Month");
		}
		return daysInMonth;
	}
	
	/**
	 * Sums the lengths of the flowMonth months that follow the current one, starting with next
	 * month; for flowMonth 2 in January that is February plus March. A count of zero or less
	 * returns 0.
	 */
	public static int getFlowMonthDays(int flowMonth){
		int monthDayCount = 0;
		for (int i = 0; i < flowMonth; i++) {
			Calendar c = Calendar.getInstance();// 获得当前日期对象
			// Each pass starts again from now, so the offset is i + 1 months from the current
			// month rather than a running total.
			c.add(Calendar.MONTH, i + 1);// 当前日期月份加 i + 1
			int days = getDaysInMonth(c.get(Calendar.MONTH),
					c.get(Calendar.YEAR));
			monthDayCount += days;
		}
		return monthDayCount;
	}
	
	/**
	 * Counts the days left in the current month including today: in a 30-day month on the 28th
	 * this is 30 - 28 + 1 = 3.
	 */
	public static int currentMonthRemainDays(){
		Calendar c = Calendar.getInstance();
		 int days = getDaysInMonth(c.get(Calendar.MONTH), c.get(Calendar.YEAR))-c.get(Calendar.DAY_OF_MONTH) + 1;
		return days;
	}
	
	/**
	 * Returns how many month boundaries are crossed by a span of passDays days that starts on
	 * calendar's date, counting the start day as day one. Working on a clone leaves the caller's
	 * calendar unchanged. Starting on the 30th of a 31-day month with passDays 5 ends on the 3rd
	 * of the next month, giving 1.
	 */
	public static int throughMonth(Calendar calendar, int passDays){
		Calendar tempCal = (Calendar) calendar.clone();
		int begin_month = tempCal.get(Calendar.MONTH);
		int begin_year = tempCal.get(Calendar.YEAR);
		tempCal.add(Calendar.DAY_OF_MONTH, passDays - 1);
		int end_month = tempCal.get(Calendar.MONTH);
		int end_year = tempCal.get(Calendar.YEAR);
		// Across a year end, the twelve-month term keeps the count right: December to January is
		// 12 * 1 + (0 - 11) = 1.
		int month_cnt = 12*(end_year-begin_year) + (end_month - begin_month);
		return month_cnt;
	}

	/**
	 * Returns day labels for the Sunday-first grid of calendar's month, with empty strings in the
	 * leading cells. A 31-day month starting on a Wednesday (DAY_OF_WEEK 4) gives 34 cells: three
	 * blanks, then 1 to 31 at indices 3 to 33.
	 */
	public static String[] getDaysOfMonth(Calendar calendar) {
		Calendar month = (Calendar) calendar.clone();
		// getMinimum(DATE) is 1, so this moves the clone to the first of the month, whose weekday
		// decides the number of blanks.
		month.set(Calendar.DAY_OF_MONTH, month.getMinimum(Calendar.DATE));
		int dayCountOfMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		int day_of_week = month.get(Calendar.DAY_OF_WEEK);
		String[] days;
		int r = 0;
		if (day_of_week == 1) { // 周日放在首列位置，故不添加占位控件
			r = 0;
			days = new String[dayCountOfMonth + r];
		} else {
			days = new String[dayCountOfMonth + day_of_week - 1];
		}
		if (day_of_week > 1) {
			for (int i = 0; i < r + day_of_week; i++) { // 把前面不足的天数设置为空字符
				days[i] = "";
			}
		} else {
			for (int i = 0; i < r; i++) {
				days[i] = "";
			}
			day_of_week = 0;
		}
		int index = 0;
		// For a month not starting on Sunday (r is always 0), filling starts at index w-1, and
		// that index, blanked by the loop above, receives day 1. For a Sunday start, day_of_week
		// was reset to 0 above, so filling starts at index 0.
		for (int i = day_of_week > 1 ? day_of_week + r - 1 : day_of_week; i < days.length; i++) {
			days[i] = "" + (++index);
		}
		return days;
	}
	
	/**
	 * Builds the Day list for calendar's month with the same layout as the String overload.
	 * orderDay, when non-null, is split on '-' as year, 1-based month and day, and only the
	 * matching cell is built with isOrdered true.
	 */
	public static ArrayList<Day> getDaysOfMonth(Calendar calendar, int passDays, String orderDay) {
		String[] orderInfo = null;
		boolean isOrdered = false;
		Calendar now = Calendar.getInstance();
		dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
		monthOfYear = now.get(Calendar.MONTH);
		curYear = now.get(Calendar.YEAR);
		if(orderDay!=null){
			orderInfo = orderDay.split("-");
		}
		Calendar month = (Calendar) calendar.clone();
		month.set(Calendar.DAY_OF_MONTH, month.getMinimum(Calendar.DATE));
		int dayCountOfMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		int day_of_week = month.get(Calendar.DAY_OF_WEEK);
		ArrayList<Day> days = new ArrayList<Day>();
		int r = 0;
		int size;
		if (day_of_week == 1) { // 周日放在首列位置，故不添加占位控件
			r = 0;
			size = dayCountOfMonth + r;
		} else {
			size = dayCountOfMonth + day_of_week - 1;
		}
		for (int i = 0; i < size; i++) {
			days.add(new Day("", DayType.NOT_ENABLE, isOrdered));
		}
		if (day_of_week > 1) {
			for (int i = 0; i < r + day_of_week; i++) { // 把前面不足的天数设置为空字符
				days.set(i, new Day("", DayType.NOT_ENABLE, isOrdered));
			}
		} else {
			for (int i = 0; i < r; i++) {
				days.set(i, new Day("", DayType.NOT_ENABLE, isOrdered));
			}
			day_of_week = 0;
		}
		int index = 0;
		for (int i = day_of_week > 1 ? day_of_week + r - 1 : day_of_week; i < days.size(); i++) {
			int dayNumber = index + 1;
			DayType type;
			if( month.get(Calendar.YEAR)== curYear&&month.get(Calendar.MONTH) == monthOfYear){
				// With today the 20th and passDays 15, days 20 to 31 of a 31-day month qualify,
				// because the bound of 35 lies past the month's end; the 20th itself becomes
				// TODAY.
				if(dayNumber>=dayOfMonth&&dayNumber<dayOfMonth + passDays){
					type = DayType.ENABLE;
					if(dayNumber == dayOfMonth){
						type = DayType.TODAY;
					}
				}else{
					type = DayType.NOT_ENABLE;
				}
			}else{
				// Outside the current month the window is counted from the 1st, so passDays 15
				// enables days 1 to 15 of any other month, earlier or later.
				if(dayNumber <=passDays){
					type = DayType.ENABLE;
				}else{
					type = DayType.NOT_ENABLE;
				}
			}
			// The parts are compared only when there are exactly three. A non-numeric part makes
			// Integer.valueOf throw NumberFormatException, and nothing here catches it.
			if(orderInfo!=null&&orderInfo.length==3
					&&Integer.valueOf(orderInfo[0])==month.get(Calendar.YEAR)
					&&Integer.valueOf(orderInfo[1])==(month.get(Calendar.MONTH)+1)
					&&Integer.valueOf(orderInfo[2])==dayNumber){
				isOrdered = true;
			}else{
				isOrdered = false;
			}
			// index still equals dayNumber - 1 here, so the pre-increment writes the same number
			// that was just classified.
			days.set(i, new Day("" + (++index), type, isOrdered));
		}
		return days;
	}
	
	/**
	 * Builds the same grid with every real day ENABLE and none ordered; only the leading
	 * placeholder cells are NOT_ENABLE.
	 */
	public static ArrayList<Day> getDaysOfMonth(Calendar calendar, int monthOfSelect, String beginDay,String endDay) {
		Calendar month = (Calendar) calendar.clone();
		month.set(Calendar.DAY_OF_MONTH, month.getMinimum(Calendar.DATE));
		int dayCountOfMonth = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		int day_of_week = month.get(Calendar.DAY_OF_WEEK);
		ArrayList<Day> days = new ArrayList<Day>();
		int r = 0;
		int size;
		if (day_of_week == 1) { // 周日放在首列位置，故不添加占位控件
			r = 0;
			size = dayCountOfMonth + r;
		} else {
			size = dayCountOfMonth + day_of_week - 1;
		}
		for (int i = 0; i < size; i++) {
			// Every cell starts as an enabled blank. The next two loops replace the leading cells
			// with disabled blanks and the rest with day numbers.
			days.add(new Day("", DayType.ENABLE, false));
		}
		if (day_of_week > 1) {
			for (int i = 0; i < r + day_of_week; i++) { // 把前面不足的天数设置为空字符
				days.set(i, new Day("", DayType.NOT_ENABLE, false));
			}
		} else {
			for (int i = 0; i < r; i++) {
				days.set(i, new Day("", DayType.NOT_ENABLE, false));
			}
			day_of_week = 0;
		}
		int index = 0;
		for (int i = day_of_week > 1 ? day_of_week + r - 1 : day_of_week; i < days.size(); i++) {
			days.set(i, new Day("" + (++index), DayType.ENABLE, false));
		}
		return days;
	}
	/**
	 * Any date other than today or the next two days falls back to 周 plus week[position % 7]. For
	 * example, position 8 gives 周一, the same label that getWeekPosition's index 1 would give.
	 */
	public static String getDateTypeStr(int year, int month, int day,int position) {
		Calendar calendar = Calendar.getInstance();
		// month is 1-based: the date is compared with today and the next two days in turn.
		String[] labels = {"今天", "明天", "后天"};
		for (int i = 0; i < labels.length; i++) {
			if(calendar.get(Calendar.YEAR) == year&&calendar.get(Calendar.MONTH) + 1 == month
					&&calendar.get(Calendar.DAY_OF_MONTH) == day)return labels[i];
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return "周"+week[position%7];
	}
	/**
	 * Formats the current moment with the given SimpleDateFormat pattern; an invalid pattern
	 * throws IllegalArgumentException to the caller.
	 */
	public static String getTime(String formatStr){
		Calendar c = Calendar.getInstance();
		Format f = new SimpleDateFormat(formatStr);
		return f.format(c.getTime());
	}
	/**
	 * Reformats a string in the fixed pattern yyyy-MM-dd HH:mm:ss into formatStr. An empty input,
	 * a parse failure or a bad target pattern all yield an empty string.
	 */
	public static String getTime(String str,String formatStr){
		String newTime = "";
		if(StringUtils.isEmpty(str))return newTime;
		try {
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date=df.parse(str);
			if(date!=null){
				df=new SimpleDateFormat(formatStr);
				newTime = df.format(date);
				return newTime;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newTime;
	}
	/**
	 * Works like the two-argument form, except that the source pattern is fromFormat instead of
	 * the fixed date-time pattern.
	 */
	public static String getTime(String str,String fromFormat,String toFormatStr){
		String newTime = "";
		if(StringUtils.isEmpty(str))return newTime;
		try {
			SimpleDateFormat df=new SimpleDateFormat(fromFormat);
			Date date=df.parse(str);
			if(date!=null){
				df=new SimpleDateFormat(toFormatStr);
				newTime = df.format(date);
				return newTime;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newTime;
	}
	/**
	 * Parses a yyyy-MM-dd string into a Date at local midnight. Any exception during parsing is
	 * printed and null is returned, so callers must handle null.
	 */
	public static Date getDay(String str){
		try {
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
			Date date=df.parse(str);
			return date;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Same as above but with a caller-supplied pattern.
	 */
	public static Date getDay(String str,String format){
		try {
			SimpleDateFormat df=new SimpleDateFormat(format);
			Date date=df.parse(str);
			return date;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Formats day with formatStr and returns an empty string if formatting throws.
	 */
	public static String getDayStr(Date day,String formatStr){
		String dayStr = "";
		try {
			SimpleDateFormat df = new SimpleDateFormat(formatStr);
			dayStr = df.format(day);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dayStr;
	}
	/**
	 * Returns 周 plus the weekday label for a yyyy-MM-dd string, using DAY_OF_WEEK - 1 as the
	 * index; an unparsable string returns an empty string.
	 */
	public static String getWeek(String day){
		Calendar calendar = Calendar.getInstance();
		try {
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
			Date date = df.parse(day);
			if(date!=null){
				calendar.setTime(date);
			}
			int i = calendar.get(Calendar.DAY_OF_WEEK)-1;
			if(i<0)i=0;
			return "周"+week[i%7];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Returns the Sunday-based weekday index 0 to 6 for a yyyy-MM-dd string. The failure result 0
	 * is also the index for Sunday, so the two cases look the same to callers.
	 */
	public static int getWeekPosition(String day){
		Calendar calendar = Calendar.getInstance();
		try {
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
			Date date = df.parse(day);
			if(date!=null){
				calendar.setTime(date);
			}
			int i = calendar.get(Calendar.DAY_OF_WEEK)-1;
			if(i<0)i=0;
			return i;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
