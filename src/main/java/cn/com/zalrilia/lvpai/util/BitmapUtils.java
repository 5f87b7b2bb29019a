/*
 * Thin wrappers over BitmapFactory that decode a file path or a drawable resource at full size.
 */
package cn.com.zalrilia.lvpai.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

	/**
	 * 读取本地图片，文件不存在或无法解码时返回null
	 */
	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Decodes through the activity's resources, so resource density scaling applies.
	 */
	public static Bitmap getRes(Activity activity, int resId) {
		return BitmapFactory.decodeResource(activity.getResources(), resId);
	}
}
