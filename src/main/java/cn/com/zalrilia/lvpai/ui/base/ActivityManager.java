/*
 * Keeps a process-wide singleton stack of open activities. Each activity is added once, and the
 * most recent one is the current one. The finish methods remove activities and close them one at a
 * time, by class, or all at once.
 */
package cn.com.zalrilia.lvpai.ui.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity栈管理：界面创建时加入，销毁或关闭时移出
 */
public class ActivityManager {

	private static ActivityManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private ActivityManager() {
	}

	/**
	 * Synchronized so that two threads calling at once cannot create two instances.
	 */
	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Duplicates are ignored, so each activity sits in the stack at most once.
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 当前（最后加入的）Activity，栈为空时返回null
	 */
	public Activity currentActivity() {
		// lastElement is the most recently added activity still held.
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/**
	 * 关闭当前Activity
	 */
	public void finishActivity() {
		finishActivity(currentActivity());
	}

	/**
	 * 移出栈并关闭（已在关闭中的、因配置变更而重建的只移出）
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			// It is removed either way. finish is skipped for an activity already finishing or
			// being recreated for a configuration change.
			if (!activity.isFinishing() && !activity.isChangingConfigurations()) {
				activity.finish();
			}
		}
	}

	/**
	 * 关闭该类的所有Activity
	 */
	public void finishActivity(Class<?> cls) {
		// Loops over a copy because finishActivity removes from the stack during the loop. Only an
		// exact class match counts; subclasses are left open.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	public void finishAllActivity() {
		// The stack is copied and cleared first, then each activity not already finishing is
		// closed.
		List<Activity> all = new ArrayList<Activity>(activityStack);
		activityStack.clear();
		for (Activity activity : all) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
