/*
 * Reads the default display through the activity's window manager into a fresh DisplayMetrics on
 * each call, so callers may keep or change it.
 */
package com.sylatia.haoxilib.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtil {

	/**
	 * 屏幕尺寸（像素）与密度
	 */
	public static DisplayMetrics getScreenSize(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}
}
