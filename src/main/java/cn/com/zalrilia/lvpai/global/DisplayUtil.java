/*
 * Converts between dp and pixels using the screen density.
 */
package cn.com.zalrilia.lvpai.global;

import android.content.Context;

/**
 * dp与px转换
 */
public class DisplayUtil {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest, so 3 dp at density 1.5 is 4.5 + 0.5,
		// giving 5.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
