/*
 * Short-duration toast helpers. The overloads without a Context use the application instance, so
 * they work where no activity is at hand, but Toast still needs a thread with a Looper, normally
 * the main thread.
 */
package cn.com.zalrilia.lvpai.util;

import android.content.Context;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.MyApplication;

public class ToastUtil {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void show(String msg) {
		show(MyApplication.getInstance(), msg);
	}

	public static void show(int resId) {
		show(MyApplication.getInstance(), resId);
	}

	/**
	 * 显示msg，为空时显示默认的请求失败提示
	 */
	public static void showWithDefault(String msg) {
		show(StringUtils.isEmpty(msg) ? "请求失败，请重新尝试！" : msg);
	}
}
