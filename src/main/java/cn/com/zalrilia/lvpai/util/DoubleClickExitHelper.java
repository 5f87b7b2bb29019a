/*
 * Keeps the time of the last back press, so a second press within 2000 ms finishes every activity
 * and a first press only shows a toast.
 */
package cn.com.zalrilia.lvpai.util;

import android.app.Activity;
import android.view.KeyEvent;

import cn.com.zalrilia.lvpai.ui.base.ActivityManager;

/**
 * 双击返回键退出：第一次按返回键提示，2秒内再按一次关闭所有界面
 */
public class DoubleClickExitHelper {

	private final Activity mActivity;
	/**
	 * Starts at 0, so the first press always falls outside the window.
	 */
	private long lastBackTime;

	public DoubleClickExitHelper(Activity activity) {
		mActivity = activity;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			// false lets the caller pass other keys on to default handling.
			return false;
		}
		long now = System.currentTimeMillis();
		if (now - lastBackTime < 2000) {
			ActivityManager.getInstance().finishAllActivity();
			mActivity.finish();
		} else {
			lastBackTime = now;
			ToastUtil.show(mActivity, "再按一次退出程序");
		}
		return true;
	}
}
