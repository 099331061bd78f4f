/*
 * Keeps one process-wide registry of activities, created lazily under a class lock on the first
 * getInstance. Activities join through addActivity. exit finishes each of them in insertion order
 * and then empties the list, so a second exit does nothing. mywatch is a plain string flag that
 * starts as "false".
 */
package com.solrirel.tool;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities so that exit() can finish them all, and the "mywatch" setting
 * ("true" when the home shows the followed-brands tab).
 */
public class ExitApplication {
	private static ExitApplication instance;
	private final List<Activity> activities = new ArrayList<Activity>();
	private String mywatch = "false";

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
	}

	public String getMywatch() {
		return mywatch;
	}

	public void setMywatch(String mywatch) {
		this.mywatch = mywatch;
	}
}
