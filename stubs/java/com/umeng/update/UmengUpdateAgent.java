// Stand-in for Umeng's update check (com.umeng.update): no update service can be reached here, so the
// check finds no newer version and shows nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void update(Context context) {
	}
}
