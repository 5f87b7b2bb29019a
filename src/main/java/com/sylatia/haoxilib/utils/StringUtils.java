package com.sylatia.haoxilib.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	private static final Pattern URL = Pattern
			.compile("^(https|http)://.*?$(net|com|.com.cn|org|me|)");

	/**
	 * Blank means null, empty, or made only of spaces, tabs, carriage returns and newlines; other
	 * whitespace, such as form feeds, counts as content.
	 */
	public static boolean isEmpty(String str) {
		if (str == null || "".equals(str)) {
			return true;
		} else {
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * 返回String
	 *
	 * @param str
	 * @return
	 */
	public static String toString(Object str) {
		// Null and an object whose text is exactly "null" both yield "", so JSON-style nulls read
		// as empty; any other text is trimmed.
		String result = "";
		try {
			if (str == null) {
				result = "";
			} else if (str.toString().equals("null")) {
				result = "";
			} else {
				result = str.toString().trim();
			}
		} catch (Exception e) {
			Log.e("toString", e.getMessage());
		}

		return result;
	}

	/**
	 * 返回String
	 *
	 * @param str
	 * @param defaultvalue 默认值
	 * @return
	 */
	public static String toString(Object str, String defaultvalue) {
		// Only null and "null" fall back to defaultvalue; a blank string still comes back as ""
		// after trimming.
		String result = defaultvalue;
		try {
			if (str != null && !str.toString().equals("null")) {
				result = str.toString().trim();
			}
		} catch (Exception e) {
			Log.e("toString", e.getMessage());
		}

		return result;
	}

	/**
	 * 去掉指定字符
	 *
	 * @param obj
	 * @param cha 指定字符
	 * @return
     */
	public static String toTrim(Object obj, String cha) {
		// Removes just one trailing occurrence: "1,2,," with "," becomes "1,2,"; text not ending
		// in cha is returned unchanged.
		String s = toString(obj);
		if (s.endsWith(cha)) {
			s = s.substring(0, s.lastIndexOf(cha));
		}
		return s;
	}

	/**
	 * 返回Int
	 *
	 * @param str
	 * @return
	 */
	public static int toInt(Object str) {
		int result = 0;
		try {
			if (str != null && !str.toString().equals("null")) {
				// Non-integer text such as "12.5" or "abc" throws inside the try, is logged, and
				// leaves the 0 default.
				result = Integer.parseInt(str.toString().trim());
			}
		} catch (Exception e) {
			Log.e("toString", e.getMessage());
		}
		return result;
	}

	/**
	 * 返回double
	 *
	 * @param str
	 * @return
	 */
	public static double toDouble(Object str) {
		double result = 0.0;
		try {
			if (str != null && !str.toString().equals("null")) {
				result = Double.parseDouble(str.toString().trim());
			}
		} catch (Exception e) {
			Log.e("toString", e.getMessage());
		}
		return result;
	}

	/**
	 * 返回布尔值
	 *
	 * @param str
	 * @return
	 */

	public static boolean toBoolean(Object str) {
		boolean result = false;
		try {
			// Only "true" in any letter case gives true; the text is not trimmed here, so " true"
			// gives false.
			if (str != null && !str.toString().equals("null") && !isEmpty(str.toString())) {
				result = Boolean.parseBoolean(str.toString());
			}
		} catch (Exception e) {
			Log.e("toString", e.getMessage());
		}
		return result;
	}

	/**
	 * 把double转整型字符串
	 *
	 * @param str
	 * @return
	 */
	public static String doubleToString(Double str) {
		return (int) toDouble(str) + "";
	}

	/**
	 * 返回Long
	 *
	 * @param str
	 * @return
	 */
	public static long toLong(Object str) {
		long result = 0;
		try {
			if (str != null && !str.toString().equals("null")) {
				// Integer instances go through parseInt and are widened; everything else is parsed
				// as a long, so "12.0" or out-of-range text falls back to 0.
				result = (str instanceof Integer)?Integer.parseInt(str.toString().trim()):Long.parseLong(str.toString().trim());
			}
		} catch (Exception e) {
			Log.e("toString", e.getMessage());
		}
		return result;
	}

	/**
	 * 解码utf-8
	 *
	 * @param str
	 * @return
	 */
	public static String toDecodeUtf8New(String str) {
		String s = "";
		try {
			if (!isEmpty(str)) {
				s = URLDecoder.decode(str, "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 转utf-8
	 *
	 * @param str
	 * @return
	 */
	public static String toEndodeUtf8(String str) {
		String s = "";
		try {
			if (!isEmpty(str)) {
				s = URLEncoder.encode(str, "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 字符串分行(每行固定最多字符个数n)
	 *
	 * @param str
	 * @param n    每行字符串最大个数
	 * @return
	 */
	public static String getNextLine(String str, int n) {
		if (!isEmpty(str)) {
			if (str.length() > n) {
				// Only one break is inserted, after the first n characters: "abcdef" with n 4
				// gives "abcd\nef", and a longer tail is not wrapped again.
				str = str.substring(0, n) + "\n" + str.substring(n);
			}
		} else {
			str = "";
		}
		return str;
	}

	public static String getUrl(String url) {
		return (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) ? url : "http://" + url;
	}

	/**
	 * 获取日期的年月日数值
	 *
	 * @param datestr 格式yyyy-MM-dd
	 * @param dtype    如Calendar.YEAR或Time.YEAR
	 * @return
     */
	public static int getCurrDate(String datestr, int dtype) {
		int val = 0;
		if (!isEmpty(datestr)) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date d = simpleDateFormat.parse(datestr);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(d);
				// Parse failures are swallowed and leave 0; Calendar.MONTH is zero-based, so a
				// March date yields 2.
				val = calendar.get(dtype);

			} catch (Exception e) {

			}
		}
		return val;
	}

	/**
	 * 查找第一张图片URL
	 * @param photo
	 * @return
	 */
	public static String getImgUrl(Object photo) {
		String imgs = toString(photo);
		if (!isEmpty(imgs)) {
			if (imgs.contains(",")) {
				// Keeps the text before the first comma: "a.jpg,b.jpg" gives "a.jpg", and a
				// leading comma gives "".
				imgs = imgs.substring(0, imgs.indexOf(","));
			}
		}
		return imgs;
	}

	/**
	 * 获取图片URL地址 数组
	 * @param photo
	 * @return
     */
	public static String[] getImgUrlArr(String photo){
		String imgs = toString(photo);
		String[] photos = null;
		if (!isEmpty(imgs)) {
			if (imgs.contains(",")) {
				// One leading and one trailing comma are dropped before splitting, so ",a,b,"
				// gives {"a","b"}; blank input returns null, not an empty array.
				if (imgs.indexOf(",")==0){
					imgs = imgs.substring(1,imgs.length());
				}
				if (imgs.lastIndexOf(",")==imgs.length() - 1){
					imgs=imgs.substring(0,imgs.lastIndexOf(","));
				}
				photos = imgs.split(",");
			} else {
				photos = new String[1];
				photos[0] = imgs;
			}

		}
		return photos;

	}
	/**
	 * 验证字符 必须为英文，数字
	 * @param password
	 * @return
	 */
	public static boolean isLegal(String password)

	{
		// Requires 6 to 16 ASCII letters or digits after trimming; password must not be null.
		Pattern p = Pattern.compile("^[0-9A-Za-z]{6,16}$");
		Matcher m = p.matcher(password.trim());
		return m.matches();
    }

	/**
	 * 延时格式化
	 * @param timer
	 * @return
     */
	public static String getTimerStr(long timer) {
		// timer is in seconds and only the largest nonzero unit is shown: 90061 gives "1天", 3700
		// gives "1小时", and zero or negative input gives "".
		String str = "";
		try {
			//时间单位计算秒
			int day = (int) (timer / (60 * 60 * 24));
			//时
			int hour = (int) (timer / (60 * 60) - day * 24);
			//分
			int min = (int) (timer / (60) - day * 24 * 60 - hour * 60);
			//秒
			int s = (int) (timer - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
			if (day > 0) {
				str = day + "天";
			} else if (hour > 0) {
				str = hour + "小时";
			} else if (min > 0) {
				str = min + "分钟";
			} else if (s > 0) {
				str = s + "秒";
			} else {
				str = "";
			}
		}catch (Exception e){

		}
		return str;
	}

	/**
	 * 是否中HTML网页
	 * @param url
	 * @return
     */
	public static boolean isUrl(String url) {
		// Null or blank input is rejected before the pattern is tried; matches() requires the
		// whole string to fit URL.
		return url==null ||url.trim().length()==0?false:URL.matcher(url).matches();
	}

	/**
	 * json字符串转换Format
	 * @param jsonStr
	 * @return
     */
	public static String format(String jsonStr) {
		// Indents by bracket depth with tabs: a newline follows each opening bracket and comma,
		// and each closing bracket goes on its own line one level out, so {"a":1} becomes
		// "{\n\t\"a\":1\n}".
		int level = 0;
		StringBuffer jsonForMatStr = new StringBuffer();
		for(int i=0;i<jsonStr.length();i++){
			char c = jsonStr.charAt(i);
			// Indentation is added lazily, just before the character that follows a newline, so a
			// line gets tabs only once it has content.
			if(level>0&&'\n'==jsonForMatStr.charAt(jsonForMatStr.length()-1)){
				jsonForMatStr.append(getLevelStr(level));
			}
			switch (c) {
				case '{':
				case '[':
					jsonForMatStr.append(c+"\n");
					level++;
					break;
				case ',':
					jsonForMatStr.append(c+"\n");
					break;
				case '}':
				case ']':
					jsonForMatStr.append("\n");
					level--;
					jsonForMatStr.append(getLevelStr(level));
					jsonForMatStr.append(c);
					break;
				default:
					jsonForMatStr.append(c);
					break;
			}
		}

		return jsonForMatStr.toString();

	}

	/**
	 * Returns level tabs; a zero or negative level gives an empty string.
	 */
	private static String getLevelStr(int level){
		StringBuffer levelStr = new StringBuffer();
		for(int levelI = 0;levelI<level ; levelI++){
			levelStr.append("\t");
		}
		return levelStr.toString();
	}

	/**
	 * 拼接颜色字符串
	 * @param context
	 * @param formatRes
	 * @param color
	 * @param begin
     * @return
     */
	public static SpannableString getSpannableString(Context context, int formatRes, String formatV, int color, int begin, int end) {
		// end is an offset from the end of the formatted text, so it is zero or negative: end -2
		// leaves the last two characters uncolored.
		SpannableString ss = new SpannableString(String.format(context.getResources().getString(formatRes), formatV));
		ss.setSpan(new ForegroundColorSpan(color), begin, ss.length()+end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	public static SpannableString getSpannableString(String formatV, int color, int begin, int end) {
		SpannableString ss = new SpannableString(formatV);
		// Same span rule as above, applied to formatV directly with no resource formatting.
		ss.setSpan(new ForegroundColorSpan(color), begin, formatV.length()+end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
	/**
	 * 保留两位有效数字
	 * @param object
     * @return
     */
	public static String toDecimal2String(Object object) {
		// Rounds half up to two decimals in the default locale, so 3.456 gives "3.46" and
		// unparseable input gives "0.00".
		return String.format("%.2f",toDouble(object));
	}

	/** 缩小字体公用方法
	 * @param valueStr
	 * @param fromEnd
     * @return
     */
	public static SpannableString getSpannableString(String valueStr, int fromEnd) {
		SpannableString msp = new SpannableString(valueStr);
		// Shrinks the last fromEnd characters to 80% size; fromEnd must not exceed the string
		// length.
		msp.setSpan(new RelativeSizeSpan(0.8F), valueStr.length()-fromEnd, valueStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return msp;
	}

}
