// Stand-in for Umeng social's WeChat callback (com.umeng.socialize.weixin.view): WeChat answers the app
// through this activity (the app's wxapi.WXEntryActivity). No WeChat request of this stand-in is ever
// in flight, so it has nothing to pass on and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
