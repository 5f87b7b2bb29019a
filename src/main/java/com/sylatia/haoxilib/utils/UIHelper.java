/*
 * Static helpers with no state: logging goes to Log.i under the HxLog tag, and the version check
 * compares SDK_INT with M.
 */
package com.sylatia.haoxilib.utils;

import android.os.Build;
import android.util.Log;

public class UIHelper {

	/**
	 * 调试日志，null也会打印
	 */
	public static void HxLog(String msg) {
		Log.i("HxLog", String.valueOf(msg));
	}

	/**
	 * 是否为Android 6.0(M)及以上，需要运行时权限
	 */
	public static boolean isOverMarshmallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
}
