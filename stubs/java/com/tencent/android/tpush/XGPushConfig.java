// Stand-in for XG push (Tencent Xinge, com.tencent.android.tpush): push settings and the device token.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	static boolean debug;

	/** The token XGPushManager.registerPush made on this device; "" before the first registration. */
	public static String getToken(Context context) {
		return context.getSharedPreferences(XGPushManager.PREFS, Context.MODE_PRIVATE).getString("token", "");
	}

	/** With debug on, registration is logged. */
	public static void enableDebug(Context context, boolean enable) {
		debug = enable;
	}
}
