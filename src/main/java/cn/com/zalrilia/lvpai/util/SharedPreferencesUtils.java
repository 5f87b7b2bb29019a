/*
 * Reads and writes strings and booleans in one private preferences file. Each write calls apply(),
 * which updates memory at once and writes to disk in the background, so a read right after a save
 * sees the new value.
 */
package cn.com.zalrilia.lvpai.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的存取（与用户登录信息的config文件分开，注销时不会被清除）
 */
public class SharedPreferencesUtils {

	private static final String FILE_NAME = "share_data";

	private static SharedPreferences getSp(Context context) {
		// MODE_PRIVATE keeps the file readable by this app only.
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void saveString(Context context, String key, String value) {
		getSp(context).edit().putString(key, value).apply();
	}

	public static String getString(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}
}
