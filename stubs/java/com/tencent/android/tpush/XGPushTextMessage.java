// Stand-in for XG push (Tencent Xinge, com.tencent.android.tpush): a pushed message (title, content,
// custom content), read from the broadcast that delivers it.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushTextMessage {
	final String title, content, customContent;

	XGPushTextMessage(Intent intent) {
		title = intent.getStringExtra(XGPushBaseReceiver.EXTRA_TITLE);
		content = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CONTENT);
		customContent = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);
	}

	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
	}
}
