/*
 * Static helpers for null-tolerant conversion of loosely typed values to text and numbers, URL
 * encoding and decoding, splitting comma-separated image lists, reading date fields, countdown
 * text, and colored or resized spans. Most converters treat null and the literal text "null"
 * alike. They fall back to an empty string, a default or zero, and log parse failures instead of
 * throwing. Several helpers build on isEmpty and toString, so for them a whitespace-only string
 * counts as blank.
 */
package cn.com.zalrilia.lvpai.util;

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

    /**
     * 判断字符串是否为空
     *
     * @param str
     * @return
     */
    public static boolean isEmpty(String str) {
        // Blank means null, empty, or made only of spaces, tabs, carriage returns and newlines;
        // other whitespace, such as a form feed, counts as content.
        if (str == null || "".equals(str)) {
            return true;
        } else {
            for (int i = 0; i < str.length(); i++) {
                if (!(str.charAt(i) == ' ' || str.charAt(i) == '\t' || str.charAt(i) == '\r' || str.charAt(i) == '\n')) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * 把用户信息转换成String
     *
     * @param o :Object
     * @return String :返回值字符型.
     */
    public static String toString(Object o) {
        String str = "";
        try {
            if (o == null) {
                str = "";
            } else {
                // The literal text "null" maps to an empty string just like a real null; any other
                // value is trimmed.
                if (o.toString().equals("null")) {
                    str = "";
                } else {
                    str = o.toString().trim();
                }
            }
        } catch (Exception ex) {
            Log.e("toString", ex.getMessage());
        }
        return str;
    }

    /**
     * 把用户信息转换成String
     *
     * @param o :Object
     * @param def : 参数
     * @return String :返回值字符型.
     */
    public static String toString(Object o, String def) {
        // def is returned for null, for the text "null" and on any exception; a non-null value is
        // trimmed, but def is returned exactly as given.
        String str = def;
        try {
            if (o != null) {
                if (!o.toString().equals("null")) {
                    str = o.toString().trim();
                }
            }
        } catch (Exception ex) {
            Log.e("toString", ex.getMessage());
        }
        return str;
    }

    /**
     * 去掉多余的分隔符
     *
     * @param o :Object
     * @param cha : 要去掉的字符串
     * @return String :返回字符型
     */
    public static String toTrim(Object o, String cha) {
        String str = toString(o);

        // Only one trailing occurrence of cha is cut, so "a,b,," with "," becomes "a,b,". An empty
        // cha matches every string and leaves it unchanged.
        if (str.endsWith(cha)) {
            str = str.substring(0, str.lastIndexOf(cha));
        }

        return str;
    }

    /**
     * 把用户信息转换成Int
     *
     * @param o :
     * @return Int:返回值整型
     */
    public static int toInt(Object o) {
        int result = 0;
        try {
            if (o != null) {
                if (!o.toString().equals("null")) {
                    // A parse failure such as "12.5" or "abc" is logged and returns 0, so a result
                    // of 0 cannot tell a bad value from a real zero.
                    result = Integer.parseInt(o.toString().trim());
                }
            }
        } catch (Exception ex) {
            Log.e("toString", ex.getMessage());
        }
        return result;
    }

    /**
     * 把用户信息转换成double
     *
     * @param o :
     * @return double:返回值双精度
     */
    public static double toDouble(Object o) {
        double result = 0.0;
        try {
            if (o != null) {
                if (!o.toString().equals("null")) {
                    result = Double.parseDouble(o.toString().trim());
                }
            }
        } catch (Exception ex) {
            Log.e("toString", ex.getMessage());
        }
        return result;
    }

    /**
     * 把double转换成String
     *
     * @param o :
     * @return String:返回值字符串
     */
    public static String doubleToString(Double o) {
        // Truncates toward zero rather than rounding: 3.9 gives "3", -3.9 gives "-3", and null
        // gives "0".
        return String.valueOf((int) toDouble(o));
    }

    /**
     * 把用户信息转换成long
     *
     * @param o :
     * @return long：返回值长整型
     */
    public static long toLong(Object o) {
        long result = 0;
        try {
            if (o != null) {
                if (!o.toString().equals("null")) {
                    // Integer values are parsed as int and then widened; every other value, such
                    // as a Long or the text "123", goes through Long.parseLong.
                    if (o instanceof Integer) {
                        result = Integer.parseInt(o.toString().trim());
                    } else {
                        result = Long.parseLong(o.toString().trim());
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("toString", ex.getMessage());
        }
        return result;
    }

    /**
     * URLDECODER解码
     *
     * @return String
     */
    public static String toDecodeUtf8New(String string) {
        String result = "";
        try {
            // Whitespace-only input counts as empty here and yields "" without decoding.
            if (!isEmpty(string)) {
                result = URLDecoder.decode(string, "utf-8");
            } else {
                result = "";
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * utf 编码
     *
     * @return
     */
    public static String toEndodeUtf8(String string) {
        String result = "";
        try {
            if (!isEmpty(string)) {
                // As with decoding, blank input returns "" instead of an encoded form; URLEncoder
                // turns spaces into "+".
                result = URLEncoder.encode(string, "utf-8");
            } else {
                result = "";
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * 处理后台AA？BB？格式
     *
     * @param text
     * @param number
     * @return
     */
    public static String getNextLine(String text, int number) {
        String resultText = "";
        if (!isEmpty(text)) {
            // Inserts one newline after the first number characters, so ("abcdef", 4) gives
            // "abcd\nef"; text no longer than number comes back unchanged.
            if (text.length() > number) {
                text = text.substring(0, number) + "\n" + text.substring(number);
            }
            resultText = text;
        } else {
            resultText = "";
        }
        return resultText;
    }

    /**
     * 链接加http
     *
     * @param url
     * @return
     */
    public static String getUrl(String url) {
        String result = "";
        if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
            result = url;
        } else {
            result = "http://" + url;
        }
        return result;
    }

    /**
     * Parses a yyyy-MM-dd string and returns the Calendar field named by dtype; Calendar.MONTH is
     * zero-based, so a March date yields 2. Blank or unparsable input returns 0.
     */
    public static int getCurrDate(String str, int dtype) {
        if (!StringUtils.isEmpty(str)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = sdf.parse(str);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                return calendar.get(dtype);
            } catch (Exception e) {

            }
        }
        return 0;
    }

    /**
     * 获取第一张图片
     *
     * @param obj
     * @return
     */
    public static String getImgUrl(Object obj) {
        String str = toString(obj);
        String strLast = str;
        if (!StringUtils.isEmpty(str)) {
            if (str.contains(",")) {
                // Keeps the part before the first comma: "a.jpg,b.jpg" gives "a.jpg", and a string
                // starting with a comma gives "".
                strLast = str.substring(0,str.indexOf(","));
            }
        }
        return strLast;
    }

    /**
     * 获取图片地址数组
     *
     * @param obj
     * @return
     */
    public static String[] getImgUrlArr(String obj) {
        String str = toString(obj);
        String[] last = null;
        if (!StringUtils.isEmpty(str)) {
            if (str.contains(",")) {
                // One leading and one trailing comma are stripped before splitting, so ",a,b,"
                // gives [a, b]; blank input returns null, not an empty array.
                if (str.indexOf(",") == 0) str = str.substring(1, str.length());
                if (str.lastIndexOf(",") == str.length() - 1)
                    str = str.substring(0, str.lastIndexOf(","));
                last = str.split(",");
            } else {
                last = new String[1];
                last[0] = str;
            }
        }
        return last;
    }

    /**
     * 简单密码限制
     *
     * @param pwd
     * @return
     */
    public static boolean isLegal(String pwd) {
        // The whole trimmed password must be 6 to 16 ASCII letters or digits; pwd must be non-null
        // because trim is called on it.
        Pattern p = Pattern.compile("^[0-9A-Za-z]{6,16}$");
        Matcher m = p.matcher(pwd.trim());
        return m.matches();
    }


    /**
     * 倒计時
     *
     * @param timer
     * @return
     */
    public static String getTimerStr(long timer) {
        String timerStr = "";
        try {
            // timer is in seconds and only the largest non-zero unit is shown. For example, 90061
            // gives 1 day, 1 hour, 1 minute and 1 second, and the result is "1天". Zero or negative
            // input yields an empty string.
            int days = (int) (timer / (24 * 60 * 60));
            int hours = (int) (timer / (60 * 60) - (days * 24));
            int mins = (int) (timer / (60) - (days * 24 * 60) - (hours * 60));
            int secs = (int) (timer - (days * 24 * 60 * 60) - (hours * 60 * 60) - (mins * 60));

            if (days > 0) { // 超过一天
                timerStr = days + "天";
            } else if (hours > 0) { // 一小时到一天之间
                timerStr = hours + "小时";
            } else if (mins > 0) { // 一分钟到一小时之间
                timerStr = mins + "分钟";
            } else if (secs > 0) { // 不足一分钟
                timerStr = secs + "秒";
            }
        } catch (Exception e) {

        }
        return timerStr;
    }


    private static final Pattern URL = Pattern
            .compile("^(https|http)://.*?$(net|com|.com.cn|org|me|)");

    public static boolean isUrl(String str) {
        if (str == null || str.trim().length() == 0)
            return false;
        return URL.matcher(str).matches();
    }

    /**
     * 显示SPANNABLE
     *
     * @param format
     * @param formatText
     * @param res
     * @return
     */
    public static SpannableString getSpannableString(Context context, int format, String formatText, int res, int begin, int end) {
        // formatText is inserted into the resource format, then the color runs from begin to the
        // text length plus end, so end counts from the end. With length 10, begin 3 and end -2,
        // the span covers indices 3 to 7.
        String txt = String.format(context.getResources().getString(format), formatText);
        SpannableString msp = new SpannableString(txt);
        msp.setSpan(new ForegroundColorSpan(res), begin, msp.length() + end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    public static SpannableString getSpannableString(String formatText, int res, int begin, int end) {
        SpannableString msp = new SpannableString(formatText);
        // Same end-relative rule as the overload above, applied to formatText as given.
        msp.setSpan(new ForegroundColorSpan(res), begin, formatText.length() + end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    public static SpannableString getSpannableStringFromStart(String formatText, int res, int begin, int end) {
        SpannableString msp = new SpannableString(formatText);
        // Here end is an absolute index, unlike in the overloads above.
        msp.setSpan(new ForegroundColorSpan(res), begin, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }

    /**
     * 拼接RMB价格
     *
     * @param object
     * @return
     */
    public static String toDecimal2String(Object object) {
        double price = toDouble(object);
        // Always prints two decimals in the default locale's format; null or unparsable input
        // gives "0.00".
        return String.format("%.2f", price);
    }

    /**
     * 设置SPANNABLESTRING 后面小的显示
     *
     * @param valueStr
     * @return
     */
    public static SpannableString getSpannableString(String valueStr, int smallNum) {
        SpannableString msp = new SpannableString(valueStr);
        // The last smallNum characters are drawn at 80% size, so "12.50" with 3 shrinks ".50";
        // smallNum must not exceed the string length.
        msp.setSpan(new RelativeSizeSpan(0.8f), valueStr.length() - smallNum,
                valueStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }
}
