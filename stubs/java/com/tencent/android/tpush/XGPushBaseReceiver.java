// Stand-in for XG push (Tencent Xinge, com.tencent.android.tpush): the app's push receiver base. A push
// reaches it as a broadcast with one of the ACTION_ values and the EXTRA_ values it carries, which
// onReceive turns into the callbacks below.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final int SUCCESS = 0;
	public static final String ACTION_TEXT_MESSAGE = "com.tencent.android.tpush.action.TEXT_MESSAGE";
	public static final String ACTION_NOTIFICATION_SHOWED = "com.tencent.android.tpush.action.NOTIFICATION_SHOWED";
	public static final String ACTION_NOTIFICATION_CLICKED = "com.tencent.android.tpush.action.NOTIFICATION_CLICKED";
	public static final String ACTION_REGISTER_RESULT = "com.tencent.android.tpush.action.REGISTER_RESULT";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	/** JSON text of the push's own key-value pairs. */
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	/** int, for a shown notification. */
	public static final String EXTRA_NOTIFICATION_ID = "notification_id";
	/** long, for a clicked notification: 0 clicked, 2 cleared. */
	public static final String EXTRA_ACTION_TYPE = "action_type";
	/** int, for a register result: SUCCESS or an error code. */
	public static final String EXTRA_ERROR_CODE = "error_code";
	public static final String EXTRA_TOKEN = "token";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_TEXT_MESSAGE.equals(action)) {
			onTextMessage(context, new XGPushTextMessage(intent));
		} else if (ACTION_NOTIFICATION_SHOWED.equals(action)) {
			onNotifactionShowedResult(context, new XGPushShowedResult(intent));
		} else if (ACTION_NOTIFICATION_CLICKED.equals(action)) {
			onNotifactionClickedResult(context, new XGPushClickedResult(intent));
		} else if (ACTION_REGISTER_RESULT.equals(action)) {
			onRegisterResult(context, intent.getIntExtra(EXTRA_ERROR_CODE, SUCCESS), new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
