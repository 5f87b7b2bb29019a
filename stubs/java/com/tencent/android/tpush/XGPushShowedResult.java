// Stand-in for XG push (Tencent Xinge, com.tencent.android.tpush): a push notification that was shown.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushShowedResult extends XGPushTextMessage {
	private final int notificationId;

	XGPushShowedResult(Intent intent) {
		super(intent);
		notificationId = intent.getIntExtra(XGPushBaseReceiver.EXTRA_NOTIFICATION_ID, 0);
	}

	public int getNotifactionId() {
		return notificationId;
	}
}
