/*
 * Checks a mobile number by pattern, rejecting null and trimming surrounding spaces first.
 */
package cn.com.zalrilia.lvpai.global;

import java.util.regex.Pattern;

public class CheckUtils {

	/**
	 * 是否为手机号：1开头的11位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && Pattern.matches("^1\\d{10}$", mobiles.trim());
	}
}
