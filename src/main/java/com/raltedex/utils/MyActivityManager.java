/*
 * Keeps one shared list of activities so a caller can finish every screen but one kind at once;
 * add and remove maintain the list.
 */
package com.raltedex.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

// 记录打开的界面, 以便一次关闭
public class MyActivityManager {
	private static final MyActivityManager instance = new MyActivityManager();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static MyActivityManager getActivityManage() { return instance; }

	public void add(Activity activity) { activities.add(activity); }

	public void remove(Activity activity) { activities.remove(activity); }

	// 关闭类不是 cls 的所有界面
	public void removeAllActivityExceptOne(Class cls) {
		// Iterates a copy because the loop removes from the list. The class must match exactly, so
		// subclasses of cls are finished as well.
		for (Activity a : new ArrayList<Activity>(activities))
			if (a.getClass() != cls) {
				activities.remove(a);
				a.finish();
			}
	}
}
