/*
 * Reads the app's own version name from the package manager and returns an empty string if the
 * package lookup fails.
 */
package cn.com.zalrilia.lvpai.global;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInformation {

	/**
	 * 当前程序的版本名，取不到时返回空串
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
