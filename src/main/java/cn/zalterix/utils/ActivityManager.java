/*
 * Keeps a process-wide list of open activities, so screens can be closed one at a time, all at
 * once, or all except one class. Removing an entry also finishes that activity unless it is
 * already finishing.
 */
package cn.zalterix.utils;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面管理类：记录打开的界面，负责跳转和关闭
 */
public class ActivityManager {

	private static ActivityManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Duplicates are ignored, so one removal call is enough even if an activity was added
		// twice.
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * 关闭界面并移出记录
	 */
	public void removeActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		activities.remove(activity);
		// An activity that already called finish is only dropped from the list.
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * 关闭除 keep 类以外的所有界面
	 */
	public void removeOtherActivity(Class<?> keep) {
		// Iterates over a copy because removeActivity deletes from the live list. Classes are
		// compared exactly, so a subclass of keep is closed too.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (activity.getClass() != keep) {
				removeActivity(activity);
			}
		}
	}

	public void removeAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			removeActivity(activity);
		}
	}

	public void startNextActivity(Activity from, Class<?> to) {
		from.startActivity(new Intent(from, to));
	}

	public void startNextActivityWithParam(Intent intent, Activity from, Class<?> to) {
		// Extras already on the intent are kept; only its target component is replaced.
		intent.setClass(from, to);
		from.startActivity(intent);
	}
}
