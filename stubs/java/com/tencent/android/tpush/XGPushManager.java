// Stand-in for XG push (Tencent Xinge, com.tencent.android.tpush): there is no push service here, so
// registration makes the device token on the device and keeps it; pushes reach the app's
// XGPushBaseReceiver as broadcasts (see the actions there).
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {
	static final String PREFS = "tpush";

	public static void registerPush(Context context, XGIOperateCallback callback) {
		registerPush(context, null, callback);
	}

	/** The token is made once and kept; the callback and the app's receiver hear of it on the main looper. */
	public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
		final Context app = context.getApplicationContext();
		SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (sp.getString("token", "").length() == 0) {
			sp.edit().putString("token", UUID.randomUUID().toString().replace("-", "")).commit();
		}
		final String token = XGPushConfig.getToken(app);
		if (XGPushConfig.debug) {
			Log.d("XGPush", "register account=" + account + " token=" + token);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(token, 0);
				}
				app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_REGISTER_RESULT).setPackage(app.getPackageName())
						.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, XGPushBaseReceiver.SUCCESS)
						.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token));
			}
		});
	}

	/** The click that opened this activity from a push notification: none, as this stand-in shows no notifications. */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		return null;
	}

	public static void onActivityStoped(Activity activity) {
	}
}
