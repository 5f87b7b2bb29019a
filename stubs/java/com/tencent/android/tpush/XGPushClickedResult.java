// Stand-in for XG push (Tencent Xinge, com.tencent.android.tpush): a push notification that was clicked
// (action type 0) or cleared (2).
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult extends XGPushTextMessage {
	private final long actionType;

	XGPushClickedResult(Intent intent) {
		super(intent);
		actionType = intent.getLongExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, 0L);
	}

	public long getActionType() {
		return actionType;
	}
}
